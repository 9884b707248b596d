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
import android.text.TextUtils;
import com.velnoza.logomaker.bean.BackgroundBean;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.bean.event.BgChangeEvent;
import com.velnoza.logomaker.bean.event.NudgeChangeEvent;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.operate.AddStickerOperate;
import com.velnoza.logomaker.operate.AddTextOperate;
import com.velnoza.logomaker.operate.AlignmentOperate;
import com.velnoza.logomaker.operate.BackgroundOperate;
import com.velnoza.logomaker.operate.ChangeTextOperate;
import com.velnoza.logomaker.operate.CurveOperate;
import com.velnoza.logomaker.operate.DeleteStickerOperate;
import com.velnoza.logomaker.operate.DeleteTextOperate;
import com.velnoza.logomaker.operate.EraserOperate;
import com.velnoza.logomaker.operate.FontOperate;
import com.velnoza.logomaker.operate.LayerOperate;
import com.velnoza.logomaker.operate.LineSpacingOperate;
import com.velnoza.logomaker.operate.MultiDeleteOperate;
import com.velnoza.logomaker.operate.MultiDuplicateOperate;
import com.velnoza.logomaker.operate.MultiPositionOperate;
import com.velnoza.logomaker.operate.OpacityOperate;
import com.velnoza.logomaker.operate.OperateHelper;
import com.velnoza.logomaker.operate.PositionOperate;
import com.velnoza.logomaker.operate.RotateOperate;
import com.velnoza.logomaker.operate.ShadowColorOperate;
import com.velnoza.logomaker.operate.ShadowOperate;
import com.velnoza.logomaker.operate.SizeOperate;
import com.velnoza.logomaker.operate.SpacingOperate;
import com.velnoza.logomaker.operate.StickerOperate;
import com.velnoza.logomaker.operate.StrokeColorOperate;
import com.velnoza.logomaker.operate.StrokeOperate;
import com.velnoza.logomaker.operate.SubEraserOperate;
import com.velnoza.logomaker.operate.SubStickerColorOperate;
import com.velnoza.logomaker.operate.SubStickerOperate;
import com.velnoza.logomaker.operate.TextColorOperate;
import com.velnoza.logomaker.operate.TextOperate;
import com.velnoza.logomaker.operate.bean.OperateBackgroundBean;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;
import com.velnoza.logomaker.operate.bean.OperateStickerBean;
import com.velnoza.logomaker.operate.bean.OperateStickerColorBean;
import com.velnoza.logomaker.operate.bean.OperateTextColorBean;
import com.velnoza.logomaker.util.BitmapUtils;
import com.velnoza.logomaker.util.ImageUtil;
import com.velnoza.logomaker.util.ThreadUtil;
import com.velnoza.logomaker.util.ViewCapture;
import com.prilaren.utils.EncryptShaderUtil;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import org.greenrobot.eventbus.EventBus;
import android.os.Build;
import android.view.MotionEvent;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.velnoza.logomaker.adapter.ItemTouchCallback2;
import com.velnoza.logomaker.manager.VipManager;
import com.velnoza.logomaker.operate.bean.OperateHelperPositionBean;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.billing.ProductCatalog;
import com.velnoza.logomaker.util.billing.ProductItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.prilaren.ad.ids.AdInitializer;
import android.view.ViewGroup;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.KeyboardUtils;
import java.io.File;
import com.velnoza.logomaker.util.CropRatios;
import android.Manifest;
import android.content.Intent;
import butterknife.OnClick;
import com.velnoza.logomaker.view.NewColorPickerView;
import com.prilaren.googleanalysis.EventTracker;
import com.luck.picture.lib.PictureCropSelectorActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import pub.devrel.easypermissions.EasyPermissions;
import android.text.StaticLayout;
import android.text.TextPaint;
import androidx.core.app.ActivityCompat;
import com.velnoza.logomaker.bean.event.UpdateMyWorkEvent;
import com.velnoza.logomaker.util.AnimationUtils;
import com.velnoza.logomaker.util.FontManager;
import com.velnoza.logomaker.util.TextLayoutUtil;
import com.velnoza.logomaker.bean.Materail;
import com.velnoza.logomaker.view.sticker.ToolPanel;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import com.velnoza.logomaker.bean.Sticker;
import android.graphics.RectF;
import android.net.Uri;
import com.velnoza.logomaker.util.PreferenceStore;
import com.velnoza.logomaker.util.ToastUtils;
import android.graphics.Point;
import com.velnoza.logomaker.dialog.ColorPickerHexInputDialog;
import android.content.pm.PackageManager;
import com.velnoza.logomaker.helper.MagnifierState;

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

    private List<StickerView> stickerViews = new ArrayList<>();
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
    private boolean firstShow = true;

    float[] tempPosition = new float[2];
    private int stateCode = 0;
    private int stateIndex = 0;
    private final ArrayList<BaseElement> elementBuffer = new ArrayList<>();
    private ToolPanel toolPanel;
    private Map<Integer, View> viewMap = new HashMap<>();
    private Map<Integer, Integer> idMap = new HashMap<>();
    private final ArrayList<BaseElement> tempElements = new ArrayList<>();

    public static final String TAG = "EditActivity";

    // Eraser target for an edited sticker.
    private static final int ERASER_TARGET_STICKER = 0;
    // Eraser target for an edited text element.
    private static final int ERASER_TARGET_TEXT = 1;
    private FrameLayout layerContainer;

    float[] boundsPoints = new float[8];

    public static final int REQUEST_CODE_BUY = 2001;
    // 放大镜当前是否在左侧
    private boolean magnifierOnLeft = true;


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
                NetworkUtils.setImmersiveMode(EditActivity.this);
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
                // The magnifier shows the canvas point under the finger (anchor, container
                // coordinates) at its own centre (touchPoint, 50dp in its 100dp square).
                MagnifierState.instance.touchPoint = new float[]{ScreenUtil.dpToPx(50), ScreenUtil.dpToPx(50)};
                MagnifierState.instance.anchor = new float[]{floats[0], floats[1]};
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
                MagnifierState.instance.anchor = new float[]{floats[0], floats[1]};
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
            public void onAdFailedToLoad(int errorCode) {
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

    // Applies undo/redo results from the operate helpers to the canvas views and the open panels.
    private void initOperateListeners() {
        OperateHelper.instance.init(template);
        OperateHelper.instance.operateListener = new OperateHelper.OperateListener() {
            @Override
            public void updateBtnState() {
                // Button refresh failures are logged and swallowed, so a broken toolbar state
                // cannot abort an undo/redo that has already been applied.
                try {
                    refreshOperateButtons();
                } catch (Exception e) {
                    Log.e("EditActivity", "updateBtnState: " + e);
                }
            }

            @Override
            public void setBackgroundOperate(BackgroundOperate operate) {
                OperateBackgroundBean bean = operate.oldBackgroundBean;
                if (operate.redoState) {
                    bean = operate.backgroundBean;
                }
                // Type 105 is an image from a file path. Its group is forced to "album" and it is
                // never locked.
                if (bean.type == 105) {
                    backgroundTransparent = false;
                    template.background = bean.backgroundName;
                    template.backgroundGroup = "album";
                    template.backgroundLock = false;
                    template.backgroundType = 105;
                    backgroundImage.setImageBitmap(ImageUtil.decodeSampledBitmap(template.background, screenWidth, screenHeight));
                } else if (bean.type == 107) {
                    Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("background/" + bean.backgroundName);
                    if (bitmap == null)
                        bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getBgFile(bean.backgroundName).getPath());
                    if (bitmap != null)
                        backgroundImage.setImageBitmap(ImageUtil.zoomImage(bitmap,screenWidth,screenHeight));
                    backgroundTransparent = false;
                    template.background = bean.backgroundName;
                    template.backgroundGroup = bean.backgroundGroup;
                    template.backgroundLock = bean.lock;
                    template.backgroundType = 107;
                } else if (bean.type == 106) {
                    backgroundColor = bean.color;
                    // Only pure white counts as transparent. Any other colour, including
                    // near-white, marks the background opaque.
                    if (backgroundColor != Color.WHITE) {
                        backgroundTransparent = false;
                    } else {
                        backgroundTransparent = true;
                    }
                    backgroundImage.setImageBitmap(null);
                    backgroundImage.setBackgroundColor(backgroundColor);
                    // Any other bean type falls through every branch and changes nothing.
                    template.backgroundType = bean.type;
                    template.backgroundColor = bean.color;
                    // Posted only for colour changes. Subscribers are not told about image
                    // backgrounds here.
                    EventBus.getDefault().post(new BgChangeEvent());
                }
            }

            @Override
            public void setLayerOperate(LayerOperate operate) {
                if (operate.redoState) {
                    restoreLayerOrder(operate.elements);
                } else {
                    restoreLayerOrder(operate.oldElements);
                }
                // Levels are recomputed before sorting because the comparator reads level. Sorting
                // first would order by stale values.
                updateElementLevels();
                Collections.sort(layerElements, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByLevel((BaseElement) o1, (BaseElement) o2);
                    }

                    public int compareByLevel(BaseElement lhs, BaseElement rhs) {
                        // Descending by level, so the topmost layer is first in layerElements. For
                        // example, levels 1, 3, 2 sort to 3, 2, 1.
                        return rhs.level - lhs.level;
                    }
                });
                // The adapter can be null when the layer list has never been opened. The model is
                // still sorted so it is correct once the list shows.
                if (layerAdapter != null) {
                    layerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void setAddStickerOperate(AddStickerOperate operate) {
                if (!operate.redoState) {
                    for (StickerView stickerView : stickerViews) {
                        if (stickerView.getContentView() instanceof StickerImageView) {
                            if (operate.element.index == ((StickerImageView) stickerView.getContentView()).sticker.index) {
                                deleteView(stickerView, true);
                                break;
                            }
                        }
                    }
                } else {
                    StickerElement element = operate.element;
                    OperatePositionBean positionBean = operate.operatePositionBean;
                    int x = (int) positionBean.x;
                    int y = (int) positionBean.y;
                    int width = positionBean.width;
                    // Height is derived from width and aspect, with the handle margin excluded
                    // from the ratio. For example, with handleSize 60, width 360 and aspect 2:
                    // (360 - 60) / 2 + 60 = 210.
                    int height = (int) ((positionBean.width - StickerView.handleSize) / element.aspect + StickerView.handleSize);
                    // The rotation stored in the operate's position wins over whatever the element
                    // held before.
                    element.roration = positionBean.rotation;
                    // A template loaded without stickers has a null list, so it is created on
                    // first re-add.
                    if (template.stickerElements == null) {
                        template.stickerElements = new ArrayList<>();
                    }
                    // The element is appended to the template model before the view is built, so
                    // saving sees it even if view creation fails later.
                    template.stickerElements.add(element);
                    Log.e("EditActivity", "setAddStickerOperate: " + x + " " + y + " " + width + " " + height);
                    addStickerElement(x, y, width, height, element, false, operate.isFrame);
                    updateElementLevels();
                    // Frames get special placement in the layer order, so reorderLayers runs after
                    // the levels are set and before the list is sorted.
                    reorderLayers(operate.isFrame);
                    Collections.sort(layerElements, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByLevel((BaseElement) o1, (BaseElement) o2);
                        }

                        public int compareByLevel(BaseElement lhs, BaseElement rhs) {
                            return rhs.level - lhs.level;
                        }
                    });
                    if (layerAdapter != null) {
                        layerAdapter.notifyDataSetChanged();
                    }
                }
                // Any multi-selection is dropped after the operation, but only when
                // backgroundLayer exists. Without it, multiSelectedViews is left untouched.
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    Iterator<StickerView> it = multiSelectedViews.iterator();
                    while (it.hasNext()) {
                        StickerView view = it.next();
                        view.setMultiSelected(false);
                    }
                    multiSelectedViews.clear();
                }
            }

            @Override
            public void setDeleteStickerOperate(DeleteStickerOperate operate) {
                StickerElement element = operate.element;
                if (operate.redoState) {
                    for (StickerView stickerView : stickerViews) {
                        if (stickerView.getContentView() instanceof StickerImageView) {
                            if (element.index == ((StickerImageView) stickerView.getContentView()).sticker.index) {
                                deleteView(stickerView, true);
                                break;
                            }
                        }
                    }
                } else {
                    OperatePositionBean positionBean = operate.operatePositionBean;
                    int x = (int) positionBean.x;
                    int y = (int) positionBean.y;
                    int width = positionBean.width;
                    int height = (int) ((positionBean.width - StickerView.handleSize) / element.aspect + StickerView.handleSize);
                    element.roration = positionBean.rotation;
                    if (template.stickerElements == null) {
                        template.stickerElements = new ArrayList<>();
                    }
                    template.stickerElements.add(element);
                    addStickerElement(x, y, width, height, element, false, operate.isFrame);
                    // On undo, the whole layer order saved at delete time is restored, so the
                    // revived sticker returns to its old depth instead of landing on top.
                    restoreLayerOrder(operate.elements);
                    updateElementLevels();
                    Collections.sort(layerElements, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByLevel((BaseElement) o1, (BaseElement) o2);
                        }

                        public int compareByLevel(BaseElement lhs, BaseElement rhs) {
                            return rhs.level - lhs.level;
                        }
                    });
                    if (layerAdapter != null) {
                        layerAdapter.notifyDataSetChanged();
                    }
                }
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    Iterator<StickerView> it = multiSelectedViews.iterator();
                    while (it.hasNext()) {
                        StickerView view = it.next();
                        view.setMultiSelected(false);
                    }
                    multiSelectedViews.clear();
                }

            }

            @Override
            public void setStickerOperate(StickerOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StickerImageView) {
                        if (operate.element.index == ((StickerImageView) stickerView.getContentView()).sticker.index) {
                            StickerElement lastElement = operate.oldElement;
                            if (operate.redoState) {
                                lastElement = operate.element;
                            }
                            // A null snapshot, e.g. no old element recorded, leaves the view as it
                            // is. Selection is still cleared below.
                            if (lastElement != null) {
                                StickerElement _element = ((StickerImageView) stickerView.getContentView()).sticker;
                                // Read before copy(). It is kept in a local and is not used
                                // afterwards.
                                String lastEraser = _element.eraserPath;
                                // copy() writes the snapshot into the element the view owns, so
                                // the view's existing reference sees the new values without being
                                // replaced.
                                lastElement.copy(_element);
                                StickerImageView imageView = (StickerImageView) stickerView.getContentView();
                                Bitmap bitmap = null;
                                // The longer side of the current content becomes the new long
                                // side. For example, content 400x200 with new aspect 0.5 gives
                                // 200x400.
                                int contentWidth = (int) Math.max(stickerView.getContentW(), stickerView.getContentH());
                                // An aspect above 1 means wider than tall, so width stays at
                                // contentWidth and height shrinks. Otherwise height keeps
                                // contentWidth.
                                if (_element.aspect > 1) {
                                    stickerView.resetSizeFromContent(contentWidth, (int) (contentWidth / _element.aspect));
                                } else {
                                    stickerView.resetSizeFromContent((int) (contentWidth * _element.aspect), contentWidth);
                                }
                                // Album stickers are user files on disk. The name is switched from
                                // .webp to .png before decoding, and the element itself is updated
                                // with the new name.
                                if ("Album".equalsIgnoreCase(_element.stickerGroup)) {
                                    _element.stickerName = _element.stickerName.replace(".webp", ".png");
                                    bitmap = BitmapUtils.decodeSampledFile(_element.stickerName);
                                } else {
                                    // Library stickers are tried as bundled assets first, then as
                                    // downloaded files from ResManager.
                                    bitmap = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + _element.stickerName);
                                    if (bitmap == null)
                                        bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getStickerFile(_element.stickerName).getPath());
                                }
                                imageView.setBitmap(bitmap);
                                Bitmap materail = null;
                                // Only type 201 carries a material overlay. For every other type
                                // the overlay is set to null, which removes any earlier material.
                                if (_element.type == 201 && _element.materialName != null) {
                                    materail = EncryptShaderUtil.instance.getImageFromAsset("materail/" + _element.materialName);
                                    if (materail == null)
                                        materail = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getMaterialFile(_element.materialName).getPath());
                                    // The material is scaled to the content view's current size.
                                    // If that view has not been laid out, its width and height can
                                    // be 0.
                                    if (materail != null)
                                        materail = ImageUtil.zoomImage(materail, stickerView.getContentView().getWidth(), stickerView.getContentView().getHeight());
                                }
                                imageView.setMaterail(materail);
                                // The eraser mask follows the snapshot's eraserPath. The local
                                // lastEraser value is not applied.
                                imageView.setEraserBitmap(BitmapUtils.decodeSampledFile(lastElement.eraserPath));
                                replaceStickerImage(stickerView);
                                OperatePositionBean positionBean = operate.oldPositionBean;
                                if (operate.redoState) {
                                    positionBean = operate.operatePositionBean;
                                }
                                // Size is applied before x/y, since setWidthAndCenter can move the
                                // view. Setting position last keeps the recorded coordinates
                                // exact.
                                stickerView.setWidthAndCenter(positionBean.width);
                                stickerView.setX(positionBean.x);
                                stickerView.setY(positionBean.y);
                                stickerView.setRotation(positionBean.rotation);
                                // Remembers the applied sticker as the current one for later
                                // picks.
                                currentStickerGroup = lastElement.stickerGroup;
                                currentStickerName = lastElement.stickerName;
                                // Alpha comes from the element after copy(), so it matches the
                                // snapshot.
                                imageView.setAlpha(_element.alpha);
                            }
                            break;
                        }
                    }
                }
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    Iterator<StickerView> it = multiSelectedViews.iterator();
                    while (it.hasNext()) {
                        StickerView view = it.next();
                        view.setMultiSelected(false);
                    }
                    multiSelectedViews.clear();
                }
            }

            @Override
            public void setAddTextOperate(AddTextOperate operate) {
                if (!operate.redoState) {
                    for (StickerView stickerView : stickerViews) {
                        if (stickerView.getContentView() instanceof StrokeTextView) {
                            if (operate.element.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                deleteView(stickerView, true);
                                break;
                            }
                        }
                    }
                } else {
                    TextElement element = operate.element;
                    OperatePositionBean positionBean = operate.operatePositionBean;
                    int x = (int) positionBean.x;
                    int y = (int) positionBean.y;
                    int width = positionBean.width;
                    // Text uses the recorded height directly, unlike stickers, whose height is
                    // derived from aspect.
                    int height = positionBean.height;
                    element.roration = positionBean.rotation;
                    if (template.textElements == null) {
                        template.textElements = new ArrayList<>();
                    }
                    template.textElements.add(element);
                    // This logs with the "setAddStickerOperate" tag even though it runs for text.
                    Log.e("EditActivity", "setAddStickerOperate: " + x + " " + y + " " + width + " " + height);
                    addTextElement(x, y, width, height, element, false);
                    updateElementLevels();
                    Collections.sort(layerElements, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByLevel((BaseElement) o1, (BaseElement) o2);
                        }

                        public int compareByLevel(BaseElement lhs, BaseElement rhs) {
                            return rhs.level - lhs.level;
                        }
                    });
                    if (layerAdapter != null) {
                        layerAdapter.notifyDataSetChanged();
                    }
                }
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    Iterator<StickerView> it = multiSelectedViews.iterator();
                    while (it.hasNext()) {
                        StickerView view = it.next();
                        view.setMultiSelected(false);
                    }
                    multiSelectedViews.clear();
                }
            }

            @Override
            public void setDeleteTextOperate(DeleteTextOperate operate) {
                TextElement element = operate.element;
                if (operate.redoState) {
                    for (StickerView stickerView : stickerViews) {
                        if (stickerView.getContentView() instanceof StrokeTextView) {
                            if (element.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                deleteView(stickerView, true);
                                break;
                            }
                        }
                    }
                } else {
                    OperatePositionBean positionBean = operate.operatePositionBean;
                    int x = (int) positionBean.x;
                    int y = (int) positionBean.y;
                    int width = positionBean.width;
                    int height = positionBean.height;
                    element.roration = positionBean.rotation;
                    if (template.textElements == null) {
                        template.textElements = new ArrayList<>();
                    }
                    template.textElements.add(element);
                    addTextElement(x, y, width, height, element, false);
                    // Restores the full pre-delete layer order so the revived text keeps its
                    // former depth.
                    restoreLayerOrder(operate.elements);
                    updateElementLevels();
                    Collections.sort(layerElements, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByLevel((BaseElement) o1, (BaseElement) o2);
                        }

                        public int compareByLevel(BaseElement lhs, BaseElement rhs) {
                            return rhs.level - lhs.level;
                        }
                    });
                    if (layerAdapter != null) {
                        layerAdapter.notifyDataSetChanged();
                    }
                }
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    Iterator<StickerView> it = multiSelectedViews.iterator();
                    while (it.hasNext()) {
                        StickerView view = it.next();
                        view.setMultiSelected(false);
                    }
                    multiSelectedViews.clear();
                }

            }

            @Override
            public void setTextOperate(TextOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.element.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            TextElement lastElement = operate.oldElement;
                            if (operate.redoState) {
                                lastElement = operate.element;
                            }
                            if (lastElement != null) {
                                StrokeTextView strokeTextView = (StrokeTextView) stickerView.getContentView();
                                TextElement _element = ((StrokeTextView) stickerView.getContentView()).getTextElement();
                                lastElement.copy(_element);
                                stickerView.getContentView().setAlpha(_element.alpha);
                                // Receives the element's rotation value.
                                onRotationChanged(_element.roration);
                                ((StrokeTextView) stickerView.getContentView()).applyElementStyle(_element);
                                stickerView.getContentView().invalidate();
                                int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                                // Curved text has its own layout path. Both the location refresh
                                // and setCurve are needed, and the refresh runs before the curve
                                // is set.
                                if (curve != 0) {
                                    refreshTextLocation(stickerView, curve);
                                    ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                                } else {
                                    resizeTextBox(stickerView);
                                }
                                strokeTextView.setEraserBitmap(BitmapUtils.decodeSampledFile(lastElement.eraserPath));
                                // Refreshed after the eraser bitmap is set, so the element image
                                // includes the mask.
                                updateTextImage(stickerView);
                                OperatePositionBean positionBean = operate.oldPositionBean;
                                if (operate.redoState) {
                                    positionBean = operate.operatePositionBean;
                                }
                                // Width and height are both restored, because text boxes do not
                                // follow a fixed aspect.
                                stickerView.resetSizeAndLocation(positionBean.width, positionBean.height);
                                stickerView.setX(positionBean.x);
                                stickerView.setY(positionBean.y);
                                stickerView.setRotation(positionBean.rotation);
                            }
                            break;
                        }
                    }
                }
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    Iterator<StickerView> it = multiSelectedViews.iterator();
                    while (it.hasNext()) {
                        StickerView view = it.next();
                        view.setMultiSelected(false);
                    }
                    multiSelectedViews.clear();
                }
            }

            @Override
            public void setMultiPositionOperate(MultiPositionOperate operate) {
                if (operate.redoState) {
                    backgroundLayer.scaleTo(operate.positionBean.width);
                    backgroundLayer.setX(operate.positionBean.x);
                    backgroundLayer.setY(operate.positionBean.y);
                    backgroundLayer.setRotation(operate.positionBean.rotation);
                    // Nested lookup cost is beans × views. Each bean stops at its first index
                    // match.
                    for (OperatePositionBean bean : operate.operatePositionBeans) {
                        for (StickerView stickerView : stickerViews) {
                            if (stickerView.getContentView() instanceof StrokeTextView) {
                                if (bean.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                    int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                                    // For curved text, the font is scaled by the ratio of new to
                                    // current content width, because a curve does not stretch with
                                    // the box. For example, handle 60, new width 560, current 360:
                                    // scale = 500 / 300 ≈ 1.67. The scale is read before
                                    // setWidthAndCenter changes the width.
                                    if (curve != 0) {
                                        // If the view's width equals handleSize, the divisor is 0
                                        // and the float scale becomes infinity or NaN.
                                        float scale = (bean.width - StickerView.handleSize) * 1f / (stickerView.getWidth() - StickerView.handleSize);
                                        ((StrokeTextView) stickerView.getContentView()).getTextElement().fontSize *= scale;
                                        refreshTextLocation(stickerView, curve);
                                        ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                                    }
                                    stickerView.setWidthAndCenter(bean.width);
                                    stickerView.setX(bean.x);
                                    stickerView.setY(bean.y);
                                    stickerView.setRotation(bean.rotation);
                                    break;
                                }
                            } else if (stickerView.getContentView() instanceof StickerImageView) {
                                if (bean.index == ((StickerImageView) stickerView.getContentView()).sticker.index) {
                                    stickerView.setWidthAndCenter(bean.width);
                                    stickerView.setX(bean.x);
                                    stickerView.setY(bean.y);
                                    stickerView.setRotation(bean.rotation);
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    backgroundLayer.scaleTo(operate.oldPositionBean.width);
                    backgroundLayer.setX(operate.oldPositionBean.x);
                    backgroundLayer.setY(operate.oldPositionBean.y);
                    backgroundLayer.setRotation(operate.oldPositionBean.rotation);
                    for (OperatePositionBean bean : operate.oldPositionBeans) {
                        for (StickerView stickerView : stickerViews) {
                            if (stickerView.getContentView() instanceof StrokeTextView) {
                                if (bean.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                    int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                                    if (curve != 0) {
                                        float scale = (bean.width - StickerView.handleSize) * 1f / (stickerView.getWidth() - StickerView.handleSize);
                                        ((StrokeTextView) stickerView.getContentView()).getTextElement().fontSize *= scale;
                                        refreshTextLocation(stickerView, curve);
                                        ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                                    }
                                    stickerView.setWidthAndCenter(bean.width);
                                    stickerView.setX(bean.x);
                                    stickerView.setY(bean.y);
                                    stickerView.setRotation(bean.rotation);
                                    break;
                                }
                            } else if (stickerView.getContentView() instanceof StickerImageView) {
                                if (bean.index == ((StickerImageView) stickerView.getContentView()).sticker.index) {
                                    stickerView.setWidthAndCenter(bean.width);
                                    stickerView.setX(bean.x);
                                    stickerView.setY(bean.y);
                                    stickerView.setRotation(bean.rotation);
                                    break;
                                }
                            }
                        }
                    }
                }
                // The selection is kept only when the operate's index equals duplicateCount; in
                // every other case the group is dissolved.
                if (duplicateCount != operate.index) {
                    if (backgroundLayer != null) {
                        backgroundLayer.setShowBorderAndIcon(false);
                        Iterator<StickerView> it = multiSelectedViews.iterator();
                        while (it.hasNext()) {
                            StickerView view = it.next();
                            view.setMultiSelected(false);
                        }
                        multiSelectedViews.clear();
                    }
                }
            }

            @Override
            public void setMultiDuplicateOperate(MultiDuplicateOperate operate) {
                if (operate.redoState) {
                    for (BaseElement element : operate.addElements) {
                        // An element with no matching bean is skipped silently and never
                        // re-created.
                        if (element instanceof TextElement) {
                            for (OperatePositionBean bean : operate.operatePositionBeans) {
                                if (bean.index == element.index) {
                                    TextElement _element = (TextElement) element;
                                    int x = (int) bean.x;
                                    int y = (int) bean.y;
                                    int width = bean.width;
                                    int height = bean.height;
                                    _element.roration = bean.rotation;
                                    if (template.textElements == null) {
                                        template.textElements = new ArrayList<>();
                                    }
                                    template.textElements.add(_element);
                                    addTextElement(x, y, width, height, _element, false);
                                    break;
                                }
                            }
                        } else if (element instanceof StickerElement) {
                            StickerElement _element = (StickerElement) element;
                            // Frame status is not stored in the operate. It is looked up from the
                            // sticker group each time.
                            boolean isFrame = ConfigManager.getInstance().isFrameCategory(_element.stickerGroup);
                            for (OperatePositionBean bean : operate.operatePositionBeans) {
                                if (bean.index == element.index) {
                                    int x = (int) bean.x;
                                    int y = (int) bean.y;
                                    int width = bean.width;
                                    int height = (int) ((bean.width - StickerView.handleSize) / _element.aspect + StickerView.handleSize);
                                    _element.roration = bean.rotation;
                                    if (template.stickerElements == null) {
                                        template.stickerElements = new ArrayList<>();
                                    }
                                    template.stickerElements.add(_element);
                                    addStickerElement(x, y, width, height, _element, false, isFrame);
                                    break;
                                }
                            }
                        }
                    }
                    // The layer order is restored only after every view exists, so every element
                    // referenced in newElements already has a view.
                    restoreLayerOrder(operate.newElements);
                } else {
                    for (BaseElement element : operate.addElements) {
                        for (StickerView stickerView : stickerViews) {
                            if (stickerView.getContentView() instanceof StrokeTextView) {
                                if (element.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                    deleteView(stickerView, true);
                                    break;
                                }
                            } else if (stickerView.getContentView() instanceof StickerImageView) {
                                if (element.index == ((StickerImageView) stickerView.getContentView()).sticker.index) {
                                    deleteView(stickerView, true);
                                    break;
                                }
                            }
                        }
                    }
                    restoreLayerOrder(operate.oldElements);
                }
                updateElementLevels();
                Collections.sort(layerElements, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByLevel((BaseElement) o1, (BaseElement) o2);
                    }

                    public int compareByLevel(BaseElement lhs, BaseElement rhs) {
                        return rhs.level - lhs.level;
                    }
                });
                // The layer list refresh is deferred 300 ms, letting the views added or removed
                // above settle first. The model is already sorted at this point.
                ThreadUtil.postDelayed(() -> {
                    if (layerAdapter != null) {
                        layerAdapter.notifyDataSetChanged();
                    }
                }, 300);
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    Iterator<StickerView> it = multiSelectedViews.iterator();
                    while (it.hasNext()) {
                        StickerView view = it.next();
                        view.setMultiSelected(false);
                    }
                    multiSelectedViews.clear();
                }
            }

            @Override
            public void setMultiDeleteOperate(MultiDeleteOperate operate) {
                if (operate.redoState) {
                    for (BaseElement element : operate.deleteElements) {
                        for (StickerView stickerView : stickerViews) {
                            if (stickerView.getContentView() instanceof StrokeTextView) {
                                if (element.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                    deleteView(stickerView, true);
                                    break;
                                }
                            } else if (stickerView.getContentView() instanceof StickerImageView) {
                                if (element.index == ((StickerImageView) stickerView.getContentView()).sticker.index) {
                                    deleteView(stickerView, true);
                                    break;
                                }
                            }
                        }
                    }
                    restoreLayerOrder(operate.newElements);
                } else {
                    for (BaseElement element : operate.deleteElements) {
                        if (element instanceof TextElement) {
                            for (OperatePositionBean bean : operate.operatePositionBeans) {
                                if (bean.index == element.index) {
                                    TextElement _element = (TextElement) element;
                                    int x = (int) bean.x;
                                    int y = (int) bean.y;
                                    int width = bean.width;
                                    int height = bean.height;
                                    _element.roration = bean.rotation;
                                    if (template.textElements == null) {
                                        template.textElements = new ArrayList<>();
                                    }
                                    template.textElements.add(_element);
                                    addTextElement(x, y, width, height, _element, false);
                                    break;
                                }
                            }
                        } else if (element instanceof StickerElement) {
                            StickerElement _element = (StickerElement) element;
                            boolean isFrame = ConfigManager.getInstance().isFrameCategory(_element.stickerGroup);
                            for (OperatePositionBean bean : operate.operatePositionBeans) {
                                if (bean.index == element.index) {
                                    int x = (int) bean.x;
                                    int y = (int) bean.y;
                                    int width = bean.width;
                                    int height = (int) ((bean.width - StickerView.handleSize) / _element.aspect + StickerView.handleSize);
                                    _element.roration = bean.rotation;
                                    if (template.stickerElements == null) {
                                        template.stickerElements = new ArrayList<>();
                                    }
                                    template.stickerElements.add(_element);
                                    addStickerElement(x, y, width, height, _element, false, isFrame);
                                    break;
                                }
                            }
                        }
                    }
                    restoreLayerOrder(operate.oldElements);
                }
                updateElementLevels();
                Collections.sort(layerElements, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByLevel((BaseElement) o1, (BaseElement) o2);
                    }

                    public int compareByLevel(BaseElement lhs, BaseElement rhs) {
                        return rhs.level - lhs.level;
                    }
                });
                ThreadUtil.postDelayed(() -> {
                    if (layerAdapter != null) {
                        layerAdapter.notifyDataSetChanged();
                    }
                }, 300);
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    Iterator<StickerView> it = multiSelectedViews.iterator();
                    while (it.hasNext()) {
                        StickerView view = it.next();
                        view.setMultiSelected(false);
                    }
                    multiSelectedViews.clear();
                }
            }
        };
        // The second history, for edits to a single element. It shares template with
        // OperateHelper, and its listener also refreshes whichever edit panels are showing.
        SubOperateHelper.instance.init(template);
        SubOperateHelper.instance.operateListener = new SubOperateHelper.OperateListener() {
            @Override
            public void updateBtnState() {
                try {
                    refreshSubOperateButtons();
                } catch (Exception e) {
                    Log.e("EditActivity", "updateBtnState: " + e);
                }
            }

            @Override
            public void setPositionOperate(PositionOperate operate) {
                Log.e("EditActivity", "setPositionOperate: " + operate.x);
                for (StickerView stickerView : stickerViews) {
                    if (operate.mode == 0) {
                        if (stickerView.getContentView() instanceof StickerImageView) {
                            if (operate.index == ((StickerImageView) stickerView.getContentView()).sticker.index) {
                                if (operate.redoState) {
                                    stickerView.setWidthAndCenter(operate.width);
                                    stickerView.setX(operate.x);
                                    stickerView.setY(operate.y);
                                    stickerView.setRotation(operate.rotation);
                                } else {
                                    stickerView.setWidthAndCenter(operate.oldPositionBean.width);
                                    stickerView.setX(operate.oldPositionBean.x);
                                    stickerView.setY(operate.oldPositionBean.y);
                                    stickerView.setRotation(operate.oldPositionBean.rotation);
                                }
                                break;
                            }
                        }
                    } else {
                        if (stickerView.getContentView() instanceof StrokeTextView) {
                            if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                                if (operate.redoState) {
                                    if (curve != 0) {
                                        // Same curved-text font rescale as in the group move,
                                        // computed against the view's width before it is resized.
                                        float scale = (operate.width - StickerView.handleSize) * 1f / (stickerView.getWidth() - StickerView.handleSize);
                                        ((StrokeTextView) stickerView.getContentView()).getTextElement().fontSize *= scale;
                                        refreshTextLocation(stickerView, curve);
                                        ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                                    }
                                    stickerView.setWidthAndCenter(operate.width);
                                    stickerView.setX(operate.x);
                                    stickerView.setY(operate.y);
                                    stickerView.setRotation(operate.rotation);
                                } else {
                                    if (curve != 0) {
                                        float scale = (operate.oldPositionBean.width - StickerView.handleSize) * 1f / (stickerView.getWidth() - StickerView.handleSize);
                                        ((StrokeTextView) stickerView.getContentView()).getTextElement().fontSize *= scale;
                                        refreshTextLocation(stickerView, curve);
                                        ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                                    }
                                    stickerView.setWidthAndCenter(operate.oldPositionBean.width);
                                    stickerView.setX(operate.oldPositionBean.x);
                                    stickerView.setY(operate.oldPositionBean.y);
                                    stickerView.setRotation(operate.oldPositionBean.rotation);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // Swaps a sticker's artwork and colour settings, then syncs any open sticker panels.
            @Override
            public void setSubStickerOperate(SubStickerOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StickerImageView) {
                        if (operate.index == ((StickerImageView) stickerView.getContentView()).sticker.index) {
                            OperateStickerBean bean = operate.oldStickerBean;
                            if (operate.redoState) {
                                bean = operate.operateStickerBean;
                            }
                            Log.e("EditActivity", "setSubStickerOperate: " + bean.stickerGroup);
                            // Fields are written onto the live element before resizing, so the new
                            // aspect is already stored when the panels read it.
                            hasChanges = true;
                            ((StickerImageView) stickerView.getContentView()).sticker.type = bean.type;
                            ((StickerImageView) stickerView.getContentView()).sticker.materialName = bean.materialName;
                            ((StickerImageView) stickerView.getContentView()).sticker.materialGroup = bean.materialGroup;
                            ((StickerImageView) stickerView.getContentView()).sticker.stickerColor = bean.color;
                            ((StickerImageView) stickerView.getContentView()).sticker.aspect = bean.aspect;
                            // Resizes from the longer content side using the bean's aspect, as in
                            // setStickerOperate.
                            int contentWidth = (int) Math.max(stickerView.getContentW(), stickerView.getContentH());
                            if (bean.aspect > 1) {
                                stickerView.resetSizeFromContent(contentWidth, (int) (contentWidth / bean.aspect));
                            } else {
                                stickerView.resetSizeFromContent((int) (contentWidth * bean.aspect), contentWidth);
                            }
                            ((StickerImageView) stickerView.getContentView()).sticker.stickerGroup = bean.stickerGroup;
                            ((StickerImageView) stickerView.getContentView()).sticker.stickerName = bean.stickerName;
                            // Each panel is updated only while it is showing. Hidden panels are
                            // expected to read the element again when they open.
                            if (stickerPanel != null && stickerPanel.isShowing) {
                                stickerPanel.onStickerChanged(bean.stickerName, bean.stickerGroup);
                                stickerPanel.showStickerSettings(((StickerImageView) stickerView.getContentView()).sticker);
                                stickerPanel.animatePanelToDefault();
                            }

                            if (albumAdjustPanel != null && albumAdjustPanel.active) {
                                albumAdjustPanel.updateStickerSelection(bean.stickerName, bean.stickerGroup);
                                albumAdjustPanel.setEditingElement(((StickerImageView) stickerView.getContentView()).sticker);
                                albumAdjustPanel.animatePanelHeight();
                            }

                            if (activeTextLayer != null && activeTextLayer.panelShown) {
                                activeTextLayer.setSelection(bean.stickerName, bean.stickerGroup);
                                activeTextLayer.collapsePanel();
                            }

                            Bitmap bitmap = null;
                            if ("Album".equalsIgnoreCase(bean.stickerGroup)) {
                                // The bean's own name is switched to .png, so later undo/redo of
                                // this operation also uses the .png path.
                                bean.stickerName = bean.stickerName.replace(".webp", ".png");
                                bitmap = BitmapUtils.decodeSampledFile(bean.stickerName);
                            } else {
                                bitmap = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + bean.stickerName);
                                if (bitmap == null)
                                    bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getStickerFile(bean.stickerName).getPath());
                            }
                            ((StickerImageView) stickerView.getContentView()).setBitmap(bitmap);
                            Bitmap materail = null;
                            if (bean.type == 201 && bean.materialName != null) {
                                materail = EncryptShaderUtil.instance.getImageFromAsset("materail/" + bean.materialName);
                                if (materail == null)
                                    materail = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getMaterialFile(bean.materialName).getPath());
                                if (materail != null)
                                    materail = ImageUtil.zoomImage(materail, stickerView.getContentView().getWidth(), stickerView.getContentView().getHeight());
                            }
                            ((StickerImageView) stickerView.getContentView()).setMaterail(materail);
                            currentStickerGroup = ((StickerImageView) stickerView.getContentView()).sticker.stickerGroup;
                            currentStickerName = ((StickerImageView) stickerView.getContentView()).sticker.stickerName;
                            // Called after the bitmap and material are in place, so the refresh
                            // sees the final content.
                            applyStickerImageLater();
                            break;
                        }
                    }
                }
            }

            @Override
            public void setSubStickerColorOperate(SubStickerColorOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StickerImageView) {
                        if (operate.index == ((StickerImageView) stickerView.getContentView()).sticker.index) {
                            OperateStickerColorBean bean = operate.oldStickerColorBean;
                            if (operate.redoState) {
                                bean = operate.stickerColorBean;
                            }
                            hasChanges = true;
                            ((StickerImageView) stickerView.getContentView()).sticker.type = bean.type;
                            ((StickerImageView) stickerView.getContentView()).sticker.materialName = bean.materialName;
                            ((StickerImageView) stickerView.getContentView()).sticker.materialGroup = bean.materialGroup;
                            ((StickerImageView) stickerView.getContentView()).sticker.stickerColor = bean.color;
                            if (stickerPanel != null && stickerPanel.isShowing) {
                                stickerPanel.applyStickerColorBean(bean);
                                stickerPanel.showStickerSettings(((StickerImageView) stickerView.getContentView()).sticker);
                                stickerPanel.animatePanelToDefault();
                            }

                            if (albumAdjustPanel != null && albumAdjustPanel.active) {
                                albumAdjustPanel.applyStickerColor(bean);
                                albumAdjustPanel.setEditingElement(((StickerImageView) stickerView.getContentView()).sticker);
                                albumAdjustPanel.animatePanelHeight();
                            }

                            if (colorPicker != null && colorPicker.isShow) {
                                // Type 200 means a flat colour, which the pickers can show. For
                                // any other type they are reset to black.
                                if (bean.type == 200) {
                                    colorPicker.setColor2(bean.color);
                                } else {
                                    colorPicker.setColor2(Color.BLACK);
                                }
                            }

                            if (colorPickerPanel != null && colorPickerPanel.isShow) {
                                if (bean.type == 200) {
                                    colorPickerPanel.setColor(bean.color);
                                    if (colorPicker2 != null)
                                        colorPicker2.setColor(bean.color);
                                } else {
                                    colorPickerPanel.setColor(Color.BLACK);
                                    if (colorPicker2 != null)
                                        colorPicker2.setColor(Color.BLACK);
                                }
                            }
                            Bitmap materail = null;
                            if (bean.type == 201 && bean.materialName != null) {
                                materail = EncryptShaderUtil.instance.getImageFromAsset("materail/" +
                                        bean.materialName);
                                if (materail == null)
                                    materail = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getMaterialFile(bean.materialName).getPath());
                                if (materail != null)
                                    materail = ImageUtil.zoomImage(materail,
                                            stickerView.getContentView().getWidth(), stickerView.getContentView().getHeight());
                            }
                            ((StickerImageView) stickerView.getContentView()).setMaterail(materail);
                            ((StickerImageView) stickerView.getContentView()).invalidate();
                            applyStickerImageLater();
                            break;
                        }
                    }
                }
            }

            @Override
            public void seSizeOperate(SizeOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (operate.mode == 0) {
                        if (stickerView.getContentView() instanceof StickerImageView) {
                            if (operate.index == ((StickerImageView) stickerView.getContentView()).sticker.index) {
                                float size = operate.oldSize;
                                if (operate.redoState) {
                                    size = operate.size;
                                }
                                float aspect = stickerView.getAspect();
                                if (aspect >= 1f) {
                                    stickerView.scaleToContentWidth(EditActivity.screenWidth * 0.6f * size);
                                } else {
                                    stickerView.scaleToContentWidth(EditActivity.screenWidth * 0.6f * aspect * size);
                                }
                                break;
                            }
                        }
                    } else {
                        if (stickerView.getContentView() instanceof StrokeTextView) {
                            if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                float size = operate.oldSize;
                                if (operate.redoState) {
                                    size = operate.size;
                                }
                                int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                                ((StrokeTextView) stickerView.getContentView()).getTextElement().fontSize = defaultStrokeWidth * size;
                                if (curve != 0) {
                                    // This refreshes the current text's location, not
                                    // stickerView's, so it relies on the target text being the
                                    // current one.
                                    refreshCurrentTextLocation(curve);
                                    ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                                } else {
                                    resizeTextBoxCentered(stickerView);
                                }
                                // Tells nudge controls the applied size, rotation and position.
                                EventBus.getDefault().post(new NudgeChangeEvent(size, (int) stickerView.getRotation(), stickerView.getX(), stickerView.getY()));
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void seRotateOperate(RotateOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (operate.mode == 0) {
                        if (stickerView.getContentView() instanceof StickerImageView) {
                            if (operate.index == ((StickerImageView) stickerView.getContentView()).sticker.index) {
                                float r = operate.oldRotate;
                                if (operate.redoState) {
                                    r = operate.rotate;
                                }
                                stickerView.setRotation(r);
                                // Posts size 0f because only rotation changed.
                                EventBus.getDefault().post(new NudgeChangeEvent(0f, (int) stickerView.getRotation(), stickerView.getX(), stickerView.getY()));
                                break;
                            }
                        }
                    } else {
                        if (stickerView.getContentView() instanceof StrokeTextView) {
                            if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                float r = operate.oldRotate;
                                if (operate.redoState) {
                                    r = operate.rotate;
                                }
                                stickerView.setRotation(r);
                                EventBus.getDefault().post(new NudgeChangeEvent(0f, (int) stickerView.getRotation(), stickerView.getX(), stickerView.getY()));
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void seOpacityOperate(OpacityOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (operate.mode == 0) {
                        if (stickerView.getContentView() instanceof StickerImageView) {
                            if (operate.index == ((StickerImageView) stickerView.getContentView()).sticker.index) {
                                int opacity = operate.oldOpacity;
                                if (operate.redoState) {
                                    opacity = operate.opacity;
                                }
                                // Opacity is stored as 0–100 and applied as 0–1, e.g. 75 becomes
                                // 0.75. The same value goes to the element and to the view.
                                float alpha = ((StickerImageView) stickerView.getContentView()).sticker.alpha = opacity / 100f;
                                stickerView.getContentView().setAlpha(alpha);

                                if (stickerPanel != null && stickerPanel.isShowing) {
                                    stickerPanel.setOpacityProgress(opacity);
                                }

                                if (albumAdjustPanel != null && albumAdjustPanel.active) {
                                    albumAdjustPanel.setOpacity(opacity);
                                }
                                break;
                            }
                        }
                    } else {
                        if (stickerView.getContentView() instanceof StrokeTextView) {
                            if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                int opacity = operate.oldOpacity;
                                if (operate.redoState) {
                                    opacity = operate.opacity;
                                }
                                float alpha = ((StrokeTextView) stickerView.getContentView()).getTextElement().alpha = opacity / 100f;
                                stickerView.getContentView().setAlpha(alpha);

                                if (adjustPanel != null && adjustPanel.panelVisible) {
                                    adjustPanel.setOpacity(opacity);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void setChangeTextOperate(ChangeTextOperate operate) {
                String text = operate.lastText;
                if (operate.redoState) {
                    text = operate.text;
                }
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            // Empty or null text is replaced by a visible placeholder, so the box
                            // never collapses to zero width.
                            if (!TextUtils.isEmpty(text)) {
                                ((StrokeTextView) stickerView.getContentView()).setText(text);
                            } else {
                                ((StrokeTextView) stickerView.getContentView()).setText(" Double Tap to Edit");
                            }
                            int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                            // Any text change re-lays out the box, because width depends on
                            // content.
                            if (curve != 0) {
                                refreshTextLocation(stickerView, curve);
                                ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                            } else {
                                resizeTextBox(stickerView);
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setFontOperate(FontOperate operate) {
                String fontName = operate.lastFont;
                if (operate.redoState) {
                    fontName = operate.fontName;
                }
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            ((StrokeTextView) stickerView.getContentView()).setTypeface(fontName);
                            int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                            if (curve != 0) {
                                refreshCurrentTextLocation(curve);
                                ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                            } else {
                                resizeTextBox(stickerView);
                            }
                            // Re-rendered after layout, since the font changes glyph size.
                            refreshTextImage();
                            if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.selectFont(fontName);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setTextColorOperate(TextColorOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            OperateTextColorBean textColorBean = operate.oldTextColorBean;
                            if (operate.redoState) {
                                textColorBean = operate.textColorBean;
                            }
                            hasChanges = true;
                            // Type 0 is a plain colour. It resets textType, sets the group to
                            // "Color" and clears fontFx, so no earlier material or effect is left
                            // on the text. Any other type applies a material bitmap by name.
                            if (textColorBean.type == 0) {
                                ((StrokeTextView) stickerView.getContentView()).getTextElement().textType = 0;
                                ((StrokeTextView) stickerView.getContentView()).getTextElement().materialGroup = "Color";
                                ((StrokeTextView) stickerView.getContentView()).getTextElement().fontFx = null;
                                ((StrokeTextView) stickerView.getContentView()).setTextColor(textColorBean.color);
                            } else {
                                ((StrokeTextView) stickerView.getContentView()).getTextElement().materialGroup = textColorBean.materialGroup;
                                ((StrokeTextView) stickerView.getContentView()).setMaterialBitmap(textColorBean.materialName);
                            }
                            refreshTextImage();
                            if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setCurrentElement(((StrokeTextView) stickerView.getContentView()).getTextElement());
                                adjustPanel.applyTextColor(textColorBean);
                                adjustPanel.collapsePanel();
                            }
                            if (colorPicker != null && colorPicker.isShow) {
                                if (textColorBean.type == 0) {
                                    colorPicker.setColor2(textColorBean.color);
                                } else {
                                    // Material text has no single colour, so the picker shows
                                    // black.
                                    colorPicker.setColor2(Color.BLACK);
                                }
                            }

                            if (colorPickerPanel != null && colorPickerPanel.isShow) {
                                if (textColorBean.type == 0) {
                                    colorPickerPanel.setColor(textColorBean.color);
                                    if (colorPicker2 != null)
                                        colorPicker2.setColor(textColorBean.color);
                                } else {
                                    colorPickerPanel.setColor(Color.BLACK);
                                    if (colorPicker2 != null)
                                        colorPicker2.setColor(Color.BLACK);
                                }
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setAlignmentOperate(AlignmentOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            String aligment = operate.oldAlignment;
                            if (operate.redoState) {
                                aligment = operate.textAlignment;
                            }
                            // Alignment names map to 0f, 1f, 2f. An unknown or null name leaves
                            // the current alignment but still updates the panel.
                            if ("left".equals(aligment)) {
                                ((StrokeTextView) stickerView.getContentView()).setAlignment(0f);
                            } else if ("center".equals(aligment)) {
                                ((StrokeTextView) stickerView.getContentView()).setAlignment(1f);
                            } else if ("right".equals(aligment)) {
                                ((StrokeTextView) stickerView.getContentView()).setAlignment(2f);
                            }
                            if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setAlignment(aligment);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setSpacingOperate(SpacingOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            float value = operate.oldSpacing;
                            if (operate.redoState) {
                                value = operate.spacing;
                            }
                            // Clamped to [0, TextEditPanel.wordSpacingBase] so a stored value
                            // outside the slider range cannot be applied.
                            if (value > TextEditPanel.wordSpacingBase) {
                                value = TextEditPanel.wordSpacingBase;
                            } else if (value < 0) {
                                value = 0f;
                            }
                            int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                            ((StrokeTextView) stickerView.getContentView()).setMyLetterSpacing(value);
                            if (curve != 0) {
                                refreshCurrentTextLocation(curve);
                                ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                            } else {
                                resizeTextBox(stickerView);
                            }
                            if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setWordSpacing(value);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setLineSpacingOperate(LineSpacingOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            float value = operate.oldSpacing;
                            if (operate.redoState) {
                                value = operate.spacing;
                            }
                            // Clamped to [0, TextEditPanel.lineSpacingBase], as with word spacing.
                            if (value > TextEditPanel.lineSpacingBase) {
                                value = TextEditPanel.lineSpacingBase;
                            } else if (value < 0) {
                                value = 0f;
                            }
                            int curve = ((StrokeTextView) stickerView.getContentView()).getTextElement().curve;
                            ((StrokeTextView) stickerView.getContentView()).setLineSpace(value);
                            if (curve != 0) {
                                refreshCurrentTextLocation(curve);
                                ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                            } else {
                                resizeTextBox(stickerView);
                            }
                            if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setLineSpacing(value);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setCurveOperate(CurveOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            int curve = operate.oldCurve;
                            if (operate.redoState) {
                                curve = operate.curve;
                            }
                            // A non-zero curve needs a location refresh, while 0 returns to normal
                            // layout. layoutTextView runs before setCurve(0), so the flat size is
                            // computed first.
                            if (curve != 0) {
                                refreshCurrentTextLocation(curve);
                                ((StrokeTextView) stickerView.getContentView()).setCurve(curve);
                            } else {
                                resizeTextBox(stickerView);
                                ((StrokeTextView) stickerView.getContentView()).setCurve(0);
                            }
                            if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setCurve(curve);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setStrokeOperate(StrokeOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            float width = operate.oldStroke;
                            if (operate.redoState) {
                                width = operate.strokeSize;
                            }
                            ((StrokeTextView) stickerView.getContentView()).setStrokeWidth(width);
                            if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setStrokeSize(width);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setShadowOperate(ShadowOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            float shadowWidth = operate.oldShadow;
                            if (operate.redoState) {
                                shadowWidth = operate.shadowSize;
                            }
                            ((StrokeTextView) stickerView.getContentView()).setShadowRadius(shadowWidth);
                            if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setShadowSize(shadowWidth);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setStrokeColorOperate(StrokeColorOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            int color = operate.oldColor;
                            if (operate.redoState) {
                                color = operate.strokeColor;
                            }
                            ((StrokeTextView) stickerView.getContentView()).setStrokeColor(color);
                            // Only the first showing colour UI is updated, with the picker taking
                            // priority, so the stroke panel is left alone while a picker is open.
                            if (colorPicker != null && colorPicker.isShow) {
                                colorPicker.setColor2(color);
                            } else if (colorPickerPanel != null && colorPickerPanel.isShow) {
                                colorPickerPanel.setColor(color);
                                if (colorPicker2 != null)
                                    colorPicker2.setColor(color);
                            } else if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setStrokeColor(color);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setShadowColorOperate(ShadowColorOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                            int color = operate.oldColor;
                            if (operate.redoState) {
                                color = operate.shadowColor;
                            }
                            ((StrokeTextView) stickerView.getContentView()).setShadowColor(color);
                            if (colorPicker != null && colorPicker.isShow) {
                                colorPicker.setColor2(color);
                            } else if (colorPickerPanel != null && colorPickerPanel.isShow) {
                                colorPickerPanel.setColor(color);
                                if (colorPicker2 != null)
                                    colorPicker2.setColor(color);
                            } else if (adjustPanel != null && adjustPanel.panelVisible) {
                                adjustPanel.setShadowColor(color);
                                adjustPanel.collapsePanel();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void setBackgroundOperate(BackgroundOperate operate) {
                OperateBackgroundBean bean = operate.oldBackgroundBean;
                if (operate.redoState) {
                    bean = operate.backgroundBean;
                }
                if (bean.type == 105) {
                    backgroundTransparent = false;
                    template.background = bean.backgroundName;
                    template.backgroundGroup = "album";
                    template.backgroundLock = false;
                    template.backgroundType = 105;
                    backgroundImage.setImageBitmap(ImageUtil.decodeSampledBitmap(template.background, screenWidth, screenHeight));
                    if (backgroundPanel != null && backgroundPanel.visible) {
                        // The album selection is shown as free in the panel.
                        BackgroundBean backgroundBean = new BackgroundBean();
                        backgroundBean.name = template.background;
                        backgroundBean.free = true;
                        backgroundBean.group = "album";
                        backgroundPanel.setSelectedBackground(backgroundBean);
                    }
                } else if (bean.type == 107) {
                    Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("background/" + bean.backgroundName);
                    if (bitmap == null)
                        bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getBgFile(bean.backgroundName).getPath());
                    if (bitmap != null)
                        backgroundImage.setImageBitmap(ImageUtil.zoomImage(bitmap,screenWidth,screenHeight));
                    backgroundTransparent = false;
                    template.background = bean.backgroundName;
                    template.backgroundGroup = bean.backgroundGroup;
                    template.backgroundLock = bean.lock;
                    template.backgroundType = 107;
                    if (backgroundPanel != null && backgroundPanel.visible) {
                        BackgroundBean backgroundBean = new BackgroundBean();
                        backgroundBean.name = template.background;
                        backgroundBean.group = template.backgroundGroup;
                        // The panel's free flag is the inverse of the stored lock.
                        backgroundBean.free = !template.backgroundLock;
                        backgroundPanel.setSelectedBackground(backgroundBean);
                    }
                } else if (bean.type == 106) {
                    backgroundColor = bean.color;
                    if (backgroundColor != Color.WHITE) {
                        backgroundTransparent = false;
                    } else {
                        backgroundTransparent = true;
                    }
                    backgroundImage.setImageBitmap(null);
                    backgroundImage.setBackgroundColor(backgroundColor);
                    template.backgroundType = bean.type;
                    template.backgroundColor = bean.color;
                    EventBus.getDefault().post(new BgChangeEvent());
                }
                // The old capture is recycled before it is replaced, to free its memory. The
                // isRecycled check avoids recycling it twice.
                if (snapshotBitmap != null && !snapshotBitmap.isRecycled()) {
                    snapshotBitmap.recycle();
                }
                // The capture is taken after the background is applied, so it shows the new
                // background.
                snapshotBitmap = ViewCapture.capture(canvasContainer);
                if (colorPicker != null && colorPicker.isShow) {
                    if (bean.type == 106) {
                        colorPicker.setColor2(bean.color);
                    } else {
                        colorPicker.setColor2(Color.BLACK);
                    }
                }
                if (backgroundPanel != null && backgroundPanel.visible) {
                    // A colour restores the colour page, and any other type selects the background
                    // by name.
                    if (bean.type == 106) {
                        backgroundPanel.restorePage(bean.color);
                    } else {
                        backgroundPanel.selectCategory(bean.backgroundName);
                    }
                    backgroundPanel.collapse();
                }
            }

            @Override
            public void setLayerOperate(LayerOperate operate) {
                if (operate.redoState) {
                    restoreLayerOrder(operate.elements);
                } else {
                    restoreLayerOrder(operate.oldElements);
                }
                updateElementLevels();
                Collections.sort(layerElements, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByLevel((BaseElement) o1, (BaseElement) o2);
                    }

                    public int compareByLevel(BaseElement lhs, BaseElement rhs) {
                        return rhs.level - lhs.level;
                    }
                });
                if (layerAdapter != null) {
                    layerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void setSubEraserOperate(SubEraserOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (operate.mode == 0) {
                        if (stickerView.getContentView() instanceof StickerImageView) {
                            if (operate.index == ((StickerImageView) stickerView.getContentView()).sticker.index) {
                                StickerImageView imageView = (StickerImageView) stickerView.getContentView();
                                if (!TextUtils.isEmpty(operate.eraserPath)) {
                                    Bitmap bitmap;
                                    if (operate.redoState) {
                                        bitmap = BitmapUtils.decodeSampledFile(operate.eraserPath);
                                        imageView.sticker.eraserPath = operate.eraserPath;
                                        imageView.setEraserBitmap(bitmap);
                                    } else {
                                        imageView.sticker.eraserPath = null;
                                        imageView.setEraserBitmap(null);
                                    }
                                    imageView.invalidate();
                                } else {
                                    if (operate.redoState) {
                                        imageView.setPointLists(operate.pointFullList);
                                    } else {
                                        imageView.setPointLists(operate.lastPointFullList);
                                    }
                                }
                                break;
                            }
                        }

                    } else {
                        if (stickerView.getContentView() instanceof StrokeTextView) {
                            if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                StrokeTextView textView = (StrokeTextView) stickerView.getContentView();
                                if (!TextUtils.isEmpty(operate.eraserPath)) {
                                    Bitmap bitmap;
                                    if (operate.redoState) {
                                        bitmap = BitmapUtils.decodeSampledFile(operate.eraserPath);
                                        textView.getTextElement().eraserPath = operate.eraserPath;
                                        textView.setEraserBitmap(bitmap);
                                    } else {
                                        textView.getTextElement().eraserPath = null;
                                        textView.setEraserBitmap(null);
                                    }
                                    textView.invalidate();
                                } else {
                                    if (operate.redoState) {
                                        textView.setStrokes(operate.pointFullList);
                                    } else {
                                        textView.setStrokes(operate.lastPointFullList);
                                    }
                                }
                                break;
                            }
                        }
                    }


                }
            }

            @Override
            public void setEraserOperate(EraserOperate operate) {
                for (StickerView stickerView : stickerViews) {
                    if (operate.mode == 0) {
                        if (stickerView.getContentView() instanceof StickerImageView) {
                            if (operate.index == ((StickerImageView) stickerView.getContentView()).sticker.index) {
                                StickerImageView imageView = (StickerImageView) stickerView.getContentView();
                                Bitmap bitmap;
                                Log.e("EditActivity", "setEraserOperate: " + operate.oldPath + " " + operate.eraserPath);
                                if (operate.redoState) {
                                    bitmap = BitmapUtils.decodeSampledFile(operate.eraserPath);
                                    imageView.sticker.eraserPath = operate.eraserPath;
                                    imageView.setEraserBitmap(bitmap);
                                } else {
                                    bitmap = BitmapUtils.decodeSampledFile(operate.oldPath);
                                    imageView.sticker.eraserPath = operate.oldPath;
                                    imageView.setEraserBitmap(bitmap);
                                }
                                imageView.invalidate();
                                break;
                            }
                        }
                    } else {
                        if (stickerView.getContentView() instanceof StrokeTextView) {
                            if (operate.index == ((StrokeTextView) stickerView.getContentView()).getTextElement().index) {
                                StrokeTextView textView = (StrokeTextView) stickerView.getContentView();
                                Bitmap bitmap;
                                Log.e("EditActivity", "setEraserOperate: " + operate.oldPath + " " + operate.eraserPath);
                                if (operate.redoState) {
                                    bitmap = BitmapUtils.decodeSampledFile(operate.eraserPath);
                                    textView.getTextElement().eraserPath = operate.eraserPath;
                                    textView.setEraserBitmap(bitmap);
                                } else {
                                    bitmap = BitmapUtils.decodeSampledFile(operate.oldPath);
                                    textView.getTextElement().eraserPath = operate.oldPath;
                                    textView.setEraserBitmap(bitmap);
                                }
                                textView.invalidate();
                                break;
                            }
                        }
                    }
                }
            }
        };
    }

    private void initLayerList() {
        layerAdapter = new LayerListAdapter();
        layerAdapter.setLayers(layerElements);
        layerAdapter.setListener(this);
        rvListLayers.setHasFixedSize(true);
        rvListLayers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvListLayers.setAdapter(layerAdapter);
        ItemTouchCallback2 callback = new ItemTouchCallback2(layerAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rvListLayers);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean hasPurchase = VipManager.getInstance().isVipUser();
        // Ads are hidden when the user is VIP or any catalog item is purchased.
        for (ProductItem item : ProductCatalog.items.values()) {
            if (VipManager.getInstance().isVipUser() || item.purchased) {
                hasPurchase = true;
                break;
            }
        }
        if (hasPurchase) {
            setAdVisibility(View.GONE);
        } else {
            setAdVisibility(View.VISIBLE);
        }
    }


    protected void setAdVisibility(int visibility) {
        // The layout is looked up again each time, and the banner is created only once, when it is
        // first shown.
        adLayout = findViewById(R.id.ad_layout);
        if (visibility == View.VISIBLE && adLayout != null && adView == null) {
            initBanner();
        }
        if (adLayout != null) {
            adLayout.setVisibility(visibility);
        }
    }


    private void initBanner() {
        android.util.Log.e("EditActivity", "initBanner: ");
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adLayout.addView(adView);
        loadBannerAd();
    }

    private void loadBannerAd() {
        AdRequest adRequest =
                AdInitializer.getInstance().createAdRequest();
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.loadAd(adRequest);
    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initContentView() {
        // Usable height is the screen height minus 144dp of toolbars; on long screens the
        // navigation bar height is also subtracted.
        float realHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? ScreenUtil2.getRealScreenHeight(this) - ScreenUtil.dpToPx(144f) : ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(144f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ScreenUtil.isLongScreen()) {
            realHeight = ScreenUtil.getRealScreenHeight(this) - ScreenUtil2.getNavigationBarHeight(this) - ScreenUtil.dpToPx(144f);
        }
        // Fits a square canvas: on a wide area the side equals the available height, otherwise it
        // equals the screen width. Example: width 1080 px, usable height 1800 px gives ratio 0.6,
        // so the canvas is 1080x1080.
        final float screenRatio = ScreenUtil.getScreenWidth() / realHeight;
        if (screenRatio > 1.0f) {
            screenWidth = (int) (realHeight * 1.0f);
            screenHeight = (int) realHeight;

        } else if (screenRatio < 1.0f) {
            screenWidth = (int) (ScreenUtil.getScreenWidth());
            screenHeight = (int) (ScreenUtil.getScreenWidth() / 1.0f);

        } else {
            screenWidth = (int) ScreenUtil.getScreenWidth();
            screenHeight = (int) realHeight;
        }
        StickerView.setEditViewW(screenWidth);
        canvasContainer = new FrameLayout(this);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        rl.topMargin = (int) ScreenUtil.dpToPx(50f);
        canvasContainer.setLayoutParams(rl);
        canvasContainer.setBackgroundColor(Color.WHITE);

        // Overlay layer that lets touches pass through to the canvas
        layerContainerD = new FrameLayout(this) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                return false;
            }
        };
        layerContainerD.setLayoutParams(rl);
        layerContainerD.setBackgroundColor(Color.TRANSPARENT);

        menuView = new CropOverlayView(this);
        backgroundImage = new MyImageView(this);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        menuView.setLayoutParams(params);
        layerContainerD.addView(menuView);
        canvasContainer.addView(backgroundImage, params);
        contentContainer = new StickersLayout(this);
        canvasContainer.addView(contentContainer, params);

        alignmentGuide = new DashedGuideView(this);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        canvasContainer.addView(alignmentGuide, fp);

        canvasContainer.setBackgroundResource(R.drawable.shape_rect_edit);
        alignmentGuide.setVisibility(View.INVISIBLE);
        container.addView(canvasContainer);
        container.addView(layerContainerD);
        adLayout.bringToFront();
        View vDividerTop = new View(this);
        vDividerTop.setBackgroundColor(Color.parseColor("#D3D3D3"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ScreenUtil.dpToPx(1f));
        layoutParams.topMargin = (int) ScreenUtil.dpToPx(50f);
        container.addView(vDividerTop, layoutParams);
        View vDividerBottom = new View(this);
        vDividerBottom.setBackgroundColor(Color.parseColor("#D3D3D3"));
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ScreenUtil.dpToPx(1f));
        // The bottom divider sits right under the canvas: 50dp top margin plus the canvas height.
        layoutParams1.topMargin = (int) ScreenUtil.dpToPx(50f) + screenHeight;
        container.addView(vDividerBottom, layoutParams1);

        // Ratios of the design widths to the on-screen canvas width; for a 1080 px canvas
        // designScale is 1242/1080 = 1.15 and designScaleRatio is 1.0.
        designScale = 1242 / (float)screenWidth;
        designScaleRatio = 1080 / (float)screenWidth;

        controlBarHeight = (int) (ScreenUtil2.getRealScreenHeight(this) - ScreenUtil.dpToPx(116f) - screenHeight);
        android.util.Log.e("EditActivity", "initContentView: " + controlBarHeight );
        // Control bar height is what remains under the canvas after 116dp of chrome, capped at
        // 252dp.
        controlBarHeight = (int) Math.min(controlBarHeight, ScreenUtil.dpToPx(252f));
        // Tapping empty canvas collapses whichever editing panels are open.
        canvasContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeTextLayer != null && activeTextLayer.panelShown) {
                    activeTextLayer.collapsePanel();
                }
                if (stickerPanel != null && stickerPanel.isShowing) {
                    stickerPanel.animatePanelToDefault();
                }
                if(albumAdjustPanel != null && albumAdjustPanel.active){
                    albumAdjustPanel.animatePanelHeight();
                }
                if (backgroundPanel != null && backgroundPanel.visible) {
                    backgroundPanel.collapse();
                }
                if (adjustPanel != null && adjustPanel.panelVisible) {
                    adjustPanel.collapsePanel();
                }
            }
        });
    }


    private void initResultViews() {
        btBack.setOnClickListener(this);
        viewTop.setOnClickListener(this);

        btDownload.setOnClickListener(this);
        btLayer.setOnClickListener(this);
        btBackground.setOnClickListener(this);
        btText.setOnClickListener(this);
        btSticker.setOnClickListener(this);
        btFrame.setOnClickListener(this);
        saveMask.setOnClickListener(this);
        mask.setOnClickListener(this);
        magnifierView.setDrawMagnifierCallback(this);
        container.setOnClickListener(this);

        canvasLayout = new FrameLayout(this);
        FrameLayout.LayoutParams fpA = new FrameLayout.LayoutParams(canvasWidth, canvasHeight);
        canvasLayout.setLayoutParams(fpA);
        canvasLayout.setBackgroundColor(Color.TRANSPARENT);
        resultContainer.addView(canvasLayout);
        resultContainer.setVisibility(View.INVISIBLE);

        layerContainerB = new FrameLayout(this);
        FrameLayout.LayoutParams fpB = new FrameLayout.LayoutParams(canvasWidth, canvasHeight);
        layerContainerB.setLayoutParams(fpB);
        layerContainerB.setBackgroundColor(Color.TRANSPARENT);
        resultContainer.addView(layerContainerB);
    }

    private void prepareEditor() {
        btBack.setEnabled(false);
        btDownload.setEnabled(false);
        btBackground.setEnabled(false);
        btText.setEnabled(false);
        btSticker.setEnabled(false);



        avi.smoothToShow();

        if (editMode == 0) {
            loadTemplate();
        } else if (editMode == 1) {
            createTemplateByWork();
        } else if (editMode == 2) {
            template = new Template();
            template.templatePath = FileUtil.getProjectPath(template.templatePath);

            applyBackground();
        } else if (editMode == 3) {
            createTemplateByCustomLogo();
            // The source path is deleted only after the template has been parsed from it, so
            // moving this above the call would leave nothing to load.
            FileUtil.deletePath(savedPath);

        }
        // Every mode above leaves template non-null, including the parse-failure paths, so this
        // assignment cannot hit a null template.
        template.isNewTemplate = true;
        // Re-order the child views by their saved layer level
        if (contentContainer != null && contentContainer.getChildCount() > 0) {
            // Slots are keyed by target position; clearing first keeps stale views from a previous
            // call from being re-added.
            viewCache.clear();
            for (int i = 0; i < contentContainer.getChildCount(); i++) {
                View child = contentContainer.getChildAt(i);
                if (child != null) {

                    StickerView stickerView = (StickerView) child;
                    int index = -1;
                    int id = -1;
                    if (stickerView.getContentView() instanceof StrokeTextView) {
                        index = ((StrokeTextView) stickerView.getContentView()).getTextElement().level;
                        id = ((StrokeTextView) stickerView.getContentView()).getTextElement().index;
                    } else if (stickerView.getContentView() instanceof StickerImageView) {
                        index = ((StickerImageView) stickerView.getContentView()).sticker.level;
                        id = ((StickerImageView) stickerView.getContentView()).sticker.index;
                    }
                    Log.e("EditActivity", "prepare: " + index);
                    // The saved level may collide with one already taken or fall outside
                    // 0..childCount-1; probe forward, wrapping to 0 past the last slot, until a
                    // free slot is found. With n children and at most n claimed slots, a free slot
                    // always exists, so the loop ends.
                    while (viewCache.containsKey(index) || index >= contentContainer.getChildCount() || index < 0) {
                        if (index >= contentContainer.getChildCount() - 1) {
                            index = 0;
                        } else {
                            index++;
                        }
                    }
                    Log.e("EditActivity", "prepare1: " + index);
                    viewCache.put(index, child);
                    idCache.put(index, id);
                }
            }
            // The count is read before removeAllViews, since it drops to zero afterwards and the
            // re-add loop would run zero times.
            int cnt = contentContainer.getChildCount();
            contentContainer.removeAllViews();
            for (int i = 0; i < cnt; i++) {
                // A slot stays empty only if some child was null; skipping it keeps addView from
                // receiving null.
                if(viewCache.get(i) != null) {
                    contentContainer.addView(viewCache.get(i));
                }
            }
        }
            backgroundLayer = new StickerHelperView(this);
            initStickerHelper();
            if(backupLevelEditView != null) {
                backupLevelEditView.setStickerHelperView(backgroundLayer);
                backupLevelEditView.setLevelEditView(contentContainer);
            }
            contentContainer.setStickerHelperView(backgroundLayer);
            // The helper starts as a square 60% of the canvas width, centred: x = 0.2w, y = h/2 -
            // 0.3w. For w = h = 1000 that puts it at (200, 200) with size 600.
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams((int) (screenWidth * 0.6f), (int) (screenWidth * 0.6f));
            backgroundLayer.setLayoutParams(rl);
            backgroundLayer.setX(screenWidth * 0.2f);
            backgroundLayer.setY(screenHeight * 0.5f - screenWidth * 0.3f);
            backgroundLayer.setShowBorderAndIcon(false);
            layerContainerD.addView(backgroundLayer);

        // Stores the scale in use now so a later load can rescale font sizes against it.
        template.editScale = designScale;
        avi.smoothToHide();
        btBack.setEnabled(true);
        btDownload.setEnabled(true);
        btBackground.setEnabled(true);
        btText.setEnabled(true);
        btSticker.setEnabled(true);
        Log.e("EditActivity", "prepare: " + System.currentTimeMillis() );
    }


    private void initStickerHelper() {
        backgroundLayer.setOperationListener(this);
        backgroundLayer.setTouchCallback(new StickerHelperView.TouchCallback() {
            OperateHelperPositionBean startPosition;
            ArrayList<OperatePositionBean> startPositions = new ArrayList<>();
            ArrayList<OperatePositionBean> endPositions = new ArrayList<>();

            // 操作view已经消失时 startPosition 为 null
            @Override
            public void onTouchDown() {
                // Cleared first so that an end event after a start with no active helper records
                // no change.
                startPosition = null;
                if (!backgroundLayer.isShowBorderAndIcon()) {
                    return;
                }
                startPosition = new OperateHelperPositionBean(backgroundLayer);
                startPositions.clear();
                // Snapshots every selected view before the gesture so the move can be undone as
                // one step.
                for (StickerView stickerView : multiSelectedViews) {
                    // 记录多选操作前的数据
                    startPositions.add(new OperatePositionBean(stickerView));
                }
            }

            @Override
            public void onTouchUp() {
                if (!backgroundLayer.isShowBorderAndIcon() || startPosition == null) {
                    startPosition = null;
                    return;
                }

                // 多选操作之后的数据
                OperateHelperPositionBean end = new OperateHelperPositionBean(backgroundLayer);
                // Only changes over 1 unit in position, rotation or width are recorded, so a
                // simple tap does not push an undo entry.
                if (Math.abs(startPosition.x - end.x) > 1f || Math.abs(startPosition.y - end.y) > 1f ||
                        Math.abs(startPosition.rotation - end.rotation) > 1f ||
                        Math.abs(startPosition.width - end.width) > 1f) {
                    endPositions.clear();
                    for (StickerView stickerView : multiSelectedViews) {
                        // 记录多选操作后的数据
                        endPositions.add(new OperatePositionBean(stickerView));
                    }
                    OperateHelper.instance.doMultiPosition(duplicateCount, startPosition, end, startPositions, endPositions);
                }
                startPosition = null;
            }
        });

    }

    /**
     * Writes each child's current z-position back as its element level, so saved levels match the
     * on-screen stacking order.
     */
    private void updateElementLevels() {
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            View child = contentContainer.getChildAt(i);
            if (child != null) {
                StickerView stickerView = (StickerView) child;
                if (stickerView.getContentView() instanceof StrokeTextView) {
                    ((StrokeTextView) stickerView.getContentView()).getTextElement().level = i;
                } else if (stickerView.getContentView() instanceof StickerImageView) {
                    ((StickerImageView) stickerView.getContentView()).sticker.level = i;
                }
            }
        }
    }


    private void createTemplateByWork() {

        template = ConfigManager.getInstance().parseTemplate(savedPath);
        // On parse failure an empty template is used and nothing is loaded or rewritten.
        if (template == null) {
            template = new Template();
            return;
        }
        template.templatePath = FileUtil.getProjectPath(template.templatePath);
        applyBackground();
        if (template.stickerElements != null && template.stickerElements.size() > 0) {
            for (StickerElement elm : template.stickerElements) {
                boolean isFrameSticker = ConfigManager.getInstance().isFrameCategory(elm.stickerGroup);
                if (elm.constraints != null) {
                    // Indices are assigned in load order, stickers before texts, starting at 1,
                    // and continue from any earlier count.
                    elementIndexCounter++;
                    elm.index = elementIndexCounter;
                    Log.e("EditActivity", "createTemplateByWork: " + elm.eraserPath);
                    addStickerElement(elm.constraints.x, elm.constraints.y, elm.constraints.w, elm.constraints.h, elm, false, isFrameSticker);
                }
            }
        }

        if (template.textElements != null && template.textElements.size() > 0) {
            Log.e("EditActivity", "createTemplateByWork: " + template.textElements.size());
            for (TextElement elm : template.textElements) {
                if (elm.constraints != null) {
                    Log.e("EditActivity", "createTemplateByWork: " + elm.constraints.x + " " + elm.constraints.y + " " + elm.constraints.w + " " + elm.constraints.h);
                    elementIndexCounter++;
                    elm.index = elementIndexCounter;
                    addTextElement(elm.constraints.x, elm.constraints.y, elm.constraints.w, elm.constraints.h, elm, false);
                }
            }
        }

        String templateStr;
        try {
            // The template is written back after indices are assigned; serialisation failure or
            // empty output skips the write so the existing file is not overwritten with nothing.
            templateStr = new Gson().toJson(template);
        } catch (Exception e) {
            e.printStackTrace();
            templateStr = "";
        }

        if (templateStr.equals("")) {
            return;
        }

        FileUtil.writeStringToFile(templateStr, savedPath);
    }

    private void createTemplateByCustomLogo() {
        Log.e("EditActivity", "createTemplateByCustomLogo: " + savedPath);
        // No path means a blank template; the parse and load steps are skipped.
        if (TextUtils.isEmpty(savedPath)) {
            template = new Template();
            return;
        }
        this.template = ConfigManager.getInstance().parseTemplate(savedPath);
        if (this.template == null) {
            this.template = new Template();
            return;
        }
        this.template.templatePath = FileUtil.getProjectPath(this.template.templatePath);
        // The edited flag takes the saved template's new-template flag before prepareEditor sets
        // that flag to true.
        this.isEdited = this.template.isNewTemplate;
        applyBackground();
        if (this.template.stickerElements != null && this.template.stickerElements.size() > 0) {
            for (StickerElement elm : template.stickerElements) {

                boolean isFrameSticker = ConfigManager.getInstance().isFrameCategory(elm.stickerName);
                if (elm.constraints != null) {
                    // Constraints are rescaled before they are used to place the element.
                    scaleElementConstraints(elm);
                    elementIndexCounter++;
                    elm.index = elementIndexCounter;
                    addStickerElement(elm.constraints.x, elm.constraints.y, elm.constraints.w, elm.constraints.h, elm, false, isFrameSticker);
                }
            }
        }

        if (this.template.textElements != null && this.template.textElements.size() > 0) {

            for (TextElement elm : template.textElements) {
                if (elm.constraints != null) {
                    scaleElementConstraints(elm);

                    elementIndexCounter++;
                    elm.index = elementIndexCounter;

                    // Rescale the font size from the saved edit scale to the current one
                    elm.fontSize = elm.fontSize * template.editScale / designScale;


                    addTextElement(elm.constraints.x, elm.constraints.y, elm.constraints.w, elm.constraints.h, elm, false);
                }
            }
        }
    }

    /**
     * Assembles the canvas from the template file "logo<logoKey>.json". If the file doesn't load,
     * an empty Template is used and no background or elements are added.
     */
    private void loadTemplate() {
        String path = "logo" + logoKey + ".json";
        template = ConfigManager.getInstance().loadLogoTemplate(path);
        if (template == null) {
            template = new Template();
        } else {
            template.templatePath = FileUtil.getProjectPath(template.templatePath);
            // Read before any element is scaled, because scaleElementConstraints uses it to choose
            // the vertical offset.
            isEdited = template.isNewTemplate;
            applyBackground();

            if (template.stickerElements != null && template.stickerElements.size() > 0) {
                for (StickerElement ele : template.stickerElements) {
                    boolean alignBottom = ConfigManager.getInstance().isFrameCategory(ele.stickerName);
                    // Elements without constraints are skipped entirely: they get no index, no
                    // view and no layer entry.
                    if (ele.constraints == null) continue;
                    scaleElementConstraints(ele);
                    // The index is assigned here, so addStickerElement sees a non-zero index and
                    // does not increment the counter a second time.
                    this.elementIndexCounter++;
                    ele.index = this.elementIndexCounter;
                    // Cleared first so a stale eraser path from the saved template is never
                    // reused. A mask is applied only when a mask image is named.
                    ele.eraserPath = null;

                    if (!TextUtils.isEmpty(ele.maskImageName)) {
                        ele.eraserPath = ResManager.getInstance().getMaskImageFile(ele.maskImageName).getPath();
                    }

                    // Passing false for equipLayout keeps loaded stickers unselected, with no
                    // border or icons.
                    addStickerElement(
                            ele.constraints.x,
                            ele.constraints.y,
                            ele.constraints.w,
                            ele.constraints.h,
                            ele,
                            false,
                            alignBottom);
                }
            }

            if (template.textElements != null && template.textElements.size() > 0) {
                for (TextElement ele : template.textElements) {
                    if (ele.constraints == null) continue;
                    scaleElementConstraints(ele);
                    this.elementIndexCounter++;
                    ele.eraserPath = null;

                    if (!TextUtils.isEmpty(ele.maskImageName)) {
                        ele.eraserPath = ResManager.getInstance().getMaskImageFile(ele.maskImageName).getPath();
                    }
                    ele.index = this.elementIndexCounter;
                    // Font size uses the same editScale / designScale factor as the constraints,
                    // so text keeps its proportion to its box. For example, with editScale 2 and
                    // designScale 1, size 20 becomes 40.
                    ele.fontSize = ele.fontSize * template.editScale / designScale;
                    addTextElement(
                            ele.constraints.x,
                            ele.constraints.y,
                            ele.constraints.w,
                            ele.constraints.h,
                            ele,
                            false);
                }
            }
        }
    }

    // Scales the template's constraints to the current canvas and shifts them vertically
    // by half the difference between the template height and the screen width.
    private void scaleElementConstraints(BaseElement element) {
        // For example, on a 1080 x 1920 screen with editScale 2 and designScale 1, w = 100 becomes
        // 200. For a template that is not yet edited, tmpHeight is 1920 * 16 / 9 ≈ 3413, so y
        // moves up by about 1167. For an edited template the shift is (1920 - 1080) / 2 = 420.
        float tmpWidth = screenWidth;
        float tmpHeight = screenHeight * 16.0f / 9.0f;
        if (isEdited) {
            tmpHeight = screenHeight;
        }
        // The int casts truncate toward zero, so each scaled value can lose up to one pixel.
        element.constraints.w = (int) (element.constraints.w * 1.0f * template.editScale / designScale);
        element.constraints.h = (int) (element.constraints.h * 1.0f * template.editScale / designScale);
        element.constraints.x = (int) (element.constraints.x * 1.0f * template.editScale / designScale);
        element.constraints.y = (int) ((element.constraints.y * 1.0f * template.editScale / designScale) - ((tmpHeight - tmpWidth) / 2.0f));
    }

    private void applyBackground() {
        if (template.backgroundType == 105) {//图片背景
            backgroundTransparent = false;
            Bitmap bitmap = ImageUtil.decodeSampledBitmap(template.background, screenWidth, screenHeight);
            backgroundImage.setImageBitmap(bitmap);

        } else if (template.backgroundType == 106) {//纯色
            backgroundColor = template.backgroundColor;
            // A color of -1 leaves the background transparent. Note that -1 is also the int value
            // of opaque white. Any other value makes the background opaque.
            if (backgroundColor != -1) {
                backgroundTransparent = false;
            } else {
                backgroundTransparent = true;
            }
            // The image is cleared so a previous picture background doesn't cover the color.
            backgroundImage.setImageBitmap(null);
            backgroundImage.setBackgroundColor(backgroundColor);
        } else if (template.backgroundType == 107) {
            backgroundTransparent = false;

            // Looks in bundled assets first, then falls back to the downloaded resource file. If
            // both fail, the previous background image stays in place.
            Bitmap bm = EncryptShaderUtil.instance.getImageFromAsset("background/" + template.background);
            if (bm == null) {
                bm = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getBgFile(template.background).getPath());
            }

            if (bm != null) {
                bm = ImageUtil.zoomImage(bm, screenWidth, screenHeight);
                backgroundImage.setImageBitmap(bm);
            }
        }
    }

    /**
     * Convenience overload that always reorders layers when a new level is assigned.
     */
    private StickerView addStickerElement(int x, int y, int width, int height, StickerElement ele, boolean equipLayout, boolean alignBottom) {
        return addStickerElement(x, y, width, height, ele, equipLayout, alignBottom, false);
    }

    private StickerView addStickerElement(int x, int y, int width, int height, StickerElement ele, boolean equipLayout, boolean alignBottom,
            boolean skipReorder) {
        // Only elements with index 0 get a new index. Elements that already have one keep it,
        // which preserves the ids that SubOperateHelper records refer to.
        if (ele.index == 0) {
            this.elementIndexCounter++;
            ele.index = this.elementIndexCounter;
        }
        Log.e("EditActivity", "createStickerElement: " + width + " " + height);
        StickerView stickerLayout = new StickerView(this, 1);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        stickerLayout.setLayoutParams(layoutParams);
        stickerLayout.setX(x);
        stickerLayout.setY(y);
        stickerLayout.setRotation(ele.roration);
        stickerLayout.setShowBorderAndIcon(true);
        stickerLayout.setOperationListener(this);
        Bitmap bm = null;

        if ("Album".equalsIgnoreCase(ele.stickerGroup)) {
            // Album stickers are loaded from a file path, and the .png extension is written back
            // into the element so later saves use the same name.
            ele.stickerName = ele.stickerName.replace(".webp", ".png");
            bm = BitmapUtils.decodeSampledFile(ele.stickerName);
        } else {
            bm = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + ele.stickerName);
            if (bm == null) {
                bm = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getStickerFile(ele.stickerName).getPath());
            }
        }

        Bitmap materialBm = null;
        if (ele.type == 201 && ele.materialName != null) {
            materialBm = EncryptShaderUtil.instance.getImageFromAsset("materail/" + ele.materialName);
            if (materialBm == null) {
                materialBm = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getMaterialFile(ele.materialName).getPath());
            }

            // The material is scaled to the sticker size minus 20dp. For example, a 300 x 200 px
            // view at density 1 gives a 280 x 180 material.
            if (materialBm != null) {
                int mw = width - (int) ScreenUtil.dpToPx(20.0f);
                int mh = height - (int) ScreenUtil.dpToPx(20.0f);
                materialBm = ImageUtil.zoomImage(materialBm, mw, mh);
            }
        }

        Bitmap maskBm = null;
        // The mask is decoded only when the file still exists. Otherwise maskBm stays null and the
        // sticker draws unmasked.
        if (!TextUtils.isEmpty(ele.eraserPath) && FileUtil.fileExists(ele.eraserPath)) {
            maskBm = BitmapUtils.decodeSampledFile(ele.eraserPath);
        }

        StickerImageView stickerImageView = new StickerImageView(this, bm, materialBm, maskBm);
        stickerImageView.sticker = ele;
        stickerImageView.setAlpha(ele.alpha);
        stickerLayout.addContentView(stickerImageView);

        this.stickerViews.add(stickerLayout);
        // Inserting at position 0 keeps the newest element at the top of the layer list, matching
        // the level-descending order used in reorderLayers.
        this.layerElements.add(0, ele);
        this.contentContainer.addView(stickerLayout);
        // A level of -1 marks an element with no saved stacking order. It takes its child index
        // and may be moved below other layers. Elements that already have a level keep their
        // position.
        if (ele.level == -1) {
            ele.level = this.contentContainer.indexOfChild(stickerLayout);
            if (!skipReorder) reorderLayers(alignBottom);
        }

        ele.imagePath = FileUtil.createImagePath(this.template.templatePath, ele.imagePath);
        StickerImageView finalStickerImageView = stickerImageView;
        // Delayed so the view is laid out before its thumbnail is captured and the layer list is
        // refreshed.
        canvasContainer.postDelayed(() -> onStickerLayerReady(ele, finalStickerImageView, equipLayout), 200L);

        // Non-frame stickers are recorded here so a later frame sticker, reordered with
        // alignBottom, is placed beneath them too.
        if (!alignBottom) this.redoTextList.add(stickerLayout);
        stickerLayout.setShowBorderAndIcon(equipLayout);
        if (equipLayout) {
            this.stickerView = stickerLayout;
        }

        // Type 0 marks a sticker in the position records. Text layers use 1.
        bindTouchCallback(stickerLayout, ele.index, 0);
        return stickerLayout;
    }

    private void onStickerLayerReady(StickerElement ele, StickerImageView stickerImageView, boolean equipLayout) {
        saveLayerThumbnail(ele, stickerImageView);
        if (layerAdapter != null && rvListLayers != null) {
            // Each layer row takes 70dp plus 30dp of padding, capped at containerHeight. For
            // example, at density 1, three layers need 240px.
            int totalHeight = DisplayUtil.dipToPx(70.0f) * layerElements.size() + DisplayUtil.dipToPx(30.0f);
            ViewGroup.LayoutParams params = rvListLayers.getLayoutParams();
            params.height = Math.min(totalHeight, this.containerHeight);
            rvListLayers.setLayoutParams(params);

            if (equipLayout) {
                layerAdapter.setSelectedElement(ele);
            }

            layerAdapter.notifyDataSetChanged();
            rvListLayers.scrollToPosition(layerAdapter.getSelectedPosition());
        }
    }

    /**
     * Records the view's position on touch down and again on touch up, and hands both to
     * SubOperateHelper so the move can be tracked per element index.
     */
    private void bindTouchCallback(StickerView view, int index, int type) {
        view.setTouchCallback(new StickerView.TouchCallback() {
            private OperatePositionBean downPosition;

            @Override
            public void onTouchDown() {
                downPosition = new OperatePositionBean(view);
            }

            @Override
            public void onTouchUp() {
                Log.e("EditActivity", "onTouchUp: " + downPosition.x + " " + view.getX());
                OperatePositionBean x = new OperatePositionBean(view);
                SubOperateHelper.instance.doPosition(index, type, downPosition, x);
            }
        });
    }

    // Finds the first layer from the top that is not excluded and brings every layer above it to the front.
    private void reorderLayers(boolean alignBottom) {
        int startIndex = -1;
        // Starts at childCount - 2 to skip the child just added, which is always last. The first
        // qualifying StickerView found below it decides the insertion point.
        for (int i = this.contentContainer.getChildCount() - 2; i >= 0; i--) {
            View child = this.contentContainer.getChildAt(i);
            if ((child instanceof StickerView)) {
                StickerView layout = (StickerView) child;
                if (alignBottom) {
                    if (!textViews.contains(layout) && !this.redoTextList.contains(layout)) {
                        startIndex = i + 1;
                        break;
                    }
                } else if (!textViews.contains(layout)) {
                    startIndex = i + 1;
                    break;
                }
                // Reached only when a StickerView is excluded. Falling back to 0 means that if
                // every layer is excluded, the new view drops to the bottom.
                startIndex = 0;
            }
        }
        if (startIndex != -1) {
            // Snapshots the children by index, because bringChildToFront reorders the container
            // while the loop runs.
            this.viewCache.clear();

            for (int i = 0; i < this.contentContainer.getChildCount(); i++) {
                this.viewCache.put(i, this.contentContainer.getChildAt(i));
            }

            // Stops before the last child. Bringing everything from startIndex up to the front
            // leaves the new view directly above the chosen layer.
            for (int i = startIndex; i < this.contentContainer.getChildCount() - 1; i++) {
                this.contentContainer.bringChildToFront(this.viewCache.get(i));
            }

            updateElementLevels();

            if (layerAdapter != null && layerElements != null) {
                // Sorted by level in descending order so the topmost layer is listed first.
                Collections.sort(layerElements, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        BaseElement e1 = (BaseElement) o1;
                        BaseElement e2 = (BaseElement) o2;
                        return compareByLevel(e1, e2);
                    }

                    public int compareByLevel(BaseElement o1, BaseElement o2) {
                        return o2.level - o1.level;
                    }
                });
                layerAdapter.setLayers(layerElements);
            }
        }
    }

    /**
     * Capture failures are only logged, so a missing thumbnail never interrupts editing.
     */
    private void saveLayerThumbnail(BaseElement element, final View view) {
        if (view == null) return;
        try {
            final Bitmap bitmap = ViewCapture.capture(view);
            ImageUtil.savePng(bitmap, element.imagePath);
            this.recycleBitmap(bitmap);
        } catch (Exception e) {
            Log.e("EditActivity", "saveLayerThumbnail: " + e);
        }
    }

    private void saveResultThumbnail(BaseElement ele, final View view) {
        if (view == null) return;
        try {
            final Bitmap bitmap = ViewCapture.capture(view);

            ImageUtil.savePng(bitmap, ele.resultPath);
            this.recycleBitmap(bitmap);
        } catch (Exception e) {
            Log.e("EditActivity", "saveLayerThumbnail: " + e);
        }
    }

    private StickerView addTextElement(int x, int y, int w, int h, TextElement ele, boolean b) {
        if (ele.index == 0) {
            this.elementIndexCounter++;
            ele.index = this.elementIndexCounter;
        }

        // Type 2 marks a text container. Stickers use 1.
        StickerView stickerLayout = new StickerView(this, 2);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        stickerLayout.setLayoutParams(layoutParams);

        stickerLayout.setX(x);
        stickerLayout.setY(y);
        stickerLayout.setRotation(ele.roration);
        stickerLayout.setShowBorderAndIcon(b);
        stickerLayout.setOperationListener(this);
        StrokeTextView strokeTextView = new StrokeTextView(this);
        strokeTextView.setElement(ele);
        strokeTextView.setAlpha(ele.alpha);

        stickerLayout.addContentView(strokeTextView);
        ele.imagePath = FileUtil.createImagePath(this.template.templatePath, ele.imagePath);
        // Text sizing runs after 100ms, before the 200ms thumbnail capture, so the saved image
        // reflects the adjusted size.
        scheduleTextImage(strokeTextView, stickerLayout);

        this.textViews.add(stickerLayout);
        this.stickerViews.add(stickerLayout);
        this.layerElements.add(0, ele);
        StrokeTextView finalStrokeTextView3 = strokeTextView;

        canvasContainer.postDelayed(() -> onTextLayerReady(ele, finalStrokeTextView3, b), 200L);

        this.contentContainer.addView(stickerLayout);
        // Unlike stickers, text layers are never reordered. They stay on top in the order they
        // were added.
        if (ele.level == -1) {
            ele.level = this.contentContainer.indexOfChild(stickerLayout);
        }

        // Type 1 marks a text element in the position records.
        bindTouchCallback(stickerLayout, ele.index, 1);
        return stickerLayout;
    }

    private void onTextLayerReady(TextElement ele, StrokeTextView strokeTextView, boolean b) {
        saveLayerThumbnail(ele, strokeTextView);

        if (layerAdapter != null && rvListLayers != null) {
            int totalHeight = DisplayUtil.dipToPx(70.0f) * layerElements.size() + DisplayUtil.dipToPx(30.0f);
            ViewGroup.LayoutParams params = rvListLayers.getLayoutParams();
            params.height = Math.min(totalHeight, this.containerHeight);
            rvListLayers.setLayoutParams(params);

            if (b) {
                layerAdapter.setSelectedElement(ele);
            }

            layerAdapter.notifyDataSetChanged();
            rvListLayers.scrollToPosition(layerAdapter.getSelectedPosition());
        }
    }

    private void scheduleTextImage(StrokeTextView textView, StickerView stickerView) {
        canvasContainer.postDelayed(() -> EditActivity.renderTextImage(textView), 100L);
    }

    private static void renderTextImage(StrokeTextView strokeTextView) {
        if (strokeTextView != null) {
            strokeTextView.adjustTextSize();
        }
    }

    private boolean tryDeselectAll() {
        return this.deselectAllIfAllowed(true);
    }

    /**
     * Closes the open panels in a fixed order. If any panel refuses to hide, the method returns
     * false at once and the current selection is left untouched.
     */
    private boolean deselectAllIfAllowed(boolean allowTextPanelHide) {
        if (backgroundPanel != null && backgroundPanel.visible) {
            if (!backgroundPanel.hide()) {
                return false;
            }
        }

        if (this.colorPanel != null && colorPanel.isShowing()) {
            KeyboardUtils.hideKeyboard(colorPanel.inputField, this);
            colorPanel.hide();
        }

        if (this.colorPicker != null && colorPicker.isShow) {
            colorPicker.slideOut();
        }

        if (this.adjustPanel != null && adjustPanel.panelVisible) {
            // With allowTextPanelHide false, an open text panel stays open, but the rest of the
            // selection is still cleared.
            if (allowTextPanelHide) {
                if (!adjustPanel.hideTextPanel(false)) {
                    return false;
                }
            }
        }

        if (this.activeTextLayer != null && activeTextLayer.panelShown) {
            if (!activeTextLayer.hidePanel(false, false)) {
                return false;
            }
        }

        if (this.stickerPanel != null && stickerPanel.isShowing) {
            if (!stickerPanel.hidePanel(false)) {
                return false;
            }
        }

        if (this.albumAdjustPanel != null && albumAdjustPanel.active) {
            if (!albumAdjustPanel.hide(false)) {
                return false;
            }
        }

        // Reached only after every panel has closed. Borders are hidden and the selection is
        // cleared in the adapter and in both fields.
        for (StickerView textView : this.textViews) {
            textView.setShowBorderAndIcon(false);
        }
        for (StickerView stickerView : this.stickerViews) {
            stickerView.setShowBorderAndIcon(false);
        }
        layerAdapter.setSelectedElement((BaseElement) null);
        this.textView = null;
        this.stickerView = null;
        return true;
    }

    private void setupBackgroundPanel() {
        if (this.backgroundPanel == null) {
            this.backgroundPanel = new BackgroundEditPanel(this.rlMain, controlBarHeight, this, this);
        }

        // The panel opens on the current background. Picture backgrounds are shown under the
        // "album" group, and any other type opens with no selected item.
        if (template.backgroundType == 107) {
            BackgroundBean backgroundBean = new BackgroundBean();
            backgroundBean.name = template.background;
            backgroundBean.group = template.backgroundGroup;
            this.backgroundPanel.showPanel(backgroundBean, template.backgroundColor);
        } else if (template.backgroundType == 105) {
            BackgroundBean backgroundBean = new BackgroundBean();
            backgroundBean.name = template.background;
            backgroundBean.group = "album";
            this.backgroundPanel.showPanel(backgroundBean, template.backgroundColor);
        } else {
            this.backgroundPanel.showPanel((BackgroundBean) null, template.backgroundColor);
        }

        // Mode 0 is set before the buttons are refreshed so they reflect the background mode.
        SubOperateHelper.instance.setMode(0);
        refreshSubOperateButtons();
        hideTopBar(controlBarHeight);
    }

    private void setupEffectPanel() {
        if (this.activeTextLayer == null) {
            this.activeTextLayer = new StickerFilterPanel(this.rlMain, (int) ScreenUtil.dpToPx(550.0f), this, this);
        }
        // Marked as not showing so deselectAllIfAllowed doesn't try to hide the sticker panel
        // while the effect panel is open.
        if (this.stickerPanel != null) {
            this.stickerPanel.isShowing = false;
        }

        // Opens on the currently selected sticker, which may be null when nothing is selected.
        this.activeTextLayer.showPanel(this.stickerView);
        SubOperateHelper.instance.setMode(3);
        refreshSubOperateButtons();
    }

    @Override
    public void onDelete(StickerView stickerLayout) {
        this.deleteView(stickerLayout, false);
    }

    /**
     * Removes a text or sticker view from the canvas. Unless {@code needSave} is set, a snapshot of
     * all elements is recorded first so the deletion can be undone.
     */
    public void deleteView(StickerView stickerView, boolean needSave) {
        this.hasChanges = true;
        if (stickerView.contentType == 2) {
            if (!needSave) {
                this.allElements.clear();
                if (this.contentContainer.getChildCount() > 0) {
                    updateElementLevels();
                    // Children are walked from the top of the z-order down, so allElements holds
                    // the snapshot in reverse drawing order; each element's level is set to its
                    // child index first so the order can be rebuilt on undo.
                    int i = this.contentContainer.getChildCount() - 1;
                    while (i >= 0) {
                        View childAt = this.contentContainer.getChildAt(i);
                        if (childAt != null && (childAt instanceof StickerView)) {
                            StickerView element = (StickerView) childAt;
                            if (element.getContentView() instanceof StrokeTextView) {
                                StrokeTextView contentView = (StrokeTextView) element.getContentView();
                                contentView.syncTextToElement();
                                element.saveConstraints();
                                if (contentView.getTextElement() != null) {
                                    contentView.getTextElement().level = this.contentContainer.indexOfChild(element);
                                }
                                TextElement textElement = ((StrokeTextView) element.getContentView()).getTextElement();
                                // The snapshot stores a fresh copy, not the live element, so later
                                // edits to the view do not change the undo record; index and level
                                // are set after copy() so the stored element keeps the live
                                // element's identity and z-position.
                                TextElement storeElement = new TextElement();
                                textElement.copy(storeElement);
                                storeElement.index = textElement.index;
                                storeElement.level = textElement.level;
                                this.allElements.add(storeElement);
                            } else if (element.getContentView() instanceof StickerImageView) {
                                element.saveConstraints();
                                if (((StickerImageView) element.getContentView()).sticker != null) {
                                    ((StickerImageView) element.getContentView()).sticker.level = this.contentContainer.indexOfChild(element);
                                }
                                StickerElement sticker = ((StickerImageView) element.getContentView()).sticker;
                                StickerElement storeElement = new StickerElement();
                                sticker.copy(storeElement);
                                storeElement.index = sticker.index;
                                storeElement.level = sticker.level;
                                this.allElements.add(storeElement);
                            }
                        }
                        i--;
                    }
                }
                // The delete is recorded for undo only while the text panel is open and not in its
                // creating state, so removing a text that was never committed leaves no undo
                // entry.
                if (!(this.adjustPanel == null || !this.adjustPanel.panelVisible || this.adjustPanel.isCreating())) {
                    OperatePositionBean bean = new OperatePositionBean(stickerView);
                    OperateHelper.instance.doDeleteText(((StrokeTextView) stickerView.getContentView()).getTextElement(), bean, this.allElements);
                }
            }
            // The view is cleared from every list, the container, the template and the layer list,
            // and its cached image file is deleted, so no stale reference keeps drawing or saving
            // it.
            this.textView = null;
            this.textViews.remove(stickerView);
            this.stickerViews.remove(stickerView);
            this.contentContainer.removeView(stickerView);
            // The text element is read from the content view after the view is removed from the
            // container; this relies on removeView leaving the content view attached to the
            // StickerView.
            FileUtil.deleteFile(((StrokeTextView) stickerView.getContentView()).getTextElement().imagePath);
            this.template.textElements.remove(((StrokeTextView) stickerView.getContentView()).getTextElement());
            this.layerElements.remove(((StrokeTextView) stickerView.getContentView()).getTextElement());
            this.layerAdapter.setSelectedElement((BaseElement) null);
            if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
                this.adjustPanel.hideTextPanel(true);
                showLayerList();
            }
            if (this.colorPanel != null && this.colorPanel.isShowing()) {
                KeyboardUtils.hideSoftInput(this.colorPanel.inputField, this);
                this.colorPanel.hide();
            }
        } else if (stickerView.contentType == 1) {
            if (!needSave) {
                this.allElements.clear();
                if (this.contentContainer.getChildCount() > 0) {
                    updateElementLevels();
                    int i = this.contentContainer.getChildCount() - 1;
                    while (i >= 0) {
                        View childAt = this.contentContainer.getChildAt(i);
                        if (childAt != null && (childAt instanceof StickerView)) {
                            StickerView sticker2 = (StickerView) childAt;
                            if (sticker2.getContentView() instanceof StrokeTextView) {
                                StrokeTextView contentView = (StrokeTextView) sticker2.getContentView();
                                contentView.syncTextToElement();
                                sticker2.saveConstraints();
                                if (contentView.getTextElement() != null) {
                                    contentView.getTextElement().level = this.contentContainer.indexOfChild(sticker2);
                                }
                                TextElement textElement = ((StrokeTextView) sticker2.getContentView()).getTextElement();
                                TextElement elementStore = new TextElement();
                                textElement.copy(elementStore);
                                elementStore.index = textElement.index;
                                elementStore.level = textElement.level;
                                this.allElements.add(elementStore);
                            } else if (sticker2.getContentView() instanceof StickerImageView) {
                                sticker2.saveConstraints();
                                if (((StickerImageView) sticker2.getContentView()).sticker != null) {
                                    ((StickerImageView) sticker2.getContentView()).sticker.level = this.contentContainer.indexOfChild(sticker2);
                                }
                                StickerElement sticker3 = ((StickerImageView) sticker2.getContentView()).sticker;
                                StickerElement elementStore = new StickerElement();
                                sticker3.copy(elementStore);
                                elementStore.index = sticker3.index;
                                elementStore.level = sticker3.level;
                                this.allElements.add(elementStore);
                            }
                        }
                        i--;
                    }
                }
                // With the regular sticker panel open, the delete is recorded as a non-frame
                // sticker (false); with the album panel active it is recorded as a frame (true). A
                // cleared selection, or an album panel with no sticker, records nothing.
                if (this.stickerPanel != null && this.stickerPanel.isShowing) {
                    if (!this.stickerPanel.isSelectionCleared()) {
                        OperatePositionBean bean = new OperatePositionBean(stickerView);
                        OperateHelper.instance.doDeleteSticker(false, ((StickerImageView) stickerView.getContentView()).sticker, bean, this.allElements);
                    }
                } else if (this.albumAdjustPanel != null && this.albumAdjustPanel.active && !this.albumAdjustPanel.isBackupEmpty()) {
                    OperatePositionBean bean = new OperatePositionBean(stickerView);
                    OperateHelper.instance.doDeleteSticker(true, ((StickerImageView) stickerView.getContentView()).sticker, bean, this.allElements);
                }
            }
            this.stickerView = null;
            this.stickerViews.remove(stickerView);
            this.contentContainer.removeView(stickerView);
            StickerElement sticker = ((StickerImageView) stickerView.getContentView()).sticker;
            FileUtil.deleteFile(sticker.imagePath);
            this.template.stickerElements.remove(sticker);
            this.layerElements.remove(sticker);
            this.layerAdapter.setSelectedElement((BaseElement) null);
            if (this.stickerPanel != null && this.stickerPanel.isShowing) {
                this.stickerPanel.hidePanel(true);
                showLayerList();
            }
            // Closing the filter panel may return to the sticker panel, so the sticker panel is
            // checked again and closed afterwards.
            if (this.activeTextLayer != null && this.activeTextLayer.panelShown) {
                this.activeTextLayer.hidePanel(true, false);
                if (this.stickerPanel != null && this.stickerPanel.isShowing) {
                    this.stickerPanel.hidePanel(true);
                    showLayerList();
                }
            }
            if (this.albumAdjustPanel != null && this.albumAdjustPanel.active) {
                this.albumAdjustPanel.hide(true);
                showLayerList();
            }
        }
        // Levels are recomputed at the end so the remaining elements match the container's new
        // child order after removal.
        updateElementLevels();
    }

    /**
     * Adds a copy of the given view, shifted by 20dp, without selecting it.
     */
    public StickerView duplicateView(StickerView stickerView) {
        // The copy is placed 20dp right and down from the source so it does not sit exactly on top
        // of it; for example, with a source at (100, 100) and 3x density, the copy starts at (160,
        // 160).
        int left = (int) (stickerView.getX() + DisplayUtil.dipToPx(20.0f));
        int top = (int) (stickerView.getY() + DisplayUtil.dipToPx(20.0f));
        int width = stickerView.getWidth();
        int height = stickerView.getHeight();
        float rotation = stickerView.getRotation();
        StickerElement copyElement;
        if (stickerView.getContentView() instanceof StickerImageView) {
            // The source's border is hidden so that only the new copy appears selected.
            stickerView.setShowBorderAndIcon(false);
            copyElement = new StickerElement();
            ((StickerImageView) stickerView.getContentView()).sticker.copy(copyElement);
            // The live view rotation overrides the copied value, since the view may have been
            // rotated after its element was last saved.
            copyElement.roration = rotation;
            // Album stickers point at a file inside the template folder, so that file is
            // duplicated and the copy gets its own path; deleting either sticker later then
            // removes only its own file.
            if ("Album".equalsIgnoreCase(copyElement.stickerGroup)) {
                String copyPath = FileUtil.createImagePath(this.template.templatePath, null);
                FileUtil.copyFile(new File(copyElement.stickerName), new File(copyPath), Boolean.valueOf(true));
                copyElement.stickerName = copyPath;
            }
            this.template.stickerElements.add(copyElement);
            this.currentStickerName = copyElement.stickerName;
            this.currentStickerGroup = copyElement.stickerGroup;
            // Frame stickers and ordinary stickers differ only in the flag passed on; the copy is
            // added unselected, unlike onCopy.
            if (ConfigManager.getInstance().isFrameCategory(copyElement.stickerGroup)) {
                return addStickerElement(left, top, width, height, copyElement, false, true, true);
            }
            return addStickerElement(left, top, width, height, copyElement, false, false, true);
        } else if (!(stickerView.getContentView() instanceof StrokeTextView)) {
            // A view holding neither an image nor text is not copied, and null is returned.
            return null;
        } else {
            stickerView.setShowBorderAndIcon(false);
            TextElement element = new TextElement();
            ((StrokeTextView) stickerView.getContentView()).getTextElement().copy(element);
            element.roration = rotation;
            this.template.textElements.add(element);
            return addTextElement(left, top, width, height, element, false);
        }
    }

    @Override
    public void onCopy(StickerView stickerView) {
        int left = (int) (stickerView.getX() + DisplayUtil.dipToPx(20.0f));
        int top = (int) (stickerView.getY() + DisplayUtil.dipToPx(20.0f));
        int width = stickerView.getWidth();
        int height = stickerView.getHeight();
        float rotation = stickerView.getRotation();
        if (stickerView.getContentView() instanceof StickerImageView) {
            // Copying is refused when the source sticker or text cannot be selected, so a locked
            // element cannot be duplicated.
            if (!canSelectSticker(((StickerImageView) stickerView.getContentView()).sticker)) {
                return;
            }
            stickerView.setShowBorderAndIcon(false);
            StickerElement copyElement = new StickerElement();
            ((StickerImageView) stickerView.getContentView()).sticker.copy(copyElement);
            copyElement.roration = rotation;
            if ("Album".equalsIgnoreCase(copyElement.stickerGroup)) {
                String copyPath = FileUtil.createImagePath(this.template.templatePath, null);
                FileUtil.copyFile(new File(copyElement.stickerName), new File(copyPath), Boolean.valueOf(true));
                copyElement.stickerName = copyPath;
            }
            this.template.stickerElements.add(copyElement);
            this.currentStickerName = copyElement.stickerName;
            this.currentStickerGroup = copyElement.stickerGroup;
            if (ConfigManager.getInstance().isFrameCategory(copyElement.stickerGroup)) {
                // An open edit is committed before the new copy is added, so the copy's panel does
                // not overwrite changes that are still pending on the source.
                if (this.albumAdjustPanel != null && this.albumAdjustPanel.active) {
                    this.albumAdjustPanel.commitStickerEdit();
                }
                addStickerElement(left, top, width, height, copyElement, true, true);
            } else {
                if (this.stickerPanel != null && this.stickerPanel.isShowing) {
                    this.stickerPanel.notifyStickerEdited();
                }
                if (this.stickerPanel != null && this.activeTextLayer != null && this.activeTextLayer.panelShown) {
                    this.stickerPanel.notifyStickerEdited();
                    // With the filter panel open, the pending filter sub-operations are cleared
                    // before the copy takes over the selection, and the sub-operation buttons are
                    // refreshed to match.
                    SubOperateHelper.instance.clearFilter();
                    refreshSubOperateButtons();
                }
                addStickerElement(left, top, width, height, copyElement, true, false);
            }
        } else if (stickerView.getContentView() instanceof StrokeTextView) {
            if (!canSelectText(((StrokeTextView) stickerView.getContentView()).getTextElement())) {
                return;
            }
            stickerView.setShowBorderAndIcon(false);
            TextElement element = new TextElement();
            ((StrokeTextView) stickerView.getContentView()).getTextElement().copy(element);
            element.roration = rotation;
            this.template.textElements.add(element);
            if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
                this.adjustPanel.commitChanges();
            }
            this.textView = addTextElement(left, top, width, height, element, true);
        }
        // Levels are refreshed after any copy, even one that returned early for an unknown view
        // type, and the document is then marked as changed.
        updateElementLevels();
        this.hasChanges = true;
        com.prilaren.googleanalysis.EventTracker.logLocationEvent("复制功能_点击", "2.3.0");
    }

    @Override
    public void onLongPress(StickerView stickerView) {
        Log.e("===", "onStickerClick: ");
        if (this.backgroundLayer != null) {
            this.backgroundLayer.setShowBorderAndIcon(false);
            // Any multi-selection is cleared before a single element is selected.
            for (StickerView otherView : this.multiSelectedViews) {
                otherView.setMultiSelected(false);
            }
        }
        if (stickerView == this.stickerView || stickerView == this.textView) {
            // A tap on the view that is already selected goes on to the next view in the layer list
            if (this.layerViews.size() > 1) {
                int position = this.layerViews.indexOf(stickerView);
                Log.e("EditActivity", "onStickerClick111: " + position + " " + this.layerViews.size());
                // Tapping the selected view again passes selection to the next view in layerViews
                // by recursing with that view; the last view and a view absent from the list
                // (index -1) stop the chain, so recursion ends after at most size - 1 steps.
                if (position != -1 && position != this.layerViews.size() - 1) {
                    if (position < this.layerViews.size() - 1) {
                        onLongPress(this.layerViews.get(position + 1));
                    } else {
                        // The computed index is never used, so a tap on the last view in the layer
                        // list does nothing further.
                        int lastButOne = this.layerViews.size() - 2;
                    }
                }
            }
        } else if (stickerView.contentType == 2) {
            // A second tap on the text that is already selected opens the keyboard input panel;
            // the dim mask is shown (visibility 0 is VISIBLE) to block the canvas while typing.
            if (stickerView == this.textView) {
                if (this.colorPanel == null) {
                    this.colorPanel = new KeyboardInputPanel(this.rlMain, 0, this);
                }
                KeyboardUtils.showSoftInput(this.colorPanel.inputField, this);
                this.colorPanel.show(false);
                this.colorPanel.inputField.requestFocus();
                this.mask.setVisibility(View.VISIBLE);
            } else {
                // Selection stops when the current selection cannot be released, which keeps two
                // elements from being selected at once.
                if (!tryDeselectAll()) {
                    return;
                }
                this.layerAdapter.setSelectedElement(((StrokeTextView) stickerView.getContentView()).getTextElement());
                // The layer list scrolls to the newly selected element's row.
                this.rvListLayers.scrollToPosition(this.layerAdapter.getSelectedPosition());
                stickerView.setShowBorderAndIcon(true);
                this.textView = stickerView;
                this.stickerView = null;
                if (this.adjustPanel == null) {
                    this.adjustPanel = new TextEditPanel(this, this.rlMain, controlBarHeight, this, this);
                    // The listener records each value when a drag starts and sends start and end
                    // together to SubOperateHelper, so each drag becomes one undoable step. Each
                    // type number selects a separate start field: 0 size/opacity, 1 rotate, 2 line
                    // spacing/curve, 3 stroke, 4 shadow.
                    this.adjustPanel.setAdjustListener(new TextEditPanel.AdjustTouchListener() {
                        int opacityStart;
                        int rotateAngleStart;
                        int curveStart;
                        int strokeColorStart;
                        int shadowColorStart;
                        float sizeStart;
                        float rotateStart;
                        float lineSpacingStart;
                        float wordSpacingStart;
                        float shadowStart;

                        @Override
                        public void onAdjustStart(float value, int type) {
                            if (type == 0) {
                                this.sizeStart = value;
                            } else if (type == 1) {
                                this.rotateStart = value;
                            } else if (type == 2) {
                                this.lineSpacingStart = value;
                            } else if (type == 3) {
                                this.wordSpacingStart = value;
                            } else if (type == 4) {
                                this.shadowStart = value;
                            }
                        }

                        @Override
                        public void onAdjustEnd(float value, int type) {
                            // The end is ignored when no text is selected, because the text
                            // element's index is needed to record the step.
                            if (EditActivity.this.textView != null) {
                                if (type == 0) {
                                    SubOperateHelper.instance.doSize(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, 1, this.sizeStart, value);
                                } else if (type == 1) {
                                    SubOperateHelper.instance.doSpacing(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.rotateStart, value);
                                } else if (type == 2) {
                                    SubOperateHelper.instance.doLineSpacing(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.lineSpacingStart, value);
                                } else if (type == 3) {
                                    SubOperateHelper.instance.doStroke(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.wordSpacingStart, value);
                                } else if (type == 4) {
                                    SubOperateHelper.instance.doShadow(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.shadowStart, value);
                                }
                            }
                        }

                        @Override
                        public void onAdjustStart(int value, int type) {
                            if (type == 0) {
                                this.opacityStart = value;
                            } else if (type == 1) {
                                this.rotateAngleStart = value;
                            } else if (type == 2) {
                                this.curveStart = value;
                            } else if (type == 3) {
                                this.strokeColorStart = value;
                            } else if (type == 4) {
                                this.shadowColorStart = value;
                            }
                        }

                        @Override
                        public void onAdjustEnd(int value, int type) {
                            if (EditActivity.this.textView != null) {
                                if (type == 0) {
                                    SubOperateHelper.instance.doOpacity(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, 1, this.opacityStart, value);
                                } else if (type == 1) {
                                    SubOperateHelper.instance.doRotate(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, 1, this.rotateAngleStart, value);
                                } else if (type == 2) {
                                    SubOperateHelper.instance.doCurve(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.curveStart, value);
                                } else if (type == 3) {
                                    SubOperateHelper.instance.doStrokeColor(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.strokeColorStart, value);
                                } else if (type == 4) {
                                    SubOperateHelper.instance.doShadowColor(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.shadowColorStart, value);
                                }
                            }
                        }
                    });
                }
                hideTopBar(controlBarHeight);
                // The default is reset when it is zero, because it is used as a divisor for the
                // size ratio below.
                if (defaultStrokeWidth == 0.0f) {
                    defaultStrokeWidth = 25.0f;
                }
                int rotationTemp;
                // The rotation is mapped from 0..360 to -180..180 for the panel's ruler; for
                // example, 270 becomes -90 and 180 stays 180.
                if (this.textView.getRotation() > 180.0f) {
                    rotationTemp = (int) (this.textView.getRotation() - 360.0f);
                } else {
                    rotationTemp = (int) this.textView.getRotation();
                }
                // The panel receives font size as a ratio to defaultStrokeWidth; for example, a
                // fontSize of 50 with the default 25 gives 2.0.
                this.adjustPanel.showPanel(stickerView, (((StrokeTextView) stickerView.getContentView()).getTextElement().fontSize / defaultStrokeWidth), rotationTemp, false);
                SubOperateHelper.instance.setMode(0);
                refreshSubOperateButtons();
            }
        } else if (stickerView.contentType == 1) {
            if (!tryDeselectAll()) {
                return;
            }
            StickerElement currentItem = ((StickerImageView) stickerView.getContentView()).sticker;
            this.layerAdapter.setSelectedElement(currentItem);
            this.rvListLayers.scrollToPosition(this.layerAdapter.getSelectedPosition());

            stickerView.setShowBorderAndIcon(true);
            this.stickerView = stickerView;
            this.textView = null;
            // The category is looked up again by name each time a sticker is selected, and that
            // result chooses between the plain sticker panel and the frame (album) panel.
            currentItem.stickerGroup = ConfigManager.getInstance().getStickerCategory(currentItem.stickerName);
            currentItem.materialGroup = ConfigManager.getInstance().getMaterialCategory(currentItem.materialName);
            if (TextUtils.isEmpty(currentItem.stickerGroup) || !ConfigManager.getInstance().isFrameCategory(currentItem.stickerGroup)) {
                if (this.stickerPanel == null) {
                    this.stickerPanel = new StickerEditPanel(this.rlMain, controlBarHeight, this, this);
                    this.stickerPanel.setAdjustListener(new StickerEditPanel.AdjustListener() {
                        int opacityStart;
                        float sizeStart;
                        float rotateStart;

                        @Override
                        public void onRulerTouchStart(float value, int tag) {
                            if (tag == 0) {
                                this.sizeStart = value;
                            } else {
                                this.rotateStart = value;
                            }
                        }

                        @Override
                        public void onRulerTouchEnd(float value, int tag) {
                            if (EditActivity.this.stickerView != null) {
                                if (tag == 0) {
                                    SubOperateHelper.instance.doSize(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.sizeStart, value);
                                } else {
                                    SubOperateHelper.instance.doRotate(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.rotateStart, value);
                                }
                            }
                        }

                        @Override
                        public void onOpacityTouchStart(int value) {
                            this.opacityStart = value;
                        }

                        @Override
                        public void onOpacityTouchEnd(int value) {
                            if (EditActivity.this.stickerView != null) {
                                SubOperateHelper.instance.doOpacity(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.opacityStart, value);
                            }
                        }
                    });
                }
                hideTopBar(controlBarHeight);
                // A missing group defaults to "Basic" so later category checks always have a
                // value.
                if (((StickerImageView) this.stickerView.getContentView()).sticker != null && ((StickerImageView) this.stickerView.getContentView()).sticker.stickerGroup == null) {
                    ((StickerImageView) this.stickerView.getContentView()).sticker.stickerGroup = "Basic";
                }
                int rotation;
                if (this.stickerView.getRotation() > 180.0f) {
                    rotation = (int) (this.stickerView.getRotation() - 360.0f);
                } else {
                    rotation = (int) this.stickerView.getRotation();
                }
                // The panel's size value is the width without the handle, divided by a reference
                // of 60% of the screen width; for tall stickers (aspect below 1) the reference is
                // scaled by the aspect. For example, a width of 700 with a handle of 40 on a
                // 1000px screen, at aspect 1.0 or more, gives 660 / 600 = 1.1.
                float aspect = this.stickerView.getAspect();
                if (aspect >= 1.0f) {
                    float maskSize = screenWidth * 0.6f;
                    this.stickerPanel.showWithSticker(this.stickerView, (this.stickerView.getWidth() - StickerView.handleSize) / maskSize, rotation, false);
                } else {
                    float maskSize = screenWidth * 0.6f * aspect;
                    this.stickerPanel.showWithSticker(this.stickerView, (this.stickerView.getWidth() - StickerView.handleSize) / maskSize, rotation, false);
                }
            } else {
                if (this.albumAdjustPanel == null) {
                    this.albumAdjustPanel = new StickerEditPanel2(this.rlMain, controlBarHeight, this, this);
                    this.albumAdjustPanel.setEditPanelListener(new StickerEditPanel2.EditPanelListener() {
                        int opacityStart;
                        float sizeStart;
                        float rotateStart;

                        @Override
                        public void onAdjustTouchStart(float value, int tag) {
                            if (tag == 0) {
                                this.sizeStart = value;
                            } else {
                                this.rotateStart = value;
                            }
                        }

                        @Override
                        public void onAdjustTouchEnd(float value, int tag) {
                            if (EditActivity.this.stickerView != null) {
                                if (tag == 0) {
                                    SubOperateHelper.instance.doSize(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.sizeStart, value);
                                } else {
                                    SubOperateHelper.instance.doRotate(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.rotateStart, value);
                                }
                            }
                        }

                        @Override
                        public void onOpacityTouchStart(int value) {
                            this.opacityStart = value;
                        }

                        @Override
                        public void onOpacityTouchEnd(int value) {
                            if (EditActivity.this.stickerView != null) {
                                SubOperateHelper.instance.doOpacity(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.opacityStart, value);
                            }
                        }
                    });
                }
                hideTopBar(controlBarHeight);
                if (((StickerImageView) this.stickerView.getContentView()).sticker != null) {
                    if (((StickerImageView) this.stickerView.getContentView()).sticker.stickerGroup == null) {
                        ((StickerImageView) this.stickerView.getContentView()).sticker.stickerGroup = "Basic";
                    }
                    // The group was already defaulted just above, so the null check here always
                    // takes the group value.
                    this.currentStickerGroup = ((StickerImageView) this.stickerView.getContentView()).sticker.stickerGroup == null ? "Basic" : ((StickerImageView) this.stickerView.getContentView()).sticker.stickerGroup;
                    this.currentStickerName = ((StickerImageView) this.stickerView.getContentView()).sticker.stickerName;
                }
                int rotation;
                if (this.stickerView.getRotation() > 180.0f) {
                    rotation = (int) (this.stickerView.getRotation() - 360.0f);
                } else {
                    rotation = (int) this.stickerView.getRotation();
                }
                float aspect = this.stickerView.getAspect();
                if (aspect >= 1.0f) {
                    float maskRealSize = screenWidth * 0.6f;
                    this.albumAdjustPanel.showWithState(this.stickerView, (this.stickerView.getWidth() - StickerView.handleSize) / maskRealSize, rotation, false);
                } else {
                    float maskRealSize = screenWidth * 0.6f * aspect;
                    this.albumAdjustPanel.showWithState(this.stickerView, (this.stickerView.getWidth() - StickerView.handleSize) / maskRealSize, rotation, false);
                }
            }
            // Sub-operation mode 0 is set after either panel is shown, and its buttons are
            // refreshed so undo and redo apply to the selected element.
            SubOperateHelper.instance.setMode(0);
            refreshSubOperateButtons();
        }
    }

    // ===================== 贴纸操作回调 =====================

    @Override
    public void onTap(StickerView v)
    {
        // Any tap on a sticker ends the group selection: the group frame is hidden and every
        // member is unmarked. The list itself is not cleared here.
        if (backgroundLayer != null)
        {
            backgroundLayer.setShowBorderAndIcon(false);
            for (StickerView sv : multiSelectedViews)
            {
                sv.setMultiSelected(false);
            }
        }
        // 点击文字直接打开文字输入面板
        if (v.contentType == 2)
        {
            // Opening text input first deselects the others. If that is refused, the tap stops
            // here and textView stays unchanged.
            if (!deselectAllIfAllowed(false))
            {
                return;
            }
            textView = v;
            v.setShowBorderAndIcon(true);
            if (colorPanel == null)
            {
                // The input panel is created lazily on the first text tap and reused after that.
                colorPanel = new KeyboardInputPanel(rlMain, 0, this);
            }
            KeyboardUtils.showKeyboard(colorPanel.inputField, this);
            colorPanel.setKeepOpen(false);
            colorPanel.inputField.requestFocus();
            // The mask stays up while the keyboard panel is open, to block touches to the canvas
            // behind it.
            mask.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMove(StickerView view, float dx, float dy)
    {
        hasChanges = true;

        // Distance between the view centre and the screen centre, in px. For example, a 200 px
        // wide view at dx 430 on a 1080 px screen gives 430 + 100 - 540 = -10, and |−10| < 20, so
        // it snaps.
        int offsetY = (int) Math.abs(dy + view.getHeight() / 2.0f - screenHeight / 2.0f);
        // Snap threshold of 20 px on each axis. A snap moves the view exactly to centre, so the dx
        // and dy from the caller are overridden.
        if ((int) Math.abs(dx + view.getWidth() / 2.0f - screenWidth / 2.0f) < 20)
        {
            alignmentGuide.showCross = true;
            view.setX((screenWidth - view.getWidth()) / 2.0f);
        }
        else
        {
            // Missing the horizontal snap clears showCross even if the vertical check below sets
            // it again. The guide is hidden here and then shown again at the end.
            alignmentGuide.showCross = false;
            alignmentGuide.setVisibility(View.INVISIBLE);
        }

        if (offsetY < 20)
        {
            alignmentGuide.showCross = true;
            view.setY((screenHeight - view.getHeight()) / 2.0f);
        }

        // The guide is always shown while moving and brought above the stickers. onTouchEnd hides
        // it.
        alignmentGuide.setVisibility(View.VISIBLE);
        canvasContainer.bringChildToFront(alignmentGuide);
    }

    @Override
    public void onLongClick(StickerHelperView view)
    {
        Log.e("EditActivity", "onStickerClick: ");
    }

    @Override
    public void onMove(StickerHelperView view, float dx, float dy)
    {
        hasChanges = true;

        // Signed vertical offset of the group centre from screen centre. Only its absolute value
        // is checked below, against the same 20 px threshold as the horizontal one.
        int centerY = (int) (dy + view.getHeight() / 2.0f - screenHeight / 2.0f);
        Log.e("EditActivity", "onMove: " + dx + " " + dy);
        if (Math.abs((int) (dx + view.getWidth() / 2.0f - screenWidth / 2.0f)) < 20)
        {
            alignmentGuide.showCross = true;
            view.setX((screenWidth - view.getWidth()) / 2.0f);
        }
        else
        {
            alignmentGuide.showCross = false;
            alignmentGuide.setVisibility(View.INVISIBLE);
        }

        if (Math.abs(centerY) < 20)
        {
            alignmentGuide.showCross = true;
            view.setY((screenHeight - view.getHeight()) / 2.0f);
        }
        // 联动其他选中项
        for (StickerView sv : multiSelectedViews)
        {
            // The rect is stored as fractions of the group's inner box (size minus handleSize).
            // Members without a rect are skipped and stay where they are.
            CropRatios.Bounds tb = sv.getMultiSelectRect();
            if (tb == null) continue;
            // Turns the fractional centre into px inside the group view, adding handleRadius for
            // the border. For example, left 0.25 and width 0.5 in a 500 px view with handleSize 40
            // give (0.25 + 0.25) * 460 + handleRadius.
            tempPosition[0] = (tb.left + tb.width / 2.0f) * (view.getWidth() - StickerView.handleSize) + StickerView.handleRadius;
            tempPosition[1] = (tb.top + tb.height / 2.0f) * (view.getHeight() - StickerView.handleSize) + StickerView.handleRadius;
            // The point is mapped from group coordinates to contentContainer coordinates, so the
            // group's rotation and position are taken into account before the member is placed.
            ViewUtils.convertPointsBetweenViews(tempPosition, view, contentContainer);
            // Moves back by half the member's size to get its top-left from the centre, so each
            // member keeps its centre fixed relative to the group.
            sv.setX(tempPosition[0] - tb.width / 2.0f * (view.getWidth() - StickerView.handleSize) - StickerView.handleRadius);
            sv.setY(tempPosition[1] - tb.height / 2.0f * (view.getHeight() - StickerView.handleSize) - StickerView.handleRadius);
        }

        alignmentGuide.setVisibility(View.VISIBLE);
        canvasContainer.bringChildToFront(alignmentGuide);
    }

    @Override
    public void onTouchEnd()
    {
        // The only place the guide is hidden after a drag, so every touch sequence must end with
        // this call.
        alignmentGuide.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScale(StickerHelperView view, float dScale)
    {
        // The current layout width is the base, so a single dScale multiplies the group width
        // rather than the visual scale.
        float realScaleX = view.getLayoutParams().width;

        float scaleX;
        // 按各选中项允许的缩放比例修正
        if (view.getWidth() < screenWidth)
        {
            float maxScale = dScale;
            for (StickerView sv : multiSelectedViews)
            {
                maxScale = Math.max(maxScale, sv.clampScale(dScale));
            }
            scaleX = maxScale;
        }
        else
        {
            float minScale = dScale;
            for (StickerView sv : multiSelectedViews)
            {
                minScale = Math.min(minScale, sv.clampScale(dScale));
            }
            scaleX = minScale;
        }
        float newWidth = realScaleX * scaleX;
        view.scaleTo(newWidth);
        // Inner size of the resized group without handles. The fractional member rects are
        // measured against this box.
        float newX = view.getLayoutParams().width - StickerView.handleSize;
        float newY = view.getLayoutParams().height - StickerView.handleSize;

        // 联动其他选中项
        for (StickerView sv : multiSelectedViews)
        {
            CropRatios.Bounds tb = sv.getMultiSelectRect();
            if (tb == null) continue;

            // Text has to resize its font, not just its box. Curved text fits the font to the new
            // width; straight text scales its stored fontSize (in dp) by the same factor.
            if (sv.contentType == 2)
            {
                if (((StrokeTextView) sv.getContentView()).getTextElement().curve != 0)
                {
                    float maxwidth = tb.width * newX;
                    ((StrokeTextView) sv.getContentView()).scaleFontToWidth(maxwidth);
                }
                else
                {
                    ((StrokeTextView) sv.getContentView()).getTextElement().fontSize = ScreenUtil.pxToDp(((StrokeTextView) sv.getContentView()).getPaint().getTextSize()) * scaleX;
                }
            }

            float width = tb.width * newX;
            // The member's new width is its share of the group's inner width plus its own handles,
            // set around its centre. The position is then fixed below with the same centre mapping
            // used in onMove.
            sv.setWidthAndCenter(width + StickerView.handleSize);

            tempPosition[0] = (tb.left + tb.width / 2.0f) * newX + StickerView.handleRadius;
            tempPosition[1] = (tb.top + tb.height / 2.0f) * newY + StickerView.handleRadius;
            ViewUtils.convertPointsBetweenViews(tempPosition, view, contentContainer);
            sv.setX(tempPosition[0] - tb.width / 2.0f * newX - StickerView.handleRadius);
            sv.setY(tempPosition[1] - tb.height / 2.0f * newY - StickerView.handleRadius);
        }
    }

    @Override
    public void onRotate(StickerHelperView v, float dRotation)
    {
        // 联动其他选中项
        for (StickerView sv : multiSelectedViews)
        {
            // Members copy the group's absolute rotation, not the delta, so every member ends at
            // the same angle.
            sv.setRotate(v.getRotation());
        }
    }

    @Override
    public void onScale(StickerView view, float scale)
    {
        // A scale of exactly 1 is not counted as a change.
        if (scale != 1.0f)
        {
            hasChanges = true;
        }
        alignmentGuide.showCross = true;
        alignmentGuide.setVisibility(View.VISIBLE);
        canvasContainer.bringChildToFront(alignmentGuide);
        // Curved text has its layout rebuilt after each scale, so the curve follows the new size.
        if (textView != null && ((StrokeTextView) textView.getContentView()).getTextElement().curve != 0)
        {
            ((StrokeTextView) textView.getContentView()).updateCurvedText();
        }
    }

    @Override
    public void onDrag(float dx, float dy)
    {
        // 联动其他选中项
        for (StickerView sv : multiSelectedViews)
        {
            // Members get the same raw px delta as the group, with no centre snapping.
            sv.setX(sv.getX() + dx);
            sv.setY(sv.getY() + dy);
        }
    }

    @Override
    public void onDelete(StickerHelperView view)
    {
        Log.e("EditActivity", "onDeleteClick: ");
        // 获取整体数据
        allElements.clear();
        if (contentContainer.getChildCount() > 0)
        {
            updateElementLevels();
            for (int i = contentContainer.getChildCount() - 1; i >= 0; i--)
            {
                View child = contentContainer.getChildAt(i);
                if (child == null || !(child instanceof StickerView))
                {
                    continue;
                }
                StickerView v = (StickerView) child;
                // 文字
                if (v.getContentView() instanceof StrokeTextView)
                {
                    ((StrokeTextView) v.getContentView()).syncTextToElement();
                    v.saveConstraints();
                    // The level is the view's child index. The loop runs from the top child down,
                    // so the list is in top-to-bottom order.
                    if (((StrokeTextView) v.getContentView()).getTextElement() != null)
                    {
                        ((StrokeTextView) v.getContentView()).getTextElement().level = contentContainer.indexOfChild(v);
                    }
                    TextElement textElement = ((StrokeTextView) v.getContentView()).getTextElement();
                    TextElement t = new TextElement();
                    textElement.copy(t);
                    t.index = textElement.index;
                    t.level = textElement.level;
                    allElements.add(t);
                }
                // 贴纸
                else if (v.getContentView() instanceof StickerImageView)
                {
                    v.saveConstraints();
                    if (((StickerImageView) v.getContentView()).sticker != null)
                    {
                        ((StickerImageView) v.getContentView()).sticker.level = contentContainer.indexOfChild(v);
                    }
                    StickerElement stickerElement = ((StickerImageView) v.getContentView()).sticker;
                    StickerElement s = new StickerElement();
                    stickerElement.copy(s);
                    s.index = stickerElement.index;
                    s.level = stickerElement.level;
                    allElements.add(s);
                }
            }
        }

        ArrayList<OperatePositionBean> posList = new ArrayList<>();
        ArrayList<BaseElement> elementList = new ArrayList<>();
        // The live element and position of each member are recorded before deleteView removes it,
        // so the delete can be undone.
        for (StickerView sv : multiSelectedViews)
        {
            if (sv.getContentView() instanceof StrokeTextView)
            {
                elementList.add(((StrokeTextView) sv.getContentView()).getTextElement());
            }
            else if (sv.getContentView() instanceof StickerImageView)
            {
                elementList.add(((StickerImageView) sv.getContentView()).sticker);
            }
            posList.add(new OperatePositionBean(sv));

            deleteView(sv, true);
        }

        if (backgroundLayer != null)
        {
            backgroundLayer.setShowBorderAndIcon(false);
            // The selection is cleared only when a group layer exists. Without one, deleted views
            // stay in the list.
            multiSelectedViews.clear();
        }

        // Second pass: snapshot after the delete. Both snapshots go to doMultiDelete, so the undo
        // has the layer order before and after.
        textElements.clear();
        if (contentContainer.getChildCount() > 0)
        {
            updateElementLevels();
            for (int i = contentContainer.getChildCount() - 1; i >= 0; i--)
            {
                View child = contentContainer.getChildAt(i);
                if (child == null || !(child instanceof StickerView))
                {
                    continue;
                }
                StickerView v = (StickerView) child;
                // 文字
                if (v.getContentView() instanceof StrokeTextView)
                {
                    ((StrokeTextView) v.getContentView()).syncTextToElement();
                    v.saveConstraints();
                    if (((StrokeTextView) v.getContentView()).getTextElement() != null)
                    {
                        ((StrokeTextView) v.getContentView()).getTextElement().level = contentContainer.indexOfChild(v);
                    }
                    TextElement textElement = ((StrokeTextView) v.getContentView()).getTextElement();
                    TextElement t = new TextElement();
                    textElement.copy(t);
                    t.index = textElement.index;
                    t.level = textElement.level;
                    textElements.add(t);
                }
                // 贴纸
                else if (v.getContentView() instanceof StickerImageView)
                {
                    v.saveConstraints();
                    if (((StickerImageView) v.getContentView()).sticker != null)
                    {
                        ((StickerImageView) v.getContentView()).sticker.level = contentContainer.indexOfChild(v);
                    }
                    StickerElement stickerElement = ((StickerImageView) v.getContentView()).sticker;
                    StickerElement s = new StickerElement();
                    stickerElement.copy(s);
                    s.index = stickerElement.index;
                    s.level = stickerElement.level;
                    textElements.add(s);
                }
            }
        }
        OperateHelper.instance.doMultiDelete(this.allElements, this.textElements, elementList, posList);
    }

    @Override
    public void onCopy(StickerHelperView v)
    {
        try
        {
            // Copies are made in ascending level order, so the new views keep the originals'
            // relative stacking. A failed sort is only logged, and the copy goes ahead in the
            // current order.
            Collections.sort(multiSelectedViews, new Comparator()
            {
                @Override
                public int compare(Object o1, Object o2)
                {
                    StickerView sv1 = (StickerView) o1;
                    StickerView sv2 = (StickerView) o2;
                    return compareLevel(sv1, sv2);
                }

                public int compareLevel(StickerView view1, StickerView view2)
                {
                    int level1 = 0;
                    if (view1.getContentView() instanceof StrokeTextView)
                    {
                        level1 = ((StrokeTextView) view1.getContentView()).getTextElement().level;
                    }
                    else if (view1.getContentView() instanceof StickerImageView)
                    {
                        level1 = ((StickerImageView) view1.getContentView()).sticker.level;
                    }
                    // The defaults 0 and 1 make an element of unknown type sort before a known
                    // one.
                    int level2 = 1;
                    if (view2.getContentView() instanceof StrokeTextView)
                    {
                        level2 = ((StrokeTextView) view2.getContentView()).getTextElement().level;
                    }
                    else if (view2.getContentView() instanceof StickerImageView)
                    {
                        level2 = ((StickerImageView) view2.getContentView()).sticker.level;
                    }
                    return level1 - level2;
                }
            });
        }
        catch (Throwable e)
        {
            Log.e("EditActivity", "multiSelectViews: " + e);
        }

        if (backgroundLayer != null)
        {
            // The group frame is moved 20 dp down and to the right so the copies do not sit
            // exactly on top of the originals.
            backgroundLayer.setX(backgroundLayer.getX() + ScreenUtil.dpToPx(20.0f));
            backgroundLayer.setY(backgroundLayer.getY() + ScreenUtil.dpToPx(20.0f));
        }

        // 获取整体数据
        allElements.clear();
        if (contentContainer.getChildCount() > 0)
        {
            updateElementLevels();
            for (int i = contentContainer.getChildCount() - 1; i >= 0; i--)
            {
                View child = contentContainer.getChildAt(i);
                if (child == null || !(child instanceof StickerView))
                {
                    continue;
                }
                StickerView v1 = (StickerView) child;
                // 文字
                if (v1.getContentView() instanceof StrokeTextView)
                {
                    ((StrokeTextView) v1.getContentView()).syncTextToElement();
                    v1.saveConstraints();
                    if (((StrokeTextView) v1.getContentView()).getTextElement() != null)
                    {
                        ((StrokeTextView) v1.getContentView()).getTextElement().level = contentContainer.indexOfChild(v1);
                    }
                    TextElement textElement = ((StrokeTextView) v1.getContentView()).getTextElement();
                    TextElement t = new TextElement();
                    textElement.copy(t);
                    t.index = textElement.index;
                    t.level = textElement.level;
                    allElements.add(t);
                }
                // 贴纸
                else if (v1.getContentView() instanceof StickerImageView)
                {
                    v1.saveConstraints();
                    if (((StickerImageView) v1.getContentView()).sticker != null)
                    {
                        ((StickerImageView) v1.getContentView()).sticker.level = contentContainer.indexOfChild(v1);
                    }
                    StickerElement stickerElement = ((StickerImageView) v1.getContentView()).sticker;
                    StickerElement s = new StickerElement();
                    stickerElement.copy(s);
                    s.index = stickerElement.index;
                    s.level = stickerElement.level;
                    allElements.add(s);
                }
            }
        }

        // 先复制所有选中项，记录下来
        ArrayList<OperatePositionBean> posList = new ArrayList<>();
        ArrayList<BaseElement> elementList = new ArrayList<>();
        List<StickerView> newSelections = new ArrayList<>();
        for (StickerView sv : multiSelectedViews)
        {
            // A copy that fails is skipped, so elementList and posList can have fewer entries than
            // the selection, but the two always stay the same length.
            StickerView newView = duplicateView(sv);
            if (newView == null) continue;
            newView.setMultiSelected(true);
            newSelections.add(newView);

            int index = 0;
            if (newView.getContentView() instanceof StrokeTextView)
            {
                index = ((StrokeTextView) newView.getContentView()).getTextElement().index;
                elementList.add(((StrokeTextView) newView.getContentView()).getTextElement());
            }
            else if (newView.getContentView() instanceof StickerImageView)
            {
                index = ((StickerImageView) newView.getContentView()).sticker.index;
                elementList.add(((StickerImageView) newView.getContentView()).sticker);
            }
            posList.add(new OperatePositionBean(index, newView.getX(), newView.getY(), newView.getRotation(), newView.getLayoutParams().width, newView.getLayoutParams().height));

            // The copy reuses the original's rect and text sizing values, so it keeps acting as
            // part of the moved group.
            newView.setMultiSelectRect(sv.getMultiSelectRect());
            if (sv.getContentView() instanceof StrokeTextView && newView.getContentView() instanceof StrokeTextView)
            {
                ((StrokeTextView) newView.getContentView()).setMultiDefaultFontSize(((StrokeTextView) sv.getContentView()).getMultiDefaultFontSize());
                ((StrokeTextView) newView.getContentView()).setMultiDefaultWidth(((StrokeTextView) sv.getContentView()).getMultiDefaultWidth());
            }
        }

        // The layer list refresh is delayed 300 ms, so the new views are in place before it runs.
        ThreadUtil.postDelayed(this::refreshLayers, 300L);

        duplicateCount += 1;
        // 选中新的
        multiSelectedViews.clear();
        multiSelectedViews.addAll(newSelections);

        textElements.clear();
        if (contentContainer.getChildCount() > 0)
        {
            updateElementLevels();
            for (int i = contentContainer.getChildCount() - 1; i >= 0; i--)
            {
                View child = contentContainer.getChildAt(i);
                if (child == null || !(child instanceof StickerView))
                {
                    continue;
                }
                StickerView v1 = (StickerView) child;
                // 文字
                if (v1.getContentView() instanceof StrokeTextView)
                {
                    ((StrokeTextView) v1.getContentView()).syncTextToElement();
                    v1.saveConstraints();
                    if (((StrokeTextView) v1.getContentView()).getTextElement() != null)
                    {
                        ((StrokeTextView) v1.getContentView()).getTextElement().level = contentContainer.indexOfChild(v1);
                    }
                    TextElement textElement = ((StrokeTextView) v1.getContentView()).getTextElement();
                    TextElement t = new TextElement();
                    textElement.copy(t);
                    t.index = textElement.index;
                    t.level = textElement.level;
                    textElements.add(t);
                }
                // 贴纸
                else if (v1.getContentView() instanceof StickerImageView)
                {
                    v1.saveConstraints();
                    if (((StickerImageView) v1.getContentView()).sticker != null)
                    {
                        ((StickerImageView) v1.getContentView()).sticker.level = contentContainer.indexOfChild(v1);
                    }
                    StickerElement stickerElement = ((StickerImageView) v1.getContentView()).sticker;
                    StickerElement s = new StickerElement();
                    stickerElement.copy(s);
                    s.index = stickerElement.index;
                    s.level = stickerElement.level;
                    textElements.add(s);
                }
            }
        }
        OperateHelper.instance.doMultiDuplicate(this.allElements, this.textElements, elementList, posList);
    }

    private void refreshLayers()
    {
        if (layerAdapter != null)
        {
            layerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTapEmpty()
    {
        // While the colour picker is open, taps on empty space do nothing, so the other panels
        // stay open.
        if (colorPickerPanel != null && colorPickerPanel.isShow)
        {
            return;
        }
        // 关闭编辑面板：图层面板
        if (needsRefresh)
        {
            needsRefresh = false;
            toggleLayerPanel(false);
        }
        if (adjustPanel != null && adjustPanel.panelVisible)
        {
            adjustPanel.dismissPanel();
        }
        if (stickerPanel != null && stickerPanel.isShowing)
        {
            // Open panels are confirmed rather than cancelled, so their edits are kept.
            stickerPanel.onDone();
        }
        if (albumAdjustPanel != null && albumAdjustPanel.active)
        {
            albumAdjustPanel.confirmEdit();
        }
        if (backgroundPanel != null && backgroundPanel.visible)
        {
            backgroundPanel.close();
        }
    }

    @Override
    public void onClickOutside()
    {
        // 取消联动多选状态
        if (backgroundLayer != null)
        {
            backgroundLayer.setShowBorderAndIcon(false);
            for (StickerView sv : multiSelectedViews)
            {
                sv.setMultiSelected(false);
            }
        }
    }

    // ===================== BackgroundPanelListener =====================
    @Override
    public void onBackgroundPicked(BackgroundBean bgBean)
    {
        hasChanges = true;
        // The state before the change is saved first, so doBackground can undo it.
        OperateBackgroundBean old = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock, template.background, template.backgroundGroup);
        // The image is loaded from the bundled assets first, then from the downloaded file that
        // ResManager gives for that name.
        Bitmap bmp = EncryptShaderUtil.instance.getImageFromAsset("background/" + bgBean.name);
        if (bmp == null)
        {
            Log.e("EditActivity", "onBackgroundSelect: " + ResManager.getInstance().getBgFile(bgBean.name).getPath());
            bmp = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getBgFile(bgBean.name).getPath());
        }
        Log.e("EditActivity", "onBackgroundSelect: " + bmp);
        // If neither source decodes, the old image stays on screen but the template and undo data
        // still change to the new background.
        if (bmp != null)
        {
            Bitmap bitmap = ImageUtil.zoomImage(bmp, screenWidth, screenHeight);
            backgroundImage.setImageBitmap(bitmap);
        }
        backgroundTransparent = false;
        template.background = bgBean.name;
        template.backgroundGroup = bgBean.group;
        template.backgroundLock = !bgBean.free;
        // 107 marks an image background on the template; both undo beans carry it.
        template.backgroundType = 107;
        OperateBackgroundBean data = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock, template.background, template.backgroundGroup);
        SubOperateHelper.instance.doBackground(old, data);
        if (backgroundPanel != null) backgroundPanel.collapse();
    }

    @Override
    public void onColorPicked2(int color) {
        // Snapshot the background before it changes, so the sub-operation stack can restore this
        // exact state on undo.
        OperateBackgroundBean lastOperate = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock
                , template.background, template.backgroundGroup);
        backgroundColor = color;

        // A color value of -1 is opaque white (0xFFFFFFFF), so picking white marks the background
        // as transparent; every other color clears the flag.
        if (backgroundColor != -1) {
            backgroundTransparent = false;
        } else {
            backgroundTransparent = true;
        }
        // The bitmap is cleared first; otherwise an earlier image background would stay drawn over
        // the new solid color.
        backgroundImage.setImageBitmap(null);
        backgroundImage.setBackgroundColor(backgroundColor);

        // 更新模板背景
        template.backgroundType = 106;
        template.backgroundColor = color;

        OperateBackgroundBean currentOperate = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock
                , template.background, template.backgroundGroup);
        // The change goes on the sub-operation stack, not the main one, so undo here only steps
        // through changes made while the color panel is open.
        SubOperateHelper.instance.doBackground(lastOperate, currentOperate);
        EventBus.getDefault().post(new BgChangeEvent());

        if (backgroundPanel != null) {
            backgroundPanel.collapse();
        }
    }

    /**
     * Applying a background from the panel ends the current sub-editing session, so the
     * sub-operation stack is cleared and no undo entry is recorded.
     */
    @Override
    public void onBackgroundRestored2(BackgroundBean bean) {

        SubOperateHelper.instance.clear();
        refreshSubOperateButtons();

        hasChanges = true;
        // For an album background, bean.name is a file path decoded at screen size, and the
        // background is never locked.
        if ("album".equalsIgnoreCase(bean.group)) {
            backgroundTransparent = false;

            template.background = bean.name;
            template.backgroundLock = false;
            template.backgroundType = 105;
            backgroundImage.setImageBitmap(ImageUtil.decodeSampledBitmap(template.background, screenWidth, screenHeight));
        } else {

            // Built-in backgrounds are looked up in assets first; if that gives no bitmap, the
            // downloaded copy from ResManager is used.
            Bitmap bgBitmap = EncryptShaderUtil.instance.getImageFromAsset("background/" + bean.name);

            if (bgBitmap == null) {
                bgBitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getBgFile(bean.name).getPath());
            }

            // If neither source yields a bitmap, the old image stays on screen while the template
            // still switches to the new name below.
            if (bgBitmap != null) {
                backgroundImage.setImageBitmap(ImageUtil.zoomImage(bgBitmap, screenWidth, screenHeight));
            }

            backgroundTransparent = false;

            // 更新模板背景
            template.background = bean.name;
            template.backgroundGroup = bean.group;
            // A background that is not free stays locked, so the template records that it needs
            // purchase.
            template.backgroundLock = !bean.free;
            template.backgroundType = 107;
        }

        if (backgroundPanel != null) {
            backgroundPanel.collapse();
        }
    }

    /**
     * Same as onColorPicked2, except the sub-operation stack is cleared and no undo step is
     * recorded or the panel collapsed.
     */
    @Override
    public void onColorRestored(int color) {

        SubOperateHelper.instance.clear();
        refreshSubOperateButtons();

        backgroundColor = color;

        if (backgroundColor != -1) {
            backgroundTransparent = false;
        } else {
            backgroundTransparent = true;
        }
        backgroundImage.setImageBitmap(null);
        backgroundImage.setBackgroundColor(backgroundColor);

        // 更新模板背景
        template.backgroundType = 106;
        template.backgroundColor = color;

        EventBus.getDefault().post(new BgChangeEvent());
    }

    /**
     * Opens the color selector for the background. colorTarget 110 records that picks apply to the
     * background.
     */
    @Override
    public void onNoColor() {

        colorTarget = 110;

        if (colorPicker == null) {
            colorPicker = new ColorSelectPanel(rlMain, (int) ScreenUtil.dpToPx(252.0F), this);
        }

        // Mode 1 switches the sub-operation stack into background recording before the touch
        // callback starts pushing entries.
        SubOperateHelper.instance.setMode(1);
        refreshSubOperateButtons();

        colorPicker.setPickerTouchCallback(new NewColorPickerView.TouchCallback() {

            // Holds the state taken at touch-down, so one drag across the picker becomes a single
            // undo entry rather than one per move.
            OperateBackgroundBean preOperateBackgroundBean;

            @Override
            public void onTouchStart() {
                // 按下记录当前状态
                preOperateBackgroundBean = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock
                        , template.background, template.backgroundGroup);
            }

            @Override
            public void onTouchEnd() {
                // 抬起时记录当前状态
                OperateBackgroundBean currentOperateBackgroundBean = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock
                        , template.background, template.backgroundGroup);
                // A touch that leaves type and color unchanged, such as a tap on the same color,
                // adds no undo entry.
                if (currentOperateBackgroundBean.type != preOperateBackgroundBean.type
                        || currentOperateBackgroundBean.color != preOperateBackgroundBean.color) {
                    SubOperateHelper.instance.doBackground(preOperateBackgroundBean, currentOperateBackgroundBean);
                }

            }
        });


        // The selector gets the current image background (built-in 107 or album 105) so it can
        // show it next to the colors; a color background passes null.
        if (template.backgroundType == 107) {
            BackgroundBean backgroundBean = new BackgroundBean();
            backgroundBean.name = template.background;
            backgroundBean.group = template.backgroundGroup;
            colorPicker.showBackground(3, backgroundBean, template.backgroundColor);
        } else if (template.backgroundType == 105) {
            BackgroundBean backgroundBean = new BackgroundBean();
            backgroundBean.name = template.background;
            backgroundBean.group = "album";
            colorPicker.showBackground(3, backgroundBean, template.backgroundColor);
        } else {
            colorPicker.showBackground(3, null, template.backgroundColor);
        }
        // The picker starts at the current color only for a color background; otherwise it starts
        // at black.
        if (template.backgroundType == 106) {
            colorPicker.setColor2(template.backgroundColor);
        } else {
            colorPicker.setColor2(Color.BLACK);
        }

        if (backgroundPanel != null) {
            backgroundPanel.collapse();
        }
    }

    @Override
    public void onUpload() {
        // 1000 tells onActivityResult that the picked image becomes the background rather than an
        // album sticker (1001).
        delayMillis = 1000;

        EventTracker.logLocationEvent("功能使用_导入背景_点击", "2.2.5");
        openImagePicker(true);
    }

    @Override
    public void onCategoryPicked(String group) {
        // Request code 2001 is handled in onActivityResult to refresh whichever panel is open
        // after purchase details close.
        Intent intent = new Intent(this, PurchaseDetailActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("type", "background");
        startActivityForResult(intent, 2001);
    }

    @Override
    public void onPanelHidden() {
        showLayerList();
        tryDeselectAll();
    }

    @Override
    public void onPanelShown() {
        // 清除子操作的栈
        SubOperateHelper.instance.clear();
        refreshSubOperateButtons();
    }

    /**
     * The first bean is built from the previewed item and the second from the template's current
     * state, and they are passed to doBackground in that order.
     */
    @Override
    public void onBackgroundPreview(BackgroundBean bean) {
        OperateBackgroundBean lastOperateBackgroundBean = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, !bean.free,
                bean.name, bean.group);
        // The previewed item's type follows its group: "album" maps to 105 and anything else to
        // 107.
        if ("album".equalsIgnoreCase(bean.group)) {
            lastOperateBackgroundBean.type = 105;
        } else {
            lastOperateBackgroundBean.type = 107;
        }
        OperateBackgroundBean currentOperateBackgroundBean = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock
                , template.background, template.backgroundGroup);
        // An entry is recorded when the type differs, the name is empty, or the name differs
        // ignoring case, so re-previewing the same item adds nothing.
        if (currentOperateBackgroundBean.type != lastOperateBackgroundBean.type ||
                TextUtils.isEmpty(bean.name) || !bean.name.equalsIgnoreCase(currentOperateBackgroundBean.backgroundName)) {
            OperateHelper.instance.doBackground(lastOperateBackgroundBean, currentOperateBackgroundBean);
        }
    }

    @Override
    public void onGroupRestored(int color) {
        // Same pattern as onBackgroundPreview: the first bean is the restored color as type 106,
        // the second is the template's current state.
        OperateBackgroundBean lastOperateBackgroundBean = new OperateBackgroundBean(106, color, template.backgroundLock
                , template.background, template.backgroundGroup);
        OperateBackgroundBean currentOperateBackgroundBean = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock
                , template.background, template.backgroundGroup);
        if (currentOperateBackgroundBean.type != lastOperateBackgroundBean.type
                || currentOperateBackgroundBean.color != lastOperateBackgroundBean.color
        ) {
            OperateHelper.instance.doBackground(lastOperateBackgroundBean, currentOperateBackgroundBean);
        }
    }

    /**
     * statusBarHeight is not used; the bar is only hidden when it is not already gone.
     */
    private void hideTopBar(int statusBarHeight) {
        if (flTop != null) {
            if (flTop.getVisibility() != View.GONE) {
                flTop.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The layer list gets 70dp per element plus 30dp padding, capped at the container height. For
     * example, 3 layers give 240dp. The container height is read here, so it is 0 until layout has
     * run.
     */
    public void showLayerList() {
        if (flTop != null) {
            flTop.setVisibility(View.VISIBLE);
            if (canvasContainer != null && rvListLayers != null && container != null) {
                int h = DisplayUtil.dipToPx(70.0F) * layerElements.size() + DisplayUtil.dipToPx(30.0F);
                containerHeight = container.getHeight();
                ViewGroup.LayoutParams layoutParams = rvListLayers.getLayoutParams();
                layoutParams.height = Math.min(h, containerHeight);
                rvListLayers.setLayoutParams(layoutParams);
            }
        }
    }

    private void openImagePicker(boolean multi) {
        // With multi true, mode 0 is passed to the selector; otherwise mode 1.
        int mode = !multi ? 1 : 0;
        // Storage and camera permissions are all required; if any is missing, permission is
        // requested with code 1000 and the picker does not open.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(this, perms)) {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .imageSpanCount(4)
                    .maxSelectNum(1)
                    .minSelectNum(1)
                    .isCamera(true)
                    .isPreviewImage(true)
                    .isZoomAnim(true)
                    .selectionMode(mode);
            PictureCropSelectorActivity.forResult(this, 188);
        } else {
            EasyPermissions.requestPermissions(this,
                    "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照",
                    1000, perms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code is not checked for 2001, so the open panel is refreshed even when the
        // purchase screen is cancelled.
        if (requestCode == 2001) {
            // Only the first visible panel, in this order, is refreshed.
            if (adjustPanel != null && adjustPanel.panelVisible) {
                adjustPanel.release();
            } else if (backgroundPanel != null && backgroundPanel.visible) {
                backgroundPanel.restoreCategory();
            } else if (albumAdjustPanel != null && albumAdjustPanel.active) {
                albumAdjustPanel.noOp();
            } else if (stickerPanel != null && stickerPanel.isShowing) {
                stickerPanel.onPanelResumed();
            } else if (activeTextLayer != null && activeTextLayer.panelShown) {
                activeTextLayer.refreshList();
            }

        }
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == 188) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Only the first selected item is used; an empty result list would throw here.
                    LocalMedia localMedia = selectList.get(0);
                    // Only images are handled; any other picked type is ignored.
                    if (PictureMimeType.isHasImage(localMedia.getMimeType())) {
                        if (delayMillis == 1000) {
                            hasChanges = true;
                            // 记录之前的背景类型
                            OperateBackgroundBean lastOperateBackgroundBean = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock
                                    , template.background, template.backgroundGroup);
                            backgroundImage.setImageBitmap(BitmapUtils.decodeSampledFile(localMedia.getPath()));
                            // The color is set to transparent so it does not show through the new
                            // image.
                            backgroundImage.setBackgroundColor(Color.TRANSPARENT);

                            // 更新模板
                            template.background = localMedia.getPath();
                            template.backgroundType = 105;
                            template.backgroundLock = false;
                            backgroundTransparent = false;
                            // 记录当前背景类型
                            OperateBackgroundBean currentOperateBackgroundBean = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock
                                    , template.background, template.backgroundGroup);
                            SubOperateHelper.instance.doBackground(lastOperateBackgroundBean, currentOperateBackgroundBean);
                            if (backgroundPanel != null && backgroundPanel.visible) {
                                backgroundPanel.clearSelection();
                                backgroundPanel.collapse();
                            }

                            EventBus.getDefault().post(new BgChangeEvent());
                        } else if (delayMillis == 1001) {

                            // A missing "aspect" extra gives 0, which would collapse the sticker
                            // width in addAlbumSticker.
                            float aspect = data.getFloatExtra("aspect", 0f);
                            addAlbumSticker(localMedia.getPath(), aspect);
                            if (stickerPanel != null && stickerPanel.isShowing) {
                                stickerPanel.showButtons();
                            }
                        }

                    }
                }
            }
        }

    }

    /**
     * With a sticker selected, its image is replaced in place; otherwise a new album sticker is
     * added. The picked file is copied into the template folder, and then the source is deleted.
     */
    private void addAlbumSticker(String filePath, final float aspect) {
        final String path = FileUtil.createImagePath(template.templatePath, null);
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(path)) {
            FileUtil.copyFile(new File(filePath), new File(path), true);
            FileUtil.deleteFile(filePath);
            // Replacing the selected sticker is recorded on the sub-operation stack, with before
            // and after snapshots around the change.
            if (stickerView != null) {
                hasChanges = true;

                // 子  原始元素
                OperateStickerBean operateStickerBeanOld = new OperateStickerBean(((StickerImageView) stickerView.getContentView()).sticker);

                // 类型
                ((StickerImageView) stickerView.getContentView()).sticker.type = 202;
                // 名称
                ((StickerImageView) stickerView.getContentView()).sticker.materialName = null;
                ((StickerImageView) stickerView.getContentView()).sticker.materialGroup = null;
                // 颜色
                ((StickerImageView) stickerView.getContentView()).sticker.stickerColor = Color.BLACK;


                // The longer side is kept and the other is scaled by the aspect. For example, a
                // 300x200 content with aspect 2 gives 300x150; with aspect 0.5 it gives 150x300.
                int w = (int) Math.max(stickerView.getContentW(), stickerView.getContentH());
                int h;
                if (aspect > 1.0f) {
                    h = (int) (w / aspect);
                    stickerView.resetSizeFromContent(w, h);
                } else {
                    h = w;
                    w = (int) (w * aspect);
                    stickerView.resetSizeFromContent(w, h);
                }

                // 更新贴纸的信息
                ((StickerImageView) stickerView.getContentView()).sticker.stickerGroup = "Album";
                ((StickerImageView) stickerView.getContentView()).sticker.stickerName = path;
                ((StickerImageView) stickerView.getContentView()).sticker.aspect = aspect;
                if (stickerPanel != null && stickerPanel.isShowing) {
                    stickerPanel.setSelectedSticker(((StickerImageView) stickerView.getContentView()).sticker);
                    stickerPanel.animatePanelToDefault();
                }
                Bitmap bitmap = BitmapUtils.decodeSampledFile(path);
                if (bitmap != null) {
                    ((StickerImageView) stickerView.getContentView()).setBitmap(bitmap);
                }

                OperateStickerBean operateStickerBeanNew = new OperateStickerBean(((StickerImageView) stickerView.getContentView()).sticker);

                // 子操作
                SubOperateHelper.instance.doSubSticker(((StickerImageView) stickerView.getContentView()).sticker.index, operateStickerBeanOld, operateStickerBeanNew);
                currentStickerGroup = "Album";
                currentStickerName = ((StickerImageView) stickerView.getContentView()).sticker.stickerName;
                applyStickerImageLater();
            } else {
                hasChanges = true;
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    for (StickerView multiSelectedView : multiSelectedViews) {
                        multiSelectedView.setMultiSelected(false);
                    }
                }
                StickerElement element = new StickerElement();
                element.stickerName = path;
                element.stickerGroup = "Album";
                element.type = 202;
                element.stickerColor = Color.BLACK;
                element.aspect = aspect;

                boolean ok = false;
                int x, y, w, h;
                // A new sticker spans 60% of the screen width on its long side and is centered.
                // Wide images (aspect > 1) keep x at 20% and center y, and tall ones center x.
                x = (int) (screenWidth * 0.2f - StickerView.handleSize / 2);
                y = (int) (screenHeight - screenWidth * 0.6f - StickerView.handleSize) / 2;
                if (aspect > 1) {
                    y = (int) (screenHeight - screenWidth * 0.6f / aspect - StickerView.handleSize) / 2;
                } else {
                    x = (int) (screenWidth - screenWidth * 0.6f * aspect - StickerView.handleSize) / 2;
                }
                // 避免与已有贴纸位置完全重合
                if (stickerViews != null) {
                    // Each exact overlap shifts the sticker 20dp down and to the right. The list
                    // is scanned once, so a shifted position can still match a sticker checked
                    // earlier.
                    for (StickerView animatedStickerView : stickerViews) {
                        if (animatedStickerView.getX() == x && animatedStickerView.getY() == y) {
                            x += DisplayUtil.dipToPx(20.0F);
                            y += DisplayUtil.dipToPx(20.0F);
                        }
                    }
                }

                // Handle size is added to both sides, so the content itself keeps the 60%-of-width
                // size worked out above.
                if (aspect > 1.0f) {
                    h = (int) (screenWidth * 0.6f / aspect + StickerView.handleSize);
                    w = (int) (screenWidth * 0.6 + StickerView.handleSize);
                } else {
                    h = (int) (screenWidth * 0.6f + StickerView.handleSize);
                    w = (int) (screenWidth * 0.6 * aspect + StickerView.handleSize);
                }
                stickerView = addStickerElement(x, y, w, h, element, true, ok);

                stickerView.setShowBorderAndIcon(true);
                currentStickerGroup = "Album";
                currentStickerName = ((StickerImageView) stickerView.getContentView()).sticker.stickerName;
                if (template.stickerElements == null) {
                    template.stickerElements = new ArrayList<>();
                }
                if (stickerPanel != null && stickerPanel.isShowing) {
                    stickerPanel.showStickerSettings(((StickerImageView) stickerView.getContentView()).sticker);
                    stickerPanel.animatePanelToDefault();
                }
                if (albumAdjustPanel != null && albumAdjustPanel.active) {
                    albumAdjustPanel.setEditingElement(((StickerImageView) stickerView.getContentView()).sticker);
                    albumAdjustPanel.animatePanelHeight();
                }
                // The element joins the template only after its view exists, which keeps template
                // and views in step.
                template.stickerElements.add(element);
            }
            // Runs for both branches, so layer indices stay in order after a replace or an add.
            updateElementLevels();

            ((StickerImageView) stickerView.getContentView()).sticker.scenarios = null;
            ((StickerImageView) stickerView.getContentView()).sticker.styles = null;

        }
    }


    @OnClick(R.id.bt_sub_undo)
    public void onSubUndo() {
        SubOperateHelper.instance.undo();
        refreshSubOperateButtons();
    }

    @OnClick(R.id.bt_sub_redo)
    public void onSubRedo() {
        SubOperateHelper.instance.redo();
        refreshSubOperateButtons();
    }

    private void refreshSubOperateButtons() {

        // Selected means the button is active; an empty stack shows it as disabled.
        if (SubOperateHelper.instance.idEmptyRedo()) {
            btSubRedo.setSelected(false);
        } else {
            btSubRedo.setSelected(true);
        }
        if (SubOperateHelper.instance.idEmptyUndo()) {
            btSubUndo.setSelected(false);
        } else {
            btSubUndo.setSelected(true);
        }
    }

    @OnClick(R.id.bt_undo)
    public void onUndo() {
        OperateHelper.instance.undo();
        refreshOperateButtons();
    }

    @OnClick(R.id.bt_redo)
    public void onRedo() {
        OperateHelper.instance.redo();
        refreshOperateButtons();
    }

    /**
     * 刷新按钮状态 undo
     */
    private void refreshOperateButtons() {

        if (OperateHelper.instance.redos.isEmpty()) {
            btRedo.setSelected(false);
        } else {
            btRedo.setSelected(true);
        }
        if (OperateHelper.instance.undos.isEmpty()) {
            btUndo.setSelected(false);
        } else {
            btUndo.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.bt_back:
                handleBackPress();
                break;
            case R.id.save_mask:
                if (maskHelper != null) {
                    if (maskHelper.shown) {
                        maskHelper.hide();
                    }
                }
                onCloseClick();
                break;
            case R.id.bt_background:
                setupBackgroundPanel();
                break;
            case R.id.bt_download: {
                // Disabled so repeated taps cannot start several saves; selection borders are
                // hidden so they do not show up in the exported image.
                btDownload.setEnabled(false);
                if (backgroundLayer != null) {
                    backgroundLayer.setShowBorderAndIcon(false);
                    for (StickerView multiSelectedView : multiSelectedViews) {
                        multiSelectedView.setMultiSelected(false);
                    }
                }
                Log.e("EditActivity", "onClick: " + System.currentTimeMillis());
                checkStoragePermission();
                break;
            }
            case R.id.bt_layer:
                // Opening the layer panel (button not yet selected) counts a use and resets
                // multiLayerUsed.
                needsRefresh = !btLayer.isSelected();

                if (needsRefresh) {
                    EventTracker.logLocationEvent("多图层_点击", "2.3.0");
                    multiLayerUsed = false;
                }

                toggleLayerPanel(!btLayer.isSelected());
                break;
            case R.id.view_top:
                onTapEmpty();
                break;
            case R.id.bt_sticker:
            {
                hasChanges = true;
                EventTracker.logCombinedEvent("功能使用", "贴纸", "单击贴纸");
                openSizeTool();
            }

            break;
            case R.id.bt_text:
            {
                hasChanges = true;
                EventTracker.logCombinedEvent("功能使用", "文字", "单击文字");
                addTextElement();
            }
            break;
            case R.id.bt_frame:
            {
                hasChanges = true;
                EventTracker.logCombinedEvent("功能使用", "FRAME", "单击FRAME");
                Log.e("EditActivity", "onClick: bt_frame");
                openImageTool();
            }
            break;
            default:
                break;
        }
    }//编辑模式 0：首页模板；1：编辑已保存的工程；3：一键制作

    private void toggleLayerPanel(boolean isOpen) {
        boolean selected = btLayer.isSelected();
        // The button's selected state records whether the list is open, so asking for the state it
        // is already in does nothing and no animation runs twice.
        if (selected == isOpen) {
            return;
        }
        btLayer.setSelected(isOpen);
        if (isOpen) {
            adLayout.setVisibility(View.GONE);
            // Reorders layerElements in place by descending level, so the topmost layer is listed
            // first; the list keeps that order after the panel closes.
            Collections.sort(layerElements, new Comparator<BaseElement>() {

                @Override
                public int compare(BaseElement o1, BaseElement o2) {
                    return compareByLevel(o1, o2);
                }

                public int compareByLevel(BaseElement o1, BaseElement o2) {
                    return o2.level - o1.level;
                }
            });
            layerAdapter.setLayers(layerElements);
            if (this.stickerView == null && this.textView == null) {
                layerAdapter.setSelectedElement(null);
            }
            this.rvListLayers.scrollToPosition(layerAdapter.getSelectedPosition());
            // List height is 70dp per layer plus 30dp, e.g. 4 layers give 310dp. It is capped at
            // the container's height so a long list never grows past the editing area.
            final int viewHeight = DisplayUtil.dipToPx(70f) * layerElements.size() + DisplayUtil.dipToPx(30f);// rvListLayers的高度
            containerHeight = container.getHeight();
            AnimationUtils.expandHeight(this.rvListLayers, 0, Math.min(viewHeight, containerHeight));
            return;
        }
        // The ad bar comes back on close only for users who are not VIP; it is hidden on open for
        // everyone.
        if (!VipManager.getInstance().isVipUser()) {
            adLayout.setVisibility(View.VISIBLE);
        }
        AnimationUtils.collapseHeight(this.rvListLayers, this.rvListLayers.getHeight(), 0);
    }

    /**
     * Back closes the open sub-panel first, one per press, in this order. Only when none is open
     * does it save (if anything changed or undo history exists) and leave.
     */
    private void handleBackPress() {
        if (this.template == null) {
            return;
        }
        if (this.stickerPanel != null && this.stickerPanel.isShowing) {
            this.stickerPanel.onCancel();
            return;
        }
        if (this.albumAdjustPanel != null && this.albumAdjustPanel.active) {
            this.albumAdjustPanel.cancelEdit();
            return;
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.hidePanel();
            return;
        }
        if (this.backgroundPanel != null && this.backgroundPanel.visible) {
            this.backgroundPanel.hideAndRestore();
            return;
        }
        if (this.activeTextLayer != null && this.activeTextLayer.panelShown) {
            this.activeTextLayer.hidePanel(true, true);
            return;
        }
        if (hasChanges || !OperateHelper.instance.undos.isEmpty()) {
            saveWork();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    private void checkStoragePermission() {
        // A runtime permission check is needed only above API 22; older versions grant the
        // permission at install time.
        if (Build.VERSION.SDK_INT > 22) {
            String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                reportAndSave();
            } else {
                // When permission is missing, nothing is saved on this press and the download and
                // save panel buttons are enabled again so the user can retry.
                ActivityCompat.requestPermissions(this, perms, 1000);
                btDownload.setEnabled(true);
                if (this.maskHelper != null) {
                    this.maskHelper.setButtonsEnabled(true);
                    return;
                }
                return;
            }
        } else {
            reportAndSave();
        }
    }

    private void reportAndSave() {
        // Usage events are logged only for template-based modes (0 and 3) that have a name; other
        // modes save without a template event.
        if (this.editMode == 0 && !TextUtils.isEmpty(savedName)) {
            int vipType = VipManager.getInstance().getTemplateVipLevel(this.template);
            EventTracker.logTypedEvent("资源使用情况", "logokita_模板_首页_" + savedName + "_" + logoKey + "_" + vipType + "_完成", "1.3");
        } else if (editMode == 3 && !TextUtils.isEmpty(savedName)) {
            int vipType2 = VipManager.getInstance().getTemplateVipLevel(this.template);
            EventTracker.logTypedEvent("资源使用情况", "logokita_模板_一键制作_" + savedName + "_" + logoKey + "_" + vipType2 + "_完成", "1.3");
        }
        for (StickerView sticker : this.stickerViews) {
            if (sticker.getContentView() instanceof StickerImageView) {
                StickerElement stickerElement = ((StickerImageView) sticker.getContentView()).sticker;
                // Album images are skipped. For frame groups the category state is read from
                // "frame" instead of "sticker".
                if (!"Album".equalsIgnoreCase(stickerElement.stickerGroup)) {
                    boolean isFrame = ConfigManager.getInstance().isFrameCategory(stickerElement.stickerGroup);
                    int vip = ConfigManager.getInstance().getCategoryState("sticker", stickerElement.stickerGroup);
                    if (isFrame) {
                        vip = ConfigManager.getInstance().getCategoryState("frame", stickerElement.stickerGroup);
                    }
                    EventTracker.logTypedEvent("资源使用情况", "logokita_贴纸_" + stickerElement.stickerGroup + "_" + stickerElement.stickerName + "_" + vip + "_完成", "1.3");
                }
            }
        }
        if (this.maskHelper == null) {
            this.maskHelper = new SavePanel(this.rlMain, this, this);//保存面板init
        }
        this.maskHelper.show();//保存面板显示
        saveWork();
        // The layer list is collapsed only when needsRefresh is set.
        if (this.needsRefresh) {
            toggleLayerPanel(false);//收起图层列表
        }
        this.saveMask.setVisibility(View.VISIBLE);
    }

    private void saveWork() {
        // Selection borders and icons are cleared first so they do not appear in the cover
        // captured below.
        tryDeselectAll();//模板选中效果全部关闭
        if (this.template == null) {
            return;
        }
        for (BaseElement element : layerElements) {
            Log.e("EditActivity", "saveWork: " + element.index + " " + element.level + " " + element.imagePath);
        }
        Log.e("EditActivity", "saveWork: " + textViews.size() + " " + stickerViews.size());
        // Each text view copies its on-screen text back into its element before constraints are
        // saved, so the JSON written below holds the current edits.
        for (StickerView textSticker : textViews) {
            ((StrokeTextView) textSticker.getContentView()).syncTextToElement();
            textSticker.saveConstraints();
        }
        for (StickerView sticker : stickerViews) {
            sticker.saveConstraints();
        }
        String gson = "";
        try {
            gson = new Gson().toJson(this.template);//template转json字符串
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string means serialization failed, so nothing is written and hasSaved stays
        // unchanged.
        if (gson.equals("")) {
            return;
        }
        // The same timestamp names both the work file and its cover, which keeps the pair matched,
        // e.g. work_1700 and cover_1700.jpg.
        final long millis = System.currentTimeMillis();
        FileUtil.ensureDir(FileUtil.logoKitDir + ".work/");
        FileUtil.ensureDir(FileUtil.logoKitDir + ".cover/");
        StringBuilder sb = new StringBuilder();
        sb.append(FileUtil.logoKitDir);
        sb.append(".work/work_");
        sb.append(millis);
        String workPath = sb.toString();// .work/work_+时间戳
        // A work saved before is rewritten at its old path and then renamed to the new timestamped
        // name. Its old cover is deleted, since its name comes from the old work path with "work"
        // replaced by "cover".
        if (this.editMode == 1 || this.hasSaved) {//编辑保存工程或保存过
            FileUtil.writeStringToFile(gson, savedPath);//保存 json
            new File(savedPath).renameTo(new File(workPath));
            FileUtil.deleteFile(savedPath.replace("work", "cover") + ".jpg");
            savedPath = workPath;
        } else {
            FileUtil.writeStringToFile(gson, workPath);
            savedPath = workPath;
        }
        hasSaved = true;
        // The capture runs on this thread while the views are in their saved state; only the file
        // write runs in the background. The bitmap is recycled there once written, so it must not
        // be used again after this point.
        final Bitmap cover = captureCanvas();
        if (cover != null) {
            ThreadUtil.execute(new Runnable() {

                @Override
                public void run() {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(FileUtil.logoKitDir);
                    sb2.append(".cover/cover_");
                    sb2.append(millis);
                    sb2.append(".jpg");
                    ImageUtil.savePng(cover, sb2.toString());//保存 模板的截图cover
                    cover.recycle();
                    System.gc();
                    // Posted only after the cover is written, so anything listing saved works sees
                    // the new image.
                    EventBus.getDefault().post(new UpdateMyWorkEvent());
                }
            });
        }
    }

    private void openSizeTool() {
        if (template == null) {
            return;
        }
        tryDeselectAll();
        if (stickerPanel == null) {
            stickerPanel = new StickerEditPanel(rlMain, controlBarHeight, this, this);
            stickerPanel.setAdjustListener(new StickerEditPanel.AdjustListener() {

                // Start values are kept from touch start so one undo step can be recorded from
                // start to end when the touch is released.
                float rotateStart;
                float sizeStart;
                int opacityStart;

                @Override
                public void onOpacityTouchStart(int opacity) {
                    this.opacityStart = opacity;
                }

                @Override
                public void onOpacityTouchEnd(int opacity) {
                    if (EditActivity.this.stickerView != null) {
                        SubOperateHelper.instance.doOpacity(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.opacityStart, opacity);
                    }
                }

                @Override
                public void onRulerTouchStart(float value, int tag) {
                    // Index 0 is the size ruler; any other index is treated as rotation.
                    if (tag == 0) {
                        this.sizeStart = value;
                    } else {
                        this.rotateStart = value;
                    }
                }

                @Override
                public void onRulerTouchEnd(float value, int tag) {
                    if (EditActivity.this.stickerView != null) {
                        if (tag == 0) {
                            SubOperateHelper.instance.doSize(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.sizeStart, value);
                        } else {
                            SubOperateHelper.instance.doRotate(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.rotateStart, value);
                        }
                    }
                }
            });
        }
        hideTopBar(controlBarHeight);
        stickerPanel.showWithSticker(stickerView, 1.0f, 0, true);
        SubOperateHelper.instance.setMode(0);
        refreshSubOperateButtons();
    }

    private void openImageTool() {
        if (template == null) {
            return;
        }
        tryDeselectAll();
        if (albumAdjustPanel == null) {
            albumAdjustPanel = new StickerEditPanel2(rlMain, controlBarHeight, this, this);
            albumAdjustPanel.setEditPanelListener(new StickerEditPanel2.EditPanelListener() {

                float rotateStart;
                float sizeStart;
                int opacityStart;

                @Override
                public void onOpacityTouchStart(int opacity) {
                    this.opacityStart = opacity;
                }

                @Override
                public void onOpacityTouchEnd(int opacity) {
                    if (EditActivity.this.stickerView != null) {
                        SubOperateHelper.instance.doOpacity(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.opacityStart, opacity);
                    }
                }

                @Override
                public void onAdjustTouchStart(float value, int type) {
                    if (type == 0) {
                        this.sizeStart = value;
                    } else {
                        this.rotateStart = value;
                    }
                }

                @Override
                public void onAdjustTouchEnd(float value, int type) {
                    if (EditActivity.this.stickerView != null) {
                        if (type == 0) {
                            SubOperateHelper.instance.doSize(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.sizeStart, value);
                        } else {
                            SubOperateHelper.instance.doRotate(((StickerImageView) EditActivity.this.stickerView.getContentView()).sticker.index, 0, this.rotateStart, value);
                        }
                    }
                }
            });
        }
        hideTopBar(controlBarHeight);
        albumAdjustPanel.showWithState(stickerView, 1.0f, 0, true);
        SubOperateHelper.instance.setMode(0);
        refreshSubOperateButtons();
    }

    private void addTextElement() {
        if (template == null) {
            return;
        }
        tryDeselectAll();
        TextElement textElement = new TextElement();
        textElement.textType = 0;
        textElement.fontSize = 25.0f;
        textElement.fontName = "Abril Fatface";
        textElement.text = " Double Tap to Edit";
        textElement.hasHint = true;
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(ScreenUtil.spToPx(25.0f));
        textPaint.setTypeface(FontManager.getInstance().getTypeface(textElement.fontName));
        StaticLayout staticLayout = TextLayoutUtil.createLayout(textPaint, textElement.text, 0, 1.0f, 0.0f);
        // Centres the new text box on screen. Its width is the text layout width plus 30dp padding
        // plus the handle size, and its height is the layout height plus 2dp plus the handle size.
        double ceil = Math.ceil(TextLayoutUtil.getMaxLineWidth(staticLayout) + DisplayUtil.dipToPx(30.0f));
        int left = (screenWidth - ((int) (ceil + StickerView.handleSize))) / 2;
        int top = (screenHeight - (StickerView.handleSize + (DisplayUtil.dipToPx(2.0f) + staticLayout.getHeight()))) / 2;
        if (stickerViews != null) {
            // When a sticker already sits at exactly this spot, the new box is shifted by 20dp on
            // both axes so the two do not overlap exactly.
            for (StickerView sticker : stickerViews) {
                if (left == sticker.getX() && top == sticker.getY()) {
                    left += DisplayUtil.dipToPx(20.0f);
                    top += DisplayUtil.dipToPx(20.0f);
                }
            }
        }
        if (backgroundLayer != null) {
            backgroundLayer.setShowBorderAndIcon(false);
            for (StickerView sticker : multiSelectedViews) {
                sticker.setMultiSelected(false);
            }
        }
        double ceil2 = Math.ceil(TextLayoutUtil.getMaxLineWidth(staticLayout) + DisplayUtil.dipToPx(30.0f));
        int width = (int) (ceil2 + StickerView.handleSize);
        int textHeight = staticLayout.getHeight() + DisplayUtil.dipToPx(2.0f);
        textView = addTextElement(left, top, width, StickerView.handleSize + textHeight, textElement, false);
        textView.setShowBorderAndIcon(true);
        if (adjustPanel == null) {
            adjustPanel = new TextEditPanel(this, rlMain, controlBarHeight, this, this);
            adjustPanel.setAdjustListener(new TextEditPanel.AdjustTouchListener() {

                int opacityStart;
                int rotateStart;
                float shadowStart;
                int shadowColorStart;
                float sizeStart;
                float strokeStart;
                int strokeColorStart;
                float lineSpacingStart;
                float wordSpacingStart;
                int curveStart;

                @Override
                public void onAdjustStart(int progress, int type) {
                    if (type == 0) {
                        this.opacityStart = progress;
                    } else if (type == 1) {
                        this.rotateStart = progress;
                    } else if (type == 2) {
                        this.curveStart = progress;
                    } else if (type == 3) {
                        this.strokeColorStart = progress;
                    } else if (type == 4) {
                        this.shadowColorStart = progress;
                    }
                }

                @Override
                public void onAdjustEnd(int progress, int type) {
                    if (EditActivity.this.textView != null) {
                        if (type == 0) {
                            SubOperateHelper.instance.doOpacity(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, 1, this.opacityStart, progress);
                        } else if (type == 1) {
                            SubOperateHelper.instance.doRotate(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, 1, this.rotateStart, progress);
                        } else if (type == 2) {
                            SubOperateHelper.instance.doCurve(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.curveStart, progress);
                        } else if (type == 3) {
                            SubOperateHelper.instance.doStrokeColor(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.strokeColorStart, progress);
                        } else if (type == 4) {
                            SubOperateHelper.instance.doShadowColor(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.shadowColorStart, progress);
                        }
                    }
                }

                @Override
                public void onAdjustStart(float size, int type) {
                    if (type == 0) {
                        this.sizeStart = size;
                    } else if (type == 1) {
                        this.wordSpacingStart = size;
                    } else if (type == 2) {
                        this.lineSpacingStart = size;
                    } else if (type == 3) {
                        this.strokeStart = size;
                    } else if (type == 4) {
                        this.shadowStart = size;
                    }
                }

                @Override
                public void onAdjustEnd(float size, int type) {
                    if (EditActivity.this.textView != null) {
                        if (type == 0) {
                            SubOperateHelper.instance.doSize(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, 1, this.sizeStart, size);
                        } else if (type == 1) {
                            SubOperateHelper.instance.doSpacing(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.wordSpacingStart, size);
                        } else if (type == 2) {
                            SubOperateHelper.instance.doLineSpacing(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.lineSpacingStart, size);
                        } else if (type == 3) {
                            SubOperateHelper.instance.doStroke(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.strokeStart, size);
                        } else if (type == 4) {
                            SubOperateHelper.instance.doShadow(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index, this.shadowStart, size);
                        }
                    }
                }
            });
        }
        hideTopBar(controlBarHeight);
        // Font size is read after a delay so the new view has been laid out; that size becomes the
        // base used by onSizeChanged.
        textView.postDelayed(() -> saveTextFontSize(), 200L);
        adjustPanel.showPanel(textView, 1.0f, 0, true);
        SubOperateHelper.instance.setMode(0);
        refreshSubOperateButtons();
        // Templates without text elements start with a null list, so it is created before the
        // first add.
        if (template.textElements == null) {
            template.textElements = new ArrayList<>();
        }
        template.textElements.add(textElement);
        if (colorPanel == null) {
            colorPanel = new KeyboardInputPanel(rlMain, 0, this);
        }
        // The keyboard opens right away so the hint text can be replaced; the mask blocks touches
        // on the canvas while typing.
        KeyboardUtils.showKeyboard(colorPanel.inputField, this);
        colorPanel.setKeepOpen(true);
        colorPanel.inputField.requestFocus();
        mask.setVisibility(View.VISIBLE);
        updateElementLevels();
    }

    /**
     * If no text view is selected or it has no element, the exception is caught and the previous
     * base size is kept.
     */
    private void saveTextFontSize() {
        try {
            defaultStrokeWidth = ((StrokeTextView) textView.getContentView()).getTextElement().fontSize;
        } catch (Exception e1) {
            Log.e("EditActivity", "onTextBtnClick: " + defaultStrokeWidth);
        }
    }

    /**
     * scale multiplies the base size: text gets defaultStrokeWidth * scale, and stickers get 60% of
     * screen width times scale for their wider side. For example, on a 1080px screen with scale=1,
     * a sticker with aspect below 1 and aspect 0.5 is scaled to 324px wide.
     */
    @Override
    public void onSizeChanged(float scale) {
        if (textView != null) {
            int curve = ((StrokeTextView) textView.getContentView()).getTextElement().curve;
            ((StrokeTextView) textView.getContentView()).getTextElement().fontSize = defaultStrokeWidth * scale;
            // Curved text (curve not 0) needs its location recomputed and the curve applied again;
            // straight text only needs its position refreshed.
            if (curve != 0) {
                refreshCurrentTextLocation(curve);
                ((StrokeTextView) textView.getContentView()).setCurve(curve);
            } else {
                resizeTextBoxCentered(textView);
            }
        }
        if (stickerView != null) {
            float aspect = stickerView.getAspect();
            if (aspect >= 1.0f) {
                stickerView.scaleToContentWidth(screenWidth * 0.6f * scale);
            } else {
                stickerView.scaleToContentWidth(screenWidth * 0.6f * aspect * scale);
            }
        }
    }

    @Override
    public void onRotationChanged(int rotation) {
        onRotationChanged((float) rotation);
    }

    @Override
    public void onRotationChanged(float rotation) {
        if (textView != null) {
            textView.setRotation(rotation);
        }
        if (stickerView != null) {
            stickerView.setRotation(rotation);
        }
    }

    @Override
    public void onCapitalChanged(int type) {
        if (textView != null) {
            hasChanges = true;
            String oldText = ((StrokeTextView) textView.getContentView()).getTextElement().text;
            ((StrokeTextView) textView.getContentView()).setCapital(type);
            int curve = ((StrokeTextView) textView.getContentView()).getTextElement().curve;
            if (curve != 0) {
                refreshCurrentTextLocation(curve);
                ((StrokeTextView) textView.getContentView()).setCurve(curve);
            } else {
                resizeTextBox(textView);
                ((StrokeTextView) textView.getContentView()).setCurve(0);
            }
            // A text change is recorded for undo only when the text was not empty before and the
            // case change actually altered it.
            String newText = ((StrokeTextView) textView.getContentView()).getTextElement().text;
            if (!TextUtils.isEmpty(oldText) && !oldText.equals(newText)) {
                SubOperateHelper.instance.doChangeText(((StrokeTextView) textView.getContentView()).getTextElement().index, oldText, newText);
            }
            Log.e("EditActivity", "onCapitalClick: " + oldText + " " + newText);
            refreshTextImage();
        }
    }

    @Override
    public void onAlignmentChanged(String alignment) {
        if (textView != null) {
            hasChanges = true;
            String oldAlignment = ((StrokeTextView) textView.getContentView()).getTextElement().textAlignment;
            // Undo is recorded only for a real change from an existing, non-empty alignment. Left,
            // center and right map to 0, 1 and 2; any other value leaves the view unchanged.
            if (!TextUtils.isEmpty(oldAlignment) && !oldAlignment.equalsIgnoreCase(alignment)) {
                SubOperateHelper.instance.doAlignment(((StrokeTextView) textView.getContentView()).getTextElement().index, oldAlignment, alignment);
            }
            if ("left".equals(alignment)) {
                ((StrokeTextView) textView.getContentView()).setAlignment(0.0f);
            } else if ("center".equals(alignment)) {
                ((StrokeTextView) textView.getContentView()).setAlignment(1.0f);
            } else if ("right".equals(alignment)) {
                ((StrokeTextView) textView.getContentView()).setAlignment(2.0f);
            }
            refreshTextImage();
        }
    }

    @Override
    public void onCurveChanged(int curve) {
        if (textView != null) {
            hasChanges = true;
            if (curve != 0) {
                refreshCurrentTextLocation(curve);
                ((StrokeTextView) textView.getContentView()).setCurve(curve);
                return;
            }
            resizeTextBox(textView);
            ((StrokeTextView) textView.getContentView()).setCurve(0);
        }
    }

    /**
     * Resizes the currently selected text sticker to fit its curved text. A curve of 0 means flat
     * text, which is left to the plain-text relayout, so nothing is done. The curve is taken as a
     * signed percentage where 100 is a full circle.
     */
    public void refreshCurrentTextLocation(int curve) {
        if (curve == 0) {
            return;
        }
        if (this.textView != null && ((StrokeTextView) this.textView.getContentView()).getTextElement().text != null) {
            TextPaint paint = new TextPaint(((StrokeTextView) this.textView.getContentView()).getPaint());
            if (Build.VERSION.SDK_INT >= 21) {
                // Letter spacing is only settable on the paint from API 21. On older versions the
                // measured width leaves out word spacing, so the curve size comes out smaller.
                paint.setLetterSpacing(((StrokeTextView) this.textView.getContentView()).getTextElement().wordSpacing / 13.0F);
            }
            paint.setTypeface(FontManager.getInstance().getTypeface(((StrokeTextView) this.textView.getContentView()).getTextElement().fontName));
            paint.setTextSize(ScreenUtil.textSizeToPx(((StrokeTextView) this.textView.getContentView()).getTextSize()));
            // Empty text is skipped because a layout of "" has zero width and gives nothing
            // meaningful to size against.
            if (((StrokeTextView) this.textView.getContentView()).getTextElement().text != null
                    && !"".equals(((StrokeTextView) this.textView.getContentView()).getTextElement().text)) {
                StaticLayout layout = TextLayoutUtil.createLayout(paint, ((StrokeTextView) this.textView.getContentView()).getTextElement().text, 0,
                        1.0F, 0.0F);
                float fontHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
                float lineSpacing = ((StrokeTextView) this.textView.getContentView()).getTextElement().lineSpacing;
                // The curved text runs along a circle whose circumference is the line width
                double lineWidth = layout.getLineWidth(0);
                // Treat the single line's width as the circumference of the circle the curved text
                // runs on, so diameter = width / PI; a 314 px line gives a 100 px diameter.
                int diameter = (int) (lineWidth / Math.PI);
                if (curve > 0) {
                    double arcWidth = TextLayoutUtil.getArcLineWidth(layout);
                    diameter = (int) (arcWidth / Math.PI);
                }
                // A very short or empty first line can truncate the diameter to 0. The whole
                // layout's widest line is then used instead, so the curve never collapses to a
                // point.
                if (diameter == 0) {
                    double layoutWidth = TextLayoutUtil.getMaxLineWidth(layout);
                    diameter = (int) (layoutWidth / Math.PI);
                }
                int textWidth = (int) TextLayoutUtil.getMaxLineWidth(layout);
                int textHeight = (int) (layout.getHeight() + fontHeight);
                String[] lines = ((StrokeTextView) this.textView.getContentView()).getTextElement().text.split("\n");
                float doubleFontHeight = fontHeight * 2.0F;
                // Each line adds two font heights to the circle, one for each side of the ring.
                // Example: diameter 100 with 2 lines of font height 20 gives 100 + 2 * 40 = 180.
                float circleSize = (int) (diameter + lines.length * doubleFontHeight);
                float doubleLineSpacing = lineSpacing * 2.0F;
                // Line spacing is also counted twice for every gap between lines. With 3 lines and
                // spacing 5 this adds 2 * 10 = 20, and a single line adds nothing.
                int fullCurveSize = (int) (circleSize + (lines.length - 1) * doubleLineSpacing);
                // This is the flat (uncurved) bounding width: the text width plus the same
                // per-line padding and spacing used for the circle size, so both extremes are
                // measured alike.
                int maxWidth = (int) ((int) (textWidth + doubleFontHeight * lines.length) + doubleLineSpacing * (lines.length - 1));
                int width;
                int height;
                // Interpolate between the flat size and the full circle size by the curve amount
                if (curve > 0) {
                    // Width shrinks linearly from maxWidth toward fullCurveSize as curve grows,
                    // reaching it at curve 100. Example: maxWidth 400, full 180, curve 50 gives
                    // 400 - 220 * 0.5 = 290.
                    width = (int) (maxWidth - (maxWidth - fullCurveSize) * curve / 100.0F);
                    // Height grows twice as fast as width, reaching the full circle size at curve
                    // 50. Past 50 it overshoots, and the clamp below caps it.
                    height = (int) (textHeight + (fullCurveSize - textHeight) * curve / 50.0F);
                } else {
                    // For a negative curve the signs flip, so the same formulas move toward the
                    // circle size as |curve| grows. The box stays symmetric for curves above and
                    // below the baseline.
                    width = (int) (maxWidth + (maxWidth - fullCurveSize) * curve / 100.0F);
                    height = (int) (textHeight - (fullCurveSize - textHeight) * curve / 50.0F);
                }
                // Clamp so the box is never narrower than the full circle. When fullCurveSize
                // exceeds maxWidth, the interpolation would otherwise push the width below it.
                if (width < fullCurveSize) {
                    width = fullCurveSize;
                }
                // Caps the height overshoot for |curve| above 50, so the box never exceeds the
                // circle size.
                if (height > fullCurveSize) {
                    height = fullCurveSize;
                }
                Log.e("EditActivity", "resetTextLocation: " + width + " " + height);
                this.textView.resetCenteredContentSize(width, height);
            }
        }
    }

    /**
     * Same sizing as refreshCurrentTextLocation, but for any given sticker. Views whose content is
     * not a StrokeTextView are ignored.
     */
    public void refreshTextLocation(StickerView view, int curve) {
        if (curve == 0) {
            return;
        }
        if (view != null && view.getContentView() instanceof StrokeTextView && ((StrokeTextView) view.getContentView()).getTextElement().text != null) {
            TextPaint paint = new TextPaint(((StrokeTextView) view.getContentView()).getPaint());
            if (Build.VERSION.SDK_INT >= 21) {
                paint.setLetterSpacing(((StrokeTextView) view.getContentView()).getTextElement().wordSpacing / 13.0F);
            }
            paint.setTypeface(FontManager.getInstance().getTypeface(((StrokeTextView) view.getContentView()).getTextElement().fontName));
            paint.setTextSize(ScreenUtil.textSizeToPx(((StrokeTextView) view.getContentView()).getTextSize()));
            if (((StrokeTextView) view.getContentView()).getTextElement().text != null
                    && !"".equals(((StrokeTextView) view.getContentView()).getTextElement().text)) {
                StaticLayout layout = TextLayoutUtil.createLayout(paint, ((StrokeTextView) view.getContentView()).getTextElement().text, 0,
                        1.0F, 0.0F);
                float fontHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
                float lineSpacing = ((StrokeTextView) view.getContentView()).getTextElement().lineSpacing;
                // The curved text runs along a circle whose circumference is the line width
                double lineWidth = layout.getLineWidth(0);
                int diameter = (int) (lineWidth / Math.PI);
                if (curve > 0) {
                    double arcWidth = TextLayoutUtil.getArcLineWidth(layout);
                    diameter = (int) (arcWidth / Math.PI);
                }
                if (diameter == 0) {
                    double layoutWidth = TextLayoutUtil.getMaxLineWidth(layout);
                    diameter = (int) (layoutWidth / Math.PI);
                }
                int textWidth = (int) TextLayoutUtil.getMaxLineWidth(layout);
                int textHeight = (int) (layout.getHeight() + fontHeight);
                String[] lines = ((StrokeTextView) view.getContentView()).getTextElement().text.split("\n");
                float doubleFontHeight = fontHeight * 2.0F;
                float circleSize = (int) (diameter + lines.length * doubleFontHeight);
                float doubleLineSpacing = lineSpacing * 2.0F;
                int fullCurveSize = (int) (circleSize + (lines.length - 1) * doubleLineSpacing);
                int maxWidth = (int) ((int) (textWidth + doubleFontHeight * lines.length) + doubleLineSpacing * (lines.length - 1));
                int width;
                int height;
                // Interpolate between the flat size and the full circle size by the curve amount
                if (curve > 0) {
                    width = (int) (maxWidth - (maxWidth - fullCurveSize) * curve / 100.0F);
                    height = (int) (textHeight + (fullCurveSize - textHeight) * curve / 50.0F);
                } else {
                    width = (int) (maxWidth + (maxWidth - fullCurveSize) * curve / 100.0F);
                    height = (int) (textHeight - (fullCurveSize - textHeight) * curve / 50.0F);
                }
                if (width < fullCurveSize) {
                    width = fullCurveSize;
                }
                if (height > fullCurveSize) {
                    height = fullCurveSize;
                }
                Log.e("EditActivity", "resetTextLocation: " + width + " " + height);
                view.resetCenteredContentSize(width, height);
            }
        }
    }

    @Override
    public void onWordSpacingChanged(float spacing) {
        this.hasChanges = true;
        if (this.textView != null) {
            // Out-of-range values from the panel are clamped to [0, TextEditPanel.wordSpacingBase] before
            // they are applied.
            if (spacing > TextEditPanel.wordSpacingBase) {
                spacing = TextEditPanel.wordSpacingBase;
            } else if (spacing < 0.0F) {
                spacing = 0.0F;
            }
            int curve = ((StrokeTextView) this.textView.getContentView()).getTextElement().curve;
            // With a curve, the box is resized from the new spacing first, and then the curve is
            // reapplied so the text is redrawn into the resized box. The order matters because
            // setCurve draws against the current size.
            if (curve != 0) {
                ((StrokeTextView) this.textView.getContentView()).setMyLetterSpacing(spacing);
                refreshCurrentTextLocation(curve);
                ((StrokeTextView) this.textView.getContentView()).setCurve(curve);
            } else {
                ((StrokeTextView) this.textView.getContentView()).setMyLetterSpacing(spacing);
                resizeTextBox(this.textView);
            }
        }
    }

    @Override
    public void onLineSpacingChanged(float spacing) {
        if (this.textView != null) {
            this.hasChanges = true;
            // Clamped to [0, TextEditPanel.lineSpacingBase]. The spacing is set before the curve check, so both
            // layout paths measure the new value.
            if (spacing > TextEditPanel.lineSpacingBase) {
                spacing = TextEditPanel.lineSpacingBase;
            } else if (spacing < 0.0F) {
                spacing = 0.0F;
            }
            int curve = ((StrokeTextView) this.textView.getContentView()).getTextElement().curve;
            ((StrokeTextView) this.textView.getContentView()).setLineSpace(spacing);
            if (curve != 0) {
                refreshCurrentTextLocation(curve);
                ((StrokeTextView) this.textView.getContentView()).setCurve(curve);
            } else {
                resizeTextBox(this.textView);
            }
        }
    }

    @Override
    public void onAdjustFinished() {
        refreshTextImage();
    }

    @Override
    public void onFontChanged(String font) {
        if (this.textView != null) {
            this.hasChanges = true;
            // The previous font name is captured before setTypeface changes it, so the undo record
            // holds both the old and the new font.
            String fontName = ((StrokeTextView) this.textView.getContentView()).getTextElement().fontName;
            ((StrokeTextView) this.textView.getContentView()).setTypeface(font);
            int curve = ((StrokeTextView) this.textView.getContentView()).getTextElement().curve;
            if (curve != 0) {
                refreshCurrentTextLocation(curve);
                ((StrokeTextView) this.textView.getContentView()).setCurve(curve);
            } else {
                resizeTextBox(this.textView);
            }
            SubOperateHelper.instance.doFont(((StrokeTextView) this.textView.getContentView()).getTextElement().index, fontName, font);
            refreshTextImage();
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.collapsePanel();
        }
    }

    /**
     * The old rendered image is deleted and a fresh path is assigned at once. The new bitmap is
     * written 200 ms later so the view has time to lay out and draw with the new style first.
     */
    private void updateTextImage(StickerView view) {
        if (view != null && !(view.getContentView() instanceof StickerImageView)) {
            TextElement textElement = ((StrokeTextView) view.getContentView()).getTextElement();
            FileUtil.deletePath(textElement.imagePath);
            textElement.imagePath = FileUtil.createImagePath(this.template.templatePath, null);
            StrokeTextView contentView = (StrokeTextView) view.getContentView();
            // The view and element are captured now, so the delayed save uses them even if the
            // selection changes before it runs.
            this.canvasContainer.postDelayed(() -> refreshTextLayerList(contentView, textElement), 200L);
        }
    }

    private void refreshTextLayerList(StrokeTextView view, TextElement element) {
        if (view == null) {
            return;
        }
        saveLayerThumbnail(element, view);
        if (this.layerAdapter != null) {
            this.layerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same re-render as updateTextImage, but for the selected text. It also reselects the element
     * in the layer list and scrolls to it once the image is saved.
     */
    private void refreshTextImage() {
        if (this.textView == null) {
            return;
        }
        TextElement textElement = ((StrokeTextView) this.textView.getContentView()).getTextElement();
        FileUtil.deletePath(textElement.imagePath);
        textElement.imagePath = FileUtil.createImagePath(this.template.templatePath, null);
        StrokeTextView contentView = (StrokeTextView) this.textView.getContentView();
        this.canvasContainer.postDelayed(() -> refreshSelectedTextLayer(contentView, textElement), 200L);
    }

    private void refreshSelectedTextLayer(StrokeTextView view, TextElement element) {
        if (view == null) {
            return;
        }
        saveLayerThumbnail(element, view);
        if (this.layerAdapter != null && this.rvListLayers != null) {
            this.layerAdapter.setSelectedElement(element);
            this.rvListLayers.scrollToPosition(this.layerAdapter.getSelectedPosition());
        }
    }

    @Override
    public void onTextColorChanged(int color) {
        if (this.textView != null) {
            this.hasChanges = true;
            // The color state is snapshotted before any change so the undo step can restore it.
            OperateTextColorBean oldBean = new OperateTextColorBean(((StrokeTextView) this.textView.getContentView()).getTextElement());
            ((StrokeTextView) this.textView.getContentView()).getTextElement().textType = 0;
            ((StrokeTextView) this.textView.getContentView()).getTextElement().materialGroup = "Color";
            ((StrokeTextView) this.textView.getContentView()).getTextElement().fontFx = null;
            ((StrokeTextView) this.textView.getContentView()).setTextColor(color);
            SubOperateHelper.instance.doTextColor(((StrokeTextView) this.textView.getContentView()).getTextElement().index, oldBean,
                    new OperateTextColorBean(((StrokeTextView) this.textView.getContentView()).getTextElement()));
            refreshTextImage();
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.collapsePanel();
        }
    }

    @Override
    public void onKeyboardRequested() {
        if (this.colorPanel == null) {
            this.colorPanel = new KeyboardInputPanel(this.rlMain, 0, this);
        }
        this.mask.setVisibility(View.VISIBLE);
        this.colorPanel.bringToFront();
        KeyboardUtils.showKeyboard(this.colorPanel.inputField, this);
        this.colorPanel.setKeepOpen(false);
        this.colorPanel.inputField.requestFocus();
    }

    @Override
    public void onNoneColorSelected() {
        if (this.textView != null) {
            // colorTarget records which property the shared color panel is editing: 111 is text
            // fill, 113 is stroke and 114 is shadow.
            this.colorTarget = 111;
            if (this.colorPicker == null) {
                this.colorPicker = new ColorSelectPanel(this.rlMain, (int) ScreenUtil.dpToPx(252.0F), this);
            }
            // The starting color is captured on touch down and one undo step is recorded on touch
            // up, so a drag makes a single entry rather than one per move. If type and color are
            // unchanged, nothing is recorded.
            this.colorPicker.setPickerTouchCallback(new NewColorPickerView.TouchCallback() {
                OperateTextColorBean startColor;

                @Override
                public void onTouchStart() {
                    this.startColor = new OperateTextColorBean(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement());
                }

                @Override
                public void onTouchEnd() {
                    OperateTextColorBean endColor = new OperateTextColorBean(((StrokeTextView) EditActivity.this.textView.getContentView())
                            .getTextElement());
                    if (endColor.type == this.startColor.type && endColor.color == this.startColor.color) {
                        return;
                    }
                    SubOperateHelper.instance.doTextColor(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index,
                            this.startColor, endColor);
                }
            });
            this.colorPicker.showElement(2, ((StrokeTextView) this.textView.getContentView()).getTextElement());
            SubOperateHelper.instance.setMode(1);
            refreshSubOperateButtons();
            // A text that is not a plain color (textType != 0) has no last solid color, so the
            // picker starts at opaque black.
            if (((StrokeTextView) this.textView.getContentView()).getTextElement().textType == 0) {
                this.colorPicker.setColor2(((StrokeTextView) this.textView.getContentView()).lastTextColor);
            } else {
                this.colorPicker.setColor2(Color.BLACK);
            }
            hideTopBar((int) ScreenUtil.dpToPx(252.0F));
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.collapsePanel();
        }
    }

    @Override
    public void onNoneStrokeSelected() {
        if (this.textView != null) {
            this.colorTarget = 113;
            if (this.colorPicker == null) {
                this.colorPicker = new ColorSelectPanel(this.rlMain, (int) ScreenUtil.dpToPx(252.0F), this);
            }
            SubOperateHelper.instance.setMode(1);
            refreshSubOperateButtons();
            this.colorPicker.setPickerTouchCallback(new NewColorPickerView.TouchCallback() {
                int startOutline;

                @Override
                public void onTouchStart() {
                    this.startOutline = ((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().outlineColor;
                }

                @Override
                public void onTouchEnd() {
                    int outlineColor = ((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().outlineColor;
                    if (this.startOutline == outlineColor) {
                        return;
                    }
                    SubOperateHelper.instance.doStrokeColor(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index,
                            this.startOutline, outlineColor);
                }
            });
            this.colorPicker.showColor(5, ((StrokeTextView) this.textView.getContentView()).getTextElement().outlineColor);
            this.colorPicker.setColor2(((StrokeTextView) this.textView.getContentView()).lastStrokeColor);
            hideTopBar((int) ScreenUtil.dpToPx(252.0F));
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.collapsePanel();
        }
    }

    @Override
    public void onNoneShadowSelected() {
        if (this.textView != null) {
            this.colorTarget = 114;
            if (this.colorPicker == null) {
                this.colorPicker = new ColorSelectPanel(this.rlMain, (int) ScreenUtil.dpToPx(252.0F), this);
            }
            SubOperateHelper.instance.setMode(1);
            refreshSubOperateButtons();
            this.colorPicker.setPickerTouchCallback(new NewColorPickerView.TouchCallback() {
                int startShadow;

                @Override
                public void onTouchStart() {
                    this.startShadow = ((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().shadowColor;
                }

                @Override
                public void onTouchEnd() {
                    int shadowColor = ((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().shadowColor;
                    if (this.startShadow == shadowColor) {
                        return;
                    }
                    SubOperateHelper.instance.doShadowColor(((StrokeTextView) EditActivity.this.textView.getContentView()).getTextElement().index,
                            this.startShadow, shadowColor);
                }
            });
            this.colorPicker.showColor(4, ((StrokeTextView) this.textView.getContentView()).getTextElement().shadowColor);
            this.colorPicker.setColor2(((StrokeTextView) this.textView.getContentView()).lastShadowColor);
            hideTopBar((int) ScreenUtil.dpToPx(252.0F));
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.collapsePanel();
        }
    }

    @Override
    public void onStrokeWidthChanged(float width, boolean init) {
        if (this.textView != null) {
            ((StrokeTextView) this.textView.getContentView()).getTextElement().hasOutline = true;
            ((StrokeTextView) this.textView.getContentView()).setStrokeWidth(width);
            if (!init) {
                SubOperateHelper.instance.doStroke(((StrokeTextView) this.textView.getContentView()).getTextElement().index, 0.0F, width);
            }
        }
    }

    @Override
    public void onStrokeColorChanged(int color) {
        if (this.textView != null) {
            TextElement textElement = ((StrokeTextView) this.textView.getContentView()).getTextElement();
            // The old outline color is read before setStrokeColor overwrites it, so the undo step
            // gets the true previous value.
            SubOperateHelper.instance.doStrokeColor(textElement.index, textElement.outlineColor, color);
            ((StrokeTextView) this.textView.getContentView()).setStrokeColor(color);
            refreshTextImage();
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.collapsePanel();
        }
    }

    @Override
    public void onShadowDistanceChanged(float radius, boolean changed) {
        if (this.textView != null) {
            ((StrokeTextView) this.textView.getContentView()).getTextElement().hasShadow = true;
            ((StrokeTextView) this.textView.getContentView()).setShadowRadius(radius);
            if (!changed) {
                SubOperateHelper.instance.doShadow(((StrokeTextView) this.textView.getContentView()).getTextElement().index, 0.0F, radius);
            }
        }
    }

    @Override
    public void onOpacityChangeEnd() {
        if (this.layerAdapter != null && this.stickerView != null) {
            StickerElement element = ((StickerImageView) this.stickerView.getContentView()).sticker;
            this.layerAdapter.setSelectedElement(element);
        }
        applyStickerImageLater();
    }

    @Override
    public void onOpacityChanged(float alpha) {
        if (this.textView != null) {
            ((StrokeTextView) this.textView.getContentView()).getTextElement().alpha = alpha;
            ((StrokeTextView) this.textView.getContentView()).setAlpha(alpha);
        }
        if (this.stickerView != null) {
            ((StickerImageView) this.stickerView.getContentView()).sticker.alpha = alpha;
            ((StickerImageView) this.stickerView.getContentView()).setAlpha(alpha);
        }
    }

    @Override
    public void onShadowColorChanged(int color) {
        if (this.textView != null) {
            TextElement textElement = ((StrokeTextView) this.textView.getContentView()).getTextElement();
            // The old shadow color is read before it is overwritten, so the undo step records the
            // true previous value.
            SubOperateHelper.instance.doShadowColor(textElement.index, textElement.shadowColor, color);
            ((StrokeTextView) this.textView.getContentView()).setShadowColor(color);
            refreshTextImage();
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.collapsePanel();
        }
    }

    @Override
    public void onMaterialApplied(Materail material) {
        if (this.textView != null) {
            this.hasChanges = true;
            // This snapshot is taken before the material is applied, as in onTextColorChanged, so
            // undo returns to the previous fill.
            OperateTextColorBean oldBean = new OperateTextColorBean(((StrokeTextView) this.textView.getContentView()).getTextElement());
            ((StrokeTextView) this.textView.getContentView()).getTextElement().materialGroup = material.group;
            ((StrokeTextView) this.textView.getContentView()).setMaterialBitmap(material.name);
            SubOperateHelper.instance.doTextColor(((StrokeTextView) this.textView.getContentView()).getTextElement().index, oldBean,
                    new OperateTextColorBean(((StrokeTextView) this.textView.getContentView()).getTextElement()));
            refreshTextImage();
        }
        if (this.adjustPanel != null && this.adjustPanel.panelVisible) {
            this.adjustPanel.collapsePanel();
        }
    }

    @Override
    public void onEditFinished(TextElement element, OperatePositionBean position, boolean forceRefresh) {
        // Finishing an edit session discards the text-editing undo history and refreshes the undo
        // and redo buttons to match.
        SubOperateHelper.instance.clear();
        refreshSubOperateButtons();
        if (this.textView != null) {
            this.hasChanges = true;
            // A null element means the text was removed while editing
            if (element == null) {
                // The deleted text is removed from every list, the container, the template and the
                // layer list, and its rendered image file is deleted. The lookups need the
                // element, so textView is cleared last.
                this.textViews.remove(this.textView);
                this.stickerViews.remove(this.textView);
                this.contentContainer.removeView(this.textView);
                FileUtil.deleteFile(((StrokeTextView) this.textView.getContentView()).getTextElement().imagePath);
                this.template.textElements.remove(((StrokeTextView) this.textView.getContentView()).getTextElement());
                this.layerElements.remove(((StrokeTextView) this.textView.getContentView()).getTextElement());
                this.textView = null;
                this.layerAdapter.setSelectedElement((BaseElement) null);
                return;
            }
            OperatePositionBean current = new OperatePositionBean(this.textView);
            // Differences of 1 px or 1 degree or less are treated as unchanged, so float noise
            // does not cause a needless restyle.
            boolean moved = position != null && (Math.abs(current.x - position.x) > 1.0F || Math.abs(current.y - position.y) > 1.0F
                    || Math.abs(current.rotation - position.rotation) > 1.0F || Math.abs(current.width - position.width) > 1.0F);
            if (moved || forceRefresh) {
                this.textView.getContentView().setAlpha(element.alpha);
                onRotationChanged(element.roration);
                ((StrokeTextView) this.textView.getContentView()).applyElementStyle(element);
                this.textView.getContentView().invalidate();
                int curve = ((StrokeTextView) this.textView.getContentView()).getTextElement().curve;
                if (curve != 0) {
                    refreshCurrentTextLocation(curve);
                    ((StrokeTextView) this.textView.getContentView()).setCurve(curve);
                } else {
                    resizeTextBox(this.textView);
                }
            }
            TextElement textElement = ((StrokeTextView) this.textView.getContentView()).getTextElement();
            FileUtil.deletePath(textElement.imagePath);
            textElement.imagePath = FileUtil.createImagePath(this.template.templatePath, null);
            StrokeTextView contentView = (StrokeTextView) this.textView.getContentView();
            // The saved position is restored after any relayout, so restyling cannot move or
            // resize the box away from where it was when editing ended.
            if (position != null) {
                this.textView.resetSizeAndLocation(position.width, position.height);
                this.textView.setX(position.x);
                this.textView.setY(position.y);
                this.textView.setRotation(position.rotation);
            }
            // A longer 500 ms delay than the 200 ms used elsewhere gives the restored size and
            // position time to lay out before the image is saved.
            this.canvasContainer.postDelayed(() -> refreshTextLayer(contentView, textElement), 500L);
        }
    }

    /**
     * Saves the rendered text image and then clears the layer selection, because editing has
     * ended.
     */
    private void refreshTextLayer(StrokeTextView view, TextElement element) {
        if (view == null) {
            return;
        }
        saveLayerThumbnail(element, view);
        if (this.layerAdapter != null) {
            this.layerAdapter.setSelectedElement((BaseElement) null);
        }
    }

    @Override
    public void finishKeyboardTargetText(String startText, String endText, boolean showPanel) {
        // Only counts as an edit when the input differs from the text already shown and is not the
        // panel's placeholder tag (compared ignoring case); otherwise nothing is marked changed
        // and no undo step is recorded.
        if (textView != null && !((StrokeTextView) textView.getContentView()).getText().equals(colorPanel.inputField.getText().toString())
                && !colorPanel.inputField.getText().toString().equalsIgnoreCase(colorPanel.tag)) {
            hasChanges = true;
            // An empty input never leaves an empty text view: the visible text falls back to the "
            // Double Tap to Edit" prompt, so the box still has something to measure and tap.
            if (colorPanel.inputField.getText().toString() == null || "".equals(colorPanel.inputField.getText().toString())) {
                ((StrokeTextView) textView.getContentView()).setText(" Double Tap to Edit");
            } else {
                ((StrokeTextView) textView.getContentView()).setText(colorPanel.inputField.getText().toString());
            }
            // Curved text keeps its current box and only re-applies the curve; straight text
            // (curve 0) is resized to fit the new string.
            int curve = ((StrokeTextView) textView.getContentView()).getTextElement().curve;
            if (curve != 0) {
                refreshCurrentTextLocation(curve);
                ((StrokeTextView) textView.getContentView()).setCurve(curve);
            } else {
                resizeTextBoxToContent(textView);
            }

            // The undo step for the text change is only recorded when the panel is not reopened;
            // an empty start text is always recorded, even if the end text is also empty.
            if (!showPanel) {
                if (TextUtils.isEmpty(startText) || !startText.equals(endText)) {
                    SubOperateHelper.instance.doChangeText(((StrokeTextView) textView.getContentView()).getTextElement().index, startText, endText);
                }
            }
            refreshTextImage();
        }

        // With no visible edit panel the editor goes back to the layer list and clears the
        // selection; with the panel open only the keyboard input is closed.
        if (adjustPanel == null || !adjustPanel.panelVisible) {
            showLayerList();
            tryDeselectAll();
        } else if (colorPanel != null && colorPanel.isShowing()) {
            KeyboardUtils.hideKeyboard(colorPanel.inputField, this);
            colorPanel.hide();
        }

    }

    /**
     * Resizes the text box to the measured text: width is the widest laid-out line rounded up plus
     * 30dp, height is the layout height plus 2dp. Example: a 212.4px line gives 213px + 30dp.
     * Empty text gets a fixed 150dp x 100dp box.
     */
    private void resizeTextBoxToContent(StickerView element) {
        if (element != null && ((StrokeTextView) element.getContentView()).getTextElement().text != null) {
            // The paint is copied so changing typeface and size for measuring does not touch the
            // view's own paint.
            TextPaint texPaint = new TextPaint(((StrokeTextView) element.getContentView()).getPaint());
            texPaint.setTypeface(FontManager.getInstance().getTypeface(((StrokeTextView) element.getContentView()).getTextElement().fontName));
            texPaint.setTextSize(ScreenUtil.spToPx(((StrokeTextView) element.getContentView()).getTextSize()));
            if (((StrokeTextView) element.getContentView()).getTextElement().text != null && !"".equals(((StrokeTextView) element.getContentView()).getTextElement().text)) {
                StaticLayout myStaticLayout = TextLayoutUtil.createLayout(texPaint, ((StrokeTextView) element.getContentView()).getTextElement().text, 0, ((StrokeTextView) element.getContentView()).getLineSpacingMultiplier(), ((StrokeTextView) element.getContentView()).getLineSpacingExtra());
                element.resetSizeFromContent((int) Math.ceil(TextLayoutUtil.getMaxLineWidth(myStaticLayout)) + DisplayUtil.dipToPx(30), myStaticLayout.getHeight() + DisplayUtil.dipToPx(2));
            } else {
                element.resetSizeFromContent((int) ScreenUtil.dpToPx(150), (int) ScreenUtil.dpToPx(100));
            }
        }
    }

    /**
     * Same measuring rules as resizeTextBoxToContent: ceil(width) + 30dp by layout height + 2dp,
     * or 150dp x 100dp for empty text.
     */
    private void resizeTextBox(StickerView element) {
        if (element != null && ((StrokeTextView) element.getContentView()).getTextElement().text != null) {
            TextPaint texPaint = new TextPaint(((StrokeTextView) element.getContentView()).getPaint());
            texPaint.setTypeface(FontManager.getInstance().getTypeface(((StrokeTextView) element.getContentView()).getTextElement().fontName));
            texPaint.setTextSize(ScreenUtil.spToPx(((StrokeTextView) element.getContentView()).getTextSize()));
            if (((StrokeTextView) element.getContentView()).getTextElement().text != null && !"".equals(((StrokeTextView) element.getContentView()).getTextElement().text)) {
                StaticLayout myStaticLayout = TextLayoutUtil.createLayout(texPaint, ((StrokeTextView) element.getContentView()).getTextElement().text, 0, ((StrokeTextView) element.getContentView()).getLineSpacingMultiplier(), ((StrokeTextView) element.getContentView()).getLineSpacingExtra());
                element.resetSizeFromContent((int) Math.ceil(TextLayoutUtil.getMaxLineWidth(myStaticLayout)) + DisplayUtil.dipToPx(30), myStaticLayout.getHeight() + DisplayUtil.dipToPx(2));
            } else {
                element.resetSizeFromContent((int) ScreenUtil.dpToPx(150), (int) ScreenUtil.dpToPx(100));
            }
        }
    }

    /**
     * Same measurement as the other resize helpers, but the new size is applied with
     * resetCenteredContentSize. The text size comes from textView's element fontSize rather than
     * from the element passed in, so textView must be non-null when this runs.
     */
    private void resizeTextBoxCentered(StickerView element) {
        if (element != null && ((StrokeTextView) element.getContentView()).getTextElement().text != null) {
            TextPaint texPaint = new TextPaint(((StrokeTextView) element.getContentView()).getPaint());
            texPaint.setTypeface(FontManager.getInstance().getTypeface(((StrokeTextView) element.getContentView()).getTextElement().fontName));
            texPaint.setTextSize(ScreenUtil.spToPx(((StrokeTextView) textView.getContentView()).getTextElement().fontSize));
            if (((StrokeTextView) element.getContentView()).getTextElement().text != null && !"".equals(((StrokeTextView) element.getContentView()).getTextElement().text)) {
                StaticLayout myStaticLayout = TextLayoutUtil.createLayout(texPaint, ((StrokeTextView) element.getContentView()).getTextElement().text, 0, ((StrokeTextView) element.getContentView()).getLineSpacingMultiplier(), ((StrokeTextView) element.getContentView()).getLineSpacingExtra());
                Log.e(TAG, "createTemplateByTemplate: " + ((StrokeTextView) textView.getContentView()).getTextElement().fontSize + " " + (int) Math.ceil(TextLayoutUtil.getMaxLineWidth(myStaticLayout)) + " " + myStaticLayout.getHeight());
                element.resetCenteredContentSize((int) Math.ceil(TextLayoutUtil.getMaxLineWidth(myStaticLayout)) + DisplayUtil.dipToPx(30), myStaticLayout.getHeight() + DisplayUtil.dipToPx(2));
            } else {
                element.resetCenteredContentSize((int) ScreenUtil.dpToPx(150), (int) ScreenUtil.dpToPx(100));
            }
        }
    }

    @Override
    public void openUploadSticker() {
        // delayMillis is raised from its default 1000 before the picker opens.
        delayMillis = 1001;
        EventTracker.logLocationEvent("\u529f\u80fd\u4f7f\u7528_\u5bfc\u5165icon_\u70b9\u51fb", "2.2.5");
        openImagePicker(false);
    }

    @Override
    public void onEraserSizeChanged(int newSize, int target) {
        // The radius used both for the on-screen eraser circle and for the content's eraser is the
        // slider value plus a fixed 10dp, so a value of 0 still gives a 10dp radius.
        int pxRadius = newSize + (int) ScreenUtil.dpToPx(10);
        eraserView.setRadius(pxRadius);
        // The target decides which selected view gets the radius; nothing is set when that view is
        // null.
        if (target == ERASER_TARGET_STICKER && stickerView != null) {
            ((StickerImageView) stickerView.getContentView()).setRadius(pxRadius);
        } else if (target == ERASER_TARGET_TEXT && textView != null) {
            ((StrokeTextView) textView.getContentView()).setRadius(pxRadius);
        }
    }

    @Override
    public void onEraserSizeTracking(boolean visible) {
        setEraserVisible(visible);
    }

    @Override
    public void setEraserVisible(boolean visible) {
        // Places the eraser preview at the centre of the screen, converted from canvas coordinates
        // into the container's coordinates.
        if (visible) {
            float[] touchPoint = new float[2];
            touchPoint[0] = screenWidth / 2f;
            touchPoint[1] = screenHeight / 2f;
            ViewUtils.convertPointsBetweenViews(touchPoint, canvasContainer, container);
            updateEraserPosition(touchPoint);
        }
    }

    @Override
    public void enterEraserMode(int target) {
        onEraserToolSelected(target);
    }

    @Override
    public void onEraserToolSelected(int target) {
        // When needsRefresh is set, the layer panel is hidden while erasing and shown again in
        // onEraserClosed.
        if (needsRefresh) {
            toggleLayerPanel(false);
        }
        touchPointView.setVisibility(View.VISIBLE);
        eraserView.bringToFront();
        eraserView.setVisibility(View.VISIBLE);
        setEraserVisible(true);

        // Mode 4 is the eraser sub-mode; onEraserClosed sets it back to 0, and the sub-operate
        // buttons are refreshed after each change.
        SubOperateHelper.instance.setMode(4);
        refreshSubOperateButtons();
        if (target == ERASER_TARGET_STICKER && stickerView != null) {
            stickerView.setShowBorderAndIcon(false);
            StickerImageView content = (StickerImageView) stickerView.getContentView();
            // Records the eraser path as it stands when erasing starts, so it can be restored
            // later; 0 marks a sticker target and 1 a text target.
            SubOperateHelper.instance.doSubEraser(content.sticker.index, 0, content.sticker.eraserPath);

            // Only one sticker panel gets the current eraser path: the sticker panel if it is
            // showing, otherwise the album adjust panel if it is active.
            if (stickerPanel != null && stickerPanel.isShowing) {
                stickerPanel.setEraserPath(content.sticker.eraserPath);
            } else if (albumAdjustPanel != null && albumAdjustPanel.active) {
                albumAdjustPanel.setTag(content.sticker.eraserPath);
            }
        } else if (target == ERASER_TARGET_TEXT && textView != null) {
            textView.setShowBorderAndIcon(false);
            StrokeTextView content = (StrokeTextView) textView.getContentView();
            SubOperateHelper.instance.doSubEraser(content.getTextElement().index, 1, content.getTextElement().eraserPath);
            content.setEraseMode(true);

            if (adjustPanel != null && adjustPanel.panelVisible) {
                adjustPanel.setPanelTag(content.getTextElement().eraserPath);
            }
        }
    }

    @Override
    public void onEraserModeChanged(int mode, int target) {
        if (target == ERASER_TARGET_STICKER && stickerView != null) {
            ((StickerImageView) stickerView.getContentView()).setEditType(mode);
        } else if (target == ERASER_TARGET_TEXT && textView != null) {
            ((StrokeTextView) textView.getContentView()).setEditType(mode);
        }
    }

    @Override
    public void exitEraserMode(boolean save, int target, String eraserPath) {
        onEraserClosed(save, target, eraserPath);
    }

    @Override
    public void onEraserClosed(boolean save, int target, String eraserPath) {
        if (needsRefresh) {
            toggleLayerPanel(true);
        }

        touchPointView.setVisibility(View.INVISIBLE);
        eraserView.setVisibility(View.INVISIBLE);
        // The sub-operation state is cleared and the mode reset before the content is restored, so
        // the sub-operate buttons match the normal editing state.
        SubOperateHelper.instance.clearEraser();
        SubOperateHelper.instance.setMode(0);
        refreshSubOperateButtons();
        if (target == ERASER_TARGET_STICKER) {
            if (stickerView != null) {
                stickerView.setShowBorderAndIcon(true);
                StickerImageView content = (StickerImageView) stickerView.getContentView();
                if (save) {
                    content.sticker.eraserPath = eraserPath;
                    Bitmap eraserBitmap = BitmapUtils.decodeSampledFile(content.sticker.eraserPath);
                    content.clearStrokes();
                    content.setEraserBitmap(eraserBitmap);
                } else {
                    applyStickerImageLater();
                    queueStickerEraser(content);
                }
                // Edit type 0 is the default editing mode, set back whether the eraser result was
                // kept or not.
                content.setEditType(0);
            }
        } else if (target == ERASER_TARGET_TEXT) {
            if (textView != null) {
                textView.setShowBorderAndIcon(true);
                StrokeTextView content = (StrokeTextView) textView.getContentView();
                if (save) {
                    content.getTextElement().eraserPath = eraserPath;
                    Bitmap eraserBitmap = BitmapUtils.decodeSampledFile(content.getTextElement().eraserPath);
                    content.clearStrokes();
                    content.setEraserBitmap(eraserBitmap);
                } else {
                    refreshTextImage();
                    queueTextEraser(content);
                }
                content.setEditType(0);
            }
        }
    }

    /**
     * With no strokes there is nothing to draw, so no background work and no new eraser file are
     * started.
     */
    private void queueStickerEraser(StickerImageView stickerContent) {
        if (stickerContent.pointLists.isEmpty()) {
            return;
        }
        ThreadUtil.execute(() -> {
            saveStickerEraser(stickerContent);
        });
    }

    /**
     * Builds the new mask at the sticker's result size. It starts from the old mask scaled to fit,
     * or all white if there is none. Each stroke then either paints white (editType 1) or cuts out
     * with DST_OUT (editType 0). The result is saved as PNG under a new path, and an undo step is
     * recorded from the old path to the new one.
     */
    private void saveStickerEraser(StickerImageView stickerContent) {
        try {
            if (stickerContent != null) {
                StickerElement sticker = stickerContent.sticker;
                String srcEraserPath = sticker.eraserPath;
                String newEraserPath = FileUtil.createEraserPath(template.templatePath, null);
                // The element points to the new file before the PNG is written; if an exception
                // occurs later, it is only logged and the path stays changed.
                sticker.eraserPath = newEraserPath;
                Bitmap resultBitmap = stickerContent.getResultBitmap();
                // Only the size and config of the result bitmap are used; its pixels are cleared
                // so the mask starts empty.
                Bitmap resultBitmap2 = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
                resultBitmap2.eraseColor(Color.TRANSPARENT);
                Bitmap eraserBitmap0 = stickerContent.getEraserBitmap();
                Canvas canvas = new Canvas(resultBitmap2);
                Matrix matrix = new Matrix();
                if (eraserBitmap0 != null && !eraserBitmap0.isRecycled()) {
                    // The scale maps the old mask onto the new bitmap. Example: a 200x100 mask on
                    // a 400x200 result is scaled by 2 on both axes.
                    matrix.setScale(resultBitmap2.getWidth() / (float) eraserBitmap0.getWidth(), resultBitmap2.getHeight() / (float) eraserBitmap0.getHeight());
                    canvas.drawBitmap(eraserBitmap0, matrix, null);
                } else {
                    resultBitmap2.eraseColor(Color.WHITE);
                }
                List<List<TouchPoint>> pointFullList = stickerContent.getPointFullList();
                List<Path> pathList = stickerContent.getPathList();
                Paint paint = new Paint(stickerContent.getMaskPaint());
                for (int i = 0; i < pointFullList.size(); i++) {
                    List<TouchPoint> pointList = pointFullList.get(i);
                    if (pointList != null && pointList.size() != 0) {
                        // A stroke's edit type and width come from its first point; a stroke with
                        // no paths at the same index is skipped.
                        if (pointList.get(0).editType == 1) {
                            paint.setXfermode(null);
                            paint.setColor(Color.WHITE);
                        } else if (pointList.get(0).editType == 0) {
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        }
                        paint.setStrokeWidth(pointList.get(0).radius);
                        if (i < pathList.size()) {
                            canvas.drawPath(pathList.get(i), paint);
                        }
                    }
                }
                ImageUtil.savePng(resultBitmap2, sticker.eraserPath);
                stickerContent.setEraserBitmap(resultBitmap2);
                stickerContent.clearStrokes();
                SubOperateHelper.instance.doEraser(sticker.index, 0, srcEraserPath, newEraserPath);
            }
        } catch (Exception e) {
            Log.e(TAG, "saveEraser: " + e);
        }
    }

    private void queueTextEraser(StrokeTextView textContent) {
        if (textContent.strokes.isEmpty()) {
            return;
        }
        ThreadUtil.execute(() -> {
            saveTextEraser(textContent);
        });
    }


    /**
     * Text counterpart of saveStickerEraser. The mask is sized to the view's current width and
     * height, and erase mode is switched off once the new mask is applied.
     */
    private void saveTextEraser(StrokeTextView textContent) {
        try {
            if (textContent != null) {
                TextElement textElement = textContent.getTextElement();
                String srcEraserPath = textElement.eraserPath;
                String newEraserPath = FileUtil.createEraserPath(template.templatePath, null);
                textElement.eraserPath = newEraserPath;

                Bitmap textBitmap = Bitmap.createBitmap(textContent.getWidth(), textContent.getHeight(), Bitmap.Config.ARGB_8888);
                textBitmap.eraseColor(Color.TRANSPARENT);
                Bitmap eraserBitmap0 = textContent.getEraserBitmap();
                Canvas canvas = new Canvas(textBitmap);
                Matrix matrix = new Matrix();
                if (eraserBitmap0 != null && !eraserBitmap0.isRecycled()) {
                    matrix.setScale(textBitmap.getWidth() / (float) eraserBitmap0.getWidth(), textBitmap.getHeight() / (float) eraserBitmap0.getHeight());
                    canvas.drawBitmap(eraserBitmap0, matrix, null);
                } else {
                    textBitmap.eraseColor(Color.WHITE);
                }
                List<List<TouchPoint>> pointFullList = textContent.strokes;
                List<Path> pathList = textContent.getPathList();
                Paint paint = new Paint(textContent.getMaskPaint());
                for (int i = 0; i < pointFullList.size(); i++) {
                    List<TouchPoint> pointList = pointFullList.get(i);
                    if (pointList != null && pointList.size() != 0) {
                        if (pointList.get(0).editType == 1) {
                            paint.setXfermode(null);
                            paint.setColor(Color.WHITE);
                        } else if (pointList.get(0).editType == 0) {
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                        }
                        paint.setStrokeWidth(pointList.get(0).radius);
                        if (i < pathList.size()) {
                            canvas.drawPath(pathList.get(i), paint);
                        }
                    }
                }
                ImageUtil.savePng(textBitmap, textElement.eraserPath);
                textContent.setEraserBitmap(textBitmap);
                textContent.setEraseMode(false);
                textContent.clearStrokes();
                SubOperateHelper.instance.doEraser(textElement.index, 1, srcEraserPath, newEraserPath);
            }
        } catch (Exception e) {
            Log.e(TAG, "saveEraser: " + e);
        }
    }

    @Override
    public void onStickerPicked(Sticker sticker) {
        addSticker(sticker);
    }


    @Override
    public void onColorPicked(int color) {
        // Switching to a plain colour sets type 200, clears the material name and uses group
        // "Color". An undo step is recorded between the state before and after the change.
        if (stickerView != null) {
            hasChanges = true;
            // Stores the old sticker state for undo/redo operations.
            OperateStickerColorBean start = new OperateStickerColorBean(((StickerImageView) stickerView.getContentView()).sticker);
            ((StickerImageView) stickerView.getContentView()).sticker.type = 200;
            ((StickerImageView) stickerView.getContentView()).sticker.materialName = null;
            ((StickerImageView) stickerView.getContentView()).sticker.materialGroup = "Color";
            ((StickerImageView) stickerView.getContentView()).sticker.stickerColor = color;
            ((StickerImageView) stickerView.getContentView()).invalidate();
            // Stores the new sticker state for undo/redo operations.
            SubOperateHelper.instance.doSubStickerColor(((StickerImageView) stickerView.getContentView()).sticker.index, start, new OperateStickerColorBean(((StickerImageView) stickerView.getContentView()).sticker));
            applyStickerImageLater();
        }
        if (stickerPanel != null && stickerPanel.isShowing) {
            stickerPanel.animatePanelToDefault();
        }
        if (albumAdjustPanel != null && albumAdjustPanel.active) {
            albumAdjustPanel.animatePanelHeight();
        }
    }

    @Override
    public void onMaterialPicked(Materail data) {
        if (stickerView != null) {
            hasChanges = true;
            OperateStickerColorBean start = new OperateStickerColorBean(((StickerImageView) stickerView.getContentView()).sticker);
            ((StickerImageView) stickerView.getContentView()).sticker.type = 201;
            ((StickerImageView) stickerView.getContentView()).sticker.materialName = data.name;
            ((StickerImageView) stickerView.getContentView()).sticker.materialGroup = data.group;
            // Loads the material from assets first, then falls back to the material file on storage.
            Bitmap materialBitmap = EncryptShaderUtil.instance.getImageFromAsset("materail/" + data.name);
            if (materialBitmap == null) {
                materialBitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getMaterialFile(data.name).getPath());
            }
            if (materialBitmap != null) {
                Bitmap newMaterial = ImageUtil.zoomImage(materialBitmap, stickerView.getContentView().getWidth(), stickerView.getContentView().getHeight());
                ((StickerImageView) stickerView.getContentView()).setMaterail(newMaterial);
            }
            applyStickerImageLater();
            if (stickerPanel != null && stickerPanel.isShowing) {
                stickerPanel.animatePanelToDefault();
            }
            if (albumAdjustPanel != null && albumAdjustPanel.active) {
                albumAdjustPanel.animatePanelHeight();
            }
            SubOperateHelper.instance.doSubStickerColor(((StickerImageView) stickerView.getContentView()).sticker.index, start, new OperateStickerColorBean(((StickerImageView) stickerView.getContentView()).sticker));
        }
    }

    /**
     * Text stickers are ignored. The old image file is deleted and a new path is set at once, but
     * the image is applied 200ms later on the UI thread.
     */
    private void replaceStickerImage(StickerView sticker) {
        if (sticker == null || sticker.getContentView() instanceof StrokeTextView) {
            return;
        }
        StickerElement stickerElement = ((StickerImageView) sticker.getContentView()).sticker;
        FileUtil.deletePath(stickerElement.imagePath);
        String newImagePath = FileUtil.createImagePath(template.templatePath, null);
        stickerElement.imagePath = newImagePath;
        StickerImageView content = (StickerImageView) sticker.getContentView();
        canvasContainer.postDelayed(() -> {
            applyStickerImage(content, stickerElement);
        }, 200);
    }

    private void applyStickerImage(StickerImageView content, StickerElement stickerElement) {
        if (content == null) {
            return;
        }
        saveLayerThumbnail(stickerElement, content);
        if (layerAdapter != null) {
            layerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same replacement as replaceStickerImage for the selected sticker. After the delay it also
     * selects the sticker in the layer list and scrolls the list to it.
     */
    private void applyStickerImageLater() {
        if (stickerView == null) {
            return;
        }
        StickerElement stickerElement = ((StickerImageView) stickerView.getContentView()).sticker;
        FileUtil.deletePath(stickerElement.imagePath);
        String newImagePath = FileUtil.createImagePath(template.templatePath, null);
        stickerElement.imagePath = newImagePath;
        StickerImageView content = (StickerImageView) stickerView.getContentView();
        canvasContainer.postDelayed(() -> {
            applyStickerImageAndList(content, stickerElement);
        }, 200);
    }

    private void applyStickerImageAndList(StickerImageView content, StickerElement stickerElement) {
        if (content == null) {
            return;
        }
        saveLayerThumbnail(stickerElement, content);
        if (layerAdapter != null && rvListLayers != null) {
            layerAdapter.setSelectedElement(stickerElement);
            rvListLayers.scrollToPosition(layerAdapter.getSelectedPosition());
        }
    }

    @Override
    public void openColorSelector() {
        // 112 marks the sticker colour as the target of the colour panel.
        colorTarget = 112;
        if (colorPicker == null) {
            colorPicker = new ColorSelectPanel(rlMain, (int) ScreenUtil.dpToPx(252), this);
        }
        SubOperateHelper.instance.setMode(1);
        refreshSubOperateButtons();

        // One undo step is recorded per drag of the picker: the state at touch start is compared
        // with touch end, and nothing is recorded if neither type nor colour changed.
        colorPicker.setPickerTouchCallback(new NewColorPickerView.TouchCallback() {
            OperateStickerColorBean start;

            @Override
            public void onTouchStart() {
                start = new OperateStickerColorBean(((StickerImageView) stickerView.getContentView()).sticker);
            }

            @Override
            public void onTouchEnd() {
                OperateStickerColorBean end = new OperateStickerColorBean(((StickerImageView) stickerView.getContentView()).sticker);
                if (end.type == start.type && end.color == start.color) {
                    return;
                }
                SubOperateHelper.instance.doSubStickerColor(((StickerImageView) stickerView.getContentView()).sticker.index, start, end);
            }
        });
        // stickerView is dereferenced here before the null check below, so it must already be
        // selected when this panel opens.
        colorPicker.showElement(1, ((StickerImageView) stickerView.getContentView()).sticker);
        // A sticker without a material shows its own colour in the picker; a sticker with a
        // material starts the picker at black.
        if (stickerView != null && TextUtils.isEmpty(((StickerImageView) stickerView.getContentView()).sticker.materialName)) {
            colorPicker.setColor2(((StickerImageView) stickerView.getContentView()).sticker.stickerColor);
        } else {
            colorPicker.setColor2(Color.BLACK);
        }
        hideTopBar((int) ScreenUtil.dpToPx(252));
        if (stickerPanel != null && stickerPanel.isShowing) {
            stickerPanel.animatePanelToDefault();
        }
        if (albumAdjustPanel != null && albumAdjustPanel.active) {
            albumAdjustPanel.animatePanelHeight();
        }

    }


    @Override
    public void onPanelClosed() {
        SubOperateHelper.instance.clear();
        refreshSubOperateButtons();
        showLayerList();
        tryDeselectAll();
    }


    @Override
    public void onStickerEditCommit(StickerElement element, OperatePositionBean positionBean, boolean isFrame) {
        SubOperateHelper.instance.clear();
        if (element != null && positionBean != null) {
            if (stickerView != null) {
                StickerElement stickerElement = ((StickerImageView) stickerView.getContentView()).sticker;
                OperatePositionBean positionBean2 = new OperatePositionBean(stickerView);
                // The edit is recorded only if something really changed. That means the position,
                // rotation or width moved by more than 1, or the alpha, type, material, sticker
                // name or eraser differs. Colour is compared only when the type is 200. An empty
                // material, sticker name or eraser on the new element counts as matching.
                if (!(!(Math.abs(positionBean2.x - positionBean.x) > 1.0f)
                        && !(Math.abs(positionBean2.y - positionBean.y) > 1.0f)
                        && !(Math.abs(positionBean2.rotation - positionBean.rotation) > 1.0f)
                        && !(Math.abs(positionBean2.width - positionBean.width) > 1.0f)
                        && element.alpha == stickerElement.alpha
                        && element.type == stickerElement.type
                        && (element.type != 200 || element.stickerColor == stickerElement.stickerColor)
                        && (TextUtils.isEmpty(element.materialName) || element.materialName.equalsIgnoreCase(stickerElement.materialName))
                        && (TextUtils.isEmpty(element.stickerName) || element.stickerName.equalsIgnoreCase(stickerElement.stickerName))
                        && (TextUtils.isEmpty(element.eraserPath) || element.eraserPath.equalsIgnoreCase(stickerElement.eraserPath))
                        && (TextUtils.isEmpty(stickerElement.eraserPath) || stickerElement.eraserPath.equalsIgnoreCase(element.eraserPath)))) {
                    // The eraser path is compared in both directions, so adding an eraser to one
                    // side or removing it from the other counts as a change.
                    OperateHelper.instance.doSticker(element, stickerElement, positionBean, positionBean2);
                }
            }
        } else if (stickerView != null) {
            Log.e("EditActivity", "onStickerDone: " + ((StickerImageView) stickerView.getContentView()).sticker.aspect);
            OperateHelper.instance.doAddSticker(((StickerImageView) stickerView.getContentView()).sticker,
                    new OperatePositionBean(stickerView), isFrame);
        }
    }
    @Override
    public void onStickerEditCancel(StickerElement sticker, OperatePositionBean position) {
        if (stickerView != null) {
            hasChanges = true;
            final StickerElement oldElement = ((StickerImageView) stickerView.getContentView()).sticker;
            // A null sticker means delete. The view and element are removed from every list, and
            // the rendered image file is deleted. For Album stickers, stickerName is also a file
            // path, and that file is deleted too.
            if (sticker == null) {
                stickerViews.remove(stickerView);
                contentContainer.removeView(stickerView);
                FileUtil.deleteFile(oldElement.imagePath);
                if ("Album".equalsIgnoreCase(oldElement.stickerGroup)) {
                    FileUtil.deletePath(oldElement.stickerName);
                }

                template.stickerElements.remove(oldElement);
                layerElements.remove(oldElement);
                stickerView = null;
                layerAdapter.setSelectedElement((BaseElement) null);
                // Returning here skips updateElementLevels for the delete path.
                return;
            } else {
                sticker.copy(oldElement);
                // The longer content side is kept and the other side is derived from the aspect.
                // For example, 300x200 content gives 300. An aspect of 1.5 gives 300x200, and an
                // aspect of 0.5 gives 150x300.
                int uniformSize = (int) Math.max(stickerView.getContentW(), stickerView.getContentH());
                float aspect = ((StickerImageView) stickerView.getContentView()).sticker.aspect;
                // This one sticker name always uses aspect 3.3333333, whatever the element stores.
                // For example, a size of 300 gives 300x90.
                if ("r006.webp".equals(oldElement.stickerName)) {
                    aspect = 3.3333333f;
                }
                if (aspect > 1.0f) {
                    stickerView.resetSizeFromContent(uniformSize, (int) (((float) uniformSize) / aspect));
                } else {
                    stickerView.resetSizeFromContent((int) (((float) uniformSize) * aspect), uniformSize);
                }
                View contentView = stickerView.getContentView();
                contentView.setAlpha(sticker.alpha);

                onRotationChanged(sticker.roration);
                Bitmap stickerBmp;
                // For Album stickers the name is a file path. Other stickers are looked up in
                // assets first, then in the downloaded resource file.
                if ("Album".equalsIgnoreCase(sticker.stickerGroup)) {
                    stickerBmp = BitmapUtils.decodeSampledFile(sticker.stickerName);
                } else {
                    stickerBmp = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + sticker.stickerName);
                    if (stickerBmp == null) {
                        stickerBmp = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getStickerFile(sticker.stickerName).getPath());
                    }
                }
                // If no bitmap decodes, the view keeps its previous bitmap.
                if (stickerBmp != null) {
                    ((StickerImageView) contentView).setBitmap(stickerBmp);
                }
                if (!TextUtils.isEmpty(oldElement.materialName)) {
                    Bitmap materialBmp = EncryptShaderUtil.instance.getImageFromAsset("materail/" + oldElement.materialName);
                    if (materialBmp == null) {
                        materialBmp = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getMaterialFile(oldElement.materialName).getPath());
                    }
                    // The material is scaled to the content view's current width and height, which
                    // reflects the resize requested above.
                    if (materialBmp != null) {
                        ((StickerImageView) contentView).setMaterail(ImageUtil.zoomImage(materialBmp, contentView.getWidth(), contentView.getHeight()));
                    }
                }

                currentStickerGroup = sticker.stickerGroup;
                currentStickerName = sticker.stickerName;
                // The old rendered image is deleted and a fresh path is assigned before the
                // deferred rebind, so the rebind never writes to the old path.
                FileUtil.deletePath(oldElement.imagePath);
                oldElement.imagePath = FileUtil.createImagePath(template.templatePath, null);
                final StickerImageView contentView2 = (StickerImageView) stickerView.getContentView();
                if (position != null) {
                    // An explicit position replaces the size and placement derived from the aspect
                    // above.
                    stickerView.resetSizeAndLocation(position.width, position.height);
                    stickerView.setX(position.x);
                    stickerView.setY(position.y);
                    stickerView.setRotation(position.rotation);
                }
                contentView2.setEraserBitmap(BitmapUtils.decodeSampledFile(oldElement.eraserPath));
                // The rebind runs 500 ms later on the captured view and element. It still targets
                // them even if stickerView is reassigned or cleared in the meantime.
                canvasContainer.postDelayed(() -> updateStickerView(contentView2, oldElement), 500);
            }
        }
        updateElementLevels();

    }
    /**
     * The layer list keeps this element selected only while the filter panel is shown. Otherwise
     * the selection is cleared.
     */
    private void updateStickerView(StickerImageView contentView2, StickerElement oldElement) {
        if (contentView2 == null) {
            return;
        }
        onStickerLayerReady(oldElement, contentView2, false);

        if (layerAdapter != null) {
            if (activeTextLayer!=null&&activeTextLayer.panelShown) {
                layerAdapter.setSelectedElement(oldElement);
            } else {
                layerAdapter.setSelectedElement((BaseElement) null);
            }
        }

    }

    @Override
    public void onLockedGroupClick(String type, String group) {
        onCategoryOpened(type, group);
    }

    @Override
    public void onCategoryOpened(String type, String group) {
        Intent intent = new Intent(this, PurchaseDetailActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("type", type);
        startActivityForResult(intent, 2001);
    }

    @Override
    public void onFilterApplied(List<String> filters, List<String> categories) {
        if (stickerView != null) {
            if (filters != null) {
                ((StickerImageView) stickerView.getContentView()).sticker.scenarios = new ArrayList<>(filters);
            }
            if (categories != null) {
                ((StickerImageView) stickerView.getContentView()).sticker.styles = new ArrayList<>(categories);
            }
        }
    }

    @Override
    public void openFilter() {
        setupEffectPanel();
    }
    /**
     * The filter panel's result list replaces the selected sticker, so the sub undo and redo
     * buttons are shown with it and hidden when the panel goes back to its tag filters.
     */
    @Override
    public void onResultModeChanged(boolean showingResults) {
        onPanelVisibilityChanged(showingResults);
        if (showingResults) {
            refreshSubOperateButtons();
        }
    }

    @Override
    public void onPanelVisibilityChanged(boolean visible) {
        Log.e("EditActivity", "changeRedoUndoPosition: " + visible);
        if (visible) {
            btSubRedo.setVisibility(View.VISIBLE);
            btSubUndo.setVisibility(View.VISIBLE);
        } else {

            btSubRedo.setVisibility(View.GONE);
            btSubUndo.setVisibility(View.GONE);

        }
    }

    @Override
    public void onEditCommitted(TextElement textItem, OperatePositionBean position, boolean isUpdate) {
        SubOperateHelper.instance.clear();
        refreshSubOperateButtons();
        if (textItem != null && position != null) {
            if (textView != null) {
                TextElement oldTextItem = ((StrokeTextView) textView.getContentView()).getTextElement();
                OperatePositionBean oldPosition = new OperatePositionBean(textView);
                // This uses the same change test as stickers, with text fields added. Colour is
                // compared only when textType is 0. A detected change forces isUpdate to true.
                // Otherwise the flag passed in by the caller decides whether doText runs.
                if (!(!(Math.abs(oldPosition.x - position.x) > 1.0f)
                        && !(Math.abs(oldPosition.y - position.y) > 1.0f)
                        && !(Math.abs(oldPosition.rotation - position.rotation) > 1.0f)
                        && !(Math.abs(oldPosition.width - position.width) > 1.0f)
                        && textItem.alpha == oldTextItem.alpha
                        && textItem.textType == oldTextItem.textType
                        && (textItem.textType != 0 || textItem.textColor == oldTextItem.textColor)
                        && (TextUtils.isEmpty(textItem.fontFx) || textItem.fontFx.equalsIgnoreCase(oldTextItem.fontFx))
                        && (TextUtils.isEmpty(textItem.fontName) || textItem.fontName.equalsIgnoreCase(oldTextItem.fontName))
                        && (TextUtils.isEmpty(textItem.text) || textItem.text.equalsIgnoreCase(oldTextItem.text))
                        && (TextUtils.isEmpty(textItem.textAlignment) || textItem.textAlignment.equalsIgnoreCase(oldTextItem.textAlignment))
                        && (TextUtils.isEmpty(textItem.eraserPath) || textItem.eraserPath.equalsIgnoreCase(oldTextItem.eraserPath))
                        && (TextUtils.isEmpty(oldTextItem.eraserPath) || oldTextItem.eraserPath.equalsIgnoreCase(textItem.eraserPath)))) {
                    // A mismatch overrides a false isUpdate from the caller. A caller's true is
                    // never cleared here.
                    isUpdate = true;
                }
                if (isUpdate) {
                    OperateHelper.instance.doText(textItem, oldTextItem, position, oldPosition);
                }
            }
        } else if (textView != null) {
            OperateHelper.instance.doAddText(((StrokeTextView) textView.getContentView()).getTextElement(), new OperatePositionBean(textView));
        }
    }

    @Override
    public void onPanelHeightChanged(int height) {
        onHeightChanged(height);
    }

    @Override
    public void onHeightChanged(int height) {
        // The buttons sit 10 dp above the reported height. For example, a height of 500 px with 10
        // dp equal to 30 px gives a margin of 470.
        int margin = (int) (height - ScreenUtil.dpToPx(10.0f));
        if (btSubRedo == null || btSubUndo == null) {
            return;
        }
        refreshSubOperateButtons();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btSubRedo.getLayoutParams();
        RelativeLayout.LayoutParams paramsUndo = (RelativeLayout.LayoutParams) btSubUndo.getLayoutParams();
        params.bottomMargin = margin;
        paramsUndo.bottomMargin = margin;
        btSubUndo.requestLayout();
    }

    /**
     * Selection is cleared before the canvas is drawn into the bitmap.
     */
    private Bitmap captureCanvas() {
        tryDeselectAll();
        return ViewCapture.capture(canvasContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each panel is created lazily and may still be null here.
        if (backgroundPanel != null) {
            backgroundPanel.release();
        }
        if (adjustPanel != null) {
            adjustPanel.release();
        }
        if (stickerPanel != null) {
            stickerPanel.release();
        }
        if (albumAdjustPanel != null) {
            albumAdjustPanel.unregisterEvents();
        }
        if (activeTextLayer != null) {
            activeTextLayer.unregister();
        }
        unbinder.unbind();
    }

    /**
     * This refills layerViews with every sticker under the point. It returns true whenever the
     * group frame is showing or any sticker or text is selected. Otherwise it returns false.
     */
    public boolean isTouchingSelection(float x, float y) {
        layerViews.clear();
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            View o = contentContainer.getChildAt(i);
            if (o instanceof StickerView) {
                if (isPointInView(o, x,y)) {
                    layerViews.add((StickerView) o);
                }
            }
        }

        if (backgroundLayer != null && backgroundLayer.isShowBorderAndIcon()) {
            return true;
        }
        if (stickerView != null || textView != null) {
            return true;
        }
        Log.e("EditActivity", "isSelectedViewTouch: " + layerViews.size());

        if (stickerView != null || textView != null) {
            if (stickerView != null) {
                if (isPointInView(stickerView, x, y)) {
                    return true;
                }

            } else if (textView != null) {
                if (isPointInView(textView, x, y)) {
                    return true;
                }

            }
            return false;

        } else {
            return false;
        }
    }

    /**
     * Rotation is set to 0 for a moment so getLocationOnScreen reports the unrotated top-left,
     * then restored. Width and height include both the view's scale and the canvas scale.
     */
    private boolean isPointInView(View v, float x, float y) {
        float rotation = v.getRotation();
        Log.e("EditActivity", "isTouchView: rotation: " + rotation);
        v.setRotation(0);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        v.setRotation(rotation);
        float w = v.getWidth() * v.getScaleX() * canvasContainer.getScaleX();
        float h = v.getHeight() * v.getScaleY() * canvasContainer.getScaleY();
        Log.e("EditActivity", "isTouchView: view.x :" + location[0] + " view.y: " + location[1] + " x: " + x + " y: " + y);
        RectF viewFrame = new RectF(location[0], location[1], location[0] + w, location[1] + h);
        PointF center = new PointF();
        center.x = viewFrame.left + viewFrame.width() / 2;
        center.y = viewFrame.top + viewFrame.height() / 2;
        // Rotate the touch point back around the view's center so it can be tested against the unrotated bounds
        float unrotatedX = (float) (center.x + (x - center.x) * Math.cos(Math.toRadians(-v.getRotation())) - (y - center.y) * Math.sin(Math.toRadians(-v.getRotation())));
        // For example, at rotation 90 a touch 10 px right of center maps to 10 px above center.
        float unrotatedY = (float) (center.y + (x - center.x) * Math.sin(Math.toRadians(-v.getRotation())) + (y - center.y) * Math.cos(Math.toRadians(-v.getRotation())));
        return unrotatedX >= location[0] && unrotatedX <= location[0] + w && unrotatedY >= location[1] && unrotatedY <= location[1] + h;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any multi-finger gesture cancels the selection rectangle.
        if (ev.getPointerCount() >= 2) {
            menuView.showOverlay = false;
            menuView.invalidate();
        }

        // On touch down, the rectangle is enabled only when nothing is selected and no group frame
        // is shown. Each open panel, the layer list, the save panel or a visible touch point then
        // turns it back off.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (stickerView == null && textView == null && backgroundLayer != null && !backgroundLayer.isShowBorderAndIcon()) {
                menuView.showOverlay = true;
                if (stickerPanel != null && stickerPanel.isShowing) {
                    menuView.showOverlay = false;
                }
                else if (activeTextLayer != null && activeTextLayer.panelShown) {
                    menuView.showOverlay = false;
                }
                else if (albumAdjustPanel != null && albumAdjustPanel.active) {
                    menuView.showOverlay = false;
                }
                else if (backgroundPanel != null && backgroundPanel.visible) {
                    menuView.showOverlay = false;
                }
                else if (adjustPanel != null && adjustPanel.panelVisible) {
                    menuView.showOverlay = false;
                }
            } else {
                menuView.showOverlay = false;
            }

            // The layer list counts only while editing is enabled.
            if (canEdit && isPointInView(rvListLayers, ev.getRawX(), ev.getRawY())) {
                menuView.showOverlay = false;
            }

            if (maskHelper != null && maskHelper.shown) {
                menuView.showOverlay = false;
            }

            if (touchPointView != null && touchPointView.getVisibility() == View.VISIBLE) {
                menuView.showOverlay = false;
            }

            // Touch coordinates are shifted into layerContainerD's space by subtracting both
            // parent offsets.
            menuView.collapseTo(ev.getX() - container.getX() - layerContainerD.getX(),
                    ev.getY() - container.getY() - layerContainerD.getY());


            // Touching an existing selection marks every view selected, and a touch elsewhere
            // clears them. This happens before the children see the event.
            if (isTouchingSelection(ev.getRawX(), ev.getRawY())) {
                Log.e("=====", "dispatchTouchEvent: true");

                setAllSelected(true);

            } else {
                Log.e("=====", "dispatchTouchEvent: false");

                setAllSelected(false);
            }

        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Every text view is set selected again on each release.
            for (StickerView sv : textViews) {
                sv.setSelect(true);
            }
            // A rectangle still active at release selects the stickers inside it. The overlay is
            // then always switched off.
            if (menuView.showOverlay) {
                selectViewsInRect(menuView.getRect());
            }

            menuView.showOverlay = false;
            menuView.invalidate();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            menuView.setBottomRight(ev.getX() - container.getX() - layerContainerD.getX(),
                    ev.getY() - container.getY() - layerContainerD.getY());
        }

        // Exceptions from child dispatch are caught and the event is reported as not handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Only views in stickerViews are considered. A view is picked when its center lies strictly
     * inside the rectangle. An empty result leaves the views unchanged.
     */
    private void selectViewsInRect(RectF rectF) {
        if (rectF == null) return;
        multiSelectedViews.clear();
        for (StickerView sv : stickerViews) {
            float[] pos = getViewCenter(sv);
            if (pos[0] > rectF.left && pos[0] < rectF.right && pos[1] > rectF.top && pos[1] < rectF.bottom) {
                multiSelectedViews.add(sv);
            }
        }
        Log.e("EditActivity", "onMultiSelect: " + multiSelectedViews.size());

        if (multiSelectedViews.size() == 0) {
            return;
        }

        try {
            // Picked views are ordered by element level. Views that are neither text nor sticker
            // get level 0 on the left side and 1 on the right. If sorting fails, the error is
            // logged and the unsorted order is kept.
            Collections.sort(multiSelectedViews, new Comparator<StickerView>() {
                @Override
                public int compare(StickerView a, StickerView b) {
                    return getLevel(a, 0) - getLevel(b, 1);
                }

                // Views that are neither text nor sticker get the given fallback level
                private int getLevel(StickerView a, int fallback) {
                    return a.getContentView() instanceof StrokeTextView ? ((StrokeTextView) a.getContentView()).getTextElement().level :
                            a.getContentView() instanceof StickerImageView ? ((StickerImageView) a.getContentView()).sticker.level : fallback;
                }
            });
        } catch (Throwable throwable) {
            Log.e("EditActivity", "multiSelectViews: " + throwable);
        }

        // The union box starts inverted, with min at screen size and max at 0, so the first view
        // sets it.
        float minX = screenWidth, minY = screenHeight, maxX = 0, maxY = 0;

        for (StickerView sv : multiSelectedViews) {
            sv.setMultiSelected(true);
            // The four corners of each view are mapped through its matrix, so rotation and scale
            // are included in its axis-aligned bounds.
            boundsPoints[0]=0;
            boundsPoints[1]=0;
            boundsPoints[2]=0;
            boundsPoints[3]=sv.getHeight();
            boundsPoints[4]=sv.getWidth();
            boundsPoints[5]=0;
            boundsPoints[6]=sv.getWidth();
            boundsPoints[7]=sv.getHeight();
            sv.getMatrix().mapPoints(boundsPoints);
            float minX1 = Math.min(Math.min(Math.min(boundsPoints[0], boundsPoints[2]), boundsPoints[4]), boundsPoints[6]);
            float minY1 = Math.min(Math.min(Math.min(boundsPoints[1], boundsPoints[3]), boundsPoints[5]), boundsPoints[7]);
            float maxX1 = Math.max(Math.max(Math.max(boundsPoints[0], boundsPoints[2]), boundsPoints[4]), boundsPoints[6]);
            float maxY1 = Math.max(Math.max(Math.max(boundsPoints[1], boundsPoints[3]), boundsPoints[5]), boundsPoints[7]);


            minX = Math.min(minX, minX1);
            minY = Math.min(minY, minY1);
            maxX = Math.max(maxX, maxX1);
            maxY = Math.max(maxY, maxY1);
        }

        // Widths and heights are truncated to int. For example, a union from 10.7 to 410.2 gives
        // 399.
        int rotationW = (int) (maxX - minX);
        int rotationH = (int) (maxY - minY);

        for (StickerView sv : multiSelectedViews) {
            // Each view's place and size are stored as fractions of the union box less the frame
            // padding. For example, with rotationW 400, framePadding 40 and the view at minX, pX
            // is 20/360.
            float pX = (sv.getX() - minX + StickerView.framePadding / 2.0f) / (rotationW - StickerView.framePadding);
            float pY = (sv.getY() - minY + StickerView.framePadding / 2.0f) / (rotationH - StickerView.framePadding);
            float pW = (sv.getWidth() - StickerView.contentPadding) * 1f / (rotationW - StickerView.framePadding);
            float pH = (sv.getHeight() - StickerView.contentPadding) * 1f / (rotationH - StickerView.framePadding);
            // The current rotation is stored as the starting point, so group transforms can be
            // applied relative to it.
            sv.setStartRotation(sv.getRotation());
            sv.setMultiSelectRect(new CropRatios.Bounds(pX, pY, pW, pH));
            // Views with contentType 2 hold a StrokeTextView that needs its own preparation for
            // group editing.
            if (sv.contentType == 2) {
                ((StrokeTextView) sv.getContentView()).prepareMultiSelect();
            }
        }


        EventTracker.logLocationEvent("功能使用_多选元素", "2.4.1");
        duplicateCount++;
        // The helper layer becomes the group frame. It is unrotated, sized to the union box less
        // the padding, and shifted by half the padding.
        backgroundLayer.setRotation(0);
        backgroundLayer.resetSize(rotationW - StickerView.framePadding, rotationH - StickerView.framePadding);
        backgroundLayer.setX(minX - StickerView.framePadding / 2.0f);
        backgroundLayer.setY(minY - StickerView.framePadding / 2.0f);
        backgroundLayer.setShowBorderAndIcon(true);
    }

    /**
     * With true, only the current sticker is selected, falling back to the text view. With false,
     * every sticker view is marked selected.
     */
    private void setAllSelected(boolean selected){
        if (selected){
            for (StickerView stickerView : stickerViews){
                stickerView.setSelect(false);
            }
            if (stickerView != null){
                stickerView.setSelect(true);
            } else if (textView != null){
                textView.setSelect(true);
            }
        } else {
            for (StickerView stickerView : stickerViews){
                stickerView.setSelect(true);
            }
        }
    }

    /**
     * Logs usage for the template (edit modes 0 and 3 only, when savedName is set) and for each
     * non-Album sticker, then shows the blocking mask and starts the export.
     */
    private void saveWork(boolean isTransparent, boolean isCircle) {
        if (editMode == 0 && !TextUtils.isEmpty(savedName)){
            int vipLevel = VipManager.getInstance().getTemplateVipLevel(template);
            EventTracker.logTypedEvent("资源使用情况", "logokita_模板_首页_" + savedName + "_" + logoKey + "_" + vipLevel + "_保存", "1.3");
        } else if (editMode == 3 && !TextUtils.isEmpty(savedName)){
            int vipLevel = VipManager.getInstance().getTemplateVipLevel(template);
            EventTracker.logTypedEvent("资源使用情况", "logokita_模板_一键制作_" + savedName + "_" + logoKey + "_" + vipLevel + "_保存", "1.3");
        }
        for (StickerView stickerView : stickerViews) {
            if (stickerView.getContentView() instanceof StickerImageView) {
                StickerElement stickerElement = ((StickerImageView) stickerView.getContentView()).sticker;
                if ("Album".equalsIgnoreCase(stickerElement.stickerGroup)) {
                    continue;
                }
                // Frame categories report their lock state under "frame" rather than "sticker".
                boolean frameCategory = ConfigManager.getInstance().isFrameCategory(stickerElement.stickerGroup);
                int vipLevel = ConfigManager.getInstance().getCategoryState("sticker", stickerElement.stickerGroup);
                if (frameCategory) {
                    vipLevel = ConfigManager.getInstance().getCategoryState("frame", stickerElement.stickerGroup);
                }
                EventTracker.logTypedEvent("资源使用情况", "logokita_贴纸_" + stickerElement.stickerGroup + "_" + stickerElement.stickerName + "_" + vipLevel + "_保存", "1.3");
            }
        }

        avi.smoothToShow();
        mask.setVisibility(View.VISIBLE);
        mask.bringToFront();
        ThreadUtil.runOnMainThread(() -> saveHdImage(isTransparent, isCircle));
    }

    /**
     * Rebuilds canvasLayout as flat bitmaps for export. Each text and sticker view is first
     * rendered to a fresh resultPath, and the old file is deleted first. The interactive views are
     * then replaced by static images placed at the saved constraints.
     */
    private void saveHdImage(boolean transparent, boolean isCircle) {
            for (StickerView stickerView : textViews) {
                StrokeTextView textView = (StrokeTextView) stickerView.getContentView();
                textView.syncTextToElement();

                FileUtil.deleteFile(textView.getTextElement().resultPath);
                textView.getTextElement().resultPath = FileUtil.createImagePath(template.templatePath, textView.getTextElement().resultPath);
                saveResultThumbnail(textView.getTextElement(), stickerView);

                stickerView.saveConstraints();
            }
            for (StickerView stickerView : stickerViews) {
                if (stickerView.getContentView() instanceof StickerImageView) {
                    StickerImageView imageView = (StickerImageView) stickerView.getContentView();

                    FileUtil.deleteFile(imageView.sticker.resultPath);
                    imageView.sticker.resultPath = FileUtil.createImagePath(template.templatePath, imageView.sticker.resultPath);
                    saveResultThumbnail(imageView.sticker, stickerView);
                }
                stickerView.saveConstraints();
            }
        // The background goes in before buildLayout so it stays the bottom child. Transparent
        // exports leave it out entirely.
        try {
            canvasLayout.removeAllViewsInLayout();
            if (!transparent) {
                addBackground();
            }
            buildLayout();

        } catch (OutOfMemoryError e) {
            Log.e("EditActivity", "saveHD: ");
            System.gc();
        }
        // The 500 ms delay lets the rebuilt views lay out and draw before they are captured.
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have been closed during the delay. Its views must not be
                // touched after destroy.
                if (isDestroyed()){
                    return;
                }
                try {
                    Bitmap bitmap = ViewCapture.captureView(canvasLayout);
                    if (bitmap == null) {
                        ToastUtils.showShortToast("image error");
                        avi.smoothToHide();
                        return;
                    }
                    // Encoding and file writing run in the background, so the capture thread is
                    // not blocked on disk I/O.
                    ThreadUtil.execute(() -> encodeAndSave(transparent, bitmap, isCircle));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            /**
             * 编码并保存
             */
            private void encodeAndSave(boolean transparent, Bitmap bitmap, boolean isCircle) {
                FileUtil.ensureDir(FileUtil.imageDir);
                // The name starts with a .jpg suffix. A transparent or circle export swaps it for .png.
                String suffix = ".jpg";
                String outputPath = FileUtil.imageDir + "logokit_" + System.currentTimeMillis() + suffix;
                String savedPath;
                if (transparent) {
                    outputPath = outputPath.replace(suffix, ".png");
                    savedPath = ImageUtil.savePng(bitmap, outputPath);
                } else if (isCircle){
                    outputPath = outputPath.replace(suffix, ".png");
                    Bitmap circle = BitmapUtils.toCircle(bitmap);
                    savedPath = ImageUtil.savePng(circle, outputPath);
                    // The circle copy is a separate bitmap and is recycled here. The captured
                    // bitmap itself is recycled after the branch.
                    recycleBitmap(circle);
                } else {
                    savedPath = ImageUtil.saveJpeg(bitmap, outputPath);
                }
                // The bitmap is no longer used after encoding. savedPath tells finishSave whether
                // the write succeeded (null means failure).
                recycleBitmap(bitmap);
                ThreadUtil.runOnMainThread(this::hideSaveProgress);
                finishSave(transparent || isCircle, outputPath, savedPath);
            }

            private void hideSaveProgress() {
                if (isDestroyed()){
                    return;
                }
                avi.smoothToHide();
                mask.setVisibility(View.GONE);
                if (maskHelper != null) {
                    maskHelper.setButtonsEnabled(true);
                }
            }
        }, 500);
    }

    private void buildLayout() {
        FrameLayout stickerLayout = new FrameLayout(this);
        FrameLayout.MarginLayoutParams params = new FrameLayout.LayoutParams(canvasWidth, canvasHeight);
        stickerLayout.setLayoutParams(params);
        stickerLayout.setBackgroundColor(Color.TRANSPARENT);
        canvasLayout.addView(stickerLayout);
        if (template.stickerElements != null && template.stickerElements.size() > 0) {
            for (StickerElement stickerElement : template.stickerElements) {
                if (stickerElement.constraints == null){
                    continue;
                }
                CropRatios.Bounds bounds = ScreenUtil.computeBounds(stickerElement.constraints, canvasWidth, canvasHeight);
                // computeBounds only supplies a Bounds object. All four fields are then
                // overwritten from the design-space constraints scaled by designScaleRatio, so the
                // canvas size passed in has no effect on the result.
                bounds.x = (int) (stickerElement.constraints.x * 1f * designScaleRatio);
                bounds.y = (int) (stickerElement.constraints.y * 1f * designScaleRatio);
                bounds.width = (int) (stickerElement.constraints.w * 1f * designScaleRatio);
                bounds.height = (int) (stickerElement.constraints.h * 1f * designScaleRatio);
                addStickerView((int) bounds.x, (int) bounds.y, (int) (bounds.width), (int) (bounds.height), stickerElement, stickerLayout);
            }
        }
        if (template.textElements != null && template.textElements.size() > 0) {
            for (TextElement textElement1 : template.textElements) {
                if (textElement1.constraints == null){
                    continue;
                }
                // Work on a copy so the fontSize scaling below does not build up on the template's
                // element each time the layout is rebuilt. resultPath is assigned explicitly
                // alongside the copy.
                TextElement textElement = new TextElement();
                textElement1.copy(textElement);
                textElement.resultPath = textElement1.resultPath;
                CropRatios.Bounds bounds = ScreenUtil.computeBounds(textElement1.constraints, canvasWidth, canvasHeight);
                bounds.x = (int) (textElement1.constraints.x * 1f * designScaleRatio);
                bounds.y = (int) (textElement1.constraints.y * 1f * designScaleRatio);
                bounds.width = (int) (textElement1.constraints.w * 1f * designScaleRatio);
                bounds.height = (int) (textElement1.constraints.h * 1f * designScaleRatio);
                // Font size is scaled by designScale, while position and size use
                // designScaleRatio.
                textElement.fontSize *= designScale;
                addTextView((int) bounds.x, (int) bounds.y, (int) bounds.width, (int) bounds.height, textElement, stickerLayout);
            }
        }
        // Re-adds the children in level order. viewCache is keyed by slot index here, not by view
        // id, so it is cleared before use.
        if (stickerLayout.getChildCount() > 0) {
            viewCache.clear();
            // 按元素 level 重新排序，冲突时顺延到下一个空位
            for (int i = 0; i < stickerLayout.getChildCount(); i++) {
                View view = stickerLayout.getChildAt(i);
                int level = -1;
                if (view != null) {
                    if (view instanceof StickerImageView) {
                        level = ((StickerImageView) view).sticker.level;
                    } else if (view instanceof MyImageView){
                        level = ((MyImageView) view).getElement().level;
                    }
                    // Resolve level clashes: any level already taken, negative, or past the last
                    // child index moves up one slot, and stepping past the last index wraps to 0.
                    // With 3 children and levels {2, 2, 5}, the first view gets 2, the second
                    // wraps to 0, and the third goes 5 → 0 (taken) → 1. The loop ends because the
                    // number of distinct slots equals the child count.
                    while (viewCache.containsKey(level) || level >= stickerLayout.getChildCount() || level < 0){
                        if (level >= stickerLayout.getChildCount() - 1){
                            level = 0;
                        } else {
                            level ++;
                        }
                    }
                    viewCache.put(level, view);
                }
            }
            // Take the count before removeAllViews, because afterwards getChildCount() returns 0
            // and the re-add loop would not run.
            int childs = stickerLayout.getChildCount();
            stickerLayout.removeAllViews();
            for (int i = 0; i < childs; i ++){
                if (viewCache.get(i) != null){
                    stickerLayout.addView(viewCache.get(i));
                }
            }
        }
    }

    private void addTextView(int x, int y, int width, int height, TextElement element, FrameLayout stickerLayout) {
        // Elements with zero or negative size are skipped, so they have no level and are absent
        // from the rebuilt canvas.
        if (width <= 0 || height <= 0){
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeSampledFile(element.resultPath);
        MyImageView imageView = new MyImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        imageView.setElement(element);
        FrameLayout.MarginLayoutParams params = new FrameLayout.LayoutParams(width, height);
        imageView.setLayoutParams(params);
        imageView.setX(x);
        imageView.setY(y);
        imageView.setRotation(element.roration);
        stickerLayout.addView(imageView);
        // A level of -1 means unassigned. The view's insertion index becomes its level, and this
        // is written back onto the element itself.
        if (element.level == -1) {
            element.level = stickerLayout.indexOfChild(imageView);
        }

    }

    private void addStickerView(int x, int y, int width, int height, StickerElement stickerElement, FrameLayout stickerLayout) {
        if (width <= 0 || height <= 0){
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeSampledFile(stickerElement.resultPath);
        MyImageView imageView = new MyImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        imageView.setElement(stickerElement);
        FrameLayout.MarginLayoutParams params = new FrameLayout.LayoutParams(width, height);
        imageView.setLayoutParams(params);
        imageView.setX(x);
        imageView.setY(y);
        imageView.setRotation(stickerElement.roration);
        stickerLayout.addView(imageView);
        // Same rule as addTextView: an unset level (-1) takes the insertion index and is kept on
        // the element.
        if (stickerElement.level == -1) {
            stickerElement.level = stickerLayout.indexOfChild(imageView);
        }
    }

    private void addBackground() {
        ImageView bg = new ImageView(this);
        bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(canvasWidth, canvasHeight);
        bg.setLayoutParams(params);
        if (template.backgroundType == 105) {
            // The bitmap is decoded at canvasWidth for both dimensions, which assumes a square
            // canvas.
            Bitmap bitmap = ImageUtil.decodeSampledBitmap(template.background, canvasWidth, canvasWidth);
            bg.setImageBitmap(bitmap);
        } else if (template.backgroundType == 107){
            // Asset backgrounds are tried first. If that fails, the downloaded file is used, and
            // if both fail the view is left empty.
            Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("background/" + template.background);
            if (bitmap == null){
                bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getBgFile(template.background).getPath());
            }
            if (bitmap != null) {
                bg.setImageBitmap(bitmap);
            }
        } else {
            bg.setBackgroundColor(template.backgroundColor);
        }
        canvasLayout.addView(bg);
    }

    private void finishSave(boolean transparent, String path, String savedPath) {
        if (savedPath != null) {
            // The counter goes up only on a successful save, and the new value decides whether an
            // interstitial is shown.
            int freeCount = PreferenceStore.getInstance().getSaveFreeCount();
            freeCount++;
            PreferenceStore.getInstance().setSaveFreeCount(freeCount);
            Log.e("EditActivity", "2: " + System.currentTimeMillis());
            int finalFreeCount = freeCount;
            ThreadUtil.postDelayed(() -> onSaveDone(path, transparent, finalFreeCount), 500);
        } else {
            ThreadUtil.runOnMainThread(this::onSaveFail);
        }
    }

    private void onSaveDone(String outputPath, boolean isTransparent, int freeCount) {
        if (isDestroyed()){
            return;
        }
        EventBus.getDefault().post(new UpdateMyWorkEvent());
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(outputPath));
        intent.setData(uri);
        sendBroadcast(intent);

        // On API 29 and above the file is also copied into the gallery. Failures here are ignored,
        // so the save still counts as done.
        if (Build.VERSION.SDK_INT >= 29){
            try {
                FileUtil.saveToGallery(new File(outputPath), isTransparent);
            } catch (Exception e){

            }
        }


        Log.e("EditActivity", "onSaveDone: " + System.currentTimeMillis());
        if (!isDestroyed() && btDownload != null) {
            btDownload.setEnabled(true);
        }

        // These fields carry the path and PNG flag to openResultActivity, which may run now or
        // after the ad. isTemplateLoaded holds the PNG flag here.
        savedLabel = outputPath;
        isTemplateLoaded = isTransparent;
        if (!showInterstitialIfDue(freeCount)) {
            openResultActivity();
        }
    }

    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void onSaveFail() {

        if (btDownload != null) {
            btDownload.setEnabled(true);
        }
        ToastUtils.showLongToast("save fail");
    }

    private boolean showInterstitialIfDue(int freeCount) {
        if (VipManager.getInstance().isVipUser()){
            return false;
        }
        // For non-VIP users an interstitial shows on every even save from the fourth on: 4, 6, 8…
        // Counts of 1–3 and odd counts skip it.
        if (freeCount < 4 || freeCount % 2 != 0) {
            return false;
        }
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        // If the ad is not ready, the caller falls through to the result screen, so the save flow
        // always continues.
        Log.e("TAG", "The interstitial wasn't loaded yet.");
        return false;
    }

    private void openResultActivity() {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("imagePath", savedLabel);
        intent.putExtra("isPng", isTemplateLoaded);
        startActivity(intent);
    }

    @Override
    public void onColorPreview(int color) {
        hasChanges = true;
        // Color 110 is the background. Choosing white counts as a transparent background, and any
        // other color makes it opaque. The background becomes a plain color (type 106) and any
        // image is cleared.
        if (colorTarget == 110) { //背景颜色
            backgroundColor = color;
            if (backgroundColor != Color.WHITE) {
                backgroundTransparent = false;
            } else {
                backgroundTransparent = true;
            }
            backgroundImage.setImageBitmap(null);
            backgroundImage.setBackgroundColor(backgroundColor);
            template.backgroundType = 106;
            template.backgroundColor = color;
            EventBus.getDefault().post(new BgChangeEvent());
        } else if (colorTarget == 111) { //文字颜色
            if (textView != null) {
                ((StrokeTextView) textView.getContentView()).getTextElement().textType = 0;
                ((StrokeTextView) textView.getContentView()).getTextElement().materialGroup = "Color";
                ((StrokeTextView) textView.getContentView()).setTextColor(color);
            }
        } else if (colorTarget == 113) { // 描边颜色
            if (textView != null) {
                ((StrokeTextView) textView.getContentView()).setStrokeColor(color);
            }
        } else if (colorTarget == 114) { // 阴影颜色
            if (textView != null) {
                ((StrokeTextView) textView.getContentView()).setShadowColor(color);
            }
        } else if (colorTarget == 112) { // 贴纸颜色
            if (stickerView != null) {
                ((StickerImageView) stickerView.getContentView()).sticker.stickerColor = color;
                ((StickerImageView) stickerView.getContentView()).sticker.type = 200;
                ((StickerImageView) stickerView.getContentView()).sticker.materialName = null;
                ((StickerImageView) stickerView.getContentView()).sticker.materialGroup = "Color";
                ((StickerImageView) stickerView.getContentView()).invalidate();
                applyStickerImageLater();
            }
        }
        // The old snapshot is recycled before a new capture replaces it, so only one canvas copy
        // is held.
        if (snapshotBitmap != null && !snapshotBitmap.isRecycled()){
            snapshotBitmap.recycle();
        }
        snapshotBitmap = ViewCapture.captureViewCopy(canvasContainer);
    }

    @Override
    public void onColorConfirmed2(int color) {
        // Leaves picker mode: mode 1 and a cleared picker restore the normal sub-operation buttons
        // before the color is applied.
        SubOperateHelper.instance.setMode(1);
        SubOperateHelper.instance.clearPicker();
        refreshSubOperateButtons();

        onPanelVisibilityChanged(true);
        onHeightChanged(controlBarHeight);
        if (colorPicker != null){
            colorPicker.setColorAndNotify(color);
        }
        onColorPreview(color);
        if (stickerView != null){
            applyStickerImageLater();
        }
        if (textView != null){
            refreshTextImage();
        }
    }

    @Override
    public void onColorApplied(int color, int pendingFakeTab) {
        // Tab 3 is background, 5 is stroke, 4 is shadow. An undo step is recorded only when the
        // color actually changed.
        if (pendingFakeTab == 3){
            OperateBackgroundBean dst = new OperateBackgroundBean(template.backgroundType, color, template.backgroundLock, template.background, template.backgroundGroup);
            OperateBackgroundBean src = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock, template.background, template.backgroundGroup);
            if (src.type == dst.type && src.color == dst.color){
                return;
            }
            SubOperateHelper.instance.doBackground(dst, src);
        } else if (pendingFakeTab == 5){
            // Tabs 5 and 4 expect a selected text view. The text element index is the undo key.
            int srcColor = ((StrokeTextView) textView.getContentView()).getTextElement().outlineColor;
            if (color == srcColor){
                return;
            }
            SubOperateHelper.instance.doStrokeColor(((StrokeTextView) textView.getContentView()).getTextElement().index, color, srcColor);
        } else if (pendingFakeTab == 4){
            int srcColor = ((StrokeTextView) textView.getContentView()).getTextElement().shadowColor;
            if (color == srcColor){
                return;
            }
            SubOperateHelper.instance.doShadowColor(((StrokeTextView) textView.getContentView()).getTextElement().index, color, srcColor);
        }
    }

    @Override
    public void onBackgroundColorApplied(BackgroundBean backgroundBean) {
        // The new background is built in src and the current one in dst, and they are passed to
        // doBackground in that order. Album backgrounds are type 105 and the rest are 107.
        OperateBackgroundBean src = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, !backgroundBean.free, backgroundBean.name, backgroundBean.group);
        if ("album".equalsIgnoreCase(backgroundBean.group)){
            src.type = 105;
        } else {
            src.type = 107;
        }
        OperateBackgroundBean dst = new OperateBackgroundBean(template.backgroundType, template.backgroundColor, template.backgroundLock, template.background, template.backgroundGroup);
        // Only type and color are compared, so switching between two images of the same type
        // returns early.
        if (dst.type == src.type && dst.color == src.color){
            return;
        }
        SubOperateHelper.instance.doBackground(src, dst);
    }
    /**
     * Returns the centre of the view's rotated and scaled bounding box in parent coordinates, or
     * (0, 0) for a null view. The box is clamped toward the screen so a view hanging off one edge
     * still gives a centre near the visible part.
     */
    private float[] getViewCenter(StickerView stickerView){
        float[] point = new float[2];
        if (stickerView == null){
            return point;
        }
        float minX;
        float maxX;
        float minY;
        float maxY;
        float rightX = screenWidth;
        float bottomY = screenHeight;
        boundsPoints[0] = 0f;
        boundsPoints[1] = 0f;

        boundsPoints[2] = 0;
        boundsPoints[3] = stickerView.getHeight();

        boundsPoints[4] = stickerView.getWidth();
        boundsPoints[5] = 0;

        boundsPoints[6] = stickerView.getWidth();
        boundsPoints[7] = stickerView.getHeight();

        // Maps the corners through the view's own transform, so rotation and scale change the box
        // but translation is not included.
        stickerView.getMatrix().mapPoints(boundsPoints);
        minX = Math.min(Math.min(Math.min(boundsPoints[0], boundsPoints[2]), boundsPoints[4]), boundsPoints[6]);
        minY = Math.min(Math.min(Math.min(boundsPoints[1], boundsPoints[3]), boundsPoints[5]), boundsPoints[7]);
        maxX = Math.max(Math.max(Math.max(boundsPoints[0], boundsPoints[2]), boundsPoints[4]), boundsPoints[6]);
        maxY = Math.max(Math.max(Math.max(boundsPoints[1], boundsPoints[3]), boundsPoints[5]), boundsPoints[7]);

        minX = Math.min(rightX, minX);
        minY = Math.min(bottomY, minY);
        maxX = Math.max(0, maxX);
        maxY = Math.max(0, maxY);

        point[0] = (minX + maxX) / 2;
        point[1] = (minY + maxY) / 2;
        return point;
    }


    @Override
    public void onElementColorChanged(BaseElement element, int colorTarget) {
        if(colorTarget==2){
            if(textView!=null){
                TextElement textElement=(TextElement)element;
                OperateTextColorBean colorStart=new OperateTextColorBean(textElement);
                OperateTextColorBean colorEnd=new OperateTextColorBean(((StrokeTextView)textView.getContentView()).getTextElement());
                // No undo step is recorded when neither colour type nor colour differs from the
                // current element.
                if(colorStart.type==colorEnd.type&&colorStart.color==colorEnd.color){
                    return;
                }
                // The undo entry is keyed by the element index so it can be replayed on that
                // element later.
                SubOperateHelper.instance.doTextColor(((StrokeTextView)textView.getContentView()).getTextElement().index,colorStart,colorEnd);
            }
        }else if(colorTarget==1){
            if(stickerView!=null){
                StickerElement sticker=(StickerElement) element;
                OperateStickerColorBean colorStart=new OperateStickerColorBean(sticker);
                OperateStickerColorBean colorEnd=new OperateStickerColorBean(((StickerImageView)stickerView.getContentView()).sticker);
                if(colorStart.type==colorEnd.type&&colorStart.color==colorEnd.color){
                    return;
                }
                SubOperateHelper.instance.doSubStickerColor(((StickerImageView)stickerView.getContentView()).sticker.index,colorStart,colorEnd);
            }
        }
    }

    @Override
    public void onPanelDismissed() {
        SubOperateHelper.instance.setMode(1);
        SubOperateHelper.instance.clearPicker();
        refreshSubOperateButtons();
        onPanelVisibilityChanged(true);
        onHeightChanged(controlBarHeight);
    }

    @Override
    public void onCancelled() {
        SubOperateHelper.instance.clearColor();
        SubOperateHelper.instance.setMode(0);
        refreshSubOperateButtons();
    }

    @Override
    public void onColorRestoredAt(int color, int target) {
        //调整时还原颜色
        hasChanges=true;
        if(colorPicker!=null){
            colorPicker.setColorAndNotify(color);
        }
        if(target==3){
            backgroundColor=color;
            // A colour of -1 (opaque white) counts as a transparent background; any other colour
            // makes it opaque.
            if (backgroundColor!=-1){
                backgroundTransparent=false;
            }else {
                backgroundTransparent=true;
            }
            if(backgroundPanel!=null&&backgroundPanel.visible){
                backgroundPanel.setSelectedName(null);
            }
            // The image is cleared first so the plain colour is visible, and the type is set to
            // 106, the solid-colour background.
            backgroundImage.setImageBitmap(null);
            backgroundImage.setBackgroundColor(backgroundColor);

            template.backgroundType=106;
            template.backgroundColor=color;

            EventBus.getDefault().post(new BgChangeEvent());
        }else if(target==5){
            if(textView!=null){
                ((StrokeTextView)textView.getContentView()).setStrokeColor(color);
                refreshTextImage();
            }
        }else if(target==4){
            if(textView!=null){
                ((StrokeTextView)textView.getContentView()).setShadowColor(color);
                refreshTextImage();
            }
        }
    }

    @Override
    public void onBackgroundRestored(BackgroundBean bgm) {
        //调整时还原背景
        hasChanges=true;

        if(backgroundPanel!=null&&backgroundPanel.visible){
            backgroundPanel.setSelectedName(bgm);
        }
        // Album backgrounds are file paths decoded to screen size; other groups load from assets
        // first and fall back to the downloaded file.
        if("album".equalsIgnoreCase(bgm.group)){
            backgroundTransparent=false;

            template.background=bgm.name;
            template.backgroundLock=false;
            template.backgroundType=105;
            Bitmap bitmap= ImageUtil.decodeSampledBitmap(template.background,screenWidth,screenHeight);
            backgroundImage.setImageBitmap(bitmap);
        }else {
            Bitmap bitmap;
            bitmap=EncryptShaderUtil.instance.getImageFromAsset("background/"+bgm.name);
            if(bitmap==null){
                bitmap=EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getBgFile(bgm.name).getPath());

            }
            // If neither source yields a bitmap the old image stays, but the template still
            // records the new name and type 107.
            if(bitmap!=null){
                bitmap=ImageUtil.zoomImage(bitmap,screenWidth,screenHeight);
                backgroundImage.setImageBitmap(bitmap);
            }

            backgroundTransparent=false;
            template.background=bgm.name;
            template.backgroundGroup=bgm.group;
            // Non-free backgrounds are marked locked.
            template.backgroundLock=!bgm.free;
            template.backgroundType=107;
        }
        if(backgroundPanel!=null){
            backgroundPanel.collapse();
        }
    }

    @Override
    public void onElementRestored(BaseElement element, int target) {
        //调整时还原素材
        if(target==2){
            if(textView!=null){
                StrokeTextView strokeText=(StrokeTextView)textView.getContentView();
                TextElement material=(TextElement)element;
                strokeText.setElementMaterial(material);
                if(material.textType==0){
                    if(colorPicker!=null){
                        colorPicker.setColorAndNotify(material.textColor);
                    }
                }
            }
        }else if(target==1){
            if(stickerView!=null){
                StickerElement sticker=((StickerImageView)stickerView.getContentView()).sticker;
                StickerElement target2=(StickerElement)element;
                // The restored values are copied onto the live sticker element, so the view shows
                // them after invalidate.
                target2.copy(sticker);
                // Only flat-colour stickers push their colour back into the picker; a type-201
                // sticker with a material has no single colour.
                if(sticker.type!=201|| sticker.materialName ==null){
                    if(colorPicker!=null){
                        colorPicker.setColorAndNotify(sticker.stickerColor);
                    }
                }
                if(stickerPanel!=null&&stickerPanel.isShowing){
                    stickerPanel.showStickerSettings(sticker);
                }
                if(albumAdjustPanel!=null){
                    if(albumAdjustPanel.active){
                        albumAdjustPanel.setEditingElement(sticker);
                    }
                }
                stickerView.getContentView().invalidate();
            }
        }
    }

    @Override
    public void onPanelClosed(int type) {
        if(colorPicker2!=null){
            container.removeView(colorPicker2);
        }
        // The sampling snapshot is released as soon as the picker closes; onDrag and onTouchUp
        // check for null before reading it.
        if(snapshotBitmap!=null&&!snapshotBitmap.isRecycled()){
            snapshotBitmap.recycle();
            snapshotBitmap=null;
            System.gc();
        }

        if(needsRefresh){
            toggleLayerPanel(true);
        }

        if(colorPicker!=null){
            colorPicker.setPanelVisibility(View.VISIBLE);
        }
        // Reopens exactly the panel that onDyeRequested hid for the same target code.
        if(colorTarget==110){
            if(backgroundPanel!=null){
                backgroundPanel.setPanelVisibility(View.VISIBLE);
            }
        }else if(colorTarget==111||colorTarget==113||colorTarget==114){
            if(adjustPanel!=null){
                adjustPanel.setVisibility(View.VISIBLE);
            }
        }else if(colorTarget==112){
            if(stickerPanel!=null){
                stickerPanel.setPanelVisibility(View.VISIBLE);
            }
            if(albumAdjustPanel!=null){
                albumAdjustPanel.setPanelVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onColorConfirmed(int color) {
        //取色完成
        SubOperateHelper.instance.clearColor();
        SubOperateHelper.instance.setMode(0);
        refreshSubOperateButtons();
        if(adjustPanel!=null&&adjustPanel.panelVisible){
            // 113 and 114 route the sampled colour to outline and shadow; every other target goes
            // to the main text colour.
            if(colorTarget==113){
                adjustPanel.setStrokeColor(color);
            }else if(colorTarget==114){
                adjustPanel.setShadowColor(color);
            }else {
                adjustPanel.selectColor(color);
            }
            hideTopBar((int)ScreenUtil.dpToPx(204));
        }else if(stickerPanel!=null&&stickerPanel.isShowing){
            stickerPanel.selectColorMaterial(color);
            hideTopBar((int)ScreenUtil.dpToPx(204));
        }else if(albumAdjustPanel!=null&&albumAdjustPanel.active){
            albumAdjustPanel.selectColorMaterial(color);
            hideTopBar((int)ScreenUtil.dpToPx(204));
        }else if(backgroundPanel!=null&&backgroundPanel.visible){
            backgroundPanel.restorePage(color);
            hideTopBar((int)ScreenUtil.dpToPx(204));
        }else{
            showLayerList();
        }
    }

    @Override
    public void onApplyColor(int color,int colorTarget) {
        //确认颜色
        if(colorTarget==3){
            // Argument order is (new, current): the first bean holds the picked colour and the
            // second the template's present state.
            OperateBackgroundBean backgroundStart=new OperateBackgroundBean(template.backgroundType,color,template.backgroundLock,template.background,template.backgroundGroup);
            OperateBackgroundBean backgroundEnd=new OperateBackgroundBean(template.backgroundType,template.backgroundColor,template.backgroundLock,template.background,template.backgroundGroup);
            // Skips recording when type and colour already match.
            if(backgroundEnd.type==backgroundStart.type&&backgroundEnd.color==backgroundStart.color){
                return;
            }
            SubOperateHelper.instance.doBackground(backgroundStart,backgroundEnd);

        }else if(colorTarget==5){
            if(textView!=null){
                int outlineColor=(((StrokeTextView)textView.getContentView()).getTextElement().outlineColor);
                if(color==outlineColor){
                    return;
                }
                SubOperateHelper.instance.doStrokeColor(((StrokeTextView)textView.getContentView()).getTextElement().index,color,outlineColor);
            }
        }else if(colorTarget==4){
            if(textView!=null){
                int shadowColor=(((StrokeTextView)textView.getContentView()).getTextElement().shadowColor);
                if(color==shadowColor){
                    return;
                }
                SubOperateHelper.instance.doShadowColor(((StrokeTextView)textView.getContentView()).getTextElement().index,color,shadowColor);
            }
        }
    }

    @Override
    public void onBackgroundApply(BackgroundBean bgm) {
        // Album backgrounds map to type 105 and all others to 107, matching onBackgroundRestored.
        OperateBackgroundBean backgroundStart=new OperateBackgroundBean(template.backgroundType,template.backgroundColor,!bgm.free,bgm.name,bgm.group);
        if("album".equalsIgnoreCase(bgm.group))
            backgroundStart.type=105;
        else
            backgroundStart.type=107;

        OperateBackgroundBean backgroundEnd=new OperateBackgroundBean(template.backgroundType,template.backgroundColor,template.backgroundLock,template.background,template.backgroundGroup);
        if(backgroundEnd.type==backgroundStart.type&&backgroundEnd.color==backgroundStart.color){
            return;
        }
        SubOperateHelper.instance.doBackground(backgroundStart,backgroundEnd);
    }

    @Override
    public void onElementApply(BaseElement element, int colorTarget) {
        if(colorTarget==2){
            if(textView!=null){
                TextElement textElement=(TextElement)element;
                OperateTextColorBean colorStart=new OperateTextColorBean(textElement);
                OperateTextColorBean colorEnd=new OperateTextColorBean(((StrokeTextView)textView.getContentView()).getTextElement());
                if(colorStart.type==colorEnd.type&&colorStart.color==colorEnd.color){
                    return;
                }
                SubOperateHelper.instance.doTextColor(((StrokeTextView)textView.getContentView()).getTextElement().index,colorStart,colorEnd);
            }
        }else if(colorTarget==1){
            if(stickerView!=null){
                StickerElement sticker=(StickerElement) element;
                OperateStickerColorBean colorStart=new OperateStickerColorBean(sticker);
                OperateStickerColorBean colorEnd=new OperateStickerColorBean(((StickerImageView)stickerView.getContentView()).sticker);
                if(colorStart.type==colorEnd.type&&colorStart.color==colorEnd.color){
                    return;
                }
                SubOperateHelper.instance.doSubStickerColor(((StickerImageView)stickerView.getContentView()).sticker.index,colorStart,colorEnd);
            }
        }
    }

    @Override
    public void onDyeRequested() {
        if(colorPickerPanel==null){
            colorPickerPanel=new ColorPickerPanel(this,rlMain,this);
        }

        // Mode 2 marks colour sampling as active; it is set back to 0 on confirm or cancel and to
        // 1 when the panel is dismissed.
        SubOperateHelper.instance.setMode(2);
        refreshSubOperateButtons();

        // The layer panel is hidden while sampling and shown again in onPanelClosed under the same
        // flag.
        if(needsRefresh){
            toggleLayerPanel(false);
        }
        if(colorPicker!=null){
            colorPicker.setPanelVisibility(View.INVISIBLE);
        }

        // Target codes 110 to 114 select which panel is hidden and what the picker starts from:
        // 110 background, 111 text colour, 112 sticker colour, 113 text outline, 114 text shadow.
        if(colorTarget==110 ){
            if(backgroundPanel!=null){
                backgroundPanel.setPanelVisibility(View.INVISIBLE);
            }
            // Image backgrounds (107 resource, 105 album) have no single colour, so the circle
            // starts at its centre; any other type starts from the stored background colour.
            if(template.backgroundType==107){
                BackgroundBean bgm=new BackgroundBean();
                bgm.name=template.background;
                bgm.group=template.backgroundGroup;
                colorPickerPanel.showForBackground(3,bgm,template.backgroundColor);
                if(colorPicker2!=null){
                    colorPicker2.resetCenter();
                }
            }else if(template.backgroundType==105){
                BackgroundBean bgm=new BackgroundBean();
                bgm.name=template.background;
                bgm.group="album";
                colorPickerPanel.showForBackground(3,bgm,template.backgroundColor);
                if(colorPicker2!=null){
                    colorPicker2.resetCenter();
                }
            }else{
                colorPickerPanel.showForBackground(3,null,template.backgroundColor);
                if(colorPicker2!=null){
                    colorPicker2.resetWithColor(template.backgroundColor);
                }
            }
        }else if(colorTarget==111){
            if(adjustPanel!=null){
                adjustPanel.setVisibility(View.INVISIBLE);
            }
            if(textView!=null){
                colorPickerPanel.showForElement(2,((StrokeTextView)textView.getContentView()).getTextElement());
                if(colorPicker2!=null){
                    // Only a plain-colour text (textType 0) has one colour to start from; other
                    // text types start at the centre.
                    if(((StrokeTextView)textView.getContentView()).getTextElement().textType==0){
                        colorPicker2.resetWithColor(((StrokeTextView)textView.getContentView()).getTextElement().textColor);
                    }else{
                        colorPicker2.resetCenter();
                    }
                }
            }
        }else if(colorTarget==112){
            if(stickerPanel!=null){
                stickerPanel.setPanelVisibility(View.INVISIBLE);
            }
            if(albumAdjustPanel!=null){
                albumAdjustPanel.setPanelVisibility(View.INVISIBLE);
            }
            if(stickerView!=null ){
                colorPickerPanel.showForElement(1,((StickerImageView)stickerView.getContentView()).sticker);
                if(colorPicker2!=null){
                    // A sticker without a material name is drawn in a flat colour, so that colour
                    // seeds the circle; a textured sticker starts at the centre.
                    if(TextUtils.isEmpty(((StickerImageView)stickerView.getContentView()).sticker.materialName)){
                        colorPicker2.resetWithColor(((StickerImageView)stickerView.getContentView()).sticker.stickerColor);
                    }else{
                        colorPicker2.resetCenter();
                    }
                }
            }
        }else if(colorTarget==113){
            if(adjustPanel!=null){
                adjustPanel.setVisibility(View.INVISIBLE);
            }
            if(textView!=null){
                colorPickerPanel.showForColor(5,((StrokeTextView)textView.getContentView()).getTextElement().outlineColor);
                if(colorPicker2!=null){
                    colorPicker2.resetWithColor(((StrokeTextView)textView.getContentView()).getTextElement().outlineColor);
                }
            }
        }else if(colorTarget==114){
            if(adjustPanel!=null){
                adjustPanel.setVisibility(View.INVISIBLE);
            }
            if(textView!=null){
                colorPickerPanel.showForColor(4,((StrokeTextView)textView.getContentView()).getTextElement().shadowColor);
                if(colorPicker2!=null){
                    colorPicker2.resetWithColor(((StrokeTextView)textView.getContentView()).getTextElement().shadowColor);
                }
            }
        }


        // The circle view is created once and reused; it is removed before being added so it is
        // never attached twice to the container.
        if(colorPicker2==null){
            colorPicker2=new ColorCircleView(this);
        }
        // The circle covers a full screen-sized area placed 50dp from the top, and drag ratios are
        // mapped onto the snapshot's own size.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin=(int)ScreenUtil.dpToPx(50);
        // The canvas is captured once when the picker opens, so every drag samples this fixed
        // snapshot rather than the live canvas; colours applied during the drag do not feed back
        // into later samples.
        snapshotBitmap= ViewCapture.captureView(canvasContainer);
        container.removeView(colorPicker2);
        container.addView(colorPicker2, params);

        colorPicker2.listener=new ColorCircleView.OnCircleTouchListener() {
            OperateTextColorBean textStart;
            OperateStickerColorBean stickerStart;
            int shadowStart;
            int outlineStart;

            // Captures the element's colour state before the drag so the release can record a
            // single before/after step.
            @Override
            public void onTouchDown() {
                if(colorTarget==112&&stickerView!=null){
                    stickerStart=new OperateStickerColorBean(((StickerImageView) stickerView.getContentView()).sticker);
                }else if(colorTarget==111&&textView!=null){
                    textStart=new OperateTextColorBean((((StrokeTextView)textView.getContentView()).getTextElement()));
                }else if(colorTarget==113&&textView!=null){
                    outlineStart=(((StrokeTextView)textView.getContentView()).getTextElement().outlineColor);
                }else if(colorTarget==114&&textView!=null){
                    shadowStart=(((StrokeTextView)textView.getContentView()).getTextElement().shadowColor);
                }
            }

            @Override
            public void onDrag(Point anchor, PointF ratio) {
                if(snapshotBitmap==null){
                    return;
                }
                int x=(int) (snapshotBitmap.getWidth()*ratio.x);
                int y=(int) (snapshotBitmap.getHeight()*ratio.y);
                // A ratio outside 0..1 (a drag past the circle's edge) would give a coordinate
                // outside the bitmap, so each axis is clamped to 0..size-1 before getPixel; for a
                // 1080-wide snapshot and ratio.x 1.02, x becomes 1101 and is clamped to 1079.
                if(x<0){
                    x=0;
                }
                if(y<0){
                    y=0;
                }
                if(x>=snapshotBitmap.getWidth()){
                    x= snapshotBitmap.getWidth()-1;
                }
                if(y>=snapshotBitmap.getHeight()){
                    y= snapshotBitmap.getHeight()-1;
                }
                int color= snapshotBitmap.getPixel(x,y);
                Log.e("EditActivity", "onTouchMove: "+x+" "+y );
                colorPicker2.setColor(color);
                if(colorPickerPanel!=null){
                    colorPickerPanel.setColor(color);
                }
            }

            @Override
            public void onTouchUp(Point anchor, PointF ratio) {
                // The snapshot is recycled and cleared in onPanelClosed, so a touch arriving after
                // close finds null and does nothing.
                if(snapshotBitmap==null){
                    return;
                }
                int x=(int) (snapshotBitmap.getWidth()*ratio.x);
                int y=(int) (snapshotBitmap.getHeight()*ratio.y);
                if(x<0){
                    x=0;
                }
                if(y<0){
                    y=0;
                }

                if(x>=snapshotBitmap.getWidth()){
                    x= snapshotBitmap.getWidth()-1;
                }
                if(y>=snapshotBitmap.getHeight()){
                    y= snapshotBitmap.getHeight()-1;
                }
                int color= snapshotBitmap.getPixel(x,y);
                colorPicker2.setColor(color);
                if(colorPickerPanel!=null){
                    colorPickerPanel.setColor(color);
                }

                // Background sampling (110) is not previewed here; for every other target the
                // sampled colour is applied first, so the "end" state read below already holds it.
                if(colorTarget!=110){
                    onColorPreview(color);
                }

                // Undo is recorded only on release, pairing the state saved in onTouchDown with
                // the current state, so one drag makes at most one undo entry; an unchanged type
                // and colour records nothing.
                if(colorTarget==112&&stickerView!=null){
                    OperateStickerColorBean stickerEnd=new OperateStickerColorBean(((StickerImageView) stickerView.getContentView()).sticker);
                    // stickerStart and textStart are set only in onTouchDown, so this relies on a
                    // down event always preceding the up event for the same target.
                    if(stickerEnd.type==stickerStart.type&&stickerEnd.color==stickerStart.color){
                        return;
                    }
                    SubOperateHelper.instance.doSubStickerColor(((StickerImageView)stickerView.getContentView()).sticker.index,stickerStart,stickerEnd);

                }else if(colorTarget==111&&textView!=null){
                    OperateTextColorBean textEnd=new OperateTextColorBean((((StrokeTextView)textView.getContentView()).getTextElement()));
                    if(textEnd.type==textStart.type&&textEnd.color==textStart.color){
                        return;
                    }
                    SubOperateHelper.instance.doTextColor(((StrokeTextView)textView.getContentView()).getTextElement().index,textStart,new OperateTextColorBean((((StrokeTextView)textView.getContentView()).getTextElement())));
                }else if(colorTarget==113&&textView!=null){
                    int outlineEnd=(((StrokeTextView)textView.getContentView()).getTextElement().outlineColor);
                    if(outlineStart==outlineEnd){
                        return;
                    }
                    SubOperateHelper.instance.doStrokeColor(((StrokeTextView)textView.getContentView()).getTextElement().index,outlineStart,outlineEnd);
                }else if(colorTarget==114&&textView!=null){
                    int shadowEnd=(((StrokeTextView)textView.getContentView()).getTextElement().shadowColor);
                    if(shadowStart==shadowEnd){
                        return;
                    }
                    SubOperateHelper.instance.doShadowColor(((StrokeTextView)textView.getContentView()).getTextElement().index,shadowStart,shadowEnd);
                }

            }

        };

    }



    @Override
    public void onHexChanged(String hex) {
        ColorPickerHexInputDialog dialog=new ColorPickerHexInputDialog(this,hex);
        dialog.listener=new ColorPickerHexInputDialog.ColorChangeListener() {
            @Override
            public void onColorChanged(String hex) {
                // The hex string is prefixed with "#" for Color.parseColor, which accepts 6 or 8
                // hex digits.
                onColorPreview(Color.parseColor("#"+hex));
                if(colorPicker!=null){
                    colorPicker.setColorAndNotify(Color.parseColor("#"+hex));
                }
            }

            @Override
            public void onCancelled(String previousHex) {
                // Cancelling re-applies the hex that was in place before the dialog opened.
                onColorPreview(Color.parseColor("#"+previousHex));
                if(colorPicker!=null){
                    colorPicker.setColorAndNotify(Color.parseColor("#"+previousHex));
                }
            }

            @Override
            public void onDyeClicked() {
                onDyeRequested();
            }
        };
        dialog.show();

    }

    @Override
    public void onStickerSelected(Sticker sticker) {
        addSticker(sticker);
    }



    @Override
    public void onStickerRestored(StickerElement material) {
        // A null position bean is passed when a sticker is chosen from the layer list.
        onStickerEditCancel(material, (OperatePositionBean) null);
    }

    public boolean canSelectText(TextElement textElement) {
        return true;
    }

    public boolean canSelectSticker(StickerElement stickerElement) {
        return true;
    }

    /**
     * Replaces the image of the selected sticker when one is selected, and otherwise adds a new
     * sticker element to the canvas and template. The else branch dereferences sticker, so a null
     * sticker is only tolerated on the replace path.
     */
    private void addSticker(Sticker sticker) {

        if (sticker != null) {
            boolean isFrame = ConfigManager.getInstance().isFrameCategory(sticker.group);
            int stickerState = ConfigManager.getInstance().getCategoryState("sticker", sticker.group);
            if (isFrame) {
                stickerState = ConfigManager.getInstance().getCategoryState("frame", sticker.group);
            }
            EventTracker.logTypedEvent("资源使用情况", "logokita_贴纸_" + sticker.group + "_" + sticker.name + "_" + stickerState + "_点击", "1.3");
        }

        if (stickerView != null) {
            hasChanges = true;
            // Snapshot taken before any change, so the sub-operation history can undo the
            // replacement.
            OperateStickerBean oldOperateStickerBean = new OperateStickerBean(((StickerImageView) stickerView.getContentView()).sticker);
            if (ConfigManager.getInstance().nmCategories.contains(sticker.group)) {
                ((StickerImageView) stickerView.getContentView()).sticker.type = 202;
                ((StickerImageView) stickerView.getContentView()).sticker.materialName = null;
                ((StickerImageView) stickerView.getContentView()).sticker.materialGroup = null;
                ((StickerImageView) stickerView.getContentView()).sticker.stickerColor = Color.BLACK;
            } else if (((StickerImageView) stickerView.getContentView()).sticker.materialGroup != null && ((StickerImageView) stickerView.getContentView()).sticker.materialName != null) {
                ((StickerImageView) stickerView.getContentView()).sticker.type = 201;
            } else if (((StickerImageView) stickerView.getContentView()).sticker.type == 202 && "Chalk".equals(sticker.group) && canEdit) {
                ((StickerImageView) stickerView.getContentView()).sticker.type = 200;
                ((StickerImageView) stickerView.getContentView()).sticker.stickerColor = Color.BLACK;
            }
            // The size and aspect are reset only when switching to a different image. Album images
            // and r006.webp are first made square using their larger side, and r006.webp then gets
            // a 3:1 aspect while every other image gets 1:1.
            if (!sticker.name.equalsIgnoreCase(currentStickerName)) {
                int max;
                max = (int) Math.max(stickerView.getContentW(), stickerView.getContentH());
                if ("Album".equalsIgnoreCase(currentStickerGroup) || "r006.webp".equalsIgnoreCase(currentStickerName)) {
                    stickerView.resetCenteredContentSize(max, max);
                }
                float aspect = 1.0F;
                if ("r006.webp".equals(sticker.name)) {
                    aspect = 3.0F;
                }
                stickerView.setAspect(aspect);
                ((StickerImageView) stickerView.getContentView()).sticker.aspect = aspect;
            }

            ((StickerImageView) stickerView.getContentView()).sticker.stickerGroup = sticker.group;
            ((StickerImageView) stickerView.getContentView()).sticker.stickerName = sticker.name;

            // Looks in the bundled assets first and falls back to the downloaded file; if neither
            // loads, the old bitmap stays.
            Bitmap bitmap = EncryptShaderUtil.instance.getImageFromAsset("sticker/" + sticker.name);
            if (bitmap == null) {
                bitmap = EncryptShaderUtil.instance.getImageFromFullPath(ResManager.getInstance().getStickerFile(sticker.name).getPath());
            }
            if (bitmap != null) {
                ((StickerImageView) stickerView.getContentView()).setBitmap(bitmap);
            }

            SubOperateHelper.instance.doSubSticker(((StickerImageView) stickerView.getContentView()).sticker.index, oldOperateStickerBean, new OperateStickerBean(((StickerImageView) stickerView.getContentView()).sticker));
            currentStickerGroup = sticker.group;
            currentStickerName = ((StickerImageView) stickerView.getContentView()).sticker.stickerName;
            applyStickerImageLater();
        } else {
            hasChanges = true;
            if (backgroundLayer != null) {
                backgroundLayer.setShowBorderAndIcon(false);
                for (StickerView view : multiSelectedViews) {
                    view.setMultiSelected(false);
                }
            }
            StickerElement stickerElement = new StickerElement();
            stickerElement.stickerName = sticker.name;
            stickerElement.stickerGroup = sticker.group;
            stickerElement.stickerColor = Color.BLACK;
            if (ConfigManager.getInstance().nmCategories.contains(sticker.group)) {
                stickerElement.type = 202;
            } else {
                stickerElement.type = 202;
                if ("Chalk".equals(sticker.group) && canEdit) {
                    stickerElement.type = 200;
                    stickerElement.stickerColor = Color.BLACK;
                }
            }
            // The default box is 0.6 of the screen width, square, with its left edge at 0.2 of the
            // width so it is centred horizontally, and it is centred vertically. Example: with a
            // width of 1000 px the box is 600 px plus the handle size.
            int left = (int) (screenWidth * 0.2f - StickerView.handleSize / 2);
            int top = (int) (screenHeight - screenWidth * 0.6f - StickerView.handleSize) / 2;

            // Each sticker already at the default spot shifts the new one by 20dp down and to the
            // right, so stacked additions stay visible.
            if (stickerViews != null) {
                for (StickerView view : stickerViews) {
                    if (view.getX() == left && view.getY() == top) {
                        left += DisplayUtil.dipToPx(20.0F);
                        top += DisplayUtil.dipToPx(20.0F);
                    }
                }
            }
            boolean isFrame = ConfigManager.getInstance().isFrameCategory(sticker.group);
            if ("r006.webp".equals(sticker.name)) {
                // r006.webp uses a 3:1 box of 0.6 by 0.2 times the screen width, centred
                // vertically, and is checked again for overlap vertically only.
                top = (int) (screenHeight - screenWidth * 0.2f - StickerView.handleSize) / 2;
                if (stickerViews != null) {
                    for (StickerView view : stickerViews) {
                        if (view.getX() == left && view.getY() == top) {
                            top += DisplayUtil.dipToPx(20.0F);
                        }
                    }
                }
                this.stickerView = this.addStickerElement(left, top, (int) (screenWidth * 0.6 + StickerView.handleSize),
                        (int) (screenWidth * 0.2f + StickerView.handleSize), stickerElement, true, isFrame);
            } else {
                this.stickerView = this.addStickerElement(left, top, (int) (screenWidth * 0.6 + StickerView.handleSize),
                        (int) (screenWidth * 0.6f + StickerView.handleSize), stickerElement, true, isFrame);
            }
            stickerView.setShowBorderAndIcon(true);
            currentStickerGroup = sticker.group;
            currentStickerName = ((StickerImageView) stickerView.getContentView()).sticker.stickerName;
            if (template.stickerElements == null) {
                template.stickerElements = new ArrayList<StickerElement>();
            }
            if (stickerPanel != null && stickerPanel.isShowing) {
                stickerPanel.showStickerSettings(((StickerImageView) stickerView.getContentView()).sticker);
            }
            if (albumAdjustPanel != null && albumAdjustPanel.active) {
                albumAdjustPanel.setEditingElement(((StickerImageView) stickerView.getContentView()).sticker);
            }
            template.stickerElements.add(stickerElement);
        }
        // Level values must follow the container order after the add or replace.
        updateElementLevels();
        ((StickerImageView) stickerView.getContentView()).sticker.aspect = 1f;
        if ("r006.webp".equals(sticker.name)) {
            ((StickerImageView) stickerView.getContentView()).sticker.aspect = 3f;
        }
        ((StickerImageView) stickerView.getContentView()).sticker.scenarios = null;
        ((StickerImageView) stickerView.getContentView()).sticker.styles = null;
    }

    @Override
    public void onPanelHidden(String category, boolean fromTab) {
        if (stickerPanel != null) {
            stickerPanel.isShowing = true;
            onPanelVisibilityChanged(true);
            onHeightChanged(controlBarHeight);

            // Without a selected sticker the panel is shown but nothing is loaded into it.
            if (stickerView == null) {
                return;
            }

            stickerPanel.showPanel(stickerView, false, true);
            SubOperateHelper.instance.clearFilter();
            SubOperateHelper.instance.setMode(0);
            refreshSubOperateButtons();

            if (!TextUtils.isEmpty(category)) {
                // 非标签页触发时：普通类别自动弹出材质弹窗，nm类别则收起面板并取消选中
                if (fromTab || ConfigManager.getInstance().nmCategories.contains(category)) {
                    if (!fromTab) {
                        stickerPanel.hidePanel(false);
                        showLayerList();
                        for (StickerView view : textViews) {
                            view.setShowBorderAndIcon(false);
                        }
                        for (StickerView view : stickerViews) {
                            view.setShowBorderAndIcon(false);
                        }
                        textView = null;
                        stickerView = null;
                    }
                } else {
                    EventTracker.logEvent("编辑页筛选器完成率_自动弹出材质弹窗");
                    stickerPanel.openDiskTab();
                }
            }
        }
    }

    @Override
    public void onGroupLocked(String group) {
        Intent intent = new Intent(this, PurchaseDetailActivity.class);
        intent.putExtra("group", group);
        intent.putExtra("type", "sticker");
        startActivityForResult(intent, REQUEST_CODE_BUY);
    }

    @Override
    public void onLayerSelected(BaseElement element) {
        for (StickerView view : stickerViews) {
            if (view.getContentView() instanceof StrokeTextView) {
                if (((StrokeTextView) view.getContentView()).getTextElement().index == element.index) {
                    onLongPress(view);
                    return;
                }
            } else if (view.getContentView() instanceof StickerImageView) {
                if (((StickerImageView) view.getContentView()).sticker.index == element.index) {
                    onLongPress(view);
                    return;
                }
            }
        }
    }

    @Override
    public void onLayersSwapped(BaseElement elementA, BaseElement elementB) {
        Log.e("EditActivity", "onChange: " + contentContainer.getChildCount());
        Log.e("EditActivity", "onChange: " + elementA.level + " " + elementB.level);

        if (!multiLayerUsed) {
            EventTracker.logLocationEvent("多图层_使用", "2.3.0");
        }
        multiLayerUsed = true;
        viewCache.clear();
        for (int i = 0; i < contentContainer.getChildCount(); i++) {
            View child = contentContainer.getChildAt(i);
            viewCache.put(i, child);
        }
        int fromLevel = Math.min(elementA.level, elementB.level);

        viewCache.put(elementA.level, contentContainer.getChildAt(elementB.level));
        viewCache.put(elementB.level, contentContainer.getChildAt(elementA.level));

        // bringChildToFront moves a view to the top, so re-raising every view from the lower
        // swapped level upward in map order rebuilds the stack with A and B exchanged; views below
        // fromLevel keep their place. Example: levels 1 and 3 of 5 children swap, so positions
        // 1..4 are raised in the order old3, old2, old1, old4.
        for (int i = fromLevel; i < contentContainer.getChildCount(); i++) {
            contentContainer.bringChildToFront(viewCache.get(i));
        }
        // Levels are re-read from the container after reordering so each element's level matches
        // its view's new position.
        updateElementLevels();
        if (backgroundPanel != null && backgroundPanel.visible) {
            backgroundPanel.collapse();
        }
        if (albumAdjustPanel != null && albumAdjustPanel.active) {
            albumAdjustPanel.animatePanelHeight();
        }
        if (stickerPanel != null && stickerPanel.isShowing) {
            stickerPanel.animatePanelToDefault();
        }
        if (activeTextLayer != null && activeTextLayer.panelShown) {
            activeTextLayer.collapsePanel();
        }
        if (adjustPanel != null && adjustPanel.panelVisible) {
            adjustPanel.collapsePanel();
        }
    }

    @Override
    public void onDragStarted() {
        allElements.clear();
        if (contentContainer.getChildCount() > 0) {
            updateElementLevels();
            // Walks from the top child down, so snapshot index 0 is the front-most view;
            // onDragEnded walks the same way so the two lists line up by position.
            for (int i = contentContainer.getChildCount() - 1; i >= 0; i--) {
                View child = contentContainer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    if (((StickerView) child).getContentView() instanceof StrokeTextView) {
                        StrokeTextView strokeTextView = (StrokeTextView) ((StickerView) child).getContentView();
                        strokeTextView.syncTextToElement();
                        ((StickerView) child).saveConstraints();
                        if (((StrokeTextView) ((StickerView) child).getContentView()).getTextElement() != null) {
                            ((StrokeTextView) ((StickerView) child).getContentView()).getTextElement().level = contentContainer.indexOfChild((StickerView) child);
                        }
                        TextElement textElement = (((StrokeTextView) ((StickerView) child).getContentView()).getTextElement());
                        TextElement copyTextElement = new TextElement();
                        textElement.copy(copyTextElement);
                        // index and level are set again after copy() so the snapshot keeps the
                        // identity and position used to match and restore layers.
                        copyTextElement.index = textElement.index;
                        copyTextElement.level = textElement.level;
                        allElements.add(copyTextElement);
                    } else if (((StickerView) child).getContentView() instanceof StickerImageView) {
                        ((StickerView) child).saveConstraints();
                        if (((StickerImageView) ((StickerView) child).getContentView()).sticker != null) {
                            ((StickerImageView) ((StickerView) child).getContentView()).sticker.level = contentContainer.indexOfChild((StickerView) child);
                        }
                        StickerElement sticker = ((StickerImageView) ((StickerView) child).getContentView()).sticker;
                        StickerElement stickerElement = new StickerElement();
                        sticker.copy(stickerElement);
                        stickerElement.index = sticker.index;
                        stickerElement.level = sticker.level;
                        allElements.add(stickerElement);
                    }
                }
            }
        }

    }

    @Override
    public void onDragEnded() {
        textElements.clear();
        if (contentContainer.getChildCount() > 0) {
            updateElementLevels();
            for (int i = contentContainer.getChildCount() - 1; i >= 0; i--) {
                View child = contentContainer.getChildAt(i);
                if (child != null && child instanceof StickerView) {
                    if (((StickerView) child).getContentView() instanceof StrokeTextView) {
                        StrokeTextView strokeTextView = (StrokeTextView) ((StickerView) child).getContentView();
                        strokeTextView.syncTextToElement();
                        ((StickerView) child).saveConstraints();
                        if (((StrokeTextView) ((StickerView) child).getContentView()).getTextElement() != null) {
                            ((StrokeTextView) ((StickerView) child).getContentView()).getTextElement().level = contentContainer.indexOfChild((StickerView) child);
                        }
                        TextElement textElement = (((StrokeTextView) ((StickerView) child).getContentView()).getTextElement());
                        TextElement copyTextElement = new TextElement();
                        textElement.copy(copyTextElement);
                        copyTextElement.index = textElement.index;
                        copyTextElement.level = textElement.level;
                        textElements.add(copyTextElement);
                    } else if (((StickerView) child).getContentView() instanceof StickerImageView) {
                        ((StickerView) child).saveConstraints();
                        if (((StickerImageView) ((StickerView) child).getContentView()).sticker != null) {
                            ((StickerImageView) ((StickerView) child).getContentView()).sticker.level = contentContainer.indexOfChild((StickerView) child);
                        }
                        StickerElement sticker = ((StickerImageView) ((StickerView) child).getContentView()).sticker;
                        StickerElement stickerElement = new StickerElement();
                        sticker.copy(stickerElement);
                        stickerElement.index = sticker.index;
                        stickerElement.level = sticker.level;
                        textElements.add(stickerElement);
                    }
                }
            }
        }
        boolean isChang = false;
        // Compares by position; allElements must be at least as long as textElements, or get(i)
        // throws, so a drag must start before it ends and no view may be added in between.
        for (int i = textElements.size() - 1; i >= 0; i--) {
            BaseElement oldElement = allElements.get(i);
            BaseElement newElement = textElements.get(i);
            // Any position whose element identity differs means the layers were reordered.
            if (oldElement.index != newElement.index) {
                isChang = true;
                break;
            }
        }
        if (isChang) {
            // While any edit panel is open the change goes to the sub-operation history; with no
            // panel open it goes to the main history.
            if (backgroundPanel != null && backgroundPanel.visible) {
                SubOperateHelper.instance.doLayer(allElements, textElements);
            } else if (stickerPanel != null && stickerPanel.isShowing) {
                SubOperateHelper.instance.doLayer(allElements, textElements);
            } else if (albumAdjustPanel != null && albumAdjustPanel.active) {
                SubOperateHelper.instance.doLayer(allElements, textElements);
            } else if (adjustPanel != null && adjustPanel.panelVisible) {
                SubOperateHelper.instance.doLayer(allElements, textElements);
            } else if (activeTextLayer != null && activeTextLayer.panelShown) {
                SubOperateHelper.instance.doLayer(allElements, textElements);
            } else if (colorPicker != null && colorPicker.isShow) {
                SubOperateHelper.instance.doLayer(allElements, textElements);
            } else {
                OperateHelper.instance.doLayer(allElements, textElements);
            }
        }
    }

    /**
     * Restores stacking order from a list of snapshotted elements: each view's element takes its
     * saved level by matching index, then the views are raised in level order.
     */
    private void restoreLayerOrder(List<BaseElement> oldDatas) {
        // Only NullPointerException is caught, so other failures still propagate.
        try {
            if (contentContainer.getChildCount() > 0) {
                viewCache.clear();
                for (int i = 0; i < contentContainer.getChildCount(); i++) {
                    View child = contentContainer.getChildAt(i);
                    // A child that is not a recognised sticker or text view keeps level -1 and is
                    // stored under that key, so it is never raised by the loop below.
                    int tmpLevel = -1;
                    if (child != null) {
                        if (child instanceof StickerView) {
                            if (((StickerView) child).getContentView() instanceof StrokeTextView) {
                                for (BaseElement oldData : oldDatas) {
                                    if (oldData.index == ((StrokeTextView) ((StickerView) child).getContentView()).getTextElement().index) {
                                        ((StrokeTextView) ((StickerView) child).getContentView()).getTextElement().level = oldData.level;
                                        break;
                                    }
                                }
                                tmpLevel = ((StrokeTextView) ((StickerView) child).getContentView()).getTextElement().level;
                                Log.e("1111111111", "StrokeTextView: " + tmpLevel);
                            } else if (((StickerView) child).getContentView() instanceof StickerImageView) {
                                for (BaseElement oldData : oldDatas) {
                                    if (oldData.index == ((StickerImageView) ((StickerView) child).getContentView()).sticker.index) {
                                        ((StickerImageView) ((StickerView) child).getContentView()).sticker.level = oldData.level;
                                        break;
                                    }
                                }
                                tmpLevel = ((StickerImageView) ((StickerView) child).getContentView()).sticker.level;
                                Log.e("1111111111", "StickerImageView: " + tmpLevel);
                            }
                        }

                        viewCache.put(tmpLevel, child);
                    }
                }
                // Raising levels 0, 1, 2... one after another leaves the highest level on top. A
                // missing level gives a null view, and the resulting NullPointerException is
                // caught below, which stops the reordering at that level.
                for (int i = 0, size = contentContainer.getChildCount(); i < size; i++) {
                    View view = viewCache.get(i);
                    contentContainer.bringChildToFront(view);
                }
            }
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Converts the point into magnifier coordinates in place, so the caller's point is changed,
     * and then tests whether it lies inside the magnifier bounds, edges included.
     */
    private boolean isPointInMagnifier(PointF point) {
        ViewUtils.convertPoint(point, container, magnifierView);
        return 0 <= point.x && point.x <= magnifierView.getWidth() && 0 <= point.y && point.y <= magnifierView.getHeight();
    }

    /**
     * Moves the magnifier to the other side so it does not sit under the finger: 14dp from the
     * left edge, or 114dp from the right edge, which leaves 14dp of margin for a 100dp-wide view.
     */
    private void toggleMagnifierSide() {
        magnifierOnLeft ^= true;
        if (magnifierOnLeft) {
            magnifierView.setX(ScreenUtil.dpToPx(14.0F));
        } else {
            magnifierView.setX(container.getWidth() - ScreenUtil.dpToPx(114.0F));
        }
    }

    /// SavePanelListener

    @Override
    public void onCloseClick() {
        btDownload.setEnabled(true);
        saveMask.setVisibility(View.GONE);
        if (needsRefresh) {
            toggleLayerPanel(true);
        }
    }

    @Override
    public void onRoundClick() {
        // Runtime storage permission is checked only above API 22; older versions save directly.
        if (Build.VERSION.SDK_INT > 22) {
            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // 检测是否有存储权限
            boolean granted = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                saveWork(false, false);
            } else {
                // 弹窗申请权限
                ActivityCompat.requestPermissions(this, mPermissionList, 1000);
                if (maskHelper != null) {
                    maskHelper.setButtonsEnabled(true);
                }
            }
        } else {
            saveWork(false, false);
        }
    }

    @Override
    public void onCircleClick() {
        if (Build.VERSION.SDK_INT > 22) {
            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // 检测是否有存储权限
            boolean granted = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                saveWork(false, true);
            } else {
                // 弹窗申请权限
                ActivityCompat.requestPermissions(this, mPermissionList, 1000);
                if (maskHelper != null) {
                    maskHelper.setButtonsEnabled(true);
                }
            }
        } else {
            saveWork(false, true);
        }
    }

    @Override
    public void onTransparentClick() {
        if (Build.VERSION.SDK_INT > 22) {
            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            boolean granted = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                saveWork(true, false);
            } else {
                // 弹窗申请权限
                ActivityCompat.requestPermissions(this, mPermissionList, 1000);
                if (maskHelper != null) {
                    maskHelper.setButtonsEnabled(true);
                }
            }
        } else {
            saveWork(true, false);
        }
    }

    /// DrawMagnifierCallback

    @Override
    public void drawMagnifier(Canvas canvas, Paint bGPaint, Path bGPath, int toWhich) {
        Log.e("EditActivity", "onDrawMagnifierCanvas: " + toWhich);

        // Draws nothing until both a touch point and an anchor are set.
        if (MagnifierState.instance.touchPoint != null && MagnifierState.instance.anchor != null) {
            bGPath.reset();
            bGPath.addRect(new RectF(0, 0, ScreenUtil.dpToPx(100.0F), ScreenUtil.dpToPx(100.0F)), Path.Direction.CCW);
            canvas.save();
            // Scales the container 1.25x around the touch point and then shifts it by touch minus
            // anchor, so the content under the anchor appears magnified in the 100dp square.
            canvas.scale(1.25f, 1.25f, MagnifierState.instance.touchPoint[0], MagnifierState.instance.touchPoint[1]);
            canvas.translate(MagnifierState.instance.touchPoint[0] - MagnifierState.instance.anchor[0],
                    MagnifierState.instance.touchPoint[1] - MagnifierState.instance.anchor[1]);
            container.draw(canvas);
            // restore() matches the save() above so the scale and translation do not leak into
            // later drawing on this canvas.
            canvas.restore();
        }
    }

    @Override
    public void onClick2(StickerHelperView stickerHelperView) {

    }

}
