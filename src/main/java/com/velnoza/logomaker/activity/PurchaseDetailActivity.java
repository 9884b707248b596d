/*
 * Shows an unlock screen for one locked resource. The intent's "type" and "group" extras, plus a
 * template id or file paths, decide what is loaded and which buttons appear. The user can watch an
 * ad to unlock the resource or open the purchase screen. initData must run before initView because
 * it reads the extras into fields and, for template-like types, loads the Template that a later
 * unlock passes to VipManager. Images not yet on disk are requested from ResManager, and the
 * EventBus download handlers redraw the matching view when the file arrives. A successful reward
 * records the unlock, posts VipStateChangeEvent and closes the screen.
 */
package com.velnoza.logomaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.adapter.StickerAdapter3;
import com.velnoza.logomaker.bean.BackgroundBean;
import com.velnoza.logomaker.bean.Materail;
import com.velnoza.logomaker.bean.PurchaseBannerBean;
import com.velnoza.logomaker.bean.Sticker;
import com.velnoza.logomaker.bean.entity.BannerConfig;
import com.velnoza.logomaker.bean.entity.Template;
import com.velnoza.logomaker.bean.event.BannerDownloadEvent;
import com.velnoza.logomaker.bean.event.ListcoverDownloadEvent;
import com.velnoza.logomaker.bean.event.ThumbnailDownloadEvent;
import com.velnoza.logomaker.bean.event.VipStateChangeEvent;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.manager.ResManager;
import com.velnoza.logomaker.manager.VipManager;
import com.velnoza.logomaker.util.PreferenceStore;
import com.velnoza.logomaker.util.NetworkUtils;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ToastUtil;
import com.velnoza.logomaker.download.DownloadState;
import com.velnoza.logomaker.download.ListcoverDownloadConfig;
import com.velnoza.logomaker.download.ThumbnailDownloadConfig;
import com.prilaren.ad.AdManager;
import com.prilaren.ad.listener.AdDismissCallback;
import com.prilaren.ad.reward.RewardedAdCallback;
import com.prilaren.ad.reward.RewardedAdManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PurchaseDetailActivity extends AppCompatActivity {
    /**
     * Holds the view bindings made in onCreate. They are released in onDestroy, which sets every
     * bound field back to null.
     */
    Unbinder binder;


    @BindView(R.id.btn_vip)
    View btnVip;
    @BindView(R.id.ll_btn)
    View llBtn;
    @BindView(R.id.tv_free)
    TextView tvFree;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.rl_content)
    View rlContent;


    /**
     * Set only for the sticker and frame types and only when their list is non-null. It stays null
     * otherwise, which the thumbnail handler and findStickerIndex check before use.
     */
    private StickerAdapter3 stickerAdapter;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.iv_container)
    View ivContainer;

    @BindView(R.id.iv_image)
    ImageView ivImage;

    @BindView(R.id.scroll_main)
    ScrollView scrollMain;
    @BindView(R.id.container)
    LinearLayout container;




    /**
     * Compared case-insensitively with "template", "work", "custom", "sticker", "frame",
     * "material" and "background". Any other value takes the category-state path in initData and
     * matches no branch in initView, so no content is filled in.
     */
    private String type;
    private String group;
    private String templateId;
    private String templatePath;
    private String imagePath;

    /**
     * Loaded only for the template, work and custom types. unlockAfterReward passes it to
     * VipManager.unlockTemplate.
     */
    private Template template;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_detail);

        // Sets the class loader the saved bundle uses when it unparcels its values.
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(getClass().getClassLoader());
        }

        // Registered before initView, because initView can start downloads whose completion events
        // must reach the handlers below.
        EventBus.getDefault().register(this);
        // Binding must come before initData, which sets visibility on the bound llBtn and btnVip
        // views.
        binder = ButterKnife.bind(this);

        initData();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A VIP user has nothing to unlock here. Doing the check in onResume also closes this
        // screen when the user comes back from PurchaseActivity as a VIP.
        if (VipManager.getInstance().isVipUser()){
            finish();
        }

        NetworkUtils.checkNetwork(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops download events from reaching handlers that touch views about to be
        // cleared by unbind.
        EventBus.getDefault().unregister(this);
        binder.unbind();
    }

    private void initData() {
        type = getIntent().getStringExtra("type");
        group = getIntent().getStringExtra("group");
        templateId = getIntent().getStringExtra("templateId");
        templatePath = getIntent().getStringExtra("templatePath");
        imagePath= getIntent().getStringExtra("imagePath");

        // A template loads the bundled config named from its id, so id "12" gives "logo12.json".
        // Work and custom parse the file at templatePath instead. A VIP level of 1 shows the
        // ll_btn row and hides btnVip; any other level does the reverse. INVISIBLE keeps the
        // hidden view's space in the layout.
        if ("template".equalsIgnoreCase(type)){
            String filepath = "logo"+templateId + ".json";
            template = ConfigManager.getInstance().loadLogoTemplate(filepath);
            if (VipManager.getInstance().getTemplateVipLevel(template) == 1){
                llBtn.setVisibility(View.VISIBLE);
                btnVip.setVisibility(View.INVISIBLE);
            }else{
                llBtn.setVisibility(View.INVISIBLE);
                btnVip.setVisibility(View.VISIBLE);
            }
        }else if ("work".equalsIgnoreCase(type)){
            template = ConfigManager.getInstance().parseTemplate(templatePath);
            if (VipManager.getInstance().getTemplateVipLevel(template) == 1){
                llBtn.setVisibility(View.VISIBLE);
                btnVip.setVisibility(View.INVISIBLE);
            }else{
                llBtn.setVisibility(View.INVISIBLE);
                btnVip.setVisibility(View.VISIBLE);
            }
        }else if ("custom".equalsIgnoreCase(type)){
            template = ConfigManager.getInstance().parseTemplate(templatePath);
            if (VipManager.getInstance().getTemplateVipLevel(template) == 1){
                llBtn.setVisibility(View.VISIBLE);
                btnVip.setVisibility(View.INVISIBLE);
            }else{
                llBtn.setVisibility(View.INVISIBLE);
                btnVip.setVisibility(View.VISIBLE);
            }
        }else{
            // Other types look up the level for their type and group pair. A value of 1 chooses
            // the same buttons as the template branches above.
            int vipLevel = ConfigManager.getInstance().getCategoryState(type, group);
            if (vipLevel == 1){
                llBtn.setVisibility(View.VISIBLE);
                btnVip.setVisibility(View.INVISIBLE);
            }else{
                llBtn.setVisibility(View.INVISIBLE);
                btnVip.setVisibility(View.VISIBLE);
            }

            Log.e("PurchaseDetailActivity", "initData: "+type+" "+group+" "+vipLevel );

        }



    }


    private void initView(){

        // Stickers and frames both appear in a four-column grid. When the list is null, the grid
        // and the texts keep their layout defaults.
        if ("sticker".equalsIgnoreCase(type)){

            List<Sticker> stickers = ConfigManager.getInstance().getStickers(group);
            if (stickers != null){
                stickerAdapter = new StickerAdapter3(stickers, this);

                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new GridLayoutManager(this,4));
                recyclerView.setAdapter(stickerAdapter);


                // The counts come from the list size. For example, 24 stickers in group "Animals"
                // give the title "24 Animals Stickers".
                int vipLevel = ConfigManager.getInstance().getCategoryState(type, group);

                int num = stickers.size();
                tvFree.setText(group + " Stickers");
                tvTitle.setText(num+" "+group + " Stickers");
                if (vipLevel == 1){
                    tvContent.setText("Join Pro to get the remaining 2000+ Stickers");
                }else{
                    tvContent.setText("Join Pro to get all Stickers");
                }
            }
        }else if("frame".equalsIgnoreCase(type)){
            List<Sticker> frameStickers = ConfigManager.getInstance().getFrameStickers(group);
            if (frameStickers != null){
                stickerAdapter = new StickerAdapter3(frameStickers, this);

                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new GridLayoutManager(this,4));
                recyclerView.setAdapter(stickerAdapter);


                int vipLevel = ConfigManager.getInstance().getCategoryState(type, group);

                int num = frameStickers.size();
                tvFree.setText(group + " Frames");
                tvTitle.setText(num+" "+group + " Frames");
                if (vipLevel == 1){
                    tvContent.setText("Join Pro to get the remaining 300+ Frames");
                }else{
                    tvContent.setText("Join Pro to get all Frames");
                }
            }
        }else if ("template".equalsIgnoreCase(type) ||
                "work".equalsIgnoreCase(type) || "custom".equalsIgnoreCase(type)){
            // Template-like types hide the grid and show a single preview image in a square box
            // instead.
            recyclerView.setVisibility(View.INVISIBLE);
            ivContainer.setVisibility(View.VISIBLE);

            // The cast requires rlContent's parent in the layout to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlContent.getLayoutParams();
            // Width and height are both the screen width minus dpToPx(36), which makes the box
            // square. If dpToPx(36) returns 108, a 1080-pixel-wide screen gives a 972 by 972 box.
            layoutParams.width = (int) (ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(36));
            layoutParams.height = (int) (ScreenUtil.getScreenWidth()  - ScreenUtil.dpToPx(36));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.topMargin = (int) ScreenUtil.dpToPx(60);
            rlContent.setLayoutParams(layoutParams);

            tvFree.setText("Unlock Template");
            tvTitle.setText("Unlock Template");
            tvContent.setText("Unlock all resources in this template");

            if ("template".equalsIgnoreCase(type)){
                // The cover name is derived from the id, e.g. "logo_thumbnail_12.webp", as the
                // home list saves it. It must match the name rebuilt in the ListcoverDownloadEvent
                // handler.
                String filename = "logo_thumbnail_" + templateId + ".webp";
                ListcoverDownloadConfig config = new ListcoverDownloadConfig();
                config.filename = filename;
                // Anything short of SUCCESS starts a download. The cover is then drawn later by
                // the ListcoverDownloadEvent handler rather than here.
                DownloadState state = ResManager.getInstance().getListcoverState(filename);
                if (state!= DownloadState.SUCCESS){
                    ResManager.getInstance().downloadListcover(config);
                }else{
                    File download = ResManager.getInstance().getListcoverFile(config.filename);
                    Picasso.get().load("file://" + download.getPath()).into(ivImage);
                }
            }else{
                // Work and custom types preview the image at imagePath. When that extra is missing
                // or empty, ivImage is left blank.
                if (!TextUtils.isEmpty(imagePath)){
                    Log.e("PurchaseDetailActivity", "initView: "+imagePath );
                    File file =new File(imagePath);
                    Picasso.get().load(file).into(ivImage);
                }
            }

        }else if("material".equalsIgnoreCase(type) ||
                "background".equalsIgnoreCase(type)){
            // Material and background types show a scrolling column of banner images instead of
            // the grid or preview.
            scrollMain.setVisibility(View.VISIBLE);
            rlContent.setVisibility(View.INVISIBLE);

            PurchaseBannerBean bannerBean = ConfigManager.getInstance().getBannerBean(type,group);

            if (bannerBean != null && bannerBean.banners != null){
                // Both lists are cleared and refilled in the same order so that bannerViews[i]
                // always displays bannerNames[i]. The BannerDownloadEvent handler relies on this
                // pairing.
                bannerViews.clear();
                bannerNames.clear();

                bannerNames.addAll(bannerBean.banners);

                for (String banner : bannerBean.banners) {
                    ImageView imageView = new ImageView(this);
                    bannerViews.add(imageView);
                    container.addView(imageView);
                    // addView has already given the child default LinearLayout params, which is
                    // why this cast works and the margin can be set on them directly.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.topMargin = (int) ScreenUtil.dpToPx(10);

                    String path = "banner/" + banner;
                    // Bundled banners load from assets; others come from the download cache
                    try {
                        // Opening and closing the asset checks only whether it exists. An
                        // IOException sends the banner to the download cache path.
                        MyApplication.appContext.getAssets().open(path).close();
                        String filePath = "file:///android_asset/" + path;
                        Glide
                                .with(MyApplication.appContext)
                                .load(filePath)
                                .into(imageView);
                    } catch (IOException e) {
                        // SUCCESS loads the cached file, and FAIL starts a new download. Any other
                        // state leaves the view empty until a BannerDownloadEvent for that name
                        // arrives.
                        DownloadState state = ResManager.getInstance().getBannerState(banner);
                        if (state == DownloadState.SUCCESS) {
                            Glide
                                    .with(MyApplication.appContext)
                                    .load(ResManager.getInstance().getBannerFile(banner).getPath())
                                    .into(imageView);
                        } else if (state == DownloadState.FAIL) {
                            BannerConfig config = new BannerConfig();
                            config.filename = banner;
                            ResManager.getInstance().downloadBanner(config);
                        }
                    }

                }

                // An empty view 80 dp tall is added after the last banner as bottom spacing.
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenUtil.dpToPx(80)));
                container.addView(imageView);
            }





            // These texts replace the ones set in the layout, and only when the group's list is
            // non-null. Level 1 mentions the remaining items; any other level mentions all of
            // them.
            if ("material".equalsIgnoreCase(type)){
                List<Materail> materails = ConfigManager.getInstance().getMaterials(group);
                if (materails != null){
                    int vipLevel = ConfigManager.getInstance().getCategoryState(type, group);
                    int num = materails.size();
                    tvFree.setText(group + " Materials");
                    tvTitle.setText(num+" "+group + " Materials");
                    if (vipLevel == 1){
                        tvContent.setText("Join Pro to get the remaining 200+ materials");
                    }else{
                        tvContent.setText("Join Pro to get the all materials");
                    }
                }
            }else if("background".equalsIgnoreCase(type)){
                List<BackgroundBean> backgrounds = ConfigManager.getInstance().getBackgrounds(group);
                if (backgrounds != null){
                    int vipLevel = ConfigManager.getInstance().getCategoryState(type, group);
                    int num = backgrounds.size();
                    tvFree.setText(group + " Backgrounds");
                    tvTitle.setText(num+" "+group + " Backgrounds");
                    if (vipLevel == 1){
                        tvContent.setText("Join Pro to get the remaining 300+ backgrounds");
                    }else{
                        tvContent.setText("Join Pro to get all backgrounds");
                    }
                }
            }

        }

    }



    /**
     * btn_vip and btn_join_pro both lead to the same purchase screen.
     */
    @OnClick({R.id.btn_back,R.id.btn_unlock,R.id.btn_join_pro,R.id.btn_vip})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_unlock:
                showRewardAd();
                break;
            case R.id.btn_vip:
            case R.id.btn_join_pro:
                openPurchase();
                break;
        }
    }

    /**
     * show returns whether a rewarded ad was displayed. The unlock happens only in the onRewarded
     * callback, not when the call returns.
     */
    private void showRewardAd() {
        boolean ret = RewardedAdManager.INSTANCE.show(PurchaseDetailActivity.this, new RewardedAdCallback() {
            @Override
            public void onRewarded() {
                unlockAfterReward();
            }
        });
        Log.e("PurchaseDetailActivity", "popRewardAd: " + ret);
        // Fall back to another ad when no rewarded ad could be shown
        if (!ret){
            // If no rewarded ad was shown, another ad is tried. Here the unlock happens when that
            // ad is dismissed, and if it cannot be shown either, a toast explains that no ad is
            // available.
            boolean showInterstitial = AdManager.getInstance().showAd(rlContent,null,new AdDismissCallback() {
                @Override
                public void onDismissed() {
                    unlockAfterReward();
                }
            });

            if (!showInterstitial){
                showNoAdMessage();
            }
        }
    }

    private void showNoAdMessage() {
        String noAdMsg = "no ad was returned due to lack of ad inventory";
        ToastUtil.show(noAdMsg);
    }

    /**
     * Template-like types unlock the single template loaded in initData. The other types unlock
     * their whole group in PreferenceStore. An unknown type unlocks nothing, but the event is
     * still posted and the screen still closes.
     */
    private void unlockAfterReward() {
        Log.e("PurchaseDetailActivity", "popRewardAd: onRewarded");
        if ("template".equalsIgnoreCase(type)){
            VipManager.getInstance().unlockTemplate(template);
        }else if ("work".equalsIgnoreCase(type)){
            VipManager.getInstance().unlockTemplate(template);
        }else if ("custom".equalsIgnoreCase(type)){
            VipManager.getInstance().unlockTemplate(template);
        }else if("material".equalsIgnoreCase(type)){
            PreferenceStore.getInstance().unlockMaterialGroup(group);
        }else if("background".equalsIgnoreCase(type)){
            PreferenceStore.getInstance().unlockBackgroundGroup(group);
        }else if("frame".equalsIgnoreCase(type)){
            PreferenceStore.getInstance().unlockFrameGroup(group);
        }else if ("sticker".equalsIgnoreCase(type)){
            PreferenceStore.getInstance().unlockStickerGroup(group);
        }
        // Tells other subscribers, such as ResultActivity, to recheck VIP state before this screen
        // closes.
        EventBus.getDefault().post(new VipStateChangeEvent("onRewarded"));
        finish();
    }

    public void openPurchase(){
        Intent intent = new Intent(this,PurchaseActivity.class);
        startActivity(intent);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
    }

    /**
     * The handler rebuilds the cover name from templateId instead of using the event's name. Any
     * cover completion with a non-empty name therefore triggers a check, and the image is drawn
     * only once this screen's own cover reports SUCCESS.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadReloadUi(ListcoverDownloadEvent event) {
        Object target = event.target;
        if (target instanceof ListcoverDownloadConfig) {
            ListcoverDownloadConfig config = (ListcoverDownloadConfig) target;
            Log.e("PurchaseDetailActivity", "onDownloadReloadUi: "+config.filename);
            if (TextUtils.isEmpty(config.filename)){
                return;
            }
            String filename = "logo_thumbnail_" + templateId + ".webp";
            ListcoverDownloadConfig config1 = new ListcoverDownloadConfig();
            config1.filename = filename;
            DownloadState state = ResManager.getInstance().getListcoverState(filename);
            if (state == DownloadState.SUCCESS){
                File download = ResManager.getInstance().getListcoverFile(config1.filename);
                Picasso.get().load("file://" + download.getPath()).into(ivImage);
            }

            }


    }

    /**
     * A parallel list to bannerNames: each index holds the view that displays the banner of the
     * same index.
     */
    private ArrayList<ImageView> bannerViews = new ArrayList<>();
    private ArrayList<String> bannerNames = new ArrayList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadReloadUi(BannerDownloadEvent event) {
        // The event name is matched against the banner list without regard to case. Any exception
        // raised while looking up or loading the image is caught and ignored.
        BannerConfig target = (BannerConfig) event.target;
        if (bannerViews != null && bannerNames != null) {
            if (target.filename != null){
                try {
                    for (String name : bannerNames) {
                        if (name.equalsIgnoreCase(target.filename)){
                            // indexOf finds the first entry equal to the matched string, so when a
                            // banner name appears twice only the first view is refreshed. The
                            // return stops after one match.
                            int index = bannerNames.indexOf(name);
                            ImageView imageView = bannerViews.get(index);
                            Glide
                                    .with(MyApplication.appContext)
                                    .load(ResManager.getInstance().getBannerFile(name).getPath())
                                    .into(imageView);
                            return;
                        }
                    }

                }catch (Exception e){

                }

            }
        }
    }


    /**
     * 下载完成，重新刷图片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadFilm(ThumbnailDownloadEvent event) {
        // Only thumbnails of type 1 are handled here; other types are ignored.
        ThumbnailDownloadConfig target = (ThumbnailDownloadConfig) event.target;
        if (target.type != 1) {
            return;
        }
        if (stickerAdapter == null || target.filename == null) {
            return;
        }
        int index = findStickerIndex(target.filename);
        stickerAdapter.refreshItem(index, 1);
    }
    /**
     * Returns the list position of the first sticker whose name equals filename exactly, with case
     * counted. It returns -1 when either input is null, when the adapter has no list, or when
     * nothing matches.
     */
    private int findStickerIndex(String filename) {
        if (filename == null || stickerAdapter == null) {
            return -1;
        }

        List<Sticker> stickers = stickerAdapter.getStickers();
        if (stickers == null){
            return -1;
        }

        for (Sticker sticker : stickers) {
            if (filename.equals(sticker.name)) {
                return stickers.indexOf(sticker);
            }
        }
        return -1;
    }



}
