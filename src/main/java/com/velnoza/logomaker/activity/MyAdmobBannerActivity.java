/*
 * Base activity that, on each resume, shows or hides the ad_layout container according to purchase
 * state. The container is hidden when the user is VIP or any catalog product is marked purchased.
 * The first time the container is shown, one banner is created and loaded into it.
 */
package com.velnoza.logomaker.activity;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.manager.VipManager;
import com.velnoza.logomaker.util.billing.ProductCatalog;
import com.velnoza.logomaker.util.billing.ProductItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.prilaren.ad.ids.AdInitializer;

public class MyAdmobBannerActivity extends FragmentActivity {
    private RelativeLayout adLayout;
    private AdView adView;


    @Override
    protected void onResume() {
        super.onResume();
        boolean hideAd = false;
        // The VIP check sits inside the loop, so it only counts when the catalog has at least one
        // product. With an empty catalog hideAd stays false and the ad is shown even to a VIP
        // user.
        for (ProductItem productItem : ProductCatalog.products.values()) {
            if (VipManager.getInstance().isVipUser() || productItem.purchased) { //付费用户、或者绑定了付费，隐藏广告
                hideAd = true;
                break;
            }
        }
        if (hideAd) {
            setAdVisibility(View.GONE);
        } else {
            setAdVisibility(View.VISIBLE);
        }
    }


    protected void setAdVisibility(int visibility) {
        // Looked up again on every call; a subclass layout without ad_layout yields null, and then
        // nothing is created or changed.
        adLayout = findViewById(R.id.ad_layout);
        // The adView == null test keeps to a single banner: later visible calls only toggle
        // visibility.
        if (visibility == View.VISIBLE && adLayout != null && adView == null) {
            initBanner();
        }
        if (adLayout != null) {
            adLayout.setVisibility(visibility);
        }
    }


    private void initBanner() {
        Log.e("MyAdmobBannerActivity", "initBanner: ");
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adLayout.addView(adView);
        loadBanner();
    }

    private void loadBanner() {
        AdRequest adRequest = AdInitializer.getInstance().buildAdRequest();
        // The size is set before loadAd, which needs it to be set.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.loadAd(adRequest);
    }

}
