/*
 * Shows the exported image whose path arrives in the "imagePath" extra, labelled PNG or JPG by the
 * "isPng" flag. Its buttons go back, briefly show a saved hint, share the image, share it to
 * Instagram or open MainActivity with the same extras. It extends MyAdmobBannerActivity. On each
 * VipStateChangeEvent it hides the ad layout when VipManager reports any catalog product as
 * available and shows it otherwise. EventBus registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.velnoza.logomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.event.VipStateChangeEvent;
import com.velnoza.logomaker.util.billing.ProductCatalog;
import com.velnoza.logomaker.util.billing.ProductItem;
import com.velnoza.logomaker.manager.VipManager;
import com.velnoza.logomaker.util.NetworkUtils;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ShareHelper;
import com.velnoza.logomaker.util.ThreadUtil;
import com.velnoza.logomaker.dialog.RateUsDialog;
import com.prilaren.utils.AppContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResultActivity extends MyAdmobBannerActivity  implements View.OnClickListener {

    public static String TAG = "ResultActivity";
    Unbinder binder;

    @BindView(R.id.btn_back)
    ImageView btBack;
    @BindView(R.id.btn_home)
    ImageView btHome;
    @BindView(R.id.container)
    View container;
    @BindView(R.id.tv_saved)
    TextView tvSaved;
    @BindView(R.id.rlMain)
    View rlMain;
    @BindView(R.id.iv_image)
    ImageView ivImage;
    @BindView(R.id.fl_top)
    FrameLayout flTop;
    @BindView(R.id.ad_layout)
    RelativeLayout adLayout;
    @BindView(R.id.tv_type)
    TextView tvType;

    private String imagePath;
    private boolean isPng;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        binder = ButterKnife.bind(this);

        // When either shared application context is null, the process is killed and nothing below
        // runs, including EventBus registration.
        if (MyApplication.appContext == null || AppContextHolder.context == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            return;
        }
        // Screen sizes are measured before anything on this screen reads ScreenUtil values.
        ScreenUtil.measureScreen(this);

        EventBus.getDefault().register(this);

        loadBanner();

        RateUsDialog.tryPopForSave(this);
    }

    /**
     * Reads both extras into fields and loads the preview. Sharing and opening MainActivity later
     * use the imagePath stored here; with no path, ivImage stays empty.
     */
    private void loadBanner() {
        imagePath = getIntent().getStringExtra("imagePath");
        isPng = getIntent().getBooleanExtra("isPng",false);
        if (isPng){
            tvType.setText(getString(R.string.PNG_1080));
        }else{
            tvType.setText(getString(R.string.JPG_1080));
        }

        if (!TextUtils.isEmpty(imagePath)){
            // Passing the view to Glide.with ties the load to that view's lifecycle.
            Glide.with(ivImage).load(imagePath).into(ivImage);
        }
    }

    @OnClick({R.id.btn_back, R.id.btn_save, R.id.btn_share, R.id.btn_home,R.id.btn_ins})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_save:
                saveImage();
                break;
            case R.id.btn_share:
                shareImage();
                break;
            case R.id.btn_home:
                initBanner();
                break;
            case  R.id.btn_ins:
                shareToInstagram();
                break;
        }
    }






    private void saveImage() {
        tvSaved.setVisibility(View.VISIBLE);
        // The hint stays visible for 1500 ms. hideSavedHint checks for null because unbind clears
        // tvSaved in onDestroy, and the delayed task can run after that.
        ThreadUtil.runDelayed(() -> hideSavedHint(), 1500);
    }


    private void hideSavedHint() {
        if (null != tvSaved) {
            tvSaved.setVisibility(View.GONE);
        }
    }

    private void shareImage() {
        ShareHelper shareHelper = new ShareHelper(this);
        shareHelper.shareImage(imagePath);
    }

    private void shareToInstagram() {
        ShareHelper shareHelper = new ShareHelper(this);
        shareHelper.shareToInstagram(imagePath);
    }




    @Override
    public void onResume() {
        // Any exception from the base onResume or from the network check is caught and ignored.
        try {
            super.onResume();

            NetworkUtils.checkNetwork(this);
        } catch (Exception e) {

        }

    }

    /**
     * Starts MainActivity with the same image path and format flag. This activity is not finished,
     * so it stays on the back stack.
     */
    public  void initBanner(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("imagePath",imagePath);
        intent.putExtra("isPng",isPng);
        startActivity(intent);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        binder.unbind();
        EventBus.getDefault().unregister(this);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadUi(VipStateChangeEvent event) {
        // The state becomes 1 at the first available product and the loop stops there. An empty
        // catalog leaves it at 0, so the ad layout is shown.
        int state = 0;
        for (ProductItem item : ProductCatalog.products.values()) {
            if (VipManager.getInstance().isProductAvailable(item.productId)) {
                state = 1;
                break;
            }
        }

        if (state == 1) {
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.VISIBLE);
        }
    }
}
