package com.velnoza.logomaker.activity;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.ItemTouchCallback2;
import com.velnoza.logomaker.adapter.LayerListAdapter;
import com.velnoza.logomaker.bean.entity.BaseElement;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.VipManager;
import com.velnoza.logomaker.operate.OperateHelper;
import com.velnoza.logomaker.operate.bean.OperateHelperPositionBean;
import com.velnoza.logomaker.operate.bean.OperatePositionBean;
import com.velnoza.logomaker.util.FileUtil;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ScreenUtil2;
import com.velnoza.logomaker.util.billing.ProductCatalog;
import com.velnoza.logomaker.util.billing.ProductItem;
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
import com.velnoza.logomaker.view.ColorSelectPanel;
import com.velnoza.logomaker.view.sticker.BackgroundEditPanel;
import com.velnoza.logomaker.view.sticker.ColorPickerPanel;
import com.velnoza.logomaker.view.sticker.KeyboardInputPanel;
import com.velnoza.logomaker.view.sticker.StickerEditPanel;
import com.velnoza.logomaker.view.sticker.StickerEditPanel2;
import com.velnoza.logomaker.view.sticker.StickerFilterPanel;
import com.velnoza.logomaker.view.sticker.TextEditPanel;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.prilaren.ad.ids.AdInitializer;
import com.wang.avi.AVLoadingIndicatorView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditActivity extends AppCompatActivity implements View.OnClickListener, LayerListAdapter.OnLayerChangeListener
    , MagnifiersView.DrawMagnifierCallback, BackgroundEditPanel.BackgroundPanelListener,
        ColorPickerPanel.OptionPanelListener, KeyboardInputPanel.TextInputListener,
        StickerEditPanel.StickerEditCallback, StickerFilterPanel.Callback, TextEditPanel.TextEditCallback, ColorSelectPanel.ColorPanelListener, StickerHelperView.OperationListener, StickerView.OperationListener, SavePanel.SavePanelListener {

    public static int canvasWidth = 1080;
    public static int canvasHeight = 1080;

    public static int screenWidth;
    public static int screenHeight;

    public static float defaultStrokeWidth = 25.f;
    public static float designScale;
    public static float designScaleRatio;

    public static int controlBarHeight;
    @BindView(R.id.loading_avi)
    AVLoadingIndicatorView avi;
    private FrameLayout canvasLayout;
    private FrameLayout layerContainerB;
    private FrameLayout canvasContainer;
    private FrameLayout layerContainerD;
    private StickersLayout contentContainer;
    private StickersLayout backupLevelEditView;
    private MyImageView backgroundImage;
    CropOverlayView menuView;
    private Template template;

    private int editMode;

    private boolean isEdited;


    private String savedPath;
    private int colorTarget;
    private StickerFilterPanel activeTextLayer;
    private BackgroundEditPanel backgroundPanel;
    private TextEditPanel adjustPanel;
    private ColorPickerPanel colorPickerPanel;
    private ColorSelectPanel colorPicker;
    private StickerEditPanel stickerPanel;
    private StickerEditPanel2 albumAdjustPanel;
    private SavePanel maskHelper;
    private StickerHelperView backgroundLayer;
    private DashedGuideView alignmentGuide;
    private StickerView stickerView, textView;
    private AdView adView;
    private boolean canEdit = true;
    private LayerListAdapter layerAdapter;
    private Map<Integer, View> viewCache = new HashMap<>();
    private Map<Integer, Integer> idCache = new HashMap<>();
    private int backgroundColor = Color.parseColor("#ffffff");
    private List<StickerView> stickerViews = new ArrayList<>();
    private List<StickerView> multiSelectedViews = new ArrayList<>();
    private List<StickerView> textViews = new ArrayList<>();
    private List<StickerView> redoTextList = new ArrayList<>();
    private int elementIndexCounter = 0;
    private int duplicateCount = 0;
    private List<BaseElement> layerElements = new ArrayList<>();

    @BindView(R.id.bt_back)
    ImageView btBack;
    @BindView(R.id.bt_background)
    ImageView btBackground;
    @BindView(R.id.bt_frame)
    ImageView btFrame;
    @BindView(R.id.bt_layer)
    ImageView btLayer;
    @BindView(R.id.bt_sticker)
    ImageView btSticker;
    @BindView(R.id.bt_text)
    ImageView btText;
    @BindView(R.id.view_top)
    FrameLayout viewTop;
    @BindView(R.id.container)
    RelativeLayout container;
    @BindView(R.id.bt_download)
    ImageView btDownload;
    @BindView(R.id.magnifierView)
    MagnifiersView magnifierView;
    @BindView(R.id.mask)
    View mask;
    @BindView(R.id.resutlt_container)
    FrameLayout resultContainer;
    @BindView(R.id.rvListLayers)
    RecyclerView rvListLayers;
    @BindView(R.id.save_mask)
    View saveMask;

    @BindView(R.id.ad_layout)
    RelativeLayout adLayout;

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
        boolean hasPurchase = false;
        // Ads are hidden when the user is VIP or any catalog item is purchased; with an empty
        // catalog the loop never runs and ads stay visible even for VIP users.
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
            public void onOperationStart() {
                // Cleared first so that an end event after a start with no active helper records
                // no change.
                startPosition = null;
                if (!backgroundLayer.isActive()) {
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
            public void onOperationEnd() {
                if (!backgroundLayer.isActive() || startPosition == null) {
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
}
