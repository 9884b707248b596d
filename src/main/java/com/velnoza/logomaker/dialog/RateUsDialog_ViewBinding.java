/*
 * Binds a RateUsDialog to its layout: each view is looked up in the source view and stored in the
 * dialog's fields, and the clickable ones get debouncing listeners that call the dialog's
 * handlers. References to every clickable view are kept here so unbind can detach their listeners
 * and clear the dialog's fields. The layout must already exist when this is constructed, and
 * unbind may run only once.
 */
package com.velnoza.logomaker.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velnoza.logomaker.R;

public class RateUsDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private RateUsDialog target;

  /**
   * Held only so unbind can remove the click listener; the dialog's own field is cleared
   * separately.
   */
  private View mainViewRef;
  private View contentViewRef;
  private View submitButtonRef;
  private View star1Ref;
  private View star2Ref;
  private View star3Ref;
  private View star4Ref;
  private View star5Ref;
  private View closeButtonRef;

  public RateUsDialog_ViewBinding(final RateUsDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description if the id is absent from the layout, so a
    // missing view is reported at bind time and not later as a null field.
    view = Utils.findRequiredView(source, R.id.main_view, "field 'mainView' and method 'onClickCloseBtn'");
    target.mainView = view;
    mainViewRef = view;
    // A tap on the outer view closes the dialog through the same handler as the close button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCloseBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.content_view, "field 'contentView' and method 'onClickContent'");
    target.contentView = view;
    contentViewRef = view;
    // Taps on the content view go to their own handler and not to the close handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickContent();
      }
    });
    target.ivTop = Utils.findRequiredViewAsType(source, R.id.top_image_view, "field 'ivTop'", ImageView.class);
    target.container1 = Utils.findRequiredViewAsType(source, R.id.fl_container_1, "field 'container1'", FrameLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onClickSubmit'");
    // The submit view is found once as a plain View for the listener, then cast to Button for the
    // field.
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    submitButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSubmit();
      }
    });
    // All five stars share onClickStar, which receives the tapped view cast to ImageView.
    view = Utils.findRequiredView(source, R.id.star_1, "method 'onClickStar'");
    star1Ref = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickStar(Utils.castParam(v, "doClick", 0, "onClickStar", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.star_2, "method 'onClickStar'");
    star2Ref = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickStar(Utils.castParam(v, "doClick", 0, "onClickStar", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.star_3, "method 'onClickStar'");
    star3Ref = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickStar(Utils.castParam(v, "doClick", 0, "onClickStar", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.star_4, "method 'onClickStar'");
    star4Ref = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickStar(Utils.castParam(v, "doClick", 0, "onClickStar", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.star_5, "method 'onClickStar'");
    star5Ref = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickStar(Utils.castParam(v, "doClick", 0, "onClickStar", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClickCloseBtn'");
    closeButtonRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCloseBtn();
      }
    });
    // The same star views are looked up again for the list in order 1 to 5, so index 0 is star_1
    // and index 4 is star_5.
    target.ivStars = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.star_1, "field 'ivStars'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.star_2, "field 'ivStars'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.star_3, "field 'ivStars'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.star_4, "field 'ivStars'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.star_5, "field 'ivStars'", ImageView.class));
  }

  @Override
  public void unbind() {
    RateUsDialog target = this.target;
    // A second unbind throws here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field of the dialog is cleared before the listeners are detached.
    target.mainView = null;
    target.contentView = null;
    target.ivTop = null;
    target.container1 = null;
    target.tvTitle = null;
    target.btnSubmit = null;
    target.ivStars = null;

    // Removing each listener drops the anonymous listener that captured the dialog, so the views
    // no longer keep the dialog reachable.
    mainViewRef.setOnClickListener(null);
    mainViewRef = null;
    contentViewRef.setOnClickListener(null);
    contentViewRef = null;
    submitButtonRef.setOnClickListener(null);
    submitButtonRef = null;
    star1Ref.setOnClickListener(null);
    star1Ref = null;
    star2Ref.setOnClickListener(null);
    star2Ref = null;
    star3Ref.setOnClickListener(null);
    star3Ref = null;
    star4Ref.setOnClickListener(null);
    star4Ref = null;
    star5Ref.setOnClickListener(null);
    star5Ref = null;
    closeButtonRef.setOnClickListener(null);
    closeButtonRef = null;
  }
}
