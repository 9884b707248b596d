/*
 * Runs a bottom editing panel for one frame sticker: pick a sticker, pick a fill material or
 * colour, adjust size, rotation and opacity, or erase and restore parts of it. Each user action is
 * forwarded to a StickerEditCallback, and ruler and seek-bar touches also go to an optional
 * EditPanelListener. show or showWithState opens the panel and snapshots the edited element and
 * its position. confirmEdit or hide then commits that snapshot through the callback, while
 * cancelEdit hands it back for rollback. The constructor registers the panel on the default
 * EventBus, so unregisterEvents must be called when the panel is dropped. Download and thumbnail
 * events are ignored while the panel is not active.
 */
package com.velnoza.logomaker.view.sticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.activity.EditActivity;
import com.velnoza.logomaker.adapter.CenterLayoutManager;
import com.velnoza.logomaker.adapter.MaterialGroupAdapter;
import com.velnoza.logomaker.adapter.MaterialPagerAdapter;
import com.velnoza.logomaker.adapter.StickerGroupAdapter;
import com.velnoza.logomaker.adapter.StickerPagerAdapter;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.bean.Materail;
import com.velnoza.logomaker.bean.MaterialGroup;
import com.velnoza.logomaker.bean.Sticker;
import com.velnoza.logomaker.bean.StickerGroup;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.event.MaterailDownloadEvent;
import com.velnoza.logomaker.bean.event.MaterailUpdateEvent;
import com.velnoza.logomaker.bean.event.NudgeChangeEvent;
import com.velnoza.logomaker.bean.event.StickerDownloadEvent;
import com.velnoza.logomaker.bean.event.StickerUpdateEvent;
import com.velnoza.logomaker.bean.event.ThumbnailDownloadEvent;
import com.velnoza.logomaker.bean.event.VipStateChangeEvent;
import com.velnoza.logomaker.download.ThumbnailDownloadConfig;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;
import com.velnoza.logomaker.operate.bean.OperateStickerColorBean;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ThreadUtil;
import com.velnoza.logomaker.view.NoScrollViewPager;
import com.velnoza.logomaker.view.StickerImageView;
import com.velnoza.logomaker.view.StickerView;
import com.velnoza.logomaker.view.ruler.RulerSelectionListener;
import com.velnoza.logomaker.view.ruler.RulerView;
import com.velnoza.logomaker.view.ruler.ScrollRulerLayout;
import com.prilaren.googleanalysis.EventTracker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Panel controller that holds no data model of its own: the group lists are filled once from
 * ConfigManager, and all edits are pushed out through the callback.
 */
public class StickerEditPanel2 implements View.OnClickListener, MaterialPagerAdapter.OnMaterialSelectListener, StickerPagerAdapter.StickerSelectListener, ItemTypeListener {
    /**
     * Filled in initStickerGroups. This same list object is handed to both the group strip adapter
     * and the sticker pager adapter, so both read the same group order.
     */
    private List<StickerGroup> stickerGroups = new ArrayList<>();
    /**
     * Filled in initMaterialGroups and shared with the material group adapter and the material
     * pager adapter in the same way as the sticker groups.
     */
    private List<MaterialGroup> materialGroups = new ArrayList<>();
    /**
     * Set true in show and false in hide and cancelEdit. The EventBus handlers for nudge, download
     * and thumbnail events check it and do nothing while the panel is closed.
     */
    public boolean active = false;
    /**
     * Last sticker pager page seen. The page listener compares against it so it only scrolls the
     * group strip when the page really changes.
     */
    private int stickerPage = 0;
    /**
     * Last material pager page seen, used the same way as stickerPage for the material group
     * strip.
     */
    private int materialPage = 0;
    /**
     * Receives every edit, lifecycle and eraser event. Every call site checks it for null, so a
     * panel built with a null callback still works as a view but applies nothing.
     */
    private StickerEditPanel.StickerEditCallback callback;

    private Context context;

    private RelativeLayout panelView;
    private RelativeLayout topLayout;
    private RelativeLayout adjustLayout;
    private RelativeLayout adjustFrame;
    private RelativeLayout eraserFrame;
    private RelativeLayout eraserLayout;
    private View eraserTopView;
    private View eraserEraseButton;
    private View eraserRestoreButton;
    private View buttonContainer;
    private SeekBar opacitySeekBar;
    private SeekBar eraserSizeSeekBar;

    private RelativeLayout diskLayout;
    private View eraserButton;
    private View adjustButton;
    private View stickerButton;
    private View diskButton;
    private ImageView doneButton;
    private ImageView cancelButton;
    private RecyclerView stickerRecycler;
    private RecyclerView diskRecycler;
    private View adjustUnderline;
    private RelativeLayout stickerFrame;
    private RelativeLayout diskFrame;
    private View stickerUnderline;
    private View diskUnderline;
    private NoScrollViewPager stickerPager;
    private NoScrollViewPager diskPager;

    private TextView eraserSizeText;
    private TextView opacityText;
    private TextView sizeText;
    private TextView rotateText;
    private final ScrollRulerLayout sizeRuler;
    private final ScrollRulerLayout rotateRuler;

    /**
     * Snapshot of the sticker view's position, taken in show. It is sent with the backup on commit
     * or cancel and cleared to null after a commit.
     */
    private OperatePositionBean positionBean;
    // 编辑前备份的元素数据
    private StickerElement currentSticker;
    // 当前编辑的元素
    private StickerElement editingElement;

    /**
     * Called for locked frame groups after the callback is told. Its body is empty.
     */
    private void onFrameCategoryStub(String frameCategory) { }

    /**
     * Called for locked material groups after the callback is told. Its body is empty.
     */
    private void onMaterialCategoryStub(String materialCategory) { }

    public void noOp() { }

    private StickerGroupAdapter stickerGroupAdapter;
    private MaterialGroupAdapter materialGroupAdapter;
    /**
     * Group name of the sticker being edited. show resolves it from the element's sticker name,
     * and onStickerSelected replaces it with the picked sticker's group.
     */
    private String currentStickerGroup;
    /**
     * Category of the current fill. It is set to null when an NM-category sticker is picked, to an
     * empty string when the panel opens with no sticker, and to "Color" by selectColorMaterial.
     */
    public String selectedMaterialGroup;
    private CenterLayoutManager stickerLayoutManager;
    private CenterLayoutManager materialLayoutManager;
    private StickerPagerAdapter stickerPageAdapter;
    private MaterialPagerAdapter materialPageAdapter;
    /**
     * Passed unchanged to callback.exitEraserMode so the receiver can tell which panel left eraser
     * mode.
     */
    private String tag;

    private EditPanelListener editPanelListener;
    /**
     * Y of the current drag gesture on the top bar, relative to that bar. The value 0 means unset,
     * and the first MOVE then takes its own Y as the start.
     */
    private float touchStartY;
    private float touchCurrentY;

    /**
     * Sticker scale as a fraction, where 1.0 shows as 100% on the ruler. refreshSizeUi clamps it
     * to the range 0 to 5.
     */
    private float size;
    /**
     * Rotation in whole degrees in the range -180 to 180, matching the rotate ruler's range.
     */
    private int rotation;
    /**
     * Opacity as a percentage from 0 to 100. It is derived from the element alpha in show and from
     * the seek bar while the user drags.
     */
    private int opacity;
    /**
     * Size captured in showWithState and sent back through onSizeChanged in cancelEdit, so a
     * cancel restores the scale the sticker had when the panel opened.
     */
    private float initialSize;

    /**
     * Each flag makes its analytics event fire at most once per opening. show resets all three.
     */
    private boolean sizeTracked;
    private boolean rotateTracked;
    private boolean opacityTracked;

    /**
     * Inflates the panel into the parent, aligned to the bottom at panelHeight, and wires its
     * views. The group lists must be loaded before initStickerPager, because the pager adapters
     * are built over the same list objects.
     */
    public StickerEditPanel2(RelativeLayout parent, int panelHeight, StickerEditPanel.StickerEditCallback callback, Context context) {
        // Registration lasts until unregisterEvents is called. Without that call, the default
        // EventBus keeps a reference to this panel and keeps delivering events to it.
        EventBus.getDefault().register(this);
        this.callback = callback;
        this.context = context;
        this.panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_sticker_frame_view, null, false);
        parent.addView(this.panelView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = panelHeight;
        this.panelView.setLayoutParams(lp);
        // Starts in place with no Y offset. show and hide then slide it using translationY.
        this.panelView.setY(0.0f);
        // The panel listens to its own clicks. Because the panel root has no case in onClick's
        // switch, this only stops taps from reaching views behind the panel.
        this.panelView.setOnClickListener(this);
        this.topLayout = this.panelView.findViewById(R.id.rl_top);

        this.adjustLayout = this.panelView.findViewById(R.id.rl_adjust);
        this.adjustFrame = this.panelView.findViewById(R.id.fl_adjust);
        this.eraserFrame = this.panelView.findViewById(R.id.fl_eraser);
        this.eraserLayout = this.panelView.findViewById(R.id.rl_eraser);
        this.eraserTopView = this.panelView.findViewById(R.id.rl_eraser_top);
        eraserEraseButton = this.panelView.findViewById(R.id.bt_eraser_eraser);
        eraserRestoreButton = this.panelView.findViewById(R.id.bt_eraser_restore);
        this.buttonContainer = this.panelView.findViewById(R.id.bt_container);
        this.opacitySeekBar = this.panelView.findViewById(R.id.opacity_seek_bar);
        this.eraserSizeSeekBar = this.panelView.findViewById(R.id.eraser_size_seek_bar);

        this.diskLayout = this.panelView.findViewById(R.id.rl_disk);

        this.eraserButton = this.panelView.findViewById(R.id.bt_eraser);
        this.adjustButton = this.panelView.findViewById(R.id.bt_adjust);
        this.stickerButton = this.panelView.findViewById(R.id.bt_sticker);
        this.diskButton = this.panelView.findViewById(R.id.bt_disk);
        this.doneButton = this.panelView.findViewById(R.id.bt_done);
        this.cancelButton = this.panelView.findViewById(R.id.bt_cancel);
        this.stickerRecycler = this.panelView.findViewById(R.id.recycle_group);
        this.diskRecycler = this.panelView.findViewById(R.id.recycle_disk_group);
        this.adjustUnderline = this.panelView.findViewById(R.id.bt_adjust_underline);
        this.stickerFrame = this.panelView.findViewById(R.id.fl_sticker);
        this.diskFrame = this.panelView.findViewById(R.id.fl_disk);
        this.stickerUnderline = this.panelView.findViewById(R.id.bt_sticker_underline);
        this.diskUnderline = this.panelView.findViewById(R.id.bt_disk_underline);
        this.stickerPager = this.panelView.findViewById(R.id.view_pager_sticker);
        this.diskPager = this.panelView.findViewById(R.id.view_pager_disk);
        this.eraserSizeText = this.panelView.findViewById(R.id.tvEraserSize);
        this.opacityText = this.panelView.findViewById(R.id.tvOpacity);
        this.sizeText = this.panelView.findViewById(R.id.tvSize);
        this.rotateText = this.panelView.findViewById(R.id.tvRotate);
        this.sizeRuler = this.panelView.findViewById(R.id.size_scroll);
        this.rotateRuler = panelView.findViewById(R.id.rotate_scroll);

        // The sticker tab starts selected. The tab cases in onClick only act on unselected tabs,
        // so the first tap on the sticker tab does nothing.
        stickerButton.setSelected(true);
        stickerUnderline.setVisibility(View.VISIBLE);
        stickerButton.setOnClickListener(this);
        diskButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        adjustButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        eraserEraseButton.setOnClickListener(this);
        eraserRestoreButton.setOnClickListener(this);
        initStickerGroups();
        initMaterialGroups();
        initRulers();
        initStickerPager();

        // setSplitTrack only exists from API 21. With it off, the track is drawn under the thumb
        // without a gap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            opacitySeekBar.setSplitTrack(false);
            eraserSizeSeekBar.setSplitTrack(false);
        }
        opacitySeekBar.setProgress(100);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded. Programmatic setProgress calls from setOpacity
                // and showAdjustPanel update the bar without calling the callback. For example,
                // progress 50 becomes alpha 0.5f.
                if (fromUser) {
                    opacityText.setText(progress + "%");
                    opacity = progress;
                    if (callback != null) callback.onOpacityChanged(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (editPanelListener != null) editPanelListener.onOpacityTouchStart(opacity);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) callback.onOpacityChangeEnd();
                if (editPanelListener != null) editPanelListener.onOpacityTouchEnd(opacity);
                // The analytics event is sent at the end of the first opacity drag after each
                // show.
                if (!opacityTracked) {
                    opacityTracked = true;
                    EventTracker.logEvent("功能使用_外框_调节_透明度", "2.3.4");
                }
            }
        });
        // Default brush size for the eraser. showEraserPanel resets the bar to this value each
        // time the eraser opens.
        eraserSizeSeekBar.setProgress(20);
        eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // There is no fromUser check here, so programmatic progress changes also reach the
                // callback. Progress 0 is raised to 1, so the brush size sent is never below 1.
                int eraserSize = progress < 1 ? 1 : progress;
                eraserSizeText.setText(eraserSize + "");
                if (callback != null) callback.onEraserSizeChanged(eraserSize, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (callback != null) callback.onEraserSizeTracking(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) callback.onEraserSizeTracking(false);
            }
        });
        // The top bar acts as a drag handle: dragging resizes the panel between the control bar
        // height and 550dp, and a downward swipe on a collapsed panel confirms the edit.
        topLayout.setOnTouchListener(new View.OnTouchListener() {
            // Remembers whether the gesture began with the panel at its minimum height. Only such
            // gestures may close it on release.
            boolean needClose = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        if (params.height == EditActivity.controlBarHeight) {
                            needClose = true;
                        } else {
                            needClose = false;
                        }
                        // 记录初始位置
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 第一次触摸初始化位置
                        if (touchStartY == 0) {
                            touchStartY = event.getY();
                        }
                        touchCurrentY = event.getY();
                        // Resizing is off while the adjust tab or the eraser bar is showing.
                        // Returning false here leaves the event unconsumed.
                        if ((adjustButton != null && adjustButton.isSelected()) || (eraserTopView != null && eraserTopView.getVisibility() == View.VISIBLE)) {
                            return false;
                        }
                        // 改变控件的高度
                        RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        // Dragging down makes the current Y larger than the start Y, so the panel
                        // shrinks. For example, height 800 with start Y 40 and current Y 90 gives
                        // 750 before clamping.
                        lparams.height -= (touchCurrentY - touchStartY);
                        if (lparams.height < EditActivity.controlBarHeight) {
                            lparams.height = EditActivity.controlBarHeight;
                        } else if (lparams.height > DisplayUtil.dipToPx(550)) {
                            lparams.height = DisplayUtil.dipToPx(550);
                        }
                        // The callback hears the clamped height before the layout is applied, so
                        // the surrounding layout can be adjusted at the same time.
                        if (callback != null) callback.onPanelHeightChanged(lparams.height);
                        panelView.setLayoutParams(lparams);
                        break;
                    case MotionEvent.ACTION_UP:
                        RelativeLayout.LayoutParams lparams2 = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        if (needClose) {
                            // The gesture closes the panel only if it started collapsed, the
                            // finger ended below where it started and the height is still at the
                            // minimum. This makes a downward swipe on the collapsed bar act like
                            // the done button.
                            if (touchCurrentY > touchStartY && lparams2.height <= EditActivity.controlBarHeight) {
                                confirmEdit();
                            }
                        }
                        // Resetting to 0 makes the next MOVE without a DOWN take its own position
                        // as the start.
                        touchStartY = 0;
                        break;
                }
                return true;
            }
        });
    }

    /**
     * The listener receives the start and end of ruler and opacity touches with the value at that
     * moment. It may be null.
     */
    public void setEditPanelListener(EditPanelListener editPanelListener) {
        this.editPanelListener = editPanelListener;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Only changes visibility. The active flag and the slide position stay as they are.
     */
    public void setPanelVisibility(int visibility) {
        if (panelView != null)
            panelView.setVisibility(visibility);
    }

    /**
     * Sets the bar and its label from outside without firing the callback, because
     * onProgressChanged only forwards user changes. The opacity field is not updated here.
     */
    public void setOpacity(int opacity) {
        if (opacitySeekBar != null)
            opacitySeekBar.setProgress(opacity);
        if (opacityText != null)
            opacityText.setText(opacity + "%");
    }

    /**
     * True before any show with a sticker, after show opened on an empty selection, and after
     * commitStickerEdit cleared the backup.
     */
    public boolean isBackupEmpty() {
        return currentSticker == null;
    }

    @Override
    public void onStickerSelected(Sticker sticker) {
        if (sticker == null) return;

        adjustFrame.setVisibility(View.VISIBLE);
        eraserFrame.setVisibility(View.VISIBLE);
        currentStickerGroup = sticker.group;
        if (stickerPageAdapter != null) stickerPageAdapter.setSelectName(sticker.name);
        // Stickers in an NM category clear the material selection, so a later show or disk tab
        // does not point at a stale fill.
        if (ConfigManager.getInstance().nmCategories.contains(currentStickerGroup)) {
            selectedMaterialGroup = null;
        }
        if (callback != null) {
            callback.onStickerPicked(sticker);
        }
        animatePanelHeight();
        // 指定的花环贴纸和非 NM 类别显示材质面板
        if ("Wreaths".equalsIgnoreCase(currentStickerGroup) && ("wreaths41.png".equalsIgnoreCase(sticker.name) || "wreaths42.png".equalsIgnoreCase(sticker.name))) {
            diskLayout.setVisibility(View.VISIBLE);
        } else if (ConfigManager.getInstance().nmCategories.contains(currentStickerGroup)) {
            diskLayout.setVisibility(View.GONE);
            stickerButton.callOnClick();
        } else {
            diskLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMaterailSelected(Materail materail) {
        if (materail == null) return;

        // The selection highlight and the group are updated before the null-callback check, so the
        // UI still reflects the tap when no callback is set.
        if (materialPageAdapter != null) materialPageAdapter.setSelectName(materail.name);
        this.selectedMaterialGroup = materail.group;
        if (callback != null) {
            if (materail.group.equals("Color")) {
                if ("icon_color.webp".equals(materail.name)) {
                    callback.openColorSelector();
                } else {
                    callback.onColorPicked(Color.parseColor(materail.name));
                }
            } else {
                callback.onMaterialPicked(materail);
            }
        }
    }

    private void refreshStickerAdapter() {
        if (this.stickerPageAdapter != null) this.stickerPageAdapter.refreshPages();
    }

    private void refreshMaterialAdapter() {
        if (this.materialPageAdapter != null) this.materialPageAdapter.refresh();
    }

    /**
     * Builds both pagers and keeps each page in step with its horizontal group strip, so swiping a
     * pager moves and highlights the matching group.
     */
    private void initStickerPager() {
        StickerPagerAdapter adapter = new StickerPagerAdapter(stickerGroups, 1, this);
        stickerPager.setAdapter(adapter);
        this.stickerPageAdapter = adapter;
        stickerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                Log.d("StickerEditPanel", "onPageSelected: " + page);
                // The strip is moved only on a real page change. setCurrentItem from
                // onStickerGroupClick lands here too, and the check then stops it from scrolling
                // twice.
                if (stickerPage != page) {
                    stickerPage = page;
                    stickerRecycler.smoothScrollToPosition(StickerEditPanel2.this.stickerPage);
                    if (StickerEditPanel2.this.stickerGroupAdapter != null)
                        StickerEditPanel2.this.stickerGroupAdapter.setSelectedGroup(StickerEditPanel2.this.stickerPage);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Same wiring for the material pager, which reports taps back through onMaterailSelected.
        MaterialPagerAdapter adapter2 = new MaterialPagerAdapter(materialGroups, this);
        diskPager.setAdapter(adapter2);
        materialPageAdapter = adapter2;
        diskPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                Log.d("StickerEditPanel", "onPageSelected: " + page);
                if (materialPage != page) {
                    materialPage = page;
                    diskRecycler.smoothScrollToPosition(StickerEditPanel2.this.materialPage);
                    if (StickerEditPanel2.this.materialGroupAdapter != null)
                        StickerEditPanel2.this.materialGroupAdapter.setSelectedGroup(StickerEditPanel2.this.materialPage);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Connects the size and rotation rulers. Each reports its value as a string, and the handler
     * forwards it to the callback only when it differs from the stored field.
     */
    private void initRulers() {
        sizeRuler.setScrollSelected(new RulerSelectionListener() {
            @Override
            public void onValueSelected(String value) {
                // The ruler works in percent and the field in fractions. For example, "150" gives
                // 1.5f. The value is ignored when it equals the current size or when there is no
                // callback.
                if (value != null && callback != null && size != Float.parseFloat(value) / 100f) {
                    callback.onSizeChanged(Float.parseFloat(value) / 100f);
                    size = Float.parseFloat(value) / 100f;
                    if (sizeText != null) {
                        sizeText.setText(value + "%");
                    }
                    if (!sizeTracked) {
                        sizeTracked = true;
                        EventTracker.logEvent("功能使用_外框_调节_大小", "2.3.4");
                    }
                    Log.e("NudgeEditPanel", "curSize: " + size);
                }
            }
        });
        // The size range is 10 to 500 percent in steps of 1. refreshSizeUi clamps the field to 0
        // to 5, so a stored value under 0.1 can ask the ruler for an item outside its range.
        sizeRuler.setRange(10, 500, 1);
        sizeRuler.setCurrentItem(String.valueOf(100));
        sizeRuler.setTouchCallback(new RulerView.TouchCallback() {
            @Override
            public void onScrollStart() {
                if (editPanelListener != null) {
                    // The second argument 0 tells EditPanelListener that the value is a size. The
                    // rotation ruler passes 1.
                    editPanelListener.onAdjustTouchStart(size, 0);
                }
            }

            @Override
            public void onScrollEnd() {
                if (editPanelListener != null) {
                    editPanelListener.onAdjustTouchEnd(size, 0);
                }
            }
        });

        rotateRuler.setScrollSelected(new RulerSelectionListener() {
            @Override
            public void onValueSelected(String value) {
                if (value != null) {
                    // Unlike size, the rotation value is only stored when a callback exists.
                    // Without one, the field keeps its old value.
                    if (callback != null && rotation != Integer.parseInt(value)) {
                        callback.onRotationChanged(Integer.parseInt(value));
                        rotation = Integer.parseInt(value);
                        if (rotateText != null) {
                            rotateText.setText(value + "°");
                        }
                        if (!rotateTracked) {
                            rotateTracked = true;
                            EventTracker.logEvent("功能使用_外框_调节_角度", "2.3.4");
                        }
                    }
                    Log.e("NudgeEditPanel", "curRotate: " + value);
                }
            }
        });
        // Covers a full turn in both directions around 0. updateNudgePanel maps incoming angles
        // into this range.
        rotateRuler.setRange(-180, 180, 1);
        rotateRuler.setCurrentItem(String.valueOf(0));
        rotateRuler.setTouchCallback(new RulerView.TouchCallback() {
            @Override
            public void onScrollStart() {
                if (editPanelListener != null) {
                    editPanelListener.onAdjustTouchStart(rotation, 1);
                }
            }

            @Override
            public void onScrollEnd() {
                if (editPanelListener != null) {
                    editPanelListener.onAdjustTouchEnd(rotation, 1);
                }
            }
        });
    }

    /**
     * Loads the frame groups from ConfigManager into a horizontal strip. Item taps come back
     * through onItemType as STICKER_GROUP.
     */
    private void initStickerGroups() {
        this.stickerGroups.clear();
        this.stickerGroups.addAll(ConfigManager.getInstance().getFrameGroups());
        this.stickerGroupAdapter = new StickerGroupAdapter(this.stickerGroups, this.context);
        this.stickerGroupAdapter.setItemListener(this);
        this.stickerRecycler.setHasFixedSize(true);
        // The 0 is the orientation argument, giving a horizontal, non-reversed list.
        this.stickerLayoutManager = new CenterLayoutManager(MyApplication.appContext, 0, false);
        this.stickerRecycler.setLayoutManager(this.stickerLayoutManager);
        this.stickerRecycler.setAdapter(this.stickerGroupAdapter);
    }

    /**
     * Moves to a sticker group in both the pager and the strip. The position must be a valid index
     * into stickerGroups, and -1 is treated as 0. When the group is locked, nothing moves and the
     * callback is told with the "frame" kind and the group's category.
     */
    private void onStickerGroupClick(int position) {
        if (position == -1) position = 0;
        StickerGroup group = this.stickerGroups.get(position);
        if (group.isUnlock()) {
            if (this.stickerPager != null)
                this.stickerPager.setCurrentItem(position);
            this.stickerGroupAdapter.setSelectedGroup(position);
            // A fresh RecyclerView.State is built only to satisfy the smoothScrollToPosition
            // signature.
            this.stickerLayoutManager.smoothScrollToPosition(this.stickerRecycler, new RecyclerView.State(), position);
        } else {
            if (callback != null) callback.onLockedGroupClick("frame", group.category);
            onFrameCategoryStub(group.category);
        }
    }

    /**
     * Marks the colour group as current when a colour was chosen outside the pager, such as from
     * the colour picker. The colour's int value becomes the selected name.
     */
    public void selectColorMaterial(int color) {
        selectedMaterialGroup = "Color";
        if (!TextUtils.isEmpty(selectedMaterialGroup)) {
            // selectCategory returns the index of the group. The scroll is posted to the pager so
            // it runs after pending layout, and selectMaterialGroup then treats -1 as 0.
            int index = materialGroupAdapter.selectCategory(selectedMaterialGroup);
            // 延时加载，等待布局完成再滚动到指定位置
            diskPager.post(() -> scrollMaterialPage(index));
        }
        if (materialPageAdapter != null) materialPageAdapter.setSelectName(String.valueOf(color));
    }

    /**
     * Forwards to selectMaterialGroup. It runs from the runnable posted in selectColorMaterial.
     */
    private void scrollMaterialPage(int index) {
        selectMaterialGroup(index);
    }

    /**
     * Loads material groups from ConfigManager into the second strip. Taps come back through
     * onItemType as MATERAIL_GROUP.
     */
    private void initMaterialGroups() {
        this.materialGroups.clear();
        this.materialGroups.addAll(ConfigManager.getInstance().getMaterialGroups());
        this.materialGroupAdapter = new MaterialGroupAdapter(this.materialGroups, this.context);
        this.materialGroupAdapter.setItemListener(this);
        this.diskRecycler.setHasFixedSize(true);
        this.materialLayoutManager = new CenterLayoutManager(MyApplication.appContext, 0, false);
        this.diskRecycler.setLayoutManager(this.materialLayoutManager);
        this.diskRecycler.setAdapter(this.materialGroupAdapter);
    }

    // 面板高度收回到控制栏高度的动画
    public void animatePanelHeight() {
        // Shrinks the panel from its current height down to the control bar height over 300 ms.
        // For example, from 900 with a bar height of 300 the delta is 600, and halfway through
        // (percent 0.5) the height is 600.
        RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        float startHeight = lparams.height;
        float deltaHeight = lparams.height - EditActivity.controlBarHeight;
        // A delta of zero or less means the panel is already at or below the minimum, so nothing
        // is animated.
        if (deltaHeight <= 0) {
            // 已是最小高度
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // 动画时长
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 动画执行的百分比，从0-1
                float percent = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                // 计算当前高度
                float currentHeight = (startHeight - (deltaHeight * percent));
                lparams.height = (int) currentHeight;
                if (callback != null)
                    callback.onPanelHeightChanged(lparams.height);
                panelView.setLayoutParams(lparams);
                // Both pager adapters are refreshed on every frame so their pages lay out for the
                // changing height.
                if (stickerPageAdapter != null) stickerPageAdapter.refreshPages();
                if (materialPageAdapter != null) materialPageAdapter.refresh();
            }

        });
        animator.start();
    }

    /**
     * Material version of onStickerGroupClick. It has the same -1-to-0 rule and the same
     * valid-index precondition, and locked groups are reported with the "material" kind.
     */
    private void selectMaterialGroup(int position) {
        if (position == -1) position = 0;
        MaterialGroup group = this.materialGroups.get(position);
        if (group.isUnlock()) {
            if (this.diskPager != null)
                this.diskPager.setCurrentItem(position);
            this.materialLayoutManager.smoothScrollToPosition(this.diskRecycler, new RecyclerView.State(), position);
            this.materialGroupAdapter.setSelectedGroup(position);
        } else {
            if (callback != null) callback.onLockedGroupClick("material", group.category);
            onMaterialCategoryStub(group.category);
        }
    }

    /**
     * Opens the panel for a sticker view, or for a new sticker when stickerView is null. It resets
     * the per-opening analytics flags and the height, slides the panel in and restores every
     * selector from the element. When a view is given, its content view must be a
     * StickerImageView.
     */
    public void show(StickerView stickerView, boolean openSticker) {
        opacityTracked = false;
        sizeTracked = false;
        rotateTracked = false;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.panelView.getLayoutParams();
        // Each opening starts collapsed, whatever height the user dragged to last time.
        lp.height = EditActivity.controlBarHeight;
        this.panelView.setLayoutParams(lp);
        // Slides from controlBarHeight down to 0 pixels of translation over 500 ms.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(this.panelView, View.TRANSLATION_Y, EditActivity.controlBarHeight, ScreenUtil.dpToPx(0));
        animator.setDuration(500);
        animator.start();

        if (callback != null) callback.onPanelVisibilityChanged(true);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Reports the visible height while the panel slides in. For example, with a bar
                // height of 300 and a translation of 120, it reports 180, and at the end it
                // reports the full bar height.
                int currentValue = (int) (EditActivity.controlBarHeight - value);
                if (callback != null) callback.onPanelHeightChanged(currentValue);
                if (stickerPageAdapter != null) stickerPageAdapter.refreshPages();
                if (materialPageAdapter != null) materialPageAdapter.refresh();
            }
        });
        // A second refresh one second later lets the pager pages redraw once the slide animation
        // has finished.
        ThreadUtil.postDelayed(this::refreshAdapters, 1000);

        // Returns to the sticker tab. If that tab is already selected, its onClick case does
        // nothing.
        stickerButton.performClick();
        active = true;
        // With no sticker there is nothing to back up, so the fill, adjust and eraser areas are
        // hidden and the first group is selected.
        if (stickerView == null) {
            this.positionBean = null;
            currentSticker = null;
            opacity = 100;
            currentStickerGroup = "";
            selectedMaterialGroup = "";
            diskLayout.setVisibility(View.GONE);
            adjustFrame.setVisibility(View.INVISIBLE);
            eraserFrame.setVisibility(View.INVISIBLE);
            if (stickerPageAdapter != null) stickerPageAdapter.setSelectName("");
            // Requires at least one frame group. This direct call does not go through onItemType's
            // exception handling.
            onStickerGroupClick(0);
        } else {
            this.positionBean = new OperatePositionBean(stickerView);
            StickerElement element = ((StickerImageView) stickerView.getContentView()).sticker;
            adjustFrame.setVisibility(View.VISIBLE);
            eraserFrame.setVisibility(View.VISIBLE);
            if (element != null) {
                // The backup is a separate StickerElement filled by element.copy. Later edits to
                // the live element therefore leave the copy as it was for cancel or commit.
                currentSticker = new StickerElement();
                element.copy(currentSticker);
                setEditingElement(element);
                // Converts the alpha fraction to a percent for the seek bar. For example, 0.8
                // becomes 80, and the cast truncates rather than rounds.
                opacity = (int) (element.alpha * 100);
                currentStickerGroup = ConfigManager.getInstance().getStickerCategory(element.stickerName);
                selectedMaterialGroup = ConfigManager.getInstance().getMaterialCategory(element.materialName);
                Log.e("StickerEditPanel", "showStickerEditPanel: " + selectedMaterialGroup + " " + currentStickerGroup);
                // Same tab rules as onStickerSelected: the two named wreaths keep the material
                // panel, other NM groups hide it and switch to the sticker tab, and everything
                // else shows it.
                if ("Wreaths".equalsIgnoreCase(currentStickerGroup) && ("wreaths41.png".equalsIgnoreCase(element.stickerName) || "wreaths42.png".equalsIgnoreCase(element.stickerName))) {
                    diskLayout.setVisibility(View.VISIBLE);
                } else if (ConfigManager.getInstance().nmCategories.contains(currentStickerGroup)) {
                    stickerButton.callOnClick();
                    diskLayout.setVisibility(View.GONE);
                } else {
                    diskLayout.setVisibility(View.VISIBLE);
                }
                if (openSticker) {
                    stickerButton.callOnClick();
                }
                if (!TextUtils.isEmpty(currentStickerGroup)) {
                    int index = stickerGroupAdapter.selectCategory(currentStickerGroup);
                    // 延时加载，等待布局完成再滚动到指定位置
                    stickerRecycler.post(() -> selectStickerGroupDeferred(index));
                }
                if (!TextUtils.isEmpty(selectedMaterialGroup)) {
                    int index = materialGroupAdapter.selectCategory(selectedMaterialGroup);
                    // 延时加载，等待布局完成再滚动到指定位置
                    diskRecycler.post(() -> selectMaterialGroupDeferred(index));
                }
                if (element.stickerName != null) {
                    if (stickerPageAdapter != null) stickerPageAdapter.setSelectName(element.stickerName);
                }
                // Each element type marks the fill in its own way: type 201 by material name, type
                // 200 by the sticker colour as a string, and type 202 clears the mark. Other types
                // leave it as it is.
                if (element.type == 201 && !TextUtils.isEmpty(element.materialName)) {
                    if (materialPageAdapter != null) materialPageAdapter.setSelectName(element.materialName);
                } else if (element.type == 200) {
                    if (materialPageAdapter != null) materialPageAdapter.setSelectedName(String.valueOf(element.stickerColor));
                } else if (element.type == 202) {
                    if (materialPageAdapter != null) materialPageAdapter.setSelectName("");
                }
            }
        }
    }

    /**
     * Refreshes both pager adapters together. show schedules it one second after the panel opens.
     */
    private void refreshAdapters() {
        if (stickerPageAdapter != null)
            stickerPageAdapter.refreshPages();

        if (materialPageAdapter != null)
            materialPageAdapter.refresh();
    }

    /**
     * Forwards to onStickerGroupClick. It runs from the runnable posted in show.
     */
    private void selectStickerGroupDeferred(int position) {
        onStickerGroupClick(position);
    }

    /**
     * Forwards to selectMaterialGroup. It runs from the runnable posted in show.
     */
    private void selectMaterialGroupDeferred(int position) {
        selectMaterialGroup(position);
    }

    /**
     * Slides the panel down by its own height and marks it inactive. A false argument first
     * commits the backup through commitStickerEdit, which is the path confirmEdit takes.
     */
    public boolean hide(boolean commit) {
        if (!commit) {
            commitStickerEdit();
        }
        active = false;
        if (callback != null) callback.onPanelVisibilityChanged(false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.panelView, View.TRANSLATION_Y, ScreenUtil.dpToPx(0), this.panelView.getHeight());
        animator.setDuration(500);
        animator.start();
        return true;
    }

    // 提交外框修改
    public void commitStickerEdit() {
        // Hands over the pre-edit snapshot and position, then clears both. isBackupEmpty is true
        // afterwards, and a second commit sends nulls.
        if (this.callback != null) this.callback.onStickerEditCommit(this.currentSticker, this.positionBean, true);
        this.currentSticker = null;
        this.positionBean = null;
    }

    public void cancelEdit() {
        // While the eraser bar is showing, cancel only leaves eraser mode with its changes
        // discarded, and the panel stays open.
        if (eraserTopView != null && eraserTopView.getVisibility() == View.VISIBLE) {
            hideEraserPanel(true);
            return;
        }
        active = false;
        final ObjectAnimator animator = ObjectAnimator.ofFloat(this.panelView, View.TRANSLATION_Y, ScreenUtil.dpToPx(0), this.panelView.getHeight());
        animator.setDuration(500);
        animator.start();
        if (this.callback != null) {
            this.callback.onPanelVisibilityChanged(false);
            // Gives the callback the backup and position to restore, then resets the scale to the
            // size recorded when the panel opened. Unlike commitStickerEdit, this path does not
            // clear the backup.
            this.callback.onStickerEditCancel(this.currentSticker, this.positionBean);
            this.callback.onSizeChanged(initialSize);
            this.callback.onPanelClosed();
        }
    }

    /**
     * Updates the tab layout and the highlight when the sticker is changed from outside the pager.
     * An empty group always shows the material panel.
     */
    public void updateStickerSelection(String stickerName, String group) {
        if (!TextUtils.isEmpty(group) && ConfigManager.getInstance().nmCategories.contains(group)) {
            stickerButton.callOnClick();
            diskLayout.setVisibility(View.GONE);
        } else {
            diskLayout.setVisibility(View.VISIBLE);
        }
        if (stickerPageAdapter != null) stickerPageAdapter.setSelectName(stickerName);
    }

    /**
     * Restores the fill selection from a recorded colour operation. It resolves the material's
     * group, scrolls to it after layout and marks the entry by the same type rules used in show.
     */
    public void applyStickerColor(OperateStickerColorBean bean) {
        selectedMaterialGroup = ConfigManager.getInstance().getMaterialCategory(bean.materialName);
        if (!TextUtils.isEmpty(selectedMaterialGroup)) {
            int index = materialGroupAdapter.selectCategory(selectedMaterialGroup);
            // 延时加载，等待布局完成再滚动到指定位置
            diskPager.post(() -> selectColorGroupDeferred(index));
        }
        if (bean.type == 201 && !TextUtils.isEmpty(bean.materialName)) {
            if (materialPageAdapter != null) materialPageAdapter.setSelectName(bean.materialName);
        } else if (bean.type == 200) {
            if (materialPageAdapter != null) materialPageAdapter.setSelectedName(String.valueOf(bean.color));
        } else if (bean.type == 202) {
            if (materialPageAdapter != null) materialPageAdapter.setSelectName("");
        }
    }

    /**
     * Forwards to selectMaterialGroup. It runs from the runnable posted in applyStickerColor.
     */
    private void selectColorGroupDeferred(int position) {
        selectMaterialGroup(position);
    }

    /**
     * Stores the live element and marks its fill. For type 200, the first material group is
     * selected before the colour is marked, and the colour is marked a second time in the branch
     * below.
     */
    public void setEditingElement(StickerElement element) {
        editingElement = element;
        if (editingElement.type == 200) {
            selectMaterialGroup(0);
            if (materialPageAdapter != null) materialPageAdapter.setSelectedName(String.valueOf(element.stickerColor));
        }
        if (element.type == 201 && !TextUtils.isEmpty(element.materialName)) {
            if (materialPageAdapter != null) materialPageAdapter.setSelectName(element.materialName);
        } else if (element.type == 200) {
            if (materialPageAdapter != null) materialPageAdapter.setSelectedName(String.valueOf(element.stickerColor));
        } else if (element.type == 202) {
            if (materialPageAdapter != null) materialPageAdapter.setSelectName("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                cancelEdit();
                break;
            case R.id.bt_done:
                confirmEdit();
                break;
            case R.id.bt_adjust:
                if (adjustButton.isSelected()) {
                    break;
                }
                EventTracker.logEvent("功能使用_外框_调节", "2.3.4");
                showAdjustPanel();
                break;
            case R.id.bt_eraser:
                if (eraserButton.isSelected()) {
                    break;
                }
                showEraserPanel();
                break;
            case R.id.bt_sticker:
                if (!stickerButton.isSelected()) {
                    stickerButton.setSelected(true);
                    adjustButton.setSelected(false);
                    stickerUnderline.setVisibility(View.VISIBLE);
                    diskButton.setSelected(false);
                    diskUnderline.setVisibility(View.INVISIBLE);
                    adjustUnderline.setVisibility(View.INVISIBLE);
                    adjustLayout.setVisibility(View.INVISIBLE);
                    stickerFrame.setVisibility(View.VISIBLE);
                    diskFrame.setVisibility(View.INVISIBLE);
                    // The pager refresh is delayed 100 ms so it runs after the frame has become
                    // visible.
                    ThreadUtil.postDelayed(this::refreshStickerAdapter, 100);
                }
                break;
            case R.id.bt_disk:
                if (!diskButton.isSelected()) {
                    diskButton.setSelected(true);
                    adjustButton.setSelected(false);
                    diskUnderline.setVisibility(View.VISIBLE);
                    stickerButton.setSelected(false);
                    adjustLayout.setVisibility(View.INVISIBLE);
                    stickerUnderline.setVisibility(View.INVISIBLE);
                    adjustUnderline.setVisibility(View.INVISIBLE);
                    // This tab hides the sticker frame with GONE, while the sticker tab hides the
                    // disk frame with INVISIBLE.
                    stickerFrame.setVisibility(View.GONE);
                    diskFrame.setVisibility(View.VISIBLE);
                    ThreadUtil.postDelayed(this::refreshMaterialAdapter, 100);
                }
                break;
            case R.id.bt_eraser_eraser:
                // Mode 0 is erase and mode 1 is restore. Tapping the active mode again returns
                // without calling the callback.
                if (eraserEraseButton.isSelected()) return;
                setEraserMode(0);
                break;
            case R.id.bt_eraser_restore:
                if (eraserRestoreButton.isSelected()) return;
                setEraserMode(1);
                break;
        }
    }

    /**
     * Touch start and end reports for undo grouping or previews. The type is 0 for size and 1 for
     * rotation, and values are in the same units as the size and rotation fields.
     */
    public interface EditPanelListener {
        void onAdjustTouchStart(float value, int type);
        void onOpacityTouchStart(int opacity);
        void onAdjustTouchEnd(float value, int type);
        void onOpacityTouchEnd(int opacity);
    }

    /**
     * The done action. While erasing, it only leaves eraser mode and keeps the erased result.
     * Otherwise it commits through hide(false) and then reports the panel closed.
     */
    public void confirmEdit() {
        if (eraserTopView != null && eraserTopView.getVisibility() == View.VISIBLE) {
            hideEraserPanel(false);
            return;
        }
        boolean hidePanel = hide(false);
        if (!hidePanel) return;
        if (this.callback != null) this.callback.onPanelClosed();
    }

    /**
     * Shows the adjust tab with the rulers and the seek bar set from the stored fields. It also
     * collapses the panel, and drag resizing stays off while this tab is selected.
     */
    private void showAdjustPanel() {
        refreshSizeUi();
        refreshRotateUi();
        opacityText.setText(opacity + "%");
        opacitySeekBar.setProgress(opacity);
        diskButton.setSelected(false);
        adjustButton.setSelected(true);
        stickerButton.setSelected(false);
        adjustUnderline.setVisibility(View.VISIBLE);
        diskUnderline.setVisibility(View.INVISIBLE);
        stickerUnderline.setVisibility(View.INVISIBLE);
        stickerFrame.setVisibility(View.GONE);
        adjustLayout.setVisibility(View.VISIBLE);
        diskFrame.setVisibility(View.INVISIBLE);
        animatePanelHeight();
    }

    private void showEraserPanel() {
        // Always enters eraser mode in erase, never restore, and resets the brush to 20. The main
        // buttons are hidden behind the eraser bar until hideEraserPanel runs.
        setEraserMode(0);
        buttonContainer.setVisibility(View.INVISIBLE);
        eraserTopView.setVisibility(View.VISIBLE);
        eraserLayout.setVisibility(View.VISIBLE);
        eraserSizeSeekBar.setProgress(20);
        eraserSizeText.setText("20");
        if (callback != null) {
            callback.onEraserSizeChanged(20, 0);
            callback.enterEraserMode(0);
        }
    }

    /**
     * Updates the two toggle buttons so that exactly one is selected, then reports the mode. Any
     * value other than 0 is treated as restore.
     */
    private void setEraserMode(int mode) {
        if (mode == 0) {
            eraserEraseButton.setSelected(true);
            eraserRestoreButton.setSelected(false);
        } else {
            eraserEraseButton.setSelected(false);
            eraserRestoreButton.setSelected(true);
        }
        if (callback != null) {
            callback.onEraserModeChanged(mode, 0);
        }
    }

    /**
     * Restores the main buttons. The cancel flag tells the callback whether to discard the erasing
     * done in this session.
     */
    private void hideEraserPanel(boolean cancel) {
        buttonContainer.setVisibility(View.VISIBLE);
        eraserTopView.setVisibility(View.INVISIBLE);
        eraserLayout.setVisibility(View.INVISIBLE);
        if (callback != null) {
            callback.exitEraserMode(cancel, 0, tag);
        }
    }

    /**
     * Clamps size to the range 0 to 5 and shows it as a rounded percent. For example, 1.234
     * becomes "123" on the ruler and "123%" on the label.
     */
    public void refreshSizeUi() {
        if (size < 0) {
            size = 0;
        } else if (size > 5) {
            size = 5;
        }
        sizeRuler.setCurrentItem(String.valueOf(Math.round(size * 100f)));
        sizeText.setText(String.valueOf(Math.round(size * 100f)) + "%");
    }

    public void refreshRotateUi() {
        rotateText.setText(rotation + "°");
        rotateRuler.setCurrentItem(String.valueOf(rotation));
    }

    /**
     * Opens with a known scale and rotation. The size is rounded to two decimals first, so 1.236
     * becomes 1.24, and that value is kept as the size a cancel restores.
     */
    public void showWithState(StickerView stickerView, float size, int rotation, boolean openSticker) {
        this.size = Math.round(size * 100f) / 100f;
        this.initialSize = this.size;
        this.rotation = rotation;
        this.show(stickerView, openSticker);
    }

    @Override
    public void onItemType(int position, ItemType type) {
        try {
            if (type == ItemType.STICKER || type == ItemType.TEXT_MATERAIL) {

            } else if (type == ItemType.STICKER_GROUP) {
                onStickerGroupClick(position);
            } else if (type == ItemType.MATERAIL_GROUP) {
                selectMaterialGroup(position);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException outOfBound) {
            outOfBound.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNudgePanel(NudgeChangeEvent event) {
        if (active) {
            Log.e("NudgeEdit", "updateNudgePanel: " + event.size);
            // A size of 0 in the event means no size change, so the ruler is left alone.
            if (event.size != 0) {
                size = Math.round(event.size * 100f) / 100f;
                refreshSizeUi();
            }
            // Maps angles above 180 into the ruler's signed range. For example, 270 becomes -90,
            // while 180 and below pass through unchanged.
            if (event.rotation > 180) {
                rotation = event.rotation - 360;
            } else {
                rotation = event.rotation;
            }
            refreshRotateUi();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        if (stickerGroupAdapter != null) {
            stickerGroupAdapter.notifyDataSetChanged();
        }
        if (materialGroupAdapter != null) {
            materialGroupAdapter.notifyDataSetChanged();
        }
    }

    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(StickerDownloadEvent event) {
        if (!active)
            return;
        if (stickerPageAdapter != null) {
            stickerPageAdapter.onStickerDownload(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(MaterailDownloadEvent event) {
        if (!active)
            return;
        if (materialPageAdapter != null)
            materialPageAdapter.onMaterailDownloadEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerUpdateEvent(StickerUpdateEvent event) {
        if (!active) {
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStickerUpdateEvent(MaterailUpdateEvent event) {
        if (!active) {
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent event) {
        if (!active)
            return;
        ThumbnailDownloadConfig cfg = (ThumbnailDownloadConfig) event.target;
        if (cfg.type == 1 || cfg.type == 4 || cfg.type == 5) {
            if (cfg.type == 1) {
                if (stickerPageAdapter != null)
                    stickerPageAdapter.onThumbnailDownload(event);
            } else if (cfg.type == 4) {
                if (materialPageAdapter != null)
                    materialPageAdapter.onThumbnailDownloadEvent(event);
            } else {
                if (stickerGroupAdapter != null)
                    stickerGroupAdapter.notifyDataSetChanged();
                if (materialGroupAdapter != null)
                    materialGroupAdapter.notifyDataSetChanged();
            }
        }
    }
}
