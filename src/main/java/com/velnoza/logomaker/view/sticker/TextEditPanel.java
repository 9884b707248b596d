/*
 * Builds and runs a bottom editing panel for a text sticker. It inflates the panel into a parent
 * RelativeLayout and wires tab buttons, sliders, rulers, colour grids and font/material pagers.
 * Each user change becomes a TextEditCallback call, while the value is also mirrored in the
 * panel's own fields. showPanel loads a TextElement into those fields and controls and, for an
 * existing element, keeps a copy plus its position; the done path (dismissPanel → commitChanges)
 * compares the fields with that copy, while the cancel path (hidePanel) reports the copy back
 * without committing. The panel registers on the default EventBus in its constructor, reacts to
 * most events only while panelVisible is true, and stays registered until unregisterEvents is
 * called.
 */
package com.velnoza.logomaker.view.sticker;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.activity.EditActivity;
import com.velnoza.logomaker.adapter.CenterLayoutManager;
import com.velnoza.logomaker.adapter.ColorAdapter;
import com.velnoza.logomaker.adapter.ColorAdapter2;
import com.velnoza.logomaker.adapter.FontGroupAdapter;
import com.velnoza.logomaker.adapter.FontPagerAdapter;
import com.velnoza.logomaker.adapter.MaterialGroupAdapter;
import com.velnoza.logomaker.adapter.MaterialPagerAdapter;
import com.velnoza.logomaker.adapter.TextColorAdapter;
import com.velnoza.logomaker.bean.Font;
import com.velnoza.logomaker.bean.FontGroup;
import com.velnoza.logomaker.bean.ItemType;
import com.velnoza.logomaker.bean.Materail;
import com.velnoza.logomaker.bean.MaterialGroup;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.bean.event.FontDownloadEvent;
import com.velnoza.logomaker.bean.event.MaterailDownloadEvent;
import com.velnoza.logomaker.bean.event.NudgeChangeEvent;
import com.velnoza.logomaker.bean.event.ThumbnailDownloadEvent;
import com.velnoza.logomaker.bean.event.VipStateChangeEvent;
import com.velnoza.logomaker.download.ThumbnailDownloadConfig;
import com.velnoza.logomaker.listener.ItemTypeListener;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;
import com.velnoza.logomaker.operate.bean.OperateTextColorBean;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ThreadUtil;
import com.velnoza.logomaker.util.ToastUtils;
import com.velnoza.logomaker.view.NoScrollViewPager;
import com.velnoza.logomaker.view.StickerView;
import com.velnoza.logomaker.view.StrokeTextView;
import com.velnoza.logomaker.view.SymmetrySeekBar;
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
 * Serves as click listener for its own views and as listener for font pages, material pages and
 * adapter item taps, so every selection path ends in a method of this class.
 */
public class TextEditPanel implements RecyclerView.OnClickListener, FontPagerAdapter.OnFontSelectedListener,
        MaterialPagerAdapter.OnMaterialSelectListener, ItemTypeListener {
    private static final String TAG = "TextEditPanel";
    /**
     * Set true by showPanel and false by hidePanel and hideTextPanel; the download, thumbnail and
     * nudge handlers below ignore their events while it is false.
     */
    public boolean panelVisible = false;
    private RelativeLayout parentLayout;
    private RelativeLayout panelView;
    private Activity activity;
    private Context context;
    private TextEditCallback callback;

    private HorizontalScrollView toolbarScroll;
    private LinearLayout toolbarContainer;
    private RelativeLayout topBar;
    private ImageView doneButton;
    private ImageView cancelButton;
    private ImageView alignButton;
    private ImageView textButton;
    private RecyclerView strokeRecycler;
    private RecyclerView shadowRecycler;
    private ImageView diskButton;
    private ImageView strokeButton;
    private ImageView shadowButton;
    private View textUnderline;
    private View diskUnderline;
    private View alignUnderline;
    private View strokeUnderline;
    private View shadowUnderline;
    private View adjustUnderline;
    private TextView curveDegreeText;
    private TextView strokeSizeText;
    private TextView shadowSizeText;
    private TextView opacityText;
    private TextView scaleText;
    private TextView rotateText;
    private TextView wordSpaceText;
    private TextView lineSpaceText;
    private TextView eraserSizeText;
    private SeekBar strokeSeekBar;
    private SeekBar shadowSeekBar;
    private SeekBar opacitySeekBar;
    private SeekBar eraserSizeSeekBar;
    private ImageView adjustButton;
    private ImageView eraserButton;
    private ImageView keyboardButton;
    private RelativeLayout alignLayout;
    private RelativeLayout strokeLayout;
    private RelativeLayout shadowLayout;
    private RelativeLayout adjustLayout;
    private RelativeLayout eraserLayout;
    private View eraserTopView;
    private View eraseButton;
    private View restoreButton;
    private ImageView alignLeftButton;
    private ImageView alignRightButton;
    private ImageView alignCenterButton;
    private ImageView capitalButton1;
    private ImageView capitalButton2;
    private ImageView capitalButton3;
    private RelativeLayout fontLayout;
    private FrameLayout diskFrame;
    private NoScrollViewPager fontPager;
    private NoScrollViewPager diskPager;
    private RecyclerView materialGroupRecycler;
    private SeekBar wordSpaceSeekBar;
    private SeekBar lineSpaceSeekBar;
    private SymmetrySeekBar curveSeekBar;
    /**
     * Assigned once in the constructor. This ruler works in percent while sizeScale holds the same
     * value as a factor, so a ruler value of 150 means sizeScale 1.5.
     */
    private final ScrollRulerLayout sizeRuler;
    private final ScrollRulerLayout rotateRuler;
    private RecyclerView fontGroupRecycler;
    private FontGroupAdapter fontGroupAdapter;
    private MaterialGroupAdapter materialGroupAdapter;
    private List<Materail> colorMaterials;
    private ColorAdapter2 strokeColorAdapter;
    private ColorAdapter shadowColorAdapter;
    private TextColorAdapter textMaterialAdapter;
    private CenterLayoutManager fontGroupLayoutManager;
    private CenterLayoutManager materialGroupLayoutManager;
    private FontPagerAdapter fontAdapter;
    private MaterialPagerAdapter materialPagerAdapter;
    /**
     * Category of the last applied text material or colour, set by adapter taps, applyTextColor,
     * selectColor and showPanel; showPanel uses it to reselect the matching material group tab.
     */
    public String currentGroup;
    private List<FontGroup> fontGroups;
    private List<MaterialGroup> materialGroups = new ArrayList<>();
    private int pendingGroupIndex = 0;
    private boolean initialized = true;
    private int currentFontPage = 0;
    private int currentMaterialPage = 0;
    /**
     * Scale factor behind the size ruler; showPanel and the nudge handler keep it to two decimals,
     * and updateSizeRuler clamps it to 0..5.
     */
    private float sizeScale;
    /**
     * Degrees in -180..180 as shown on the rotate ruler; the nudge handler folds larger incoming
     * values into this range.
     */
    private int rotation;
    /**
     * Percent from 0 to 100; the callback always receives it divided by 100.
     */
    private int opacity;
    /**
     * Bend amount in -100..100, mapped linearly to the curve seek bar's 0..1 percent.
     */
    public int curve;
    public float wordSpacing;
    public float lineSpacing;
    /**
     * Read from the element in showPanel; when false, opening the stroke tab turns the outline on
     * with a default width. hasShadow follows the same rule for the shadow tab.
     */
    private boolean hasStroke;
    private boolean hasShadow;
    /**
     * ARGB colour ints, from Color.parseColor on grid taps or from the element in showPanel; grids
     * select by their decimal string.
     */
    private int strokeColor;
    private int shadowColor;
    /**
     * Outline width; the stroke slider shows it multiplied by 5, so width 8 is slider 40.
     */
    private float strokeWidth;
    /**
     * Shadow offset; the shadow slider shows it multiplied by 10. Any non-zero value disables the
     * curve seek bar, so curve and shadow are never adjusted together.
     */
    private float shadowDistance;
    /**
     * Session flag cleared by showPanel and set by nearly every user change; hidePanel passes it
     * on as is, and commitChanges uses it for existing elements.
     */
    private boolean edited;
    /**
     * Copy of the element taken in showPanel when selectText is false. Null means a new element
     * (see isCreating); commitChanges compares against it and then clears it.
     */
    private TextElement originalElement;
    /**
     * Optional listener for drag start and end on every slider and ruler; see AdjustTouchListener
     * for the type codes.
     */
    private AdjustTouchListener adjustListener;
    /**
     * The sticker's position at showPanel time, saved only together with originalElement and
     * handed back through onEditCommitted and onEditFinished.
     */
    private OperatePositionBean originalPosition;
    /**
     * Finger y at the start of a top-bar drag, reset to 0 on release so the next move event can
     * seed it again.
     */
    private float touchStartY;
    /**
     * Element being edited; only read, for its curve value, which blocks the shadow controls and
     * drives the curve analytics.
     */
    private TextElement currentElement;
    private float touchLastY;
    private boolean adjusting;
    /**
     * Font group name that ConfigManager returns for the chosen font; showPanel uses it to pick
     * the matching font group tab.
     */
    private String fontPath;
    /**
     * Each of these four flags lets its analytics event fire at most once per session; showPanel
     * resets all four.
     */
    private boolean sizeAnalyticsSent;
    private boolean rotateAnalyticsSent;
    private boolean opacityAnalyticsSent;
    private boolean curveAnalyticsSent;
    private boolean showing;
    private String panelTag;
    /**
     * Spacing that a seek bar progress of 100 maps to: line spacing 25 shows as 50, and word
     * spacing 3.25 (against 6.5) also shows as 50.
     */
    public static int lineSpacingBase = 50;
    public static float wordSpacingBase = 6.5f;

    /**
     * Dispatches adapter taps by ItemType. For text materials in the Color group, the entry named
     * icon_color.webp means no colour, and any other name is parsed with Color.parseColor, which
     * throws IllegalArgumentException on a string it cannot read; materials from other groups are
     * applied whole. In the stroke and shadow grids, position 0 means none and returns before the
     * colour field changes.
     */
    @Override
    public void onItemType(int position, ItemType type) {
        if (type == ItemType.FONT) {
        } else if (type == ItemType.TEXT_MATERAIL) {
            edited = true;
            collapsePanel();
            // The group is stored before the callback runs, so the next showPanel can reselect
            // this category even if the callback is absent.
            currentGroup = textMaterialAdapter.getMaterials().get(position).group;
            if (callback != null) {
                if (textMaterialAdapter.getMaterials().get(position).group.equals("Color")) {
                    if ("icon_color.webp".equals(textMaterialAdapter.getMaterials().get(position).name)) {
                        callback.onNoneColorSelected();
                    } else {
                        callback.onTextColorChanged(Color.parseColor(textMaterialAdapter.getMaterials().get(position).name));
                    }
                } else {
                    callback.onMaterialApplied(textMaterialAdapter.getMaterials().get(position));
                }
            }
        } else if (type == ItemType.FONT_GROUP) {
            // Group taps move both the tab strip and the pager; swiping the pager takes the
            // reverse path through the page listeners in setupFontPagers.
            selectFontGroup(position);
        } else if (type == ItemType.MATERAIL_GROUP) {
            selectMaterialGroup(position);
        } else if (type == ItemType.TEXT_STROKE) {
            edited = true;
            if (callback != null) {
                if (position == 0) {
                    callback.onNoneStrokeSelected();
                    return;
                }
                // Both grids are built over the same colorMaterials list in setupColorLists, so a
                // position refers to the same colour entry in the stroke and shadow grids.
                strokeColor = Color.parseColor(strokeColorAdapter.getColors().get(position).name);
                callback.onStrokeColorChanged(strokeColor);
            }
        } else if (type == ItemType.TEXT_SHADOW) {
            edited = true;
            if (callback != null) {
                if (position == 0) {
                    callback.onNoneShadowSelected();
                    return;
                }
                shadowColor = Color.parseColor(shadowColorAdapter.getMaterials().get(position).name);
                callback.onShadowColorChanged(shadowColor);
            }
        }
    }

    /**
     * Called by FontPagerAdapter when a font is picked; null is ignored. It looks up the font's
     * group name, records the name as selected in the pager, marks the session edited, and passes
     * only the font name to the callback.
     */
    @Override
    public void onFontSelected(Font font) {
        if (font == null) {
            return;
        }
        fontPath = ConfigManager.getInstance().getFontGroup(font.fontName);
        if (fontAdapter != null) {
            fontAdapter.setSelectedName(font.fontName);
        }

        edited = true;
        if (callback != null) {
            callback.onFontChanged(font.fontName);
        }
    }

    /**
     * Applies the same colour/material rule as the TEXT_MATERAIL branch of onItemType, but for
     * picks made in the material pager. The pager selection is recorded first, so it is kept even
     * when no callback is set.
     */
    @Override
    public void onMaterailSelected(Materail materail) {
        if (materail == null) {
            return;
        }
        if (materialPagerAdapter != null) {
            materialPagerAdapter.setSelectName(materail.name);
        }

        edited = true;
        collapsePanel();
        currentGroup = materail.group;
        if (callback != null) {
            if (materail.group.equals("Color")) {
                if ("icon_color.webp".equals(materail.name)) {
                    callback.onNoneColorSelected();
                } else {
                    callback.onTextColorChanged(Color.parseColor(materail.name));
                }
            } else {
                callback.onMaterialApplied(materail);
            }
        }
    }

    public void setAdjustListener(AdjustTouchListener listener) {
        this.adjustListener = listener;
    }

    /**
     * The tag is only passed back through onEraserClosed when the eraser is left.
     */
    public void setPanelTag(String tag) {
        this.panelTag = tag;
    }

    /**
     * Pushes an opacity percent set elsewhere into the field, slider and label. The slider
     * listener checks fromUser, so this setProgress is not reported back to the callback.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        if (opacitySeekBar != null) {
            opacitySeekBar.setProgress(opacity);
        }
        if (opacityText != null) {
            opacityText.setText(opacity + "%");
        }
    }

    /**
     * Converts spacing to a slider percent of wordSpacingBase, e.g. 3.25 / 6.5 × 100 = 50. The int
     * cast truncates, so 3.3 gives 50.76 and shows as 50.
     */
    public void setWordSpacing(float wordSpacing) {
        this.wordSpacing = wordSpacing;
        float progress = (this.wordSpacing / wordSpacingBase) * 100f;
        if (wordSpaceText != null) {
            wordSpaceText.setText("" + (int) progress);
        }
        if (wordSpaceSeekBar != null) {
            wordSpaceSeekBar.setProgress((int) progress);
        }
    }

    /**
     * Uses the same mapping against lineSpacingBase 50: spacing 12.5 becomes 25.
     */
    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        float progress = (this.lineSpacing / lineSpacingBase) * 100f;
        if (lineSpaceText != null) {
            lineSpaceText.setText("" + (int) progress);
        }
        if (lineSpaceSeekBar != null) {
            lineSpaceSeekBar.setProgress((int) progress);
        }
    }

    /**
     * Maps curve -100..100 onto the seek bar's 0..1 percent: -100 gives 0, 0 gives 0.5, and 40
     * gives 0.7. The field is only stored when the curve seek bar exists.
     */
    public void setCurve(int curve) {
        if (curveSeekBar != null) {
            this.curve = curve;
            curveDegreeText.setText("" + curve);
            float percent = (curve + 100) / 200f;
            curveSeekBar.setPercent(percent);
        }
    }

    /**
     * Always stores the width, but refreshes the slider and label only while the stroke tab is
     * selected; when the tab opens later, showStrokePanel applies width × 5 itself.
     */
    public void setStrokeSize(float size) {
        this.strokeWidth = size;
        if (strokeButton != null && strokeButton.isSelected()) {
            int progress = (int) (strokeWidth * 5f);
            if (strokeSizeText != null) {
                strokeSizeText.setText("" + progress);
            }
            if (strokeSeekBar != null) {
                strokeSeekBar.setProgress(progress);
            }
        }
    }

    /**
     * Besides storing the distance, a non-zero value disables the curve bar and zero enables it
     * again. The slider shows distance × 10 (4 gives 40) and is refreshed only while the shadow
     * tab is selected.
     */
    public void setShadowSize(float size) {
        this.shadowDistance = size;
        if (shadowDistance != 0) {
            if (curveSeekBar != null) {
                curveSeekBar.setEnabled(false);
            }
        } else {
            if (curveSeekBar != null) {
                curveSeekBar.setEnabled(true);
            }
        }

        if (shadowButton != null && shadowButton.isSelected()) {
            int progress = (int) (shadowDistance * 10f);
            if (shadowSizeText != null) {
                shadowSizeText.setText("" + progress);
            }
            if (shadowSeekBar != null) {
                shadowSeekBar.setProgress(progress);
            }
        }
    }

    /**
     * Clears all three buttons first, so a value other than left, center or right leaves none
     * selected. setAlignmentSelection instead leaves the buttons as they were for such a value.
     */
    public void setAlignment(String alignment) {
        alignLeftButton.setSelected(false);
        alignCenterButton.setSelected(false);
        alignRightButton.setSelected(false);

        if ("left".equals(alignment)) {
            alignLeftButton.setSelected(true);
        } else if ("center".equals(alignment)) {
            alignCenterButton.setSelected(true);
        } else if ("right".equals(alignment)) {
            alignRightButton.setSelected(true);
        }
    }

    /**
     * Takes a View visibility constant and applies it to the whole panel.
     */
    public void setVisibility(int hide) {
        if (panelView != null) {
            panelView.setVisibility(hide);
        }
    }

    /**
     * True whenever no snapshot is held: before any showPanel, after showPanel with selectText
     * true, and after commitChanges clears it.
     */
    public boolean isCreating() {
        return originalElement == null;
    }

    /**
     * The overload together with the type code identifies the control: float 0 is size, int 0
     * opacity, int 1 rotation, float 1 word spacing, float 2 line spacing, int 2 curve, float 3
     * stroke width and float 4 shadow distance.
     */
    public interface AdjustTouchListener {
        void onAdjustStart(float size, int type);

        void onAdjustStart(int progress, int type);

        void onAdjustEnd(float size, int type);

        void onAdjustEnd(int progress, int type);
    }

    /**
     * Implemented by the host screen, which receives each edit as it happens. From this panel, the
     * eraser methods always get 1 as their type or tool argument.
     */
    public interface TextEditCallback {
        void setEraserVisible(boolean isEraser);

        void onEraserClosed(boolean isEraser, int eraserTool, String panel);

        void onEraserToolSelected(int eraserTool);

        void onEraserModeChanged(int eraserMode, int type);

        void onEraserSizeChanged(int eraserRange, int type);

        void onPanelClosed();

        void onEditCommitted(TextElement element, OperatePositionBean operateBean, boolean changed);

        void onHeightChanged(int height);

        void onSizeChanged(float scale);

        void onRotationChanged(float rotation);

        void onFontChanged(String fontName);

        void onOpacityChanged(float opacity);

        void onCurveChanged(int curve);

        void onWordSpacingChanged(float wordSpacing);

        void onLineSpacingChanged(float lineSpacing);

        void onAlignmentChanged(String alignment);

        void onNoneColorSelected();

        void onNoneStrokeSelected();

        void onNoneShadowSelected();

        void onTextColorChanged(int color);

        void onShadowDistanceChanged(float size, boolean changed);

        void onMaterialApplied(Materail materail);

        void onStrokeColorChanged(int color);

        void onStrokeWidthChanged(float size, boolean init);

        void onShadowColorChanged(int color);

        void onCapitalChanged(int type);

        void onKeyboardRequested();

        void onAdjustFinished();

        void onEditFinished(TextElement originalElement, OperatePositionBean originalPosition, boolean hasChanged);

        void onCategoryOpened(String type, String materailName);

        void onPanelVisibilityChanged(boolean visible);
    }

    /**
     * Registers on EventBus before anything else, inflates the panel into parentLayout pinned to
     * the bottom at controlBarHeight, and finds every view. It routes all button clicks to
     * onClick, fills the groups, colour grids, rulers and pagers, and then attaches the slider and
     * top-bar listeners. Inflation and adapters use appContext; the activity argument is only
     * stored.
     */
    public TextEditPanel(Activity context, RelativeLayout parentLayout, int controlBarHeight,
                         TextEditCallback callback, Context appContext) {
        EventBus.getDefault().register(this);
        this.callback = callback;
        this.activity = context;
        this.parentLayout = parentLayout;
        this.context = appContext;

        // 加载布局
        panelView = (RelativeLayout) LayoutInflater.from(appContext).inflate(R.layout.panel_text_edit_view, null, false);
        // The panel must be added before its params are read: a view inflated with a null root has
        // no layout params until addView gives it default RelativeLayout params, which the cast
        // below relies on.
        parentLayout.addView(panelView);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = controlBarHeight;
        panelView.setLayoutParams(params);
        panelView.setY(0);
        // Registering a click listener makes the panel clickable, so taps on its empty areas are
        // consumed here instead of reaching views below; their id matches no branch in onClick.
        panelView.setOnClickListener(this);

        // 初始化控件
        toolbarScroll = panelView.findViewById(R.id.scroll_view);
        toolbarContainer = panelView.findViewById(R.id.bt_container);
        topBar = panelView.findViewById(R.id.rl_top);
        doneButton = panelView.findViewById(R.id.bt_done);
        cancelButton = panelView.findViewById(R.id.bt_cancel);
        alignButton = panelView.findViewById(R.id.bt_align);
        textButton = panelView.findViewById(R.id.bt_text);
        // The text tab starts selected, together with the visible underline set a few lines below.
        textButton.setSelected(true);
        strokeRecycler = panelView.findViewById(R.id.rv_stroke);
        shadowRecycler = panelView.findViewById(R.id.rv_shadow);
        diskButton = panelView.findViewById(R.id.bt_disk);
        strokeButton = panelView.findViewById(R.id.bt_stroke);
        shadowButton = panelView.findViewById(R.id.bt_shadow);
        textUnderline = panelView.findViewById(R.id.bt_text_underline);
        diskUnderline = panelView.findViewById(R.id.bt_disk_underline);
        alignUnderline = panelView.findViewById(R.id.bt_align_underline);
        strokeUnderline = panelView.findViewById(R.id.bt_stroke_underline);
        shadowUnderline = panelView.findViewById(R.id.bt_shadow_underline);
        adjustUnderline = panelView.findViewById(R.id.bt_adjust_underline);
        textUnderline.setVisibility(View.VISIBLE);
        curveDegreeText = panelView.findViewById(R.id.tvCurveDegree);
        strokeSizeText = panelView.findViewById(R.id.tvStrokeSize);
        shadowSizeText = panelView.findViewById(R.id.tvShadowSize);
        opacityText = panelView.findViewById(R.id.tvOpacity);
        scaleText = panelView.findViewById(R.id.tvSize);
        rotateText = panelView.findViewById(R.id.tvRotate);
        wordSpaceText = panelView.findViewById(R.id.tv_word_space);
        lineSpaceText = panelView.findViewById(R.id.tv_line_space);
        eraserSizeText = panelView.findViewById(R.id.tvEraserSize);
        strokeSeekBar = panelView.findViewById(R.id.stroke_seek_bar);
        shadowSeekBar = panelView.findViewById(R.id.shadow_seek_bar);
        opacitySeekBar = panelView.findViewById(R.id.opacity_seek_bar);
        eraserSizeSeekBar = panelView.findViewById(R.id.eraser_size_seek_bar);
        adjustButton = panelView.findViewById(R.id.bt_adjust);
        eraserButton = panelView.findViewById(R.id.bt_eraser);
        keyboardButton = panelView.findViewById(R.id.bt_keyb);
        alignLayout = panelView.findViewById(R.id.rl_align);
        strokeLayout = panelView.findViewById(R.id.rl_stroke);
        shadowLayout = panelView.findViewById(R.id.rl_shadow);
        adjustLayout = panelView.findViewById(R.id.rl_adjust);
        eraserLayout = panelView.findViewById(R.id.rl_eraser);
        eraserTopView = panelView.findViewById(R.id.rl_eraser_top);
        eraseButton = panelView.findViewById(R.id.bt_eraser_eraser);
        restoreButton = panelView.findViewById(R.id.bt_eraser_restore);
        alignLeftButton = panelView.findViewById(R.id.bt_text_left);
        alignRightButton = panelView.findViewById(R.id.bt_text_right);
        alignCenterButton = panelView.findViewById(R.id.bt_text_center);
        capitalButton1 = panelView.findViewById(R.id.bt_text_capital1);
        capitalButton2 = panelView.findViewById(R.id.bt_text_capital2);
        capitalButton3 = panelView.findViewById(R.id.bt_text_capital3);
        fontLayout = panelView.findViewById(R.id.fl_font);
        diskFrame = panelView.findViewById(R.id.fl_disk);
        fontPager = panelView.findViewById(R.id.view_pager_font);
        diskPager = panelView.findViewById(R.id.view_pager_disk);
        materialGroupRecycler = panelView.findViewById(R.id.recycle_disk_group);
        // These two seek bars are looked up through parentLayout. Because the panel was already
        // added to it, that search also covers the panel's own views.
        wordSpaceSeekBar = parentLayout.findViewById(R.id.word_space_seek_bar);
        lineSpaceSeekBar = parentLayout.findViewById(R.id.line_space_seek_bar);
        curveSeekBar = panelView.findViewById(R.id.seek_bar_arc);
        sizeRuler = panelView.findViewById(R.id.size_scroll);
        rotateRuler = panelView.findViewById(R.id.rotate_scroll);
        fontGroupRecycler = panelView.findViewById(R.id.recycle_group);

        eraseButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        eraserLayout.setOnClickListener(this);
        alignButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        diskButton.setOnClickListener(this);
        strokeButton.setOnClickListener(this);
        shadowButton.setOnClickListener(this);
        adjustButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        alignLeftButton.setOnClickListener(this);
        capitalButton1.setOnClickListener(this);
        capitalButton2.setOnClickListener(this);
        capitalButton3.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);

        // Order matters: setupFontPagers builds its adapters from the fontGroups list loaded by
        // setupFontGroups and from the materialGroups list filled by setupMaterialGroups.
        setupFontGroups();
        setupMaterialGroups();
        setupColorLists();
        setupRulers();
        setupFontPagers();
        // setSplitTrack exists only from API 21; turning it off draws the track under the thumb
        // without a gap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wordSpaceSeekBar.setSplitTrack(false);
            lineSpaceSeekBar.setSplitTrack(false);
            strokeSeekBar.setSplitTrack(false);
            shadowSeekBar.setSplitTrack(false);
            opacitySeekBar.setSplitTrack(false);
            eraserSizeSeekBar.setSplitTrack(false);
        }
        // While a shadow is set (shadowDistance non-zero) drag progress is ignored, matching the
        // disabled state set elsewhere. Start and end are reported with int type 2.
        curveSeekBar.setOnStateChangeListener(new SymmetrySeekBar.OnStateChangeListener() {

            @Override
            public void onDragStart() {
                Log.e(TAG, "onTouchDown: " + curve);
                if (adjustListener != null) {
                    adjustListener.onAdjustStart(curve, 2);
                }
            }

            @Override
            public void onDragProgress(float percent) {
                if (shadowDistance != 0) {
                    return;
                }
                edited = true;
                // Converts the percent back to -100..100: 0.25 gives -50, 0.5 gives 0 and 1 gives
                // 100. The int cast truncates toward zero.
                curve = (int) (percent * 200f - 100);
                curveDegreeText.setText("" + curve);
                if (callback != null) {
                    callback.onCurveChanged(curve);
                }
                if (!curveAnalyticsSent) {
                    curveAnalyticsSent = true;
                    EventTracker.logLocationEvent("功能使用_文字_排版_调节弯曲", "2.3.3");
                }
            }

            @Override
            public void onDragEnd(float percent) {
                Log.e(TAG, "onTouchDown1: " + curve);
                adjusting = false;
                if (adjustListener != null) {
                    adjustListener.onAdjustEnd(curve, 2);
                }
                if (callback != null) {
                    callback.onAdjustFinished();
                }
            }

            // The bar is disabled by setShadowSize, showShadowPanel, a shadow slider released
            // above 0, and showPanel whenever a shadow distance is present.
            @Override
            public void onTouchDisabled(){
                ToastUtils.show(appContext.getString(R.string.toast_curve));
            }
        });

        // Only user drags change state; the fromUser check skips the setProgress calls made by
        // setWordSpacing and showPanel. Progress 50 gives 0.5 × 6.5 = 3.25.
        wordSpaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    edited = true;
                    wordSpacing = (progress / 100f) * wordSpacingBase;
                    wordSpaceText.setText("" + progress);
                    if (callback != null) {
                        callback.onWordSpacingChanged(wordSpacing);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (adjustListener != null) {
                    adjustListener.onAdjustStart(wordSpacing, 1);
                }
            }

            // The callback hears the end before the adjust listener; the line spacing, stroke,
            // shadow and opacity handlers use the same order, while the curve handler notifies the
            // listener first.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.onAdjustFinished();
                }
                if (adjustListener != null) {
                    adjustListener.onAdjustEnd(wordSpacing, 1);
                }
            }
        });

        lineSpaceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    edited = true;
                    // Progress 30 gives 0.3 × 50 = 15.
                    lineSpacing = (progress / 100f) * lineSpacingBase;
                    lineSpaceText.setText("" + progress);
                    if (callback != null) {
                        callback.onLineSpacingChanged(lineSpacing);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (adjustListener != null) {
                    adjustListener.onAdjustStart(lineSpacing, 2);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.onAdjustFinished();
                }
                if (adjustListener != null) {
                    adjustListener.onAdjustEnd(lineSpacing, 2);
                }
            }
        });

        // The start value is set before the listener exists, so it is never reported. 40 matches
        // the default width 8 × 5 that showStrokePanel uses.
        strokeSeekBar.setProgress(40);
        strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    edited = true;
                    strokeSizeText.setText("" + progress);
                    // Width is progress / 5, so 40 gives 8. User drags pass true as the second
                    // callback argument; showStrokePanel passes false when it turns the stroke on.
                    strokeWidth = progress / 5f;
                    if (callback != null) {
                        callback.onStrokeWidthChanged(strokeWidth, true);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (adjustListener != null) {
                    adjustListener.onAdjustStart(strokeWidth, 3);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                edited = true;
                if (callback != null) {
                    callback.onAdjustFinished();
                }
                if (adjustListener != null) {
                    adjustListener.onAdjustEnd(strokeWidth, 3);
                }
            }
        });

        // 40 matches the default distance 4 × 10 that showShadowPanel uses.
        shadowSeekBar.setProgress(40);
        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    edited = true;
                    // On a curved element the bar still moves, but the label, field and callback
                    // stay unchanged.
                    if (currentElement != null && currentElement.curve != 0) {
                        return;
                    }
                    shadowSizeText.setText("" + progress);
                    // Distance is progress / 10, so 25 gives 2.5.
                    shadowDistance = progress / 10f;
                    if (callback != null) {
                        callback.onShadowDistanceChanged(shadowDistance, true);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (currentElement != null && currentElement.curve != 0) {
                    return;
                }
                if (adjustListener != null) {
                    adjustListener.onAdjustStart(shadowDistance, 4);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentElement != null && currentElement.curve != 0) {
                    return;
                }
                edited = true;
                if (callback != null) {
                    callback.onAdjustFinished();
                }

                // Releasing at a non-zero distance disables the curve bar and releasing at 0
                // enables it, so curve and shadow stay exclusive.
                if (seekBar.getProgress() != 0) {
                    curveSeekBar.setEnabled(false);
                } else {
                    curveSeekBar.setEnabled(true);
                }

                if (adjustListener != null) {
                    adjustListener.onAdjustEnd(shadowDistance, 4);
                }
            }
        });

        // Opacity starts at full (100); the same value is also the field's meaning of fully
        // opaque.
        opacitySeekBar.setProgress(100);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    edited = true;
                    opacityText.setText(progress + "%");
                    opacity = progress;
                    if (callback != null) {
                        // The callback receives a fraction: 75 gives 0.75.
                        callback.onOpacityChanged(progress / 100f);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (adjustListener != null) {
                    adjustListener.onAdjustStart(opacity, 0);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.onAdjustFinished();
                }
                if (adjustListener != null) {
                    adjustListener.onAdjustEnd(opacity, 0);
                }
                // Logged once per session; showPanel resets the flag.
                if (!opacityAnalyticsSent) {
                    opacityAnalyticsSent = true;
                    EventTracker.logLocationEvent("功能使用_文字_调节_透明度", "2.3.4");
                }
            }
        });

        // Unlike the other sliders, this listener has no fromUser check, so a setProgress that
        // changes the value also reaches the callback. Progress 0 is reported as 1, so the eraser
        // size is never zero.
        eraserSizeSeekBar.setProgress(20);
        eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < 1) {
                    progress = 1;
                }
                eraserSizeText.setText("" + progress);
                if (callback != null) {
                    callback.onEraserSizeChanged(progress, 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.setEraserVisible(true);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.setEraserVisible(false);
                }
            }
        });

        // 面板滑动
        topBar.setOnTouchListener(new View.OnTouchListener() {

            // Whether the drag began with the panel at its minimum height; only such a drag can
            // close the panel on release.
            boolean startedAtMin = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        if (layoutParams.height == EditActivity.controlBarHeight) {
                            startedAtMin = true;
                        } else {
                            startedAtMin = false;
                        }

                        touchStartY = event.getY();
                        break;

                    // A downward swipe (last y below the start y) that began and ended at the
                    // minimum height runs dismissPanel, which commits like the done button.
                    // Resetting touchStartY to 0 lets the next move seed it if no DOWN arrives.
                    case MotionEvent.ACTION_UP:
                        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        if (startedAtMin && touchLastY > touchStartY && layoutParams2.height <= EditActivity.controlBarHeight) {
                            dismissPanel();
                        }
                        touchStartY = 0;
                        break;

                    // The y values are recorded before the tab checks, so a release still sees the
                    // latest position even when resizing is blocked.
                    case MotionEvent.ACTION_MOVE:
                        if (touchStartY == 0) {
                            touchStartY = event.getY();
                        }

                        touchLastY = event.getY();

                        // The align, adjust and eraser views never resize; returning false leaves
                        // the move unconsumed.
                        if (alignButton != null && alignButton.isSelected()) {
                            return false;
                        }

                        if (adjustButton != null && adjustButton.isSelected()) {
                            return false;
                        }

                        if (eraserTopView != null && eraserTopView.getVisibility() == View.VISIBLE) {
                            return false;
                        }

                        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                        // Moving up makes the difference negative and the panel taller: a 300 px
                        // panel with the finger 50 px above the start becomes 350 px. The result
                        // is clamped between controlBarHeight and 550 dp.
                        layoutParams1.height -= (touchLastY - touchStartY);
                        if (layoutParams1.height < EditActivity.controlBarHeight) {
                            layoutParams1.height = EditActivity.controlBarHeight;
                        } else if (layoutParams1.height > DisplayUtil.dipToPx(550)) {
                            layoutParams1.height = DisplayUtil.dipToPx(550);
                        }

                        if (callback != null) {
                            callback.onHeightChanged(layoutParams1.height);
                        }

                        panelView.setLayoutParams(layoutParams1);
                        break;

                    default:
                        break;
                }

                // Returning true consumes DOWN, which is needed for this view to receive the later
                // MOVE and UP events.
                return true;
            }
        });
    }

    /**
     * The element is only read here and later, for its curve value.
     */
    public void setCurrentElement(TextElement currentElement) {
        this.currentElement = currentElement;
    }

    /**
     * Creates one font pager and one material pager whose pages follow the group lists, and keeps
     * each group tab strip in step with them. When a page is swiped, the matching tab scrolls into
     * view and is marked; the current-page fields skip this when the page did not change.
     */
    private void setupFontPagers() {

        FontPagerAdapter fontPagerAdapter = new FontPagerAdapter(this.fontGroups, this);
        this.fontPager.setAdapter(fontPagerAdapter);
        this.fontAdapter = fontPagerAdapter;

        this.fontPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: " + position);
                if (currentFontPage != position) {
                    currentFontPage = position;
                    fontGroupRecycler.smoothScrollToPosition(currentFontPage);
                    if (fontGroupAdapter != null) {
                        fontGroupAdapter.setSelectedGroup(currentFontPage);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        MaterialPagerAdapter pagerAdapter = new MaterialPagerAdapter(materialGroups, this);
        this.diskPager.setAdapter(pagerAdapter);
        this.materialPagerAdapter = pagerAdapter;
        this.diskPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: " + position);
                if (currentMaterialPage != position) {
                    currentMaterialPage = position;
                    materialGroupRecycler.smoothScrollToPosition(currentMaterialPage);
                    if (materialGroupAdapter != null) {
                        materialGroupAdapter.setSelectedGroup(currentMaterialPage);
                    }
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
     * Both rulers report values as strings. The size listener converts percent to a factor and
     * calls back only when it differs from sizeScale; sizeScale and the label change only when a
     * callback is set.
     */
    private void setupRulers() {
        sizeRuler.setScrollSelected(new RulerSelectionListener() {
            @Override
            public void onValueSelected(String value) {
                if (value != null) {
                    edited = true;
                    // A value of "150" gives 1.5; if that equals sizeScale, neither the callback
                    // nor the label changes.
                    if (callback != null && sizeScale != Float.parseFloat(value) / 100f) {
                        callback.onSizeChanged(Float.parseFloat(value) / 100f);
                        sizeScale = Float.parseFloat(value) / 100f;
                        if (scaleText != null) {
                            scaleText.setText(value + "%");
                        }
                        if (!sizeAnalyticsSent) {
                            sizeAnalyticsSent = true;
                            EventTracker.logLocationEvent("功能使用_文字_调节_大小", "2.3.4");
                        }
                        Log.e("NudgeEditPanel", "curSize: " + sizeScale);
                    }
                }
            }
        });
        // Range 10..500 percent in steps of 1, starting at 100, so the factor spans 0.1 to 5, the
        // same upper bound that updateSizeRuler clamps to.
        sizeRuler.setRange(10, 500, 1);
        sizeRuler.setCurrentItem(String.valueOf(100));
        sizeRuler.setTouchCallback(new RulerView.TouchCallback() {
            @Override
            public void onScrollStart() {
                if (adjustListener != null) {
                    adjustListener.onAdjustStart(sizeScale, 0);
                }
            }

            @Override
            public void onScrollEnd() {
                if (adjustListener != null) {
                    adjustListener.onAdjustEnd(sizeScale, 0);
                }
            }
        });
        rotateRuler.setScrollSelected(new RulerSelectionListener() {
            @Override
            public void onValueSelected(String value) {
                // Unlike the size listener, edited is set before the null check, so even a null
                // value marks the session edited.
                edited = true;
                if (value != null) {
                    if (callback != null && rotation != Integer.parseInt(value)) {
                        callback.onRotationChanged(Integer.parseInt(value));
                        rotation = Integer.parseInt(value);
                        if (rotateText != null) {
                            rotateText.setText(value + "°");
                        }
                        if (!rotateAnalyticsSent) {
                            rotateAnalyticsSent = true;
                            EventTracker.logLocationEvent("功能使用_文字_调节_角度", "2.3.4");
                        }
                    }
                    Log.e("NudgeEditPanel", "curRotate: " + value);
                }
            }
        });
        // Rotation spans -180..180 degrees and starts at 0.
        rotateRuler.setRange(-180, 180, 1);
        rotateRuler.setCurrentItem(String.valueOf(0));
        // Start and end use the int overload with type 1, which tells them apart from word
        // spacing's float type 1.
        rotateRuler.setTouchCallback(new RulerView.TouchCallback() {
            @Override
            public void onScrollStart() {
                if (adjustListener != null) {
                    adjustListener.onAdjustStart(rotation, 1);
                }
            }

            @Override
            public void onScrollEnd() {
                if (adjustListener != null) {
                    adjustListener.onAdjustEnd(rotation, 1);
                }
            }
        });
    }

    /**
     * Refills the existing materialGroups list in place instead of replacing it, so the pager
     * built later and selectMaterialGroup index into the same list.
     */
    private void setupMaterialGroups() {
        materialGroups.clear();
        materialGroups.addAll(ConfigManager.getInstance().getMaterialGroups());
        materialGroupAdapter = new MaterialGroupAdapter(materialGroups, context);
        materialGroupAdapter.setItemListener(this);
        materialGroupRecycler.setHasFixedSize(true);
        materialGroupLayoutManager = new CenterLayoutManager(MyApplication.appContext,
                LinearLayoutManager.HORIZONTAL,
                false);
        materialGroupRecycler.setLayoutManager(materialGroupLayoutManager);
        materialGroupRecycler.setAdapter(materialGroupAdapter);
    }

    /**
     * Both grids, seven columns wide, share one copy of the Color category list. Because taps
     * index this list, position 0 is the entry that onItemType treats as none in both grids.
     */
    private void setupColorLists() {
        List<Materail> materials = ConfigManager.getInstance().getMaterialsByCategory("Color");
        colorMaterials = new ArrayList<>(materials);
        strokeColorAdapter = new ColorAdapter2(colorMaterials);
        strokeColorAdapter.setItemListener(this);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 7);
        strokeRecycler.setLayoutManager(layoutManager);
        strokeRecycler.setAdapter(strokeColorAdapter);

        shadowColorAdapter = new ColorAdapter(colorMaterials);
        shadowColorAdapter.setItemActionListener(this);
        GridLayoutManager lm = new GridLayoutManager(context, 7);
        shadowRecycler.setLayoutManager(lm);
        shadowRecycler.setAdapter(shadowColorAdapter);
    }

    /**
     * Keeps the list reference returned by ConfigManager; the font pager is built from this same
     * reference later.
     */
    private void setupFontGroups() {
        fontGroups = ConfigManager.getInstance().getFontGroups();
        fontGroupAdapter = new FontGroupAdapter(fontGroups, context);

        fontGroupAdapter.setListener(this);
        fontGroupRecycler.setHasFixedSize(true);
        fontGroupLayoutManager = new CenterLayoutManager(MyApplication.appContext,
                LinearLayoutManager.HORIZONTAL,
                false);
        fontGroupRecycler.setLayoutManager(fontGroupLayoutManager);
        fontGroupRecycler.setAdapter(fontGroupAdapter);
    }

    /**
     * Animates the panel down to controlBarHeight and does nothing when it is already there or
     * lower. Going from 900 px to a 300 px bar, the difference is 600 px, which takes 300 ms, and
     * halfway the height is 900 - 600 × 0.5 = 600. Every frame reports the height, refreshes both
     * pagers and scrolls the colour grids to their selected entries.
     */
    public void collapsePanel() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        // The start height is captured once, so every frame interpolates from it rather than from
        // the params it changes.
        final float beginHeight = layoutParams.height;
        final float heightDiff = layoutParams.height - EditActivity.controlBarHeight;
        if (heightDiff <= 0) {
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        // The long cast applies before the division, so a 601 px difference lasts 300 ms.
        valueAnimator.setDuration((long) heightDiff / 2);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
                layoutParams.height = (int) (beginHeight - heightDiff * value);
                if (callback != null) {
                    callback.onHeightChanged(layoutParams.height);
                }
                panelView.setLayoutParams(layoutParams);
                // The pagers are refreshed on every animation frame, not only at the end.
                if (fontAdapter != null) {
                    fontAdapter.refreshPages();
                }
                if (materialPagerAdapter != null) {
                    materialPagerAdapter.refresh();
                }

                // indexOfSelected and getSelectedIndex belong to the two different adapter classes
                // built over the same colour list.
                if (strokeColorAdapter != null && strokeRecycler != null) {
                    strokeRecycler.scrollToPosition(strokeColorAdapter.indexOfSelected());
                }
                if (shadowColorAdapter != null && shadowRecycler != null) {
                    shadowRecycler.scrollToPosition(shadowColorAdapter.getSelectedIndex());
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * First centres the tapped button in the toolbar strip if it is a direct child of the toolbar
     * container, then dispatches on id. Cancel goes through hidePanel (no commit) and done through
     * dismissPanel (commit). Tab taps switch the visible section, underline and selected button.
     * The adjust, stroke, shadow and eraser tabs return early when already selected, so tapping
     * them again changes nothing.
     */
    @Override
    public void onClick(View v) {
        final int index = findToolbarIndex(v);
        if (index != -1) {
            // Scrolling runs before the dispatch, so even a tap that returns early, such as on an
            // already selected tab, still recentres the button.
            scrollToolbarTo(index);
        }

        int id = v.getId();
        if (id == R.id.bt_cancel) {
            hidePanel();
            return;
        }

        if (id == R.id.bt_done) {
            dismissPanel();
            return;
        }

        // The three capital buttons send 1, 2 or 3 as the case type and mark the session edited.
        if (id == R.id.bt_text_capital1) {
            edited = true;
            if (callback != null) {
                callback.onCapitalChanged(1);
            }
            return;
        } else if (id == R.id.bt_text_capital2) {
            edited = true;
            if (callback != null) {
                callback.onCapitalChanged(2);
            }
            return;
        } else if (id == R.id.bt_text_capital3) {
            edited = true;
            if (callback != null) {
                callback.onCapitalChanged(3);
            }
            return;
        } else if (id == R.id.bt_eraser_eraser) {
            // Erase is mode 0 and restore is mode 1; tapping the mode that is already selected
            // does nothing.
            if (eraseButton.isSelected()) {
                return;
            }

            setEraserMode(0);
            return;
        } else if (id == R.id.bt_eraser_restore) {
            if (restoreButton.isSelected()) {
                return;
            }

            setEraserMode(1);
            return;
        } else if (id == R.id.bt_eraser) {
            if (eraserButton.isSelected()) {
                return;
            }

            showEraser();
            return;
        }

        // Nested id checks: an id that matches none of them, such as a tap on the panel
        // background, reaches the innermost return and does nothing.
        if (id != R.id.bt_adjust) {
            if (id != R.id.bt_align) {
                if (id != R.id.bt_text_left) {
                    if (id != R.id.bt_text_right) {
                        if (id != R.id.bt_text_center) {
                            if (id != R.id.bt_text) {
                                if (id != R.id.bt_disk) {
                                    if (id != R.id.bt_stroke) {
                                        if (id != R.id.bt_shadow) {
                                            if (id != R.id.bt_keyb) {
                                                return;
                                            }
                                            // 键盘
                                            collapsePanel();
                                            if (callback != null) {
                                                callback.onKeyboardRequested();
                                            }
                                            return;
                                        }

                                        if (shadowButton.isSelected()) {
                                            return;
                                        }
                                        EventTracker.logLocationEvent("功能使用_文字_单击阴影", "2.2.5");
                                        showShadowPanel();
                                        return;
                                    }

                                    if (strokeButton.isSelected()) {
                                        return;
                                    }
                                    EventTracker.logLocationEvent("功能使用_文字_单击描边", "2.2.5");
                                    showStrokePanel();
                                    return;
                                } else {
                                    // Colour/material tab: the font layout becomes INVISIBLE
                                    // rather than GONE, and the material pager is refreshed 100 ms
                                    // later through ThreadUtil. Unlike the other tabs, it does not
                                    // collapse the panel.
                                    EventTracker.logLocationEvent("功能使用_文字_单击颜色", "2.2.5");
                                    textUnderline.setVisibility(View.GONE);
                                    diskUnderline.setVisibility(View.VISIBLE);
                                    alignUnderline.setVisibility(View.GONE);
                                    strokeUnderline.setVisibility(View.GONE);
                                    shadowUnderline.setVisibility(View.GONE);
                                    adjustUnderline.setVisibility(View.GONE);
                                    textButton.setSelected(false);
                                    alignButton.setSelected(false);
                                    diskButton.setSelected(true);
                                    keyboardButton.setSelected(false);
                                    shadowButton.setSelected(false);
                                    strokeButton.setSelected(false);
                                    adjustButton.setSelected(false);
                                    strokeLayout.setVisibility(View.GONE);
                                    shadowLayout.setVisibility(View.GONE);
                                    adjustLayout.setVisibility(View.GONE);
                                    alignLayout.setVisibility(View.GONE);
                                    diskFrame.setVisibility(View.VISIBLE);
                                    fontLayout.setVisibility(View.INVISIBLE);
                                    ThreadUtil.runDelayed(() -> refreshMaterialAdapter(), 100);
                                    return;
                                }
                            } else {
                                // Text tab: shows the font layout, hides the colour frame, and
                                // refreshes the font pager 100 ms later. Like the colour tab, it
                                // has no already-selected guard, so tapping it again repeats the
                                // refresh.
                                EventTracker.logLocationEvent("功能使用_文字_单击文字资源", "2.2.5");
                                // 文字按钮
                                textUnderline.setVisibility(View.VISIBLE);
                                diskUnderline.setVisibility(View.GONE);
                                alignUnderline.setVisibility(View.GONE);
                                strokeUnderline.setVisibility(View.GONE);
                                shadowUnderline.setVisibility(View.GONE);
                                adjustUnderline.setVisibility(View.GONE);
                                textButton.setSelected(true);
                                alignButton.setSelected(false);
                                diskButton.setSelected(false);
                                keyboardButton.setSelected(false);
                                shadowButton.setSelected(false);
                                strokeButton.setSelected(false);
                                adjustButton.setSelected(false);
                                strokeLayout.setVisibility(View.GONE);
                                shadowLayout.setVisibility(View.GONE);
                                adjustLayout.setVisibility(View.GONE);
                                alignLayout.setVisibility(View.GONE);
                                diskFrame.setVisibility(View.INVISIBLE);
                                fontLayout.setVisibility(View.VISIBLE);
                                ThreadUtil.runDelayed(() -> refreshFontAdapter(), 100);
                                return;
                            }
                        } else {
                            // The alignment buttons mark the session edited and send "left",
                            // "center" or "right", the same strings that setAlignment and
                            // setAlignmentSelection accept.
                            alignLeftButton.setSelected(false);
                            alignCenterButton.setSelected(true);
                            alignRightButton.setSelected(false);
                            edited = true;
                            if (callback != null) {
                                callback.onAlignmentChanged("center");
                            }
                            return;
                        }
                    } else {
                        alignLeftButton.setSelected(false);
                        alignCenterButton.setSelected(false);
                        alignRightButton.setSelected(true);
                        edited = true;
                        if (callback != null) {
                            callback.onAlignmentChanged("right");
                        }
                        return;
                    }
                } else {
                    alignLeftButton.setSelected(true);
                    alignCenterButton.setSelected(false);
                    alignRightButton.setSelected(false);
                    edited = true;
                    if (callback != null) {
                        callback.onAlignmentChanged("left");
                    }
                    return;
                }
            } else {
                // Align tab: the panel collapses to its minimum height, which the top-bar handler
                // then keeps while this tab is selected.
                EventTracker.logLocationEvent("功能使用_文字_单击排版", "2.2.5");
                textUnderline.setVisibility(View.GONE);
                diskUnderline.setVisibility(View.GONE);
                alignUnderline.setVisibility(View.VISIBLE);
                strokeUnderline.setVisibility(View.GONE);
                shadowUnderline.setVisibility(View.GONE);
                adjustUnderline.setVisibility(View.GONE);
                textButton.setSelected(false);
                alignButton.setSelected(true);
                diskButton.setSelected(false);
                keyboardButton.setSelected(false);
                shadowButton.setSelected(false);
                strokeButton.setSelected(false);
                adjustButton.setSelected(false);
                strokeLayout.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.GONE);
                adjustLayout.setVisibility(View.GONE);
                alignLayout.setVisibility(View.VISIBLE);
                diskFrame.setVisibility(View.INVISIBLE);
                fontLayout.setVisibility(View.INVISIBLE);
                // updateCurveSeekBar is posted on alignButton, so it runs 100 ms later on the main
                // thread, after the layout became visible.
                alignButton.postDelayed(() -> updateCurveSeekBar(), 100);
                collapsePanel();
                return;
            }
        } else {
            if (adjustButton.isSelected()) {
                return;
            }

            EventTracker.logLocationEvent("功能使用_文字_调节", "2.3.4");
            showAdjust();
            return;
        }
    }

    private void refreshFontAdapter() {
        if (fontAdapter != null) {
            fontAdapter.refreshPages();
        }
    }

    /**
     * Without an element, the bar shows 0 at its middle (0.5); otherwise it shows the element's
     * curve, e.g. 40 at 0.7. Unlike setCurve, this does not update the curve field.
     */
    private void updateCurveSeekBar() {
        if (curveSeekBar == null || curveDegreeText == null) {
            return;
        }
        if (currentElement == null) {
            curveSeekBar.setPercent(0.5f);
            curveDegreeText.setText("" + 0);
        } else {
            curveDegreeText.setText("" + currentElement.curve);
            float percent = (currentElement.curve + 100) / 200f;
            curveSeekBar.setPercent(percent);
        }
    }

    private void refreshMaterialAdapter() {
        if (materialPagerAdapter != null) {
            materialPagerAdapter.refresh();
        }
    }


    /**
     * Done path. With the eraser open, it only leaves eraser mode (passing false) and keeps the
     * panel. Otherwise hideTextPanel(false) commits and slides the panel out; it returns true in
     * the shown code, so onPanelClosed follows.
     */
    public void dismissPanel() {
        if (eraserTopView != null && eraserTopView.getVisibility() == View.VISIBLE) {
            restoreToolbar(false);
            return;
        }
        if (!hideTextPanel(false)) {
            return;
        }
        if (callback != null) {
            callback.onPanelClosed();
        }
    }

    /**
     * Returns the button's position among the container's direct children, or -1 when it is not
     * one of them or the views are missing.
     */
    private int findToolbarIndex(View button) {
        if (toolbarContainer == null || toolbarScroll == null) {
            return -1;
        }

        int count = toolbarContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            if (button == toolbarContainer.getChildAt(i)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Targets a scroll offset that puts the button's centre in the middle of a width equal to the
     * screen minus 100 dp. With left 500, width 100, a 1080 px screen and 100 dp = 300 px, the
     * target is 550 - 390 = 160.
     */
    private void scrollToolbarTo(int position) {
        if (toolbarContainer == null || toolbarScroll == null) {
            return;
        }
        int count = toolbarContainer.getChildCount();
        if (position < 0 || position >= count) {
            return;
        }
        View view = toolbarContainer.getChildAt(position);
        animateScroll(view.getLeft() + view.getMeasuredWidth() / 2 - (DisplayUtil.getScreenWidth() - DisplayUtil.dipToPx(100)) / 2, 0);

    }

    /**
     * Animates scrollX and scrollY together over 200 ms; the toolbar always passes y = 0.
     */
    public void animateScroll(int x, int y) {
        if (toolbarScroll == null) {
            return;
        }

        ObjectAnimator setXAnimator = ObjectAnimator.ofInt(toolbarScroll, "scrollX", x);
        ObjectAnimator setYAnimator = ObjectAnimator.ofInt(toolbarScroll, "scrollY", y);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.playTogether(setXAnimator, setYAnimator);
        animatorSet.start();
    }

    /**
     * Logs analytics for each property that differs from fixed values (new element) or from the
     * saved copy (existing element), reports the result through onEditCommitted, then clears the
     * snapshot.
     */
    public void commitChanges() {
        // This local shadows the field. For a new element the commit always reports a change; for
        // an existing one it is true if the session set the field or some tracked property differs
        // from the saved copy.
        boolean edited = true;
        if (originalElement == null) {
            // For a new element, the fixed comparison values are colour -1 (the int of
            // Color.WHITE), shadow distance 2 and stroke width 4; the shadow and stroke checks
            // only run while those effects are on.
            if (hasShadow && shadowColor != -1) {
                EventTracker.logLocationEvent("功能使用_文字_阴影_调节颜色", "2.2.5");
            }
            if (hasShadow && shadowDistance != 2) {
                EventTracker.logLocationEvent("功能使用_文字_阴影_调节距离", "2.2.5");
            }
            if (hasStroke && strokeColor != -1) {
                EventTracker.logLocationEvent("功能使用_文字_描边_调节颜色", "2.2.5");
            }
            if (hasStroke && strokeWidth != 4) {
                EventTracker.logLocationEvent("功能使用_文字_描边_调节宽度", "2.2.5");
            }
            if (wordSpacing != 0) {
                EventTracker.logLocationEvent("功能使用_文字_排版_更改了字母间距", "2.2.5");
            }
            if (lineSpacing != 0) {
                EventTracker.logLocationEvent("功能使用_文字_排版_更改了行间距", "2.2.5");
            }
            if (curve != 0) {
                EventTracker.logLocationEvent("功能使用_文字_排版_更改了行间距", "2.2.5");
            }
            if (currentElement != null && currentElement.curve != 0) {
                // A curve beyond ±50 logs an extra event in addition to the general curve event.
                if (Math.abs(currentElement.curve) > 50) {
                    EventTracker.logLocationEvent("功能使用_文字_排版_更改了弯曲度_大于180度", "2.3.3");
                }
                EventTracker.logLocationEvent("功能使用_文字_排版_更改了弯曲度", "2.3.3");
            }
        } else {
            edited = this.edited;
            // Each differing property logs its event and forces the result to true, even when the
            // edited field was false.
            if (shadowColor != originalElement.shadowColor) {
                EventTracker.logLocationEvent("功能使用_文字_阴影_调节颜色", "2.2.5");
                edited = true;
            }
            if (shadowDistance != originalElement.shadowSize) {
                EventTracker.logLocationEvent("功能使用_文字_阴影_调节距离", "2.2.5");
                edited = true;
            }
            if (strokeColor != originalElement.outlineColor) {
                EventTracker.logLocationEvent("功能使用_文字_描边_调节颜色", "2.2.5");
                edited = true;
            }
            if (strokeWidth != originalElement.outlineSize) {
                EventTracker.logLocationEvent("功能使用_文字_描边_调节宽度", "2.2.5");
                edited = true;
            }
            if (wordSpacing != originalElement.wordSpacing) {
                EventTracker.logLocationEvent("功能使用_文字_排版_更改了字母间距", "2.2.5");
                edited = true;
            }
            if (lineSpacing != originalElement.lineSpacing) {
                EventTracker.logLocationEvent("功能使用_文字_排版_更改了行间距", "2.2.5");
                edited = true;
            }
            if (currentElement != null && currentElement.curve != originalElement.curve) {
                if (Math.abs(currentElement.curve) > 50) {
                    EventTracker.logLocationEvent("功能使用_文字_排版_更改了弯曲度_大于180度", "2.3.3");
                }
                EventTracker.logLocationEvent("功能使用_文字_排版_更改了弯曲度", "2.3.3");
                edited = true;
            }
        }
        if (callback != null) {
            callback.onEditCommitted(originalElement, originalPosition, edited);
        }
        // With the snapshot cleared, a second commit without a new showPanel is treated as a new
        // element.
        originalElement = null;
        originalPosition = null;
    }

    /**
     * The grid selects by the colour's decimal int string, so -1 is looked up as "-1".
     */
    public void setStrokeColor(int edit) {
        strokeColor = edit;
        if (strokeColorAdapter != null) {
            strokeColorAdapter.selectColor(String.valueOf(strokeColor));
        }
    }

    public void setShadowColor(int edit) {
        shadowColor = edit;
        if (shadowColorAdapter != null) {
            shadowColorAdapter.selectColor(String.valueOf(shadowColor));
        }
    }

    /**
     * Opens the stroke tab and always marks the session edited. If the element had no outline, it
     * turns one on with width 8 (slider 40 = 8 × 5) and passes false as the callback's second
     * argument; otherwise it shows the current width × 5.
     */
    private void showStrokePanel() {
        edited = true;
        // 描边面板
        textUnderline.setVisibility(View.GONE);
        diskUnderline.setVisibility(View.GONE);
        alignUnderline.setVisibility(View.GONE);
        strokeUnderline.setVisibility(View.VISIBLE);
        shadowUnderline.setVisibility(View.GONE);
        adjustUnderline.setVisibility(View.GONE);
        fontLayout.setVisibility(View.INVISIBLE);
        if (strokeColorAdapter != null) {
            strokeColorAdapter.selectColor(String.valueOf(strokeColor));
        }
        if (hasStroke) {
            int progress = (int) (strokeWidth * 5f);
            strokeSizeText.setText("" + progress);
            strokeSeekBar.setProgress(progress);
        } else {
            hasStroke = true;
            strokeWidth = 8;
            strokeSizeText.setText(40 + "");
            strokeSeekBar.setProgress(40);
            if (callback != null) {
                callback.onStrokeWidthChanged(8, false);
            }
        }


        textButton.setSelected(false);
        alignButton.setSelected(false);
        diskButton.setSelected(false);
        keyboardButton.setSelected(false);
        adjustButton.setSelected(false);
        shadowButton.setSelected(false);
        strokeButton.setSelected(true);
        strokeLayout.setVisibility(View.VISIBLE);
        shadowLayout.setVisibility(View.GONE);
        adjustLayout.setVisibility(View.GONE);
        alignLayout.setVisibility(View.GONE);
        diskFrame.setVisibility(View.INVISIBLE);
        collapsePanel();
    }

    /**
     * Refused with a toast while the element is curved. Otherwise it disables the curve bar and,
     * if no shadow was on, turns one on at distance 4 (slider 40 = 4 × 10), passing false as the
     * callback's second argument.
     */
    private void showShadowPanel() {
        if (currentElement != null && currentElement.curve != 0) {
            ToastUtils.show(context.getString(R.string.toast_shadow));
            return;
        }

        edited = true;
        // 阴影面板
        textUnderline.setVisibility(View.GONE);
        diskUnderline.setVisibility(View.GONE);
        alignUnderline.setVisibility(View.GONE);
        strokeUnderline.setVisibility(View.GONE);
        shadowUnderline.setVisibility(View.VISIBLE);
        adjustUnderline.setVisibility(View.GONE);
        fontLayout.setVisibility(View.INVISIBLE);
        curveSeekBar.setEnabled(false);

        if (shadowColorAdapter != null) {
            shadowColorAdapter.selectColor(String.valueOf(shadowColor));
        }
        if (hasShadow) {
            int progress = (int) (shadowDistance * 10f);
            shadowSizeText.setText("" + progress);
            shadowSeekBar.setProgress(progress);
        } else {
            hasShadow = true;
            shadowDistance = 4;
            shadowSizeText.setText(40 + "");
            shadowSeekBar.setProgress(40);
            if (callback != null) {
                callback.onShadowDistanceChanged(4, false);
            }
        }


        textButton.setSelected(false);
        alignButton.setSelected(false);
        diskButton.setSelected(false);
        keyboardButton.setSelected(false);
        adjustButton.setSelected(false);
        shadowButton.setSelected(true);
        strokeButton.setSelected(false);
        strokeLayout.setVisibility(View.GONE);
        shadowLayout.setVisibility(View.VISIBLE);
        adjustLayout.setVisibility(View.GONE);
        alignLayout.setVisibility(View.GONE);
        diskFrame.setVisibility(View.INVISIBLE);
        collapsePanel();
    }

    /**
     * Leaves eraser mode: shows the toolbar again, hides the eraser views and reports
     * finishCaller. hidePanel passes true and dismissPanel passes false.
     */
    private void restoreToolbar(boolean finishCaller) {
        toolbarContainer.setVisibility(View.VISIBLE);
        eraserTopView.setVisibility(View.INVISIBLE);
        eraserLayout.setVisibility(View.INVISIBLE);
        if (callback != null) {
            callback.onEraserClosed(finishCaller, 1, panelTag);
        }
    }

    /**
     * Enters eraser mode in erase mode (0), resetting the size to 20 each time and hiding the
     * toolbar. While eraserTopView is visible, done and cancel only leave eraser mode and the top
     * bar does not resize.
     */
    private void showEraser() {
        setEraserMode(0);
        toolbarContainer.setVisibility(View.INVISIBLE);
        eraserTopView.setVisibility(View.VISIBLE);
        eraserLayout.setVisibility(View.VISIBLE);
        eraserSizeSeekBar.setProgress(20);
        eraserSizeText.setText("20");
        if (callback != null) {
            callback.onEraserSizeChanged(20, 1);
            callback.onEraserToolSelected(1);
        }
    }

    /**
     * 0 selects erase and any other value selects restore; the callback receives the same value.
     */
    private void setEraserMode(int type) {
        if (type == 0) {
            eraseButton.setSelected(true);
            restoreButton.setSelected(false);
        } else {
            eraseButton.setSelected(false);
            restoreButton.setSelected(true);
        }
        if (callback != null) {
            callback.onEraserModeChanged(type, 1);
        }
    }

    /**
     * Syncs both rulers and the opacity controls from sizeScale, rotation and opacity, which
     * showPanel and the nudge handler keep current, and then shows the adjust section.
     */
    private void showAdjust() {
        updateSizeRuler();
        updateRotateRuler();
        opacityText.setText(opacity + "%");
        opacitySeekBar.setProgress(opacity);
        textUnderline.setVisibility(View.GONE);
        diskUnderline.setVisibility(View.GONE);
        alignUnderline.setVisibility(View.GONE);
        strokeUnderline.setVisibility(View.GONE);
        shadowUnderline.setVisibility(View.GONE);
        adjustUnderline.setVisibility(View.VISIBLE);
        textButton.setSelected(false);
        alignButton.setSelected(false);
        diskButton.setSelected(false);
        keyboardButton.setSelected(false);
        shadowButton.setSelected(false);
        strokeButton.setSelected(false);
        adjustButton.setSelected(true);
        adjustLayout.setVisibility(View.VISIBLE);
        strokeLayout.setVisibility(View.GONE);
        shadowLayout.setVisibility(View.GONE);
        alignLayout.setVisibility(View.GONE);
        diskFrame.setVisibility(View.INVISIBLE);
        collapsePanel();
    }

    /**
     * Cancel path. With the eraser open, it only leaves eraser mode (passing true). Otherwise it
     * slides the panel down by its own height over 500 ms without committing, and passes the saved
     * copy, saved position and edited flag to onEditFinished before reporting the panel hidden and
     * closed. The snapshot is not cleared here.
     */
    public void hidePanel() {
        if (eraserTopView != null && eraserTopView.getVisibility() == View.VISIBLE) {
            restoreToolbar(true);
            return;
        }
        panelVisible = false;
        final ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, new float[]{
                ScreenUtil.dpToPx(0), (float) panelView.getHeight()});
        animator.setDuration(500);
        animator.start();
        if (callback != null) {
            callback.onEditFinished(originalElement, originalPosition, edited);
            callback.onPanelVisibilityChanged(false);
            callback.onPanelClosed();
        }
    }

    /**
     * Reselects a text colour or material from an OperateTextColorBean: type 1 selects by material
     * name and type 0 by the colour's decimal string. The group switch is posted to diskPager, so
     * it runs on a later main-thread pass after the current layout work.
     */
    public void applyTextColor(OperateTextColorBean otc) {
        currentGroup = ConfigManager.getInstance().getMaterialCategory(otc.materialName);
        if (!TextUtils.isEmpty(currentGroup)) {
            int index = materialGroupAdapter.selectCategory(currentGroup);
            diskPager.post(() -> panel_selectMaterialGroupDeferred(index));
        }
        if (otc.type == 1 && !TextUtils.isEmpty(otc.materialName)) {
            if (materialPagerAdapter != null) {
                materialPagerAdapter.setSelectName(otc.materialName);
            }
        } else if (otc.type == 0) {
            if (materialPagerAdapter != null) {
                materialPagerAdapter.setSelectedName(String.valueOf(otc.color));
            }
        }
    }

    private void panel_selectMaterialGroupDeferred(int index) {
        selectMaterialGroup(index);
    }

    /**
     * Forces the Color group and marks the colour by its decimal string, so 0xFFFF0000 is selected
     * as "-65536". The group switch is posted in the same way as in applyTextColor.
     */
    public void selectColor(int color) {
        currentGroup = "Color";

        if (!TextUtils.isEmpty(currentGroup)) {
            int index = materialGroupAdapter.selectCategory(currentGroup);
            diskPager.post(() -> selectColorGroupLater(index));
        }
        if (materialPagerAdapter != null) {
            materialPagerAdapter.setSelectedName(String.valueOf(color));
        }
    }

    private void selectColorGroupLater(int index) {
        selectMaterialGroup(index);
    }

    /**
     * Negative indexes become 0. Scrolls the group tab into view, marks it, and moves the font
     * pager to the same page.
     */
    private void selectFontGroup(int index) {
        if (index < 0) {
            index = 0;
        }
        fontGroupLayoutManager.smoothScrollToPosition(fontGroupRecycler, new RecyclerView.State(), index);
        fontGroupAdapter.setSelectedGroup(index);
        if (fontPager != null) {
            fontPager.setCurrentItem(index);
        }
    }

    /**
     * Negative indexes become 0, and an index past the list end makes get throw
     * IndexOutOfBoundsException. A locked group (isUnlock false) still becomes the marked tab, but
     * the pager stays on its page and the callback is asked to open the category with type
     * "material".
     */
    private void selectMaterialGroup(int index) {
        if (index < 0) {
            index = 0;
        }
        MaterialGroup group = materialGroups.get(index);
        materialGroupLayoutManager.smoothScrollToPosition(materialGroupRecycler, new RecyclerView.State(), index);
        materialGroupAdapter.setSelectedGroup(index);
        if (group.isUnlock()) {
            if (diskPager != null) {
                diskPager.setCurrentItem(index);
            }
        } else {
            if (callback != null) {
                callback.onCategoryOpened("material", group.category);
            }
            notifyFontChanged(group.category);
        }
    }

    private void notifyFontChanged(String fontName) {
    }

     /**
      * Resets the session and loads the sticker's TextElement into fields and controls, sliding
      * the panel up from controlBarHeight over 500 ms. With selectText true no snapshot is kept,
      * so commitChanges treats the element as new; otherwise the element is copied and the
      * sticker's position saved for comparison. The content view must be a StrokeTextView, or the
      * cast throws ClassCastException.
      */
     public void showPanel(StickerView view, float scale, int rotation, boolean selectText) {
        Log.e(TAG, "showTextEditPanel: ");
        adjusting = false;
        showing = false;
        edited = false;
        // Keeps two decimals: 1.234 becomes round(123.4) = 123, then 1.23.
        sizeScale = Math.round(scale * 100) / 100f;
        this.rotation = rotation;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.height = EditActivity.controlBarHeight;
        panelView.setLayoutParams(layoutParams);
        final ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, new float[]{
                (float) EditActivity.controlBarHeight, ScreenUtil.dpToPx(0)});
        animator.setDuration(500);
        animator.start();
         if (callback != null) {
             callback.onPanelVisibilityChanged(true);
         }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // value is the current translation, so the reported height grows from 0 to
                // controlBarHeight as the panel slides in.
                int height = (int) (EditActivity.controlBarHeight - value);
                if (callback != null) {
                    callback.onHeightChanged(height);
                }
                if (fontAdapter != null) {
                    fontAdapter.refreshPages();
                }
            }
        });
        // Both pagers are refreshed again one second later through ThreadUtil.
        ThreadUtil.runDelayed(() -> refreshAdapters(), 1000);

        // Resetting the analytics flags lets each slider event be logged again in this session.
        panelVisible = true;
        curveAnalyticsSent = false;
        opacityAnalyticsSent = false;
        sizeAnalyticsSent = false;
        rotateAnalyticsSent = false;
        parentLayout.bringChildToFront(panelView);

        TextElement element = ((StrokeTextView) view.getContentView()).getTextElement();
        this.originalElement = null;
        // With no element, only the curve controls are reset to 0; the other controls keep what
        // they showed last.
        if (curveSeekBar != null && element == null) {
            curveSeekBar.setPercent(0.5f);
            curveDegreeText.setText("" + 0);
        }
        if (element != null) {
            setCurrentElement(element);
            setAlignmentSelection(element.textAlignment);
            selectFont(element.fontName);

            opacity = (int) (element.alpha * 100f);
            this.curve = element.curve;
            this.wordSpacing = element.wordSpacing;
            this.lineSpacing = element.lineSpacing;
            strokeColor = element.outlineColor;
            shadowColor = element.shadowColor;
            strokeWidth = element.outlineSize;
            shadowDistance = element.shadowSize;
            hasStroke = element.hasOutline;
            hasShadow = element.hasShadow;

            setLineSpacing(lineSpacing);
            setWordSpacing(wordSpacing);

            // A present shadow disables the curve bar, as setShadowSize does.
            if (shadowDistance != 0) {
                curveSeekBar.setEnabled(false);
            } else {
                curveSeekBar.setEnabled(true);
            }

            // With selectText true, the text tab is clicked here and again further down, so its
            // tab switch and font refresh run twice.
            if (selectText) {
                textButton.callOnClick();
                this.originalPosition = null;
            } else {
                this.originalPosition = new OperatePositionBean(view);
                this.originalElement = new TextElement();
                element.copy(originalElement);
            }
            // 选中颜色或者字效逻辑
            if (element.textType == 1 && !TextUtils.isEmpty(element.fontFx)) {

                // textType 1 with a fontFx name reselects that material and its category. textType
                // 0 selects the colour by its decimal string and posts a switch to the first
                // material group; in that case currentGroup keeps its earlier value.
                currentGroup = ConfigManager.getInstance().getMaterialCategory(element.fontFx);
                if (!TextUtils.isEmpty(currentGroup)) {
                    materialGroupAdapter.selectCategory(currentGroup);
                }
                if (materialPagerAdapter != null) {
                    materialPagerAdapter.setSelectName(element.fontFx);
                }
            } else if (element.textType == 0) {
                if (materialPagerAdapter != null) {
                    materialPagerAdapter.setSelectedName(String.valueOf(element.textColor));
                }
                materialGroupRecycler.post(() -> panel_selectFirstMaterialGroup());
            }
            // The font group tab switch is posted so it runs after the current layout pass.
            fontPath = ConfigManager.getInstance().getFontGroup(element.fontName);
            if (!TextUtils.isEmpty(fontPath)) {
                int groupIndex = this.fontGroupAdapter.selectGroupByName(fontPath);
                materialGroupRecycler.post(() -> panel_selectFontGroupLater(groupIndex));
            }


            // Same progress mapping as setWordSpacing and setLineSpacing, applied again to the
            // element's values.
            float progress = (element.wordSpacing / wordSpacingBase) * 100f;
             if (wordSpaceSeekBar != null) {
                 wordSpaceSeekBar.setProgress((int) progress);
             }

            float progress1 = (element.lineSpacing / lineSpacingBase) * 100f;
             if (lineSpaceSeekBar != null) {
                 lineSpaceSeekBar.setProgress((int) progress1);
             }
            if (curveSeekBar != null) {
                curveDegreeText.setText("" + element.curve);
                float percent = (element.curve + 100) / 200f;
                curveSeekBar.setPercent(percent);
            }
            textButton.callOnClick();

            // When currentGroup is set, the material group switch is posted to run after layout,
            // following the text tab click above.
            if (!TextUtils.isEmpty(currentGroup)) {
                int index = materialGroupAdapter.selectCategory(currentGroup);
                diskPager.post(() -> panel_selectMaterialGroupAfterLayout(index));
            }
        }

    }

    private void refreshAdapters() {
        if (fontAdapter != null) {
            fontAdapter.refreshPages();
        }
        if (materialPagerAdapter != null) {
            materialPagerAdapter.refresh();
        }
    }

    private void panel_selectFirstMaterialGroup() {
        selectMaterialGroup(0);
    }

    private void panel_selectFontGroupLater(int index) {
        selectFontGroup(index);
    }

    private void panel_selectMaterialGroupAfterLayout(int index) {
        selectMaterialGroup(index);
    }

    /**
     * Clamps sizeScale to 0..5 and shows it as a percent on the ruler and label, so 1.234 shows as
     * 123.
     */
    public void updateSizeRuler() {
        if (sizeScale < 0) {
            sizeScale = 0;
        } else if (sizeScale > 5) {
            sizeScale = 5;
        }
        this.sizeRuler.setCurrentItem(String.valueOf(Math.round(sizeScale * 100)));
        this.scaleText.setText(String.valueOf(Math.round(sizeScale * 100)) + "%");
    }

    public void updateRotateRuler() {
        rotateText.setText(rotation + "°");
        this.rotateRuler.setCurrentItem(String.valueOf(rotation));

    }

    /**
     * Passing false commits first; passing true skips the commit. In both cases visibility false
     * is reported and the panel slides down by its height over 500 ms; onPanelClosed is left to
     * the caller.
     */
    public boolean hideTextPanel(boolean editedA) {
        if (!editedA) {
            commitChanges();
        }

        Log.e("TextEditPanel", "showTextEditPanel: 1111" + currentGroup);
        panelVisible = false;
        if (callback != null) {
            callback.onPanelVisibilityChanged(false);
        }
        final ObjectAnimator animator = ObjectAnimator.ofFloat(panelView, View.TRANSLATION_Y, new float[]{
                ScreenUtil.dpToPx(0), (float) panelView.getHeight()});
        animator.setDuration(500);
        animator.start();
        return true;

    }

    public void selectFont(String fontName) {
        if (fontAdapter != null) {
            fontAdapter.setSelectedName(fontName);
        }
    }

    private void setAlignmentSelection(String alignment) {
        if ("left".equals(alignment)) {
            alignLeftButton.setSelected(true);
            alignCenterButton.setSelected(false);
            alignRightButton.setSelected(false);
        } else if ("center".equals(alignment)) {
            alignLeftButton.setSelected(false);
            alignCenterButton.setSelected(true);
            alignRightButton.setSelected(false);
        } else if ("right".equals(alignment)) {
            alignLeftButton.setSelected(false);
            alignCenterButton.setSelected(false);
            alignRightButton.setSelected(true);
        }
    }

    public void release() {
    }

    /**
     * Pairs with the registration in the constructor; EventBus keeps a reference to this panel
     * until it is unregistered.
     */
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Redraws the material group tabs on every VipStateChangeEvent; unlike the other handlers it
     * does not check panelVisible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFont(VipStateChangeEvent event) {
        if (materialGroupAdapter != null) {
            materialGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Font download results that arrive while the panel is hidden are dropped here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(FontDownloadEvent event) {
        if (!panelVisible) {
            return;
        }
        if (fontAdapter != null) {
            fontAdapter.onFontDownloaded(event);
        }
    }

    /**
     * Keeps the rulers in step with changes made outside the panel. A size of 0 leaves the scale
     * alone, and a rotation above 180 is folded to fit the -180..180 ruler, so 270 becomes -90.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNudgePanel(NudgeChangeEvent event) {
        if (panelVisible) {
            Log.e("NudgeEdit", "updateNudgePanel: " + event.size);
            if (event.size != 0) {
                sizeScale = Math.round(event.size * 100) / 100f;
                updateSizeRuler();
            }
            if (event.rotation > 180) {
                rotation = event.rotation - 360;
            } else {
                rotation = event.rotation;
            }
            updateRotateRuler();
        }
    }

    /**
     * Material download results that arrive while the panel is hidden are dropped here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(MaterailDownloadEvent event) {
        if (!panelVisible) {
            return;
        }
        if (materialPagerAdapter != null) {
            materialPagerAdapter.onMaterailDownloadEvent(event);
        }
    }

    /**
     * Routes thumbnail downloads by config type: 6 and 7 go to the font pager, 4 to the material
     * pager, and 5 redraws the material group tabs; other types are ignored. event.target must be
     * a ThumbnailDownloadConfig, or the cast throws ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent event) {
        if (!panelVisible) {
            return;
        }
        ThumbnailDownloadConfig config = (ThumbnailDownloadConfig) event.target;
        if (config.type != 6 && config.type != 7 && config.type != 4 && config.type != 5) {
            return;
        }
        if (config.type != 6 && config.type != 7) {
            if (config.type == 4) {
                if (materialPagerAdapter != null) {
                    materialPagerAdapter.onThumbnailDownloadEvent(event);
                }
            } else if (materialGroupAdapter != null) {
                materialGroupAdapter.notifyDataSetChanged();
            }
        } else if (fontAdapter != null) {
            fontAdapter.onThumbnailDownloaded(event);
        }
    }

}
