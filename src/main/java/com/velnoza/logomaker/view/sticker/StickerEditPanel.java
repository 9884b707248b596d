package com.velnoza.logomaker.view.sticker;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.activity.EditActivity;
import com.velnoza.logomaker.adapter.CenterLayoutManager;
import com.velnoza.logomaker.adapter.MaterialGroupAdapter;
import com.velnoza.logomaker.adapter.MaterialPagerAdapter;
import com.velnoza.logomaker.adapter.StickerAdapter2;
import com.velnoza.logomaker.adapter.StickerGroupAdapter2;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.bean.Materail;
import com.velnoza.logomaker.bean.MaterialGroup;
import com.velnoza.logomaker.bean.Sticker;
import com.velnoza.logomaker.bean.StickerGroup;
import com.velnoza.logomaker.bean.entity.StickerConfig;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.event.MaterailDownloadEvent;
import com.velnoza.logomaker.bean.event.NudgeChangeEvent;
import com.velnoza.logomaker.bean.event.StickerDownloadEvent;
import com.velnoza.logomaker.bean.event.ThumbnailDownloadEvent;
import com.velnoza.logomaker.bean.event.VipStateChangeEvent;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ThumbnailDownloadConfig;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;
import com.velnoza.logomaker.operate.bean.OperateStickerColorBean;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.NetworkUtils;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ThreadUtil;
import com.velnoza.logomaker.util.ToastUtils;
import com.velnoza.logomaker.view.NoScrollViewPager;
import com.velnoza.logomaker.view.StickerImageView;
import com.velnoza.logomaker.view.StickerView;
import com.velnoza.logomaker.view.ruler.RulerSelectionListener;
import com.velnoza.logomaker.view.ruler.RulerView;
import com.velnoza.logomaker.view.ruler.ScrollRulerLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bottom panel for choosing, colouring, adjusting and erasing an ordinary sticker; the frame
 * sibling is StickerEditPanel2, which shares StickerEditCallback. The sticker tab holds the group
 * strip, whose first entry "Upload" imports the user's own image, a filter button and the grid of
 * the chosen group. A backup copy of the element is taken when the panel opens, so that cancel can
 * restore it and done can commit it. It registers with EventBus when constructed, so release must
 * be called when the panel is dropped.
 */
public class StickerEditPanel implements View.OnClickListener, MaterialPagerAdapter.OnMaterialSelectListener, StickerAdapter2.OnItemSelectedListener, ItemTypeListener {
    /** Group strip entry that opens the image picker instead of a sticker list. */
    private static final String UPLOAD_GROUP = "Upload";

    private List<StickerGroup> stickerGroups = new ArrayList<>();
    private List<MaterialGroup> materialGroups = new ArrayList<>();
    /** Whether the panel is open. The host also writes it while the filter panel covers it. */
    public boolean isShowing = false;
    private int materialPage = 0;
    /** Group whose stickers the grid shows; 0 is "Upload", so the first real group is 1. */
    private int stickerGroupIndex = 1;
    private StickerEditCallback callback;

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
    private View filterButton;
    private ImageView doneButton;
    private ImageView cancelButton;
    private RecyclerView stickerGroupRecycler;
    private RecyclerView stickerRecycler;
    private RecyclerView diskRecycler;
    private View adjustUnderline;
    private RelativeLayout stickerFrame;
    private RelativeLayout diskFrame;
    private View stickerUnderline;
    private View diskUnderline;
    private NoScrollViewPager diskPager;

    private TextView eraserSizeText;
    private TextView opacityText;
    private TextView sizeText;
    private TextView rotateText;
    private final ScrollRulerLayout sizeRuler;
    private final ScrollRulerLayout rotateRuler;

    private OperatePositionBean positionBean;
    // 编辑前备份的元素数据
    private StickerElement currentSticker;
    // 当前编辑的元素
    private StickerElement editingElement;

    private StickerGroupAdapter2 stickerGroupAdapter;
    private StickerAdapter2 stickerAdapter;
    private MaterialGroupAdapter materialGroupAdapter;
    private CenterLayoutManager stickerLayoutManager;
    private CenterLayoutManager materialLayoutManager;
    private MaterialPagerAdapter materialPageAdapter;
    private String currentStickerGroup;
    private String selectedStickerName;
    public String selectedMaterialGroup;
    private String eraserPath;

    private AdjustListener adjustListener;
    private float touchStartY;
    private float touchCurrentY;

    private float size;
    private int rotation;
    private int opacity;
    private float initialSize;

    public StickerEditPanel(RelativeLayout parent, int panelHeight, StickerEditCallback callback, Context context) {
        EventBus.getDefault().register(this);
        this.callback = callback;
        this.context = context;
        this.panelView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.panel_sticker_edit_view, null, false);
        parent.addView(this.panelView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = panelHeight;
        this.panelView.setLayoutParams(lp);
        this.panelView.setY(0.0f);
        this.panelView.setOnClickListener(this);
        this.topLayout = this.panelView.findViewById(R.id.rl_top);

        this.adjustLayout = this.panelView.findViewById(R.id.rl_adjust);
        this.adjustFrame = this.panelView.findViewById(R.id.fl_adjust);
        this.eraserFrame = this.panelView.findViewById(R.id.fl_eraser);
        this.eraserLayout = this.panelView.findViewById(R.id.rl_eraser);
        this.eraserTopView = this.panelView.findViewById(R.id.rl_eraser_top);
        this.eraserEraseButton = this.panelView.findViewById(R.id.bt_eraser_eraser);
        this.eraserRestoreButton = this.panelView.findViewById(R.id.bt_eraser_restore);
        this.buttonContainer = this.panelView.findViewById(R.id.bt_container);
        this.opacitySeekBar = this.panelView.findViewById(R.id.opacity_seek_bar);
        this.eraserSizeSeekBar = this.panelView.findViewById(R.id.eraser_size_seek_bar);

        this.diskLayout = this.panelView.findViewById(R.id.rl_disk);

        this.eraserButton = this.panelView.findViewById(R.id.bt_eraser);
        this.adjustButton = this.panelView.findViewById(R.id.bt_adjust);
        this.stickerButton = this.panelView.findViewById(R.id.bt_sticker);
        this.diskButton = this.panelView.findViewById(R.id.bt_disk);
        this.filterButton = this.panelView.findViewById(R.id.bt_filter);
        this.doneButton = this.panelView.findViewById(R.id.bt_done);
        this.cancelButton = this.panelView.findViewById(R.id.bt_cancel);
        this.stickerGroupRecycler = this.panelView.findViewById(R.id.recycle_group);
        this.stickerRecycler = this.panelView.findViewById(R.id.recycle_sticker);
        this.diskRecycler = this.panelView.findViewById(R.id.recycle_disk_group);
        this.adjustUnderline = this.panelView.findViewById(R.id.bt_adjust_underline);
        this.stickerFrame = this.panelView.findViewById(R.id.fl_sticker);
        this.diskFrame = this.panelView.findViewById(R.id.fl_disk);
        this.stickerUnderline = this.panelView.findViewById(R.id.bt_sticker_underline);
        this.diskUnderline = this.panelView.findViewById(R.id.bt_disk_underline);
        this.diskPager = this.panelView.findViewById(R.id.view_pager_disk);
        this.eraserSizeText = this.panelView.findViewById(R.id.tvEraserSize);
        this.opacityText = this.panelView.findViewById(R.id.tvOpacity);
        this.sizeText = this.panelView.findViewById(R.id.tvSize);
        this.rotateText = this.panelView.findViewById(R.id.tvRotate);
        this.sizeRuler = this.panelView.findViewById(R.id.size_scroll);
        this.rotateRuler = this.panelView.findViewById(R.id.rotate_scroll);

        stickerButton.setSelected(true);
        stickerUnderline.setVisibility(View.VISIBLE);
        stickerButton.setOnClickListener(this);
        diskButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        adjustButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        eraserEraseButton.setOnClickListener(this);
        eraserRestoreButton.setOnClickListener(this);
        initStickerGroups();
        initStickerList();
        initMaterialGroups();
        initRulers();
        initMaterialPager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            opacitySeekBar.setSplitTrack(false);
            eraserSizeSeekBar.setSplitTrack(false);
        }
        opacitySeekBar.setProgress(100);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    opacityText.setText(progress + "%");
                    opacity = progress;
                    // The seek bar works in percent and the callback takes a fraction: 40 is 0.4.
                    if (callback != null) callback.onOpacityChanged(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (adjustListener != null) adjustListener.onOpacityTouchStart(opacity);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) callback.onOpacityChangeEnd();
                if (adjustListener != null) adjustListener.onOpacityTouchEnd(opacity);
            }
        });
        eraserSizeSeekBar.setProgress(20);
        eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar can reach 0, but the eraser size is never below 1.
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
        topLayout.setOnTouchListener(new View.OnTouchListener() {
            boolean needClose = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        // A downward drag closes the panel only if it was already at its minimum
                        // height when the finger went down.
                        needClose = params.height == EditActivity.controlBarHeight;
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchStartY == 0) {
                            touchStartY = event.getY();
                        }
                        touchCurrentY = event.getY();
                        // No resizing while the adjust tab or the eraser is showing.
                        if ((adjustButton != null && adjustButton.isSelected()) || (eraserTopView != null && eraserTopView.getVisibility() == View.VISIBLE)) {
                            return false;
                        }
                        // Dragging up grows the panel, dragging down shrinks it, between the
                        // control bar height and 550dp.
                        RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        lparams.height -= (touchCurrentY - touchStartY);
                        if (lparams.height < EditActivity.controlBarHeight) {
                            lparams.height = EditActivity.controlBarHeight;
                        } else if (lparams.height > DisplayUtil.dipToPx(550)) {
                            lparams.height = DisplayUtil.dipToPx(550);
                        }
                        if (callback != null) callback.onPanelHeightChanged(lparams.height);
                        panelView.setLayoutParams(lparams);
                        break;
                    case MotionEvent.ACTION_UP:
                        RelativeLayout.LayoutParams lparams2 = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        if (needClose) {
                            // Closing by a drag commits the edit in the same way as done.
                            if (touchCurrentY > touchStartY && lparams2.height <= EditActivity.controlBarHeight) {
                                onDone();
                            }
                        }
                        touchStartY = 0;
                        break;
                }
                return true;
            }
        });
    }

    public void setAdjustListener(AdjustListener adjustListener) {
        this.adjustListener = adjustListener;
    }

    /**
     * The eraser path of the sticker when the eraser opens; cancelling the eraser hands it back
     * so that the host restores it.
     */
    public void setEraserPath(String eraserPath) {
        this.eraserPath = eraserPath;
    }

    public void setPanelVisibility(int visibility) {
        if (panelView != null)
            panelView.setVisibility(visibility);
    }

    /**
     * Shows an opacity set from outside (undo and redo), in percent.
     */
    public void setOpacityProgress(int opacity) {
        this.opacity = opacity;
        if (opacitySeekBar != null)
            opacitySeekBar.setProgress(opacity);
        if (opacityText != null)
            opacityText.setText(opacity + "%");
    }

    /**
     * True when the panel was opened with no sticker, so there is no backup to commit.
     */
    public boolean isSelectionCleared() {
        return currentSticker == null;
    }

    /**
     * A sticker from the grid. NM groups have no colour or texture, so their material group is
     * cleared and the colour tab is hidden.
     */
    private void onStickerSelected(Sticker sticker) {
        if (sticker == null) return;

        adjustFrame.setVisibility(View.VISIBLE);
        eraserFrame.setVisibility(View.VISIBLE);
        currentStickerGroup = sticker.group;
        selectedStickerName = sticker.name;
        if (ConfigManager.getInstance().nmCategories.contains(currentStickerGroup)) {
            selectedMaterialGroup = null;
        }
        if (callback != null) {
            callback.onStickerPicked(sticker);
        }
        animatePanelToDefault();
        if (ConfigManager.getInstance().nmCategories.contains(currentStickerGroup)) {
            diskLayout.setVisibility(View.GONE);
            stickerButton.callOnClick();
        } else {
            diskLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelected(int position) {
        List<Sticker> stickers = stickerAdapter.getStickers();
        if (stickers == null || position < 0 || position >= stickers.size()) return;
        onStickerSelected(stickers.get(position));
    }

    @Override
    public void onMaterailSelected(Materail materail) {
        if (materail == null) return;

        if (materialPageAdapter != null) materialPageAdapter.setSelectName(materail.name);
        this.selectedMaterialGroup = materail.group;
        if (callback != null) {
            // In the "Color" group each name is a colour string, except the icon entry, which
            // opens the colour picker.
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

    /**
     * Keeps the grid on the selected sticker and the texture pages current while the panel
     * changes height.
     */
    private void refreshAdapters() {
        int index = indexOfSticker(selectedStickerName);
        if (index >= 0 && stickerRecycler != null) {
            stickerRecycler.scrollToPosition(index);
        }
        if (materialPageAdapter != null) materialPageAdapter.refresh();
    }

    private void initStickerGroups() {
        this.stickerGroups.clear();
        this.stickerGroups.add(new StickerGroup(UPLOAD_GROUP, new ArrayList<>()));
        this.stickerGroups.addAll(ConfigManager.getInstance().getStickerGroups());
        this.stickerGroupAdapter = new StickerGroupAdapter2(this.stickerGroups, this.context);
        this.stickerGroupAdapter.setItemListener(this);
        this.stickerGroupRecycler.setHasFixedSize(true);
        this.stickerLayoutManager = new CenterLayoutManager(MyApplication.appContext, RecyclerView.HORIZONTAL, false);
        this.stickerGroupRecycler.setLayoutManager(this.stickerLayoutManager);
        this.stickerGroupRecycler.setAdapter(this.stickerGroupAdapter);
    }

    private void initStickerList() {
        this.stickerAdapter = new StickerAdapter2(new ArrayList<>(), this.context);
        this.stickerAdapter.setOnItemSelectedListener(this);
        // The layout manager goes first: the adapter sets its span lookup when attached.
        this.stickerRecycler.setLayoutManager(new GridLayoutManager(this.context, 6));
        this.stickerRecycler.setAdapter(this.stickerAdapter);
    }

    /**
     * "Upload" opens the image picker. An unlocked group fills the grid; a locked one goes to the
     * host to unlock, and the strip keeps showing the group that is on screen.
     */
    private void onStickerGroupClick(int position) {
        if (position < 0 || position >= this.stickerGroups.size()) return;
        StickerGroup group = this.stickerGroups.get(position);
        if (UPLOAD_GROUP.equals(group.category)) {
            if (callback != null) callback.openUploadSticker();
            return;
        }
        if (group.isUnlock()) {
            this.stickerGroupIndex = position;
            this.stickerAdapter.setStickers(group.stickers != null ? group.stickers : new ArrayList<>());
            this.stickerAdapter.setSelectedName(selectedStickerName);
            this.stickerAdapter.notifyDataSetChanged();
            int index = indexOfSticker(selectedStickerName);
            this.stickerRecycler.scrollToPosition(index >= 0 ? index : 0);
            this.stickerGroupAdapter.setSelectedIndex(position);
            this.stickerLayoutManager.smoothScrollToPosition(this.stickerGroupRecycler, new RecyclerView.State(), position);
        } else {
            if (stickerGroupIndex < this.stickerGroups.size()) {
                this.stickerGroupAdapter.setSelectedIndex(stickerGroupIndex);
            }
            if (callback != null) callback.onLockedGroupClick("sticker", group.category);
        }
    }

    /**
     * Forces the Color material group. The scroll to it is posted so that it runs after layout.
     */
    public void selectColorMaterial(int color) {
        selectedMaterialGroup = "Color";
        int index = materialGroupAdapter.selectCategory(selectedMaterialGroup);
        // 延时加载，等待布局完成再滚动到指定位置
        diskPager.post(() -> selectMaterialGroup(index));
        if (materialPageAdapter != null) materialPageAdapter.setSelectName(String.valueOf(color));
    }

    private void initMaterialGroups() {
        this.materialGroups.clear();
        this.materialGroups.addAll(ConfigManager.getInstance().getMaterialGroups());
        this.materialGroupAdapter = new MaterialGroupAdapter(this.materialGroups, this.context);
        this.materialGroupAdapter.setItemListener(this);
        this.diskRecycler.setHasFixedSize(true);
        this.materialLayoutManager = new CenterLayoutManager(MyApplication.appContext, RecyclerView.HORIZONTAL, false);
        this.diskRecycler.setLayoutManager(this.materialLayoutManager);
        this.diskRecycler.setAdapter(this.materialGroupAdapter);
    }

    private void initMaterialPager() {
        MaterialPagerAdapter adapter = new MaterialPagerAdapter(materialGroups, this);
        diskPager.setAdapter(adapter);
        materialPageAdapter = adapter;
        // The group strip follows the page on screen.
        diskPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                if (materialPage != page) {
                    materialPage = page;
                    diskRecycler.smoothScrollToPosition(materialPage);
                    if (materialGroupAdapter != null)
                        materialGroupAdapter.setSelectedGroup(materialPage);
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

    private void initRulers() {
        sizeRuler.setScrollSelected(new RulerSelectionListener() {
            @Override
            public void onValueSelected(String value) {
                // Ruler values are percentages and size is a scale factor: "150" is 1.5. Setting
                // the ruler to the current value from code does not echo back to the host.
                if (value != null && callback != null && size != Float.parseFloat(value) / 100f) {
                    callback.onSizeChanged(Float.parseFloat(value) / 100f);
                    size = Float.parseFloat(value) / 100f;
                    if (sizeText != null) {
                        sizeText.setText(value + "%");
                    }
                }
            }
        });
        // 10% to 500%, the same range as the 0 to 5 clamp in refreshSizeUi.
        sizeRuler.setRange(10, 500, 1);
        sizeRuler.setCurrentItem(String.valueOf(100));
        sizeRuler.setTouchCallback(new RulerView.TouchCallback() {
            @Override
            public void onScrollStart() {
                if (adjustListener != null) {
                    adjustListener.onRulerTouchStart(size, 0);
                }
            }

            @Override
            public void onScrollEnd() {
                if (adjustListener != null) {
                    adjustListener.onRulerTouchEnd(size, 0);
                }
            }
        });

        rotateRuler.setScrollSelected(new RulerSelectionListener() {
            @Override
            public void onValueSelected(String value) {
                // Whole degrees from -180 to 180; an unchanged value is not sent.
                if (value != null && callback != null && rotation != Integer.parseInt(value)) {
                    callback.onRotationChanged(Integer.parseInt(value));
                    rotation = Integer.parseInt(value);
                    if (rotateText != null) {
                        rotateText.setText(value + "°");
                    }
                }
            }
        });
        rotateRuler.setRange(-180, 180, 1);
        rotateRuler.setCurrentItem(String.valueOf(0));
        rotateRuler.setTouchCallback(new RulerView.TouchCallback() {
            @Override
            public void onScrollStart() {
                if (adjustListener != null) {
                    // The second argument tells the rulers apart: 0 is size, 1 is rotation.
                    adjustListener.onRulerTouchStart(rotation, 1);
                }
            }

            @Override
            public void onScrollEnd() {
                if (adjustListener != null) {
                    adjustListener.onRulerTouchEnd(rotation, 1);
                }
            }
        });
    }

    // 面板高度收回到控制栏高度的动画
    public void animatePanelToDefault() {
        RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        float startHeight = lparams.height;
        float deltaHeight = lparams.height - EditActivity.controlBarHeight;
        if (deltaHeight <= 0) {
            // 已是最小高度
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                lparams.height = (int) (startHeight - (deltaHeight * percent));
                if (callback != null)
                    callback.onPanelHeightChanged(lparams.height);
                panelView.setLayoutParams(lparams);
                refreshAdapters();
            }
        });
        animator.start();
    }

    /**
     * -1, a group that was not found, means the first group. A locked group goes to the host
     * instead of being selected.
     */
    private void selectMaterialGroup(int position) {
        if (position == -1) position = 0;
        if (position >= this.materialGroups.size()) return;
        MaterialGroup group = this.materialGroups.get(position);
        if (group.isUnlock()) {
            if (this.diskPager != null)
                this.diskPager.setCurrentItem(position);
            this.materialLayoutManager.smoothScrollToPosition(this.diskRecycler, new RecyclerView.State(), position);
            this.materialGroupAdapter.setSelectedGroup(position);
        } else {
            if (callback != null) callback.onLockedGroupClick("material", group.category);
        }
    }

    /**
     * size is the sticker's scale (1 is 60% of the canvas width) and rotation is in degrees from
     * -180 to 180. The size is rounded to two decimals and kept as initialSize, which cancel sends
     * back to the host.
     */
    public void showWithSticker(StickerView stickerView, float size, int rotation, boolean openSticker) {
        this.size = Math.round(size * 100f) / 100f;
        this.initialSize = this.size;
        this.rotation = rotation;
        showPanel(stickerView, openSticker, false);
    }

    /**
     * Opens the panel at control bar height and slides it up. With a null stickerView it is in
     * "add new" mode with no backup; otherwise a copy of the element is kept for cancel and the
     * sticker's group, sticker and material are selected. resume is true when the panel comes
     * back from the filter panel, which covered it without closing it: then it does not slide in
     * again and keeps the backup taken when it first opened, so that done and cancel still work
     * against the sticker as it was before the filter.
     */
    public void showPanel(StickerView stickerView, boolean openSticker, boolean resume) {
        if (!resume) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.panelView.getLayoutParams();
            lp.height = EditActivity.controlBarHeight;
            this.panelView.setLayoutParams(lp);
            final ObjectAnimator animator = ObjectAnimator.ofFloat(this.panelView, View.TRANSLATION_Y, EditActivity.controlBarHeight, ScreenUtil.dpToPx(0));
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // The translation goes from controlBarHeight to 0, so the visible height goes
                    // from 0 up to controlBarHeight.
                    int currentValue = (int) (EditActivity.controlBarHeight - value);
                    if (callback != null) callback.onPanelHeightChanged(currentValue);
                }
            });
            animator.start();
            if (callback != null) callback.onPanelVisibilityChanged(true);
            // Once the slide-in has finished, the grid and the pages are brought up to date.
            ThreadUtil.postDelayed(this::refreshAdapters, 1000);
        }

        stickerButton.performClick();
        isShowing = true;
        if (stickerView == null) {
            if (!resume) {
                this.positionBean = null;
                currentSticker = null;
            }
            editingElement = null;
            opacity = 100;
            currentStickerGroup = "";
            selectedStickerName = "";
            selectedMaterialGroup = "";
            diskLayout.setVisibility(View.GONE);
            adjustFrame.setVisibility(View.INVISIBLE);
            eraserFrame.setVisibility(View.INVISIBLE);
            stickerAdapter.setSelectedName("");
            stickerAdapter.notifyDataSetChanged();
            onStickerGroupClick(stickerGroupIndex);
        } else {
            if (!resume) {
                this.positionBean = new OperatePositionBean(stickerView);
            }
            StickerElement element = ((StickerImageView) stickerView.getContentView()).sticker;
            adjustFrame.setVisibility(View.VISIBLE);
            eraserFrame.setVisibility(View.VISIBLE);
            if (element != null) {
                if (!resume) {
                    // A separate copy: the live element changes while editing.
                    currentSticker = new StickerElement();
                    element.copy(currentSticker);
                }
                setSelectedSticker(element);
                // alpha is a fraction from 0 to 1, opacity a percentage: 0.75 is 75.
                opacity = (int) (element.alpha * 100);
                currentStickerGroup = ConfigManager.getInstance().getStickerCategory(element.stickerName);
                selectedMaterialGroup = ConfigManager.getInstance().getMaterialCategory(element.materialName);
                if (ConfigManager.getInstance().nmCategories.contains(currentStickerGroup)) {
                    stickerButton.callOnClick();
                    diskLayout.setVisibility(View.GONE);
                } else {
                    diskLayout.setVisibility(View.VISIBLE);
                }
                if (openSticker) {
                    stickerButton.callOnClick();
                }
                selectedStickerName = element.stickerName;
                stickerAdapter.setSelectedName(selectedStickerName);
                stickerAdapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(currentStickerGroup)) {
                    int index = stickerGroupAdapter.selectCategory(currentStickerGroup);
                    // 延时加载，等待布局完成再滚动到指定位置; an album image is in no group, and
                    // the grid then stays on the group it shows.
                    if (index > 0) {
                        stickerGroupRecycler.post(() -> onStickerGroupClick(index));
                    }
                }
                if (!TextUtils.isEmpty(selectedMaterialGroup)) {
                    int index = materialGroupAdapter.selectCategory(selectedMaterialGroup);
                    // 延时加载，等待布局完成再滚动到指定位置
                    diskRecycler.post(() -> selectMaterialGroup(index));
                }
            }
        }
    }

    /**
     * As StickerEditPanel2.hide: hidePanel(false) commits the backup through
     * notifyStickerEdited, hidePanel(true) only closes (the sticker was deleted). It always
     * returns true.
     */
    public boolean hidePanel(boolean skipCommit) {
        if (!skipCommit) {
            notifyStickerEdited();
        }
        isShowing = false;
        if (callback != null) callback.onPanelVisibilityChanged(false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.panelView, View.TRANSLATION_Y, ScreenUtil.dpToPx(0), this.panelView.getHeight());
        animator.setDuration(500);
        animator.start();
        return true;
    }

    // 提交贴纸修改
    public void notifyStickerEdited() {
        if (this.callback != null) this.callback.onStickerEditCommit(this.currentSticker, this.positionBean, false);
        this.currentSticker = null;
        this.positionBean = null;
    }

    /**
     * When the eraser is open, cancel leaves only the eraser and discards its strokes. Otherwise
     * it slides the panel out and passes the backup to the host to restore, with the size taken
     * when the panel was shown.
     */
    public void onCancel() {
        if (eraserTopView != null && eraserTopView.getVisibility() == View.VISIBLE) {
            hideEraserPanel(true);
            return;
        }
        isShowing = false;
        final ObjectAnimator animator = ObjectAnimator.ofFloat(this.panelView, View.TRANSLATION_Y, ScreenUtil.dpToPx(0), this.panelView.getHeight());
        animator.setDuration(500);
        animator.start();
        if (this.callback != null) {
            this.callback.onPanelVisibilityChanged(false);
            this.callback.onStickerEditCancel(this.currentSticker, this.positionBean);
            this.callback.onSizeChanged(initialSize);
            this.callback.onPanelClosed();
        }
    }

    /**
     * When the eraser is open, done only leaves the eraser and keeps its strokes. Otherwise it
     * commits and closes the panel.
     */
    public void onDone() {
        if (eraserTopView != null && eraserTopView.getVisibility() == View.VISIBLE) {
            hideEraserPanel(false);
            return;
        }
        boolean hidePanel = hidePanel(false);
        if (!hidePanel) return;
        if (this.callback != null) this.callback.onPanelClosed();
    }

    /**
     * The selected sticker's image was changed from outside (undo and redo of a replacement).
     * NM groups hide the colour tab.
     */
    public void onStickerChanged(String stickerName, String group) {
        if (!TextUtils.isEmpty(group) && ConfigManager.getInstance().nmCategories.contains(group)) {
            stickerButton.callOnClick();
            diskLayout.setVisibility(View.GONE);
        } else {
            diskLayout.setVisibility(View.VISIBLE);
        }
        currentStickerGroup = group;
        selectedStickerName = stickerName;
        stickerAdapter.setSelectedName(stickerName);
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * The selected sticker's colour or texture was changed from outside (undo and redo).
     */
    public void applyStickerColorBean(OperateStickerColorBean bean) {
        selectedMaterialGroup = ConfigManager.getInstance().getMaterialCategory(bean.materialName);
        if (!TextUtils.isEmpty(selectedMaterialGroup)) {
            int index = materialGroupAdapter.selectCategory(selectedMaterialGroup);
            // 延时加载，等待布局完成再滚动到指定位置
            diskPager.post(() -> selectMaterialGroup(index));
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
     * The element being edited, which must not be null, with its colour or texture selected.
     * Type 200 (a plain colour) also jumps to the first material group.
     */
    public void setSelectedSticker(StickerElement element) {
        editingElement = element;
        currentStickerGroup = element.stickerGroup;
        if (editingElement.type == 200) {
            selectMaterialGroup(0);
        }
        if (element.type == 201 && !TextUtils.isEmpty(element.materialName)) {
            if (materialPageAdapter != null) materialPageAdapter.setSelectName(element.materialName);
        } else if (element.type == 200) {
            if (materialPageAdapter != null) materialPageAdapter.setSelectedName(String.valueOf(element.stickerColor));
        } else if (element.type == 202) {
            if (materialPageAdapter != null) materialPageAdapter.setSelectName("");
        }
    }

    /**
     * A sticker was added or replaced while the panel is open: it becomes the one being edited,
     * and the tabs that need a sticker are shown.
     */
    public void showStickerSettings(StickerElement element) {
        if (element == null) return;
        setSelectedSticker(element);
        opacity = (int) (element.alpha * 100);
        selectedStickerName = element.stickerName;
        stickerAdapter.setSelectedName(selectedStickerName);
        stickerAdapter.notifyDataSetChanged();
        showButtons();
    }

    /**
     * Shows the adjust and eraser tabs, and the colour tab unless the sticker is from an NM
     * group, once a sticker is on the canvas (a picked sticker, an imported image).
     */
    public void showButtons() {
        adjustFrame.setVisibility(View.VISIBLE);
        eraserFrame.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(currentStickerGroup) && ConfigManager.getInstance().nmCategories.contains(currentStickerGroup)) {
            diskLayout.setVisibility(View.GONE);
        } else {
            diskLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the colour and texture tab.
     */
    public void openDiskTab() {
        diskButton.callOnClick();
    }

    /**
     * Back from the unlock screen: the lock badges are drawn again.
     */
    public void onPanelResumed() {
        if (stickerGroupAdapter != null) stickerGroupAdapter.notifyDataSetChanged();
        if (stickerAdapter != null) stickerAdapter.notifyDataSetChanged();
        if (materialGroupAdapter != null) materialGroupAdapter.notifyDataSetChanged();
        if (materialPageAdapter != null) materialPageAdapter.refresh();
    }

    public void release() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                onCancel();
                break;
            case R.id.bt_done:
                onDone();
                break;
            case R.id.bt_filter:
                if (callback != null) callback.openFilter();
                break;
            case R.id.bt_adjust:
                // A tap on the tab that is already selected is ignored.
                if (adjustButton.isSelected()) {
                    break;
                }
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
                    // Posted so that it runs after the visibility changes have been laid out.
                    ThreadUtil.postDelayed(this::refreshAdapters, 100);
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
                    stickerFrame.setVisibility(View.GONE);
                    diskFrame.setVisibility(View.VISIBLE);
                    ThreadUtil.postDelayed(this::refreshAdapters, 100);
                }
                break;
            case R.id.bt_eraser_eraser:
                if (eraserEraseButton.isSelected()) return;
                setEraserMode(0);
                break;
            case R.id.bt_eraser_restore:
                if (eraserRestoreButton.isSelected()) return;
                setEraserMode(1);
                break;
        }
    }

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
        animatePanelToDefault();
    }

    /**
     * Each time the eraser opens it starts in erase mode with a size of 20. The tabs are hidden
     * until hideEraserPanel.
     */
    private void showEraserPanel() {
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
     * Mode 0 is erase and 1 is restore; the two buttons act as a radio pair.
     */
    private void setEraserMode(int mode) {
        eraserEraseButton.setSelected(mode == 0);
        eraserRestoreButton.setSelected(mode != 0);
        if (callback != null) {
            callback.onEraserModeChanged(mode, 0);
        }
    }

    private void hideEraserPanel(boolean cancel) {
        buttonContainer.setVisibility(View.VISIBLE);
        eraserTopView.setVisibility(View.INVISIBLE);
        eraserLayout.setVisibility(View.INVISIBLE);
        if (callback != null) {
            callback.exitEraserMode(cancel, 0, eraserPath);
        }
    }

    /**
     * size is a scale factor clamped to 0 to 5, shown as a rounded percentage: 1.234 is 123.
     */
    private void refreshSizeUi() {
        if (size < 0) {
            size = 0;
        } else if (size > 5) {
            size = 5;
        }
        sizeRuler.setCurrentItem(String.valueOf(Math.round(size * 100f)));
        sizeText.setText(Math.round(size * 100f) + "%");
    }

    private void refreshRotateUi() {
        rotateText.setText(rotation + "°");
        rotateRuler.setCurrentItem(String.valueOf(rotation));
    }

    @Override
    public void onItemType(int position, ItemType type) {
        // Group adapters can report a position that is out of range or not loaded yet; those are
        // logged and dropped.
        try {
            if (type == ItemType.STICKER_GROUP) {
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

    private int indexOfSticker(String name) {
        if (name == null || stickerAdapter == null)
            return -1;
        List<Sticker> stickers = stickerAdapter.getStickers();
        if (stickers == null)
            return -1;
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.get(i) != null && name.equals(stickers.get(i).name)) {
                return i;
            }
        }
        return -1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNudgePanel(NudgeChangeEvent event) {
        if (isShowing) {
            // A size of 0 means unchanged.
            if (event.size != 0) {
                size = Math.round(event.size * 100f) / 100f;
                refreshSizeUi();
            }
            // Rotation arrives from 0 to 360 and the ruler shows -180 to 180: 270 is -90.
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
        onPanelResumed();
    }

    /**
     * A sticker tapped in the grid was downloading: once its file is there it is picked, unless
     * the user has tapped another sticker meanwhile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(StickerDownloadEvent event) {
        if (!isShowing || stickerAdapter == null)
            return;
        StickerConfig config = (StickerConfig) event.target;
        if (config.downloadState == DownloadState.SUCCESS) {
            File file = ResManager.getInstance().getStickerFile(config.owner.name);
            if (!file.exists() || config.downloaded) {
                return;
            }
            if (config.filename.equals(stickerAdapter.getClickedName())) {
                config.downloaded = true;
                stickerAdapter.setSelectedName(config.owner.name);
                onStickerSelected(config.owner);
            }
        } else if (config.downloadState == DownloadState.FAIL) {
            if (!NetworkUtils.isNetworkAvailable(MyApplication.appContext))
                ToastUtils.show("Network Error");
        }
        int index = indexOfSticker(config.filename);
        if (index >= 0) {
            stickerAdapter.notifyItemChanged(index, Integer.valueOf(0));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(MaterailDownloadEvent event) {
        if (!isShowing)
            return;
        if (materialPageAdapter != null)
            materialPageAdapter.onMaterailDownloadEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent event) {
        if (!isShowing)
            return;
        ThumbnailDownloadConfig cfg = (ThumbnailDownloadConfig) event.target;
        // Type 1 is a sticker thumbnail, 4 a material thumbnail and 5 a group icon.
        if (cfg.type == 1) {
            int index = indexOfSticker(cfg.filename);
            if (index >= 0) {
                stickerAdapter.notifyItemChanged(index, Integer.valueOf(1));
            }
        } else if (cfg.type == 4) {
            if (materialPageAdapter != null)
                materialPageAdapter.onThumbnailDownloadEvent(event);
        } else if (cfg.type == 5) {
            if (stickerGroupAdapter != null)
                stickerGroupAdapter.notifyDataSetChanged();
            if (materialGroupAdapter != null)
                materialGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Undo steps for the adjust tab: the value when a ruler or the opacity bar is touched and when
     * it is let go. tag 0 is the size ruler, 1 the rotation ruler.
     */
    public interface AdjustListener {
        void onRulerTouchStart(float value, int tag);

        void onRulerTouchEnd(float value, int tag);

        void onOpacityTouchStart(int opacity);

        void onOpacityTouchEnd(int opacity);
    }

    /**
     * What the sticker panel and the frame panel (StickerEditPanel2) ask of the editor. Eraser
     * targets are 0 for a sticker.
     */
    public interface StickerEditCallback {
        void onOpacityChanged(float alpha);

        void onOpacityChangeEnd();

        void onEraserSizeChanged(int size, int target);

        void onEraserSizeTracking(boolean tracking);

        void onPanelHeightChanged(int height);

        void onStickerPicked(Sticker sticker);

        void openColorSelector();

        void onColorPicked(int color);

        void onMaterialPicked(Materail materail);

        void onSizeChanged(float size);

        void onRotationChanged(int rotation);

        void onLockedGroupClick(String type, String group);

        void onPanelVisibilityChanged(boolean visible);

        /** backup and position are null when the sticker was added while the panel was open. */
        void onStickerEditCommit(StickerElement backup, OperatePositionBean position, boolean isFrame);

        /** A null backup means the sticker was added while the panel was open: it is removed. */
        void onStickerEditCancel(StickerElement backup, OperatePositionBean position);

        void onPanelClosed();

        void enterEraserMode(int target);

        /** mode 0 erases, 1 restores. */
        void onEraserModeChanged(int mode, int target);

        /** cancel true restores eraserPath, the path the sticker had when the eraser opened. */
        void exitEraserMode(boolean cancel, int target, String eraserPath);

        void openUploadSticker();

        void openFilter();
    }
}
