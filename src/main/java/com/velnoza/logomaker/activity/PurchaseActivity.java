/*
 * Subscription screen for the yearly product. onCreate binds the views, registers with EventBus
 * and shows the catalog price, and onDestroy undoes the registration and binding. Back closes the
 * screen. The unlock button starts a billing purchase and shows a toast if that call throws. A VIP
 * state change event closes the screen once VipManager reports a VIP user.
 */
package com.velnoza.logomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.event.VipStateChangeEvent;
import com.velnoza.logomaker.manager.VipManager;
import com.velnoza.logomaker.util.NetworkUtils;
import com.velnoza.logomaker.util.ScreenUtil;
import com.velnoza.logomaker.util.ToastUtils;
import com.velnoza.logomaker.util.billing.BillingHelper;
import com.velnoza.logomaker.util.billing.ProductCatalog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PurchaseActivity extends AppCompatActivity implements View.OnClickListener {


  @BindView(R.id.iv_image)
  ImageView ivImage;
  @BindView(R.id.scroll_main)
  ScrollView scrollMain;
  @BindView(R.id.btn_back)
  ImageView ivBack;
  @BindView(R.id.btn_unlock_all)
  View btnUnlockAll;
  @BindView(R.id.tv_price)
  TextView tvPrice;

  /**
   * Held from onCreate so that onDestroy can release the bindings.
   */
  Unbinder binder;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vip);
    if (savedInstanceState != null) {
      // Points the bundle at the app's class loader, so Parcelable values of app classes can be
      // read from it.
      savedInstanceState.setClassLoader(getClass().getClassLoader());
    }
    // Must come before initViews, which dereferences the bound fields.
    binder = ButterKnife.bind(this);
    // Paired with the unregister in onDestroy; the bus keeps a reference to the activity until
    // then.
    EventBus.getDefault().register(this);
    initData();
    initViews();
  }


  private void initData() {

  }

  private void initViews() {
    ivBack.setOnClickListener(this);
    btnUnlockAll.setOnClickListener(this);
    // Text comes from the catalog for the yearly product id.
    tvPrice.setText(ProductCatalog.getPrice("com.velnoza.logomaker.yearly"));
    // Assumes the image's parent is a RelativeLayout; any other parent type makes this cast throw.
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivImage.getLayoutParams();
    params.width = (int) ScreenUtil.getScreenWidth();
    // Keeps a 750:560 aspect ratio on the screen width. For example, a width of 1080 gives 1080 *
    // 560 / 750 = 806.4, which truncates to 806.
    params.height = (int) (params.width * 560 * 1.0f / 750);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Network state is checked on every return to the screen, not only when it is first created.
    NetworkUtils.checkNetwork(this);
  }



  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != RESULT_OK) {
      return;
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    binder.unbind();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onReloadUi(VipStateChangeEvent event) {
    if (VipManager.getInstance().isVipUser()) {
      finish();
    }
  }

  @Override
  public void onClick(View v) {
    if (v == ivBack) {
      finish();
    } else if (v == btnUnlockAll) {
      // Any exception from starting the purchase is turned into a toast about the store
      // connection, and the screen stays open.
      try {
        BillingHelper.purchase(this, "com.velnoza.logomaker.yearly");
      } catch (Exception e) {
        ToastUtils.show(MyApplication.appContext.getResources().getString(R.string.unconnectToGooglePlay));
      }
    }

  }
}
