package com.velnoza.logomaker.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.LayerListAdapter;
import com.velnoza.logomaker.bean.TouchPoint;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.edit.CanvasTransform;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ScreenUtil2;
import com.velnoza.logomaker.util.SoftKeyboardHelper;
import com.velnoza.logomaker.util.NetworkUtils;
import com.velnoza.logomaker.util.ViewUtils;
import com.velnoza.logomaker.operate.SubOperateHelper;
import com.velnoza.logomaker.view.ColorCircleView;
import com.velnoza.logomaker.view.ColorSelectPanel;
import com.velnoza.logomaker.view.CircleColorView;
import com.velnoza.logomaker.view.CropOverlayView;
import com.velnoza.logomaker.view.DashedGuideView;
import com.velnoza.logomaker.view.MagnifiersView;
import com.velnoza.logomaker.view.MyImageView;
import com.velnoza.logomaker.view.SavePanel;
import com.velnoza.logomaker.view.StickerHelperView;
import com.velnoza.logomaker.view.StickerImageView;
import com.velnoza.logomaker.view.StickerView;
import com.velnoza.logomaker.view.StickersLayout;
import com.velnoza.logomaker.view.StrokeTextView;
import com.velnoza.logomaker.view.TouchPointView;
import com.velnoza.logomaker.view.sticker.BackgroundEditPanel;
import com.velnoza.logomaker.view.sticker.ColorPickerPanel;
import com.velnoza.logomaker.view.sticker.KeyboardInputPanel;
import com.velnoza.logomaker.view.sticker.StickerEditPanel;
import com.velnoza.logomaker.view.sticker.StickerEditPanel2;
import com.velnoza.logomaker.view.sticker.StickerFilterPanel;
import com.velnoza.logomaker.view.sticker.TextEditPanel;
import com.google.android.gms.ads.AdListener;
import com.prilaren.ad.ids.UnitIdsLarge;
import com.prilaren.utils.AppContextHolder;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditActivity extends AppCompatActivity implements View.OnClickListener, LayerListAdapter.OnLayerChangeListener, MagnifiersView.DrawMagnifierCallback, BackgroundEditPanel.BackgroundPanelListener, ColorPickerPanel.OptionPanelListener, KeyboardInputPanel.TextInputListener, StickerEditPanel.StickerEditCallback, StickerFilterPanel.Callback, TextEditPanel.TextEditCallback, ColorSelectPanel.ColorPanelListener, StickerHelperView.OperationListener, StickerView.OperationListener, SavePanel.SavePanelListener {


    /**
     * Logical canvas size in pixels. It is static, so every instance and any other class reading
     * it share one value.
     */
    public static int canvasWidth = 1080;
    public static int canvasHeight = 1080;

    public static int screenWidth;
    public static int screenHeight;

    public static float defaultStrokeWidth = 25f;

    public static float designScale;
    public static float designScaleRatio;
    public static int controlBarHeight;
    private FrameLayout canvasLayout;
    private FrameLayout layerContainerB;
    private FrameLayout canvasContainer;
    private FrameLayout layerContainerD;
    private StickersLayout contentContainer;
    private StickersLayout backupLevelEditView;
    private MyImageView backgroundImage;
    private int editMode;
    private String savedPath;
    private String savedName;
    private String logoKey;
    private String savedLabel;
    private boolean isTemplateLoaded;
    private Template template;

    private boolean isEdited;
    private StickerView stickerView;

    private StickerView textView;
    private BackgroundEditPanel backgroundPanel;
    private int colorTarget;

    private SavePanel maskHelper;
    private com.google.android.gms.ads.doubleclick.PublisherInterstitialAd interstitialAd;

    private com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder adRequestBuilder;
    private ColorPickerPanel colorPickerPanel;
    private ColorSelectPanel colorPicker;
    private TextEditPanel adjustPanel;
    private KeyboardInputPanel colorPanel;
    @BindView(R.id.ad_layout)
    RelativeLayout adLayout;
    private StickerEditPanel stickerPanel;

    private StickerEditPanel2 albumAdjustPanel;
    private StickerFilterPanel activeTextLayer;


    private ColorCircleView colorPicker2;

    private DashedGuideView alignmentGuide;

    private StickerHelperView backgroundLayer;
    private String currentStickerGroup;
    private String currentStickerName;
    private Bitmap snapshotBitmap;
    @BindView(R.id.loading_avi)
    AVLoadingIndicatorView avi;
    private boolean needsRefresh;
    private boolean multiLayerUsed;
    private LayerListAdapter layerAdapter;
    private int containerHeight;
    @BindView(R.id.bt_back)
    ImageView btBack;
    @BindView(R.id.bt_background)
    ImageView btBackground;
    @BindView(R.id.bt_download)
    ImageView btDownload;
    @BindView(R.id.bt_frame)
    ImageView btFrame;
    @BindView(R.id.bt_layer)
    ImageView btLayer;
    @BindView(R.id.bt_redo)
    ImageView btRedo;
    @BindView(R.id.bt_sticker)
    ImageView btSticker;
    @BindView(R.id.bt_sub_redo)
    ImageView btSubRedo;
    @BindView(R.id.bt_sub_undo)
    ImageView btSubUndo;
    @BindView(R.id.bt_text)
    ImageView btText;
    @BindView(R.id.bt_undo)
    ImageView btUndo;

    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.eraserView)
    CircleColorView eraserView;
    @BindView(R.id.fl_top)
    FrameLayout flTop;
    CropOverlayView menuView;
    @BindView(R.id.magnifierView)
    MagnifiersView magnifierView;
    @BindView(R.id.mask)
    View mask;
    Unbinder unbinder;
    @BindView(R.id.resutlt_container)
    FrameLayout resultContainer;
    @BindView(R.id.rl_main)
    RelativeLayout rlMain;
    @BindView(R.id.rvListLayers)
    RecyclerView rvListLayers;


    @BindView(R.id.save_mask)
    View saveMask;


    @BindView(R.id.touchPointView)
    TouchPointView touchPointView;
    @BindView(R.id.view_top)
    FrameLayout viewTop;

    private com.google.android.gms.ads.AdView adView;

    private boolean canEdit = true;
    private Map<Integer, View> viewCache = new HashMap<>();
    private Map<Integer, Integer> idCache = new HashMap<>();

    private boolean hasSaved = false;

    private int backgroundColor = Color.parseColor("#ffffff");

    private List<StickerView> stickerViewList = new ArrayList<>();
    private List<StickerView> multiSelectedViews = new ArrayList<>();

    private List<StickerView> textViews = new ArrayList<>();

    private List<StickerView> redoTextList = new ArrayList<>();
    private boolean hasChanges = false;
    private int elementIndexCounter = 0;
    private int duplicateCount = 0;
    private List<BaseElement> layerElements = new ArrayList<>();
    private final ArrayList<BaseElement> allElements = new ArrayList<>();
    private final ArrayList<BaseElement> textElements = new ArrayList<>();
    private List<StickerView> layerViews = new ArrayList<>();

    private boolean backgroundTransparent = true;
    private int delayMillis = 1000;
    private boolean isAdShown = false;
    /**
     * Scratch buffers: tmpPoint holds one x,y pair and tmpCorners holds four corner x,y pairs.
     * They are reused, so callers must not keep references to them across calls.
     */
    float[] tmpPoint = new float[2];
    float[] tmpCorners = new float[8];

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ScreenUtil2.adaptScreen(this);
        setContentView(R.layout.activity_edit);
        // The application state was lost, so the process is restarted.
        if (MyApplication.appContext == null || AppContextHolder.appContext == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            return;
        }
        this.unbinder = ButterKnife.bind(this);
        ScreenUtil.measureScreen(this);
        // The class loader is set before anything reads the saved state, so custom Parcelable
        // values in the bundle can be unmarshalled.
        if (bundle != null) {
            bundle.setClassLoader(getClass().getClassLoader());
        }
        // When an extra is absent, "type" defaults to 0 and the three string extras come back as
        // null.
        this.editMode = getIntent().getIntExtra("type", 0);
        this.savedPath = getIntent().getStringExtra("templatePath");
        this.savedName = getIntent().getStringExtra("templateGroup");
        this.logoKey = getIntent().getStringExtra("templateId");
        // The init calls run in this order because each later step uses views or state set up by
        // an earlier one. The result and content views exist before the editor is prepared, and
        // the touch listener is attached only after the layer list is built.
        initResultViews();
        initContentView();
        prepareEditor();
        initOperateListeners();
        initLayerList();
        setupTouchListener();
        initAds();

        // The keyboard panel is skipped while the sticker edit panel or the filter panel is open,
        // so typing for those panels does not open the text input panel.
        SoftKeyboardHelper.create(this, new SoftKeyboardHelper.KeyboardHeightListener() {
            @Override
            public void keyBoardHigthListener(int keyboardHeight, boolean isKeyboardShowing, View popupLayout) {
                if (EditActivity.this.stickerPanel != null && EditActivity.this.stickerPanel.isShowing) {
                    return;
                }
                if (EditActivity.this.activeTextLayer != null && EditActivity.this.activeTextLayer.panelShown) {
                    return;
                }
                // The text input panel is created once, at the first keyboard appearance, using
                // that appearance's height. Later appearances only reposition it.
                if (isKeyboardShowing) {
                    if (EditActivity.this.colorPanel == null) {
                        EditActivity.this.colorPanel = new KeyboardInputPanel(EditActivity.this.rlMain, keyboardHeight, EditActivity.this);
                    }
                    // The panel is filled with the current text only when a text layer is selected
                    // and the panel is not already showing. This way, a keyboard height change
                    // while typing does not overwrite the text being edited.
                    if (!(EditActivity.this.textView == null || EditActivity.this.colorPanel.isShowing()) && !EditActivity.this.colorPanel.isShowing()) {
                        EditActivity.this.colorPanel.showWithText(((StrokeTextView) EditActivity.this.textView.getContentView()).getText().toString());
                    }
                    // The panel is placed 45dp below the top of the keyboard. For example, a 900px
                    // keyboard at 3px per dp puts it at 900 - 135 = 765.
                    EditActivity.this.colorPanel.showAt(keyboardHeight - ((int) ScreenUtil.dpToPx(45)));
                    return;
                }
                if (EditActivity.this.mask != null) {
                    EditActivity.this.mask.setVisibility(View.GONE);
                }
                // When the keyboard hides while the panel is open, the pending input is confirmed
                // rather than discarded.
                if (!(EditActivity.this.colorPanel == null || !EditActivity.this.colorPanel.isShowing())) {
                    EditActivity.this.colorPanel.confirm();
                }
                NetworkUtils.onKeyboardHidden(EditActivity.this);
            }
        });
    }

    /**
     * The touch listener is attached here, before any touch arrives. The target chosen on touch
     * down is kept for the whole stroke.
     */
    private void setupTouchListener() {
        // Eraser strokes on the selected sticker or text; the points before each stroke are kept for undo.
        touchPointView.touchListener = new TouchPointView.TouchListener() {
            StrokeTextView textTarget;
            StickerImageView imageTarget;


            List<List<TouchPoint>> savedPoints;

            @Override
            public void onTouchDown(PointF pointF) {
                float[] floats = new float[2];
                floats[0] = pointF.x;
                floats[1] = pointF.y;
                ViewUtils.convertPointsBetweenViews(floats, touchPointView, container);
                CanvasTransform.instance.mapPoints(floats);
                // When the finger enters the magnifier area, the magnifier switches sides so it
                // does not hide the point being erased.
                if (isPointInMagnifier(new PointF(floats[0], floats[1]))) {
                    toggleMagnifierSide();
                }
                updateEraserPosition(floats);
                // If a sticker and a text are both selected, the text block runs second and clears
                // imageTarget, so the stroke goes to the text only.
                if (stickerView != null) {
                    textTarget = null;
                    imageTarget = (StickerImageView) stickerView.getContentView();
                    ViewUtils.convertPoint(pointF, touchPointView, imageTarget);
                    // savedPoints holds a new outer list of the strokes that existed before this
                    // stroke. It is taken before startStroke, so undo returns to the pre-stroke
                    // state and not to a state that already includes the new stroke.
                    savedPoints = new ArrayList<>();
                    savedPoints.addAll(imageTarget.pointLists);
                    // A fresh PointF is passed so the stroke does not hold the object that was
                    // just converted in place.
                    imageTarget.startStroke(new PointF(pointF.x, pointF.y));

                }

                if (textView != null) {
                    imageTarget = null;
                    textTarget = (StrokeTextView) textView.getContentView();
                    ViewUtils.convertPoint(pointF, touchPointView, textTarget);
                    savedPoints = new ArrayList<>();
                    savedPoints.addAll((textTarget).strokes);
                    textTarget.setStartPoint(new PointF(pointF.x, pointF.y));
                }

                magnifierView.setVisibility(View.VISIBLE);
                magnifierView.refresh();
            }

            // Nothing is drawn on a move unless touch down picked a target. A move after a down
            // with no selection only updates the eraser circle and the magnifier.
            @Override
            public void onTouchMove(PointF pointF) {
                float[] floats = new float[2];
                floats[0] = pointF.x;
                floats[1] = pointF.y;
                ViewUtils.convertPointsBetweenViews(floats, touchPointView, container);
                CanvasTransform.instance.mapPoints(floats);
                if (isPointInMagnifier(new PointF(floats[0], floats[1]))) {
                    toggleMagnifierSide();
                }
                updateEraserPosition(floats);
                if (imageTarget != null) {
                    ViewUtils.convertPoint(pointF, touchPointView, imageTarget);
                    imageTarget.addStrokePoint(new PointF(pointF.x, pointF.y));
                }

                if (textTarget != null) {
                    ViewUtils.convertPoint(pointF, touchPointView, textTarget);
                    textTarget.addTouchPoint(new PointF(pointF.x, pointF.y));
                }

                magnifierView.refresh();

            }

            @Override
            public void onTouchUp(PointF pointF) {
                Log.d("EditActivity", "onTouchUp: ");
                // The final point is added before the sub-operation is recorded, so the recorded
                // "after" strokes include the whole stroke.
                if (imageTarget != null) {
                    ViewUtils.convertPoint(pointF, touchPointView, imageTarget);
                    imageTarget.addStrokePoint(new PointF(pointF.x, pointF.y));
                    imageTarget.invalidate();
                    imageTarget.resetAnchor();
                    // The second argument tells doSubEraser which kind of layer this is: 0 for a
                    // sticker image here, 1 for text below. It is recorded with the element index,
                    // the strokes before the stroke and the strokes after it.
                    SubOperateHelper.instance.doSubEraser(imageTarget.sticker.index, 0, savedPoints, imageTarget.pointLists);
                }
                if (textTarget != null) {
                    ViewUtils.convertPoint(pointF, touchPointView, textTarget);
                    textTarget.addTouchPoint(new PointF(pointF.x, pointF.y));
                    textTarget.invalidate();
                    textTarget.clearStartPoint();
                    SubOperateHelper.instance.doSubEraser(textTarget.getTextElement().index, 1, savedPoints, textTarget.strokes);
                }
                // The magnifier is only visible while a finger is down; it is shown on touch down
                // and hidden here.
                magnifierView.setVisibility(View.INVISIBLE);
            }
        };
    }

    // Centers the eraser circle on the given point.
    private void updateEraserPosition(float[] floats) {
        // The eraser circle is a 200dp square. Offsetting by half of that, 100dp, centers it on
        // the point. For example, at 3px per dp, the point (500, 800) gives a 600px square with
        // margins 200 and 500.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (ScreenUtil.dpToPx(200)), (int) (ScreenUtil.dpToPx(200)));
        layoutParams.leftMargin = (int) (floats[0] - ScreenUtil.dpToPx(100));
        layoutParams.topMargin = (int) (floats[1] - ScreenUtil.dpToPx(100));
        eraserView.setLayoutParams(layoutParams);

    }

    private void initAds() {
        interstitialAd = new com.google.android.gms.ads.doubleclick.PublisherInterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        adRequestBuilder = new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder();
        // Every id in UnitIdsLarge.UNIT_IDS is added to the request builder before the request is
        // built.
        for (String str : UnitIdsLarge.UNIT_IDS) {
            adRequestBuilder.addTestDevice(str);
        }
        interstitialAd.loadAd(adRequestBuilder.build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("EditActivity", "onAdLoaded: ");
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                // A new request is issued when the ad closes, so the next interstitial is ready.
                // The result screen opens only after the ad is dismissed.
                interstitialAd.loadAd(adRequestBuilder.build());
                openResultActivity();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClicked() {
            }
        });

    }

}
