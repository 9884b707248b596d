package com.velnoza.logomaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.android.supports.faceboke;
import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.SparseFragmentAdapter;
import com.velnoza.logomaker.bean.entity.StickerElement;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.entity.TextElement;
import com.velnoza.logomaker.bean.event.DerivativeUpdateEvent;
import com.velnoza.logomaker.bean.event.FeedbackTipEvent;
import com.velnoza.logomaker.bean.event.UpdateMyWorkEvent;
import com.velnoza.logomaker.bean.event.VipQueryEvent;
import com.velnoza.logomaker.bean.event.VipStateChangeEvent;
import com.velnoza.logomaker.manager.VipManager;
import com.velnoza.logomaker.manager.AppStateManager;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.util.NetworkUtils;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ThreadUtil;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ImageConfig;
import com.velnoza.logomaker.dialog.AssetsDownloadDialog;
import com.velnoza.logomaker.dialog.FeedbackMessageDialog;
import com.velnoza.logomaker.fragment.HomeTemplatesFragment;
import com.velnoza.logomaker.fragment.MyWorksFragment;
import com.velnoza.logomaker.view.MainViewPager;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.googleanalysis.EventTracker;
import com.prilaren.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, AssetsDownloadDialog.DownloadCallback {

    @BindView(R.id.btn_add)
    View btnAdd;

    @BindView(R.id.btn_template)
    RelativeLayout btnTemplate;

    @BindView(R.id.btn_works)
    RelativeLayout btnWorks;

    @BindView(R.id.works_image)
    ImageView worksImage;

    @BindView(R.id.works_text)
    TextView worksText;
    @BindView(R.id.temp_image)
    ImageView tempImage;
    @BindView(R.id.text_template)
    TextView textTemplate;
    @BindView(R.id.bt_settings)
    ImageView btSettings;
    @BindView(R.id.bt_delete)
    ImageView btDelete;
    @BindView(R.id.bt_vip)
    ImageView btVip;

    @BindView(R.id.bt_all)
    ImageView btAll;
    @BindView(R.id.delete_view)
    RelativeLayout deleteView;

    @BindView(R.id.delete_btn)
    TextView deleteBtn;
    @BindView(R.id.cancel_btn)
    TextView cancelBtn;

    private SparseFragmentAdapter pagerAdapter;
    @BindView(R.id.ad_layout)
    RelativeLayout adLayout;

    private MainViewPager viewPager;

    private boolean viewStubInflated = false;

    private int currentTab = 1;

    private boolean deleteMode = false;

    private Template template;
    private String templatePath;


    public static String logTag = MainActivity.class.getSimpleName();
    private SparseArray<Fragment> fragments;

    public TextView getDeleteBtn() {
        return deleteBtn;
    }

    @BindView(R.id.container)
    View container;
    @BindView(R.id.fl_top)
    FrameLayout flTop;

    @BindView(R.id.mask_filter)
    View maskFilter;
    @BindView(R.id.mask_delete)
    View maskDelete;

    @BindView(R.id.tv_saved)
    TextView tvSaved;
    @BindView(R.id.bottom)
    View bottom;
    @BindView(R.id.rlMain)
    View rlMain;

    @BindView(R.id.view_stub)
    ViewStub viewStub;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so whatever it sets up is in place before the activity and
        // its fragments are restored.
        faceboke.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);
        // application 中的全局变量未初始化时直接结束进程
        if (MyApplication.appContext == null || AppContextHolder.context == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            return;
        }
        ScreenUtil.measureScreen(this);
        EventBus.getDefault().register(this);
        setClickListeners();
        showFeedbackDialog();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The pager lives inside a ViewStub that is inflated on the first window focus, so
        // viewPager stays null until then; anything that touches viewPager (switchTab,
        // setupViewPager) must not run earlier, and the flag keeps later focus changes from
        // inflating the stub a second time, which would fail because a stub can only be inflated
        // once.
        if (!viewStubInflated) {
            inflateViewStub();
            viewStubInflated = true;
        }
    }

    /**
     * Inflates the deferred home content and builds the pager; called exactly once from
     * onWindowFocusChanged.
     */
    private void inflateViewStub() {
        Log.e("MainActivity", "viewStubInflate: ");
        viewStub.inflate();
        viewPager = findViewById(R.id.home_view_pager);
        setupViewPager();
    }

    /**
     * The tip is cleared as soon as the dialog is shown, so it appears once whether or not the
     * user confirms.
     */
    private void showFeedbackDialog() {
        if (AppStateManager.getInstance().shouldShowFeedbackTip()) {
            FeedbackMessageDialog dialog = new FeedbackMessageDialog(this);
            dialog.setListener(new FeedbackMessageDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    FeedbackManager.getInstance().openFeedback(MainActivity.this);
                }
            });
            dialog.show();
            AppStateManager.getInstance().setShowFeedbackTip(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * fragments is reused if it exists, but both pages are always replaced with new instances;
     * keys 0 and 1 are the page positions that the rest of the class reads.
     */
    private void setupViewPager() {

        if (fragments == null) {
            fragments = new SparseArray<>(2);
        }

        fragments.put(0, new HomeTemplatesFragment());
        fragments.put(1, new MyWorksFragment());
        pagerAdapter = new SparseFragmentAdapter(getSupportFragmentManager(), fragments);
        // A limit of 2 keeps both pages alive, so fragments.get(1) stays attached while the user
        // is on the template page.
        viewPager.setOffscreenPageLimit(2);
        viewPager.removeAllViews();
        viewPager.setAdapter(pagerAdapter);

        // Page changes made by swiping are routed through switchTab so the bottom bar tabs stay in
        // step with the pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setBottomBarVisible(true);

                if (position == 0) {
                    // switchTab(1) calls setCurrentItem(0) while the pager is already on page 0,
                    // so this does not select the page again.
                    switchTab(1);
                    try {
                        ((HomeTemplatesFragment) fragments.get(position)).refreshAdapter();
                    } catch (Exception e) {
                    }
                    btnAdd.setVisibility(View.VISIBLE);
                } else if (position == 1) {
                    EventTracker.trackWithVersion("工程文件_进入my_works页", "2.4.0");
                    switchTab(2);
                    btnAdd.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on the template tab, which matches the currentTab initial value of 1.
        switchTab(1);
    }

    /**
     * The stub's bottom margin of 48dp leaves room for the bottom bar; with the bar gone the pager
     * fills down to the bottom edge.
     */
    public void setBottomBarVisible(boolean show) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewStub.getLayoutParams();
        if (show) {
            params.bottomMargin = (int) ScreenUtil.dpToPx(48);
            bottom.setVisibility(View.VISIBLE);
        } else {
            params.bottomMargin = 0;
            bottom.setVisibility(View.GONE);
        }
        viewStub.setLayoutParams(params);
    }

    /**
     * index 1 is the template tab and index 2 is the works tab; any other value changes nothing.
     */
    private void switchTab(int index) {
        if (index == 1) {
            tempImage.setSelected(true);
            textTemplate.setSelected(true);
            worksImage.setSelected(false);
            btDelete.setVisibility(View.INVISIBLE);
            // The VIP button is shown only to non-VIP users and only on the template tab; onResume
            // and both VIP events apply the same rule.
            if (!VipManager.getInstance().isVipUser()) {
                btVip.setVisibility(View.VISIBLE);
            }
            worksText.setSelected(false);
            viewPager.setCurrentItem(0);
            currentTab = 1;
            // Switching to the template tab always leaves delete mode, so the delete bar cannot
            // stay open over the template page.
            if (deleteMode) {
                exitDeleteMode();
            }
        } else if (index == 2) {
            tempImage.setSelected(false);
            textTemplate.setSelected(false);
            worksImage.setSelected(true);
            btDelete.setVisibility(View.VISIBLE);
            btVip.setVisibility(View.INVISIBLE);
            worksText.setSelected(true);
            // The works page is opened only after setupViewPager has filled both pages; before
            // that, tapping the works tab changes the tab icons but currentTab stays as it was.
            if (fragments != null && fragments.size() > 1) {

                Fragment fragment = fragments.get(1);

                if (fragment instanceof MyWorksFragment) {
                    ((MyWorksFragment) fragment).ensureLoaded();
                }

                viewPager.setCurrentItem(1);
                currentTab = 2;
            }

        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (VipManager.getInstance().isVipUser()) {
                btVip.setVisibility(View.GONE);
            } else if (currentTab == 1) {
                btVip.setVisibility(View.VISIBLE);
            }

            Log.e(logTag, "onResume: " + EditActivity.screenWidth + " " + EditActivity.screenHeight);
            NetworkUtils.checkNetwork(this);
        } catch (Exception e) {
        }
    }

    private void setClickListeners() {
        btSettings.setOnClickListener(this);
        btVip.setOnClickListener(this);
        btDelete.setOnClickListener(this);
        btAll.setOnClickListener(this);
        btnTemplate.setOnClickListener(this);
        btnWorks.setOnClickListener(this);
        maskFilter.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyWorksFragment) fragments.get(1)).deleteSelectedWorks();
                exitDeleteMode();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDeleteMode();
            }
        });

        maskDelete.setOnClickListener(this);

    }


    /**
     * Resets the delete bar to its empty state, "Delete (0)" and disabled; the fragment is only
     * told when the works page exists.
     */
    public void exitDeleteMode() {
        deleteMode = false;
        // btDelete comes back only if btAll was showing and only on the works tab, so leaving
        // delete mode while on the template tab keeps the delete button hidden.
        if (btDelete != null && btAll != null && btAll.getVisibility() == View.VISIBLE) {
            btDelete.setVisibility(currentTab == 2 ? View.VISIBLE : View.INVISIBLE);
            btAll.setVisibility(View.INVISIBLE);
        }

        deleteBtn.setText("Delete (0)");
        deleteBtn.setEnabled(false);
        deleteBtn.setSelected(false);
        deleteView.setVisibility(View.INVISIBLE);

        if (fragments != null && fragments.get(1) != null) {
            ((MyWorksFragment) fragments.get(1)).leaveSelectionMode();
        }
    }

    /**
     * Swaps the delete button for the select-all button, always starting unselected, and shows the
     * bottom delete bar.
     */
    public void enterDeleteMode() {
        deleteMode = true;
        if (btDelete != null && btAll != null) {
            btDelete.setVisibility(View.INVISIBLE);
            btAll.setVisibility(View.VISIBLE);
            btAll.setSelected(false);
        }
        if (deleteView.getVisibility() != View.VISIBLE) {
            deleteView.setVisibility(View.VISIBLE);
        }

        if (fragments != null && fragments.get(1) != null) {
            ((MyWorksFragment) fragments.get(1)).enterSelectionMode();
        }
    }

    /**
     * The button's selected state is flipped first, and the fragment then gets the new state, so
     * true means select all.
     */
    public void toggleSelectAll() {
        if (btAll != null) {
            Log.e(logTag, "selectAll: " + btAll.isSelected());
            btAll.setSelected(!btAll.isSelected());
        }
        if (fragments != null && fragments.get(1) != null && btAll != null) {
            ((MyWorksFragment) fragments.get(1)).selectAll(btAll.isSelected());
        }
    }

    /**
     * Lets the fragment keep the select-all button in step when the user selects items one by one.
     */
    public void setSelectAllState(boolean selected) {
        if (btAll != null) {
            btAll.setSelected(selected);
        }
    }

    private void startEditActivity() {
        Intent intent = new Intent(this, EditActivity.class);
        EventTracker.trackEvent("工程文件", "点击", "点击");

        intent.putExtra("type", 1);
        intent.putExtra("templatePath", templatePath);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                startNewLogo();
                break;
            case R.id.bt_delete:
                enterDeleteMode();
                break;

            case R.id.bt_all:
                toggleSelectAll();
                break;
            case R.id.bt_settings:
                exitDeleteMode();
                openSettings();
                break;
            case R.id.bt_vip:

                exitDeleteMode();
                VipManager.getInstance().openPurchasePage(this);
                break;
            case R.id.btn_works:
                if (currentTab != 2)
                    switchTab(2);
                break;
            case R.id.btn_template:
                // While in delete mode the template tab cannot be tapped; Back or Cancel must end
                // delete mode first.
                if (deleteMode) {
                    break;
                }
                if (currentTab != 1)
                    switchTab(1);
                break;
        }
    }

    private void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Collects every asset the saved project needs that is not yet downloaded, with no duplicates;
     * if nothing is missing the editor opens at once, otherwise a download runs and the editor
     * opens from onDownloadFinished.
     */
    public void openTemplate(Template template, String templatePath) {
        this.template = template;
        this.templatePath = templatePath;
        ImageConfig config = new ImageConfig();
        if (this.template != null) {
            // Only a background of type 107 is checked; other background types are never queued
            // for download here.
            if (!TextUtils.isEmpty(this.template.background) && this.template.backgroundType == 107 && ResManager.getInstance().getBackgroundState(this.template.background) != DownloadState.SUCCESS) {
                config.bgName = this.template.background;
            }
            List<String> stickerNames = new ArrayList<>();
            List<String> materialNames = new ArrayList<>();
            List<String> fontNames = new ArrayList<>();
            if (this.template.textElements != null && this.template.textElements.size() > 0) {
                for (TextElement element : this.template.textElements) {
                    if (element.textType == 1 && !TextUtils.isEmpty(element.fontFx) && ResManager.getInstance().getMaterialState(element.fontFx) != DownloadState.SUCCESS && !materialNames.contains(element.fontFx)) {
                        materialNames.add(element.fontFx);
                    }
                    if (!TextUtils.isEmpty(element.fontName) && ResManager.getInstance().getFontState(element.fontName) != DownloadState.SUCCESS && !fontNames.contains(element.fontName)) {
                        fontNames.add(element.fontName);
                    }
                }
            }

            if (this.template.stickerElements != null && this.template.stickerElements.size() > 0) {
                for (StickerElement element : this.template.stickerElements) {
                    if (element.type == 201 && element.materialName != null && ResManager.getInstance().getMaterialState(element.materialName) != DownloadState.SUCCESS && !materialNames.contains(element.materialName)) {
                        materialNames.add(element.materialName);
                    }

                    // Stickers from the "Album" group, in any letter case, are never downloaded.
                    if (!TextUtils.isEmpty(element.stickerName) && !"Album".equalsIgnoreCase(element.stickerGroup) && ResManager.getInstance().getStickerState(element.stickerName) != DownloadState.SUCCESS && !stickerNames.contains(element.stickerName)) {
                        stickerNames.add(element.stickerName);
                    }
                }
            }
            config.stickerNames = stickerNames;
            config.materailNames = materialNames;
            config.fontNames = fontNames;
        }

        // Each list is null only when template was null, so a null template leaves every field
        // empty and goes straight to the editor.
        if (config.bgName == null && (config.stickerNames == null || config.stickerNames.size() <= 0) && (config.materailNames == null || config.materailNames.size() <= 0) && (config.fontNames == null || config.fontNames.size() <= 0)) {
            //直接进入编辑下
            startEditActivity();
        } else {
            // onDownloadFinished reads sourceType to decide which editor to open, so it must be
            // set before the download starts and the dialog can report completion.
            sourceType = "MY_WORK";
            // The dialog listens for the download's events from show(), so it is shown first: a
            // download that ends sooner would leave it open.
            AssetsDownloadDialog dialog = new AssetsDownloadDialog(this, this, config);
            dialog.show();
            ResManager.getInstance().startDownload(config);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves delete mode instead of closing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && deleteMode) {
            exitDeleteMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startNewLogo() {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(logTag, "onActivityResult: ");
        if (resultCode != Activity.RESULT_OK) return;

    }


    Unbinder unbinder;

    /**
     * unbind and unregister come after super.onDestroy; no more event handlers run after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    private String sourceType;


    @Override
    public void onDownloadFinished() {
        // "MY_WORK" opens the saved project at templatePath; every other value, including null and
        // "LOGO", opens the template from templateId and templateGroup.
        if ("MY_WORK".equals(sourceType)) {
            startEditActivity();
        } else if ("STORY".equals(sourceType)) {
            startTemplateEdit();
        } else {
            startTemplateEdit();
        }
    }

    /**
     * VIP state can change while this screen is open, so the VIP button is updated here as well as
     * in onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        if (VipManager.getInstance().isVipUser()) {
            btVip.setVisibility(View.GONE);
        } else if (currentTab == 1) {
            btVip.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipQueryEvent event) {
        if (VipManager.getInstance().isVipUser()) {
            btVip.setVisibility(View.GONE);
        } else if (currentTab == 1) {
            btVip.setVisibility(View.VISIBLE);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadDerivative(DerivativeUpdateEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReload(UpdateMyWorkEvent event) {
        tvSaved.setVisibility(View.VISIBLE);
        // The "saved" tip stays for 1.5 seconds; hideSavedTip checks for null because the views
        // may already be unbound when the delayed call runs.
        ThreadUtil.postDelayed(() -> hideSavedTip(), 1500L);
    }

    private void hideSavedTip() {
        if (tvSaved != null) {
            tvSaved.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFeedBack(FeedbackTipEvent event) {
        showFeedbackDialog();
    }

    String templateId = "688";
    String templateGroup = null;

    /**
     * Like openTemplate, but it loads "logo<tempId>.json" through ConfigManager and also collects
     * mask images. An empty id or an unknown template returns without tracking, downloading or
     * opening anything; templateId is updated before that check, templateGroup only after it.
     */
    public void loadLogoTemplate(String group, String tempId) {
        if (TextUtils.isEmpty(tempId)) return;
        ImageConfig config = new ImageConfig();
        templateId = tempId;

        List<String> stickerNames = new ArrayList<>();
        List<String> materialNames = new ArrayList<>();
        List<String> fontNames = new ArrayList<>();
        List<String> maskNames = new ArrayList<>();


        // For tempId "688" this loads "logo688.json".
        String templateName = "logo" + tempId + ".json";
        Template template = ConfigManager.getInstance().getTemplate(templateName);

        if (template == null) return;

        int vip = VipManager.getInstance().getTemplateVipState(template);

        templateGroup = group;
        EventTracker.trackWithVersion("资源使用情况", "logokita_模板_首页_" + group + "_" + tempId + "_" + vip + "_点击", "1.3");

        if (!TextUtils.isEmpty(template.background) && template.backgroundType == 107 && ResManager.getInstance().getBackgroundState(template.background) != DownloadState.SUCCESS) {
            config.bgName = template.background;
        }

        if (template.textElements != null && template.textElements.size() > 0) {
            for (TextElement element : template.textElements) {
                if (element.textType == 1 && !TextUtils.isEmpty(element.fontFx) && ResManager.getInstance().getMaterialState(element.fontFx) != DownloadState.SUCCESS && !materialNames.contains(element.fontFx)) {
                    materialNames.add(element.fontFx);
                }
                if (!TextUtils.isEmpty(element.fontName) && ResManager.getInstance().getFontState(element.fontName) != DownloadState.SUCCESS && !fontNames.contains(element.fontName)) {
                    fontNames.add(element.fontName);
                }

                if (!TextUtils.isEmpty(element.maskImageName) && ResManager.getInstance().getMaskState(element.maskImageName) != DownloadState.SUCCESS && !maskNames.contains(element.maskImageName)) {
                    maskNames.add(element.maskImageName);
                }
            }
        }

        if (template.stickerElements != null && template.stickerElements.size() > 0) {
            for (StickerElement element : template.stickerElements) {
                if (element.type == 201 && element.materialName != null && ResManager.getInstance().getMaterialState(element.materialName) != DownloadState.SUCCESS && !materialNames.contains(element.materialName)) {
                    materialNames.add(element.materialName);
                }

                if (!TextUtils.isEmpty(element.stickerName) && !"Album".equalsIgnoreCase(element.stickerGroup) && ResManager.getInstance().getStickerState(element.stickerName) != DownloadState.SUCCESS && !stickerNames.contains(element.stickerName)) {
                    stickerNames.add(element.stickerName);
                }

                if (!TextUtils.isEmpty(element.maskImageName)
                        && ResManager.getInstance().getMaskState(element.maskImageName) != DownloadState.SUCCESS && !maskNames.contains(element.maskImageName)) {
                    maskNames.add(element.maskImageName);
                }
            }
        }

        config.stickerNames = stickerNames;
        config.materailNames = materialNames;
        config.fontNames = fontNames;
        config.maskNames = maskNames;

        // All four lists were just assigned non-null, so the size checks need no null guard here.
        if (config.bgName == null && config.stickerNames.size() <= 0 && config.materailNames.size() <= 0 && config.fontNames.size() <= 0 && config.maskNames.size() <= 0) {
            //直接进入编辑下
            startTemplateEdit();
        } else {
            // Read later by onDownloadFinished, which routes "LOGO" to startTemplateEdit.
            sourceType = "LOGO";
            // The dialog listens for the download's events from show(), so it is shown first: a
            // download that ends sooner would leave it open.
            AssetsDownloadDialog dialog = new AssetsDownloadDialog(this, this, config);
            dialog.show();
            ResManager.getInstance().startDownload(config);
        }
    }

    /**
     * type 0 opens a template, type 1 a saved project with templatePath, type 2 a blank logo;
     * templateId still holds its default until loadLogoTemplate has set it.
     */
    private void startTemplateEdit() {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("templateId", templateId);
        intent.putExtra("templateGroup", templateGroup);
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    @OnLongClick(R.id.rlMain)
    boolean onExport() {
        return true;
    }

    @OnClick(R.id.rlMain)
    public void onTest() {

    }

}
