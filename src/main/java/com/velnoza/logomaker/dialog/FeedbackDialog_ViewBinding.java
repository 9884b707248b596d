package com.velnoza.logomaker.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.view.UnderLineEditText;

public class FeedbackDialog_ViewBinding implements Unbinder {
  /**
   * The dialog whose fields are filled. It is set to null in unbind, which also marks the bindings
   * as cleared.
   */
  private FeedbackDialog target;

  /**
   * References to each view given a click listener, kept only so unbind can detach those
   * listeners.
   */
  private View closeView;
  private View cancelView;
  private View submitView;
  private View option1View;
  private View option2View;
  private View option3View;
  private View option4View;
  private View option5View;
  private View option6View;
  private View option7View;
  private View option8View;
  private View contentView;

  public FeedbackDialog_ViewBinding(FeedbackDialog target, View source) {
    this.target = target;

    // The quoted description is used in the error message when the id is missing or the view has
    // the wrong type.
    target.etFeedback = Utils.findRequiredViewAsType(source, R.id.et_feedback, "field 'etFeedback'", UnderLineEditText.class);
    View view;
    // The view is found first and cast in a separate step, because the same view both fills a
    // field and receives a listener.
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onClickCloseBtn'");
    target.btnClose = Utils.castView(view, R.id.btn_close, "field 'btnClose'", ImageView.class);
    closeView = view;
    // DebouncingOnClickListener filters rapid repeat clicks so that a double tap does not run the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCloseBtn();
      }
    });
    // Cancel and close both route to onClickCloseBtn, so both only dismiss the dialog.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClickCloseBtn'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCloseBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onClickSubmit'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubmit();
      }
    });
    // The option rows get only a listener here; the rlOptions list that holds them is filled
    // further down.
    view = Utils.findRequiredView(source, R.id.rl_option1, "method 'onClickOption'");
    option1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to RelativeLayout to match onClickOption's parameter.
        // It is the same object later placed in rlOptions, so indexOf in onClickOption can find
        // it.
        target.onClickOption(Utils.castParam(p0, "doClick", 0, "onClickOption", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_option2, "method 'onClickOption'");
    option2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOption(Utils.castParam(p0, "doClick", 0, "onClickOption", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_option3, "method 'onClickOption'");
    option3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOption(Utils.castParam(p0, "doClick", 0, "onClickOption", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_option4, "method 'onClickOption'");
    option4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOption(Utils.castParam(p0, "doClick", 0, "onClickOption", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_option5, "method 'onClickOption'");
    option5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOption(Utils.castParam(p0, "doClick", 0, "onClickOption", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_option6, "method 'onClickOption'");
    option6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOption(Utils.castParam(p0, "doClick", 0, "onClickOption", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_option7, "method 'onClickOption'");
    option7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOption(Utils.castParam(p0, "doClick", 0, "onClickOption", 0, RelativeLayout.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_option8, "method 'onClickOption'");
    option8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOption(Utils.castParam(p0, "doClick", 0, "onClickOption", 0, RelativeLayout.class));
      }
    });
    // content_view gets a listener whose handler does nothing, which makes the view clickable.
    view = Utils.findRequiredView(source, R.id.content_view, "method 'onClickContent'");
    contentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickContent();
      }
    });

    // The argument order rl_option1 through rl_option8 becomes list indices 0 through 7. These
    // lookups return the same view objects that received listeners above.
    target.rlOptions = Utils.listFilteringNull(
      Utils.findRequiredViewAsType(source, R.id.rl_option1, "field 'rlOptions'", RelativeLayout.class), 
      Utils.findRequiredViewAsType(source, R.id.rl_option2, "field 'rlOptions'", RelativeLayout.class), 
      Utils.findRequiredViewAsType(source, R.id.rl_option3, "field 'rlOptions'", RelativeLayout.class), 
      Utils.findRequiredViewAsType(source, R.id.rl_option4, "field 'rlOptions'", RelativeLayout.class), 
      Utils.findRequiredViewAsType(source, R.id.rl_option5, "field 'rlOptions'", RelativeLayout.class), 
      Utils.findRequiredViewAsType(source, R.id.rl_option6, "field 'rlOptions'", RelativeLayout.class), 
      Utils.findRequiredViewAsType(source, R.id.rl_option7, "field 'rlOptions'", RelativeLayout.class), 
      Utils.findRequiredViewAsType(source, R.id.rl_option8, "field 'rlOptions'", RelativeLayout.class));
    // Must keep the same order as rlOptions so that each row index matches its icon.
    target.ivOptions = Utils.listFilteringNull(
      Utils.findRequiredViewAsType(source, R.id.iv_option1, "field 'ivOptions'", ImageView.class), 
      Utils.findRequiredViewAsType(source, R.id.iv_option2, "field 'ivOptions'", ImageView.class), 
      Utils.findRequiredViewAsType(source, R.id.iv_option3, "field 'ivOptions'", ImageView.class), 
      Utils.findRequiredViewAsType(source, R.id.iv_option4, "field 'ivOptions'", ImageView.class), 
      Utils.findRequiredViewAsType(source, R.id.iv_option5, "field 'ivOptions'", ImageView.class), 
      Utils.findRequiredViewAsType(source, R.id.iv_option6, "field 'ivOptions'", ImageView.class), 
      Utils.findRequiredViewAsType(source, R.id.iv_option7, "field 'ivOptions'", ImageView.class), 
      Utils.findRequiredViewAsType(source, R.id.iv_option8, "field 'ivOptions'", ImageView.class));
  }

  /**
   * Clears the fields and listeners set up by the constructor. It may be called only once.
   */
  @Override
  public void unbind() {
    FeedbackDialog target = this.target;
    // A second call finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the other cleanup, so any later call fails at the check above.
    this.target = null;

    target.etFeedback = null;
    target.btnClose = null;
    target.btnCancel = null;
    target.btnSubmit = null;
    target.rlOptions = null;
    target.ivOptions = null;

    // Each listener is removed before the reference is dropped. Otherwise the views would keep
    // invoking handlers on a dialog whose fields are now null.
    closeView.setOnClickListener(null);
    closeView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    option1View.setOnClickListener(null);
    option1View = null;
    option2View.setOnClickListener(null);
    option2View = null;
    option3View.setOnClickListener(null);
    option3View = null;
    option4View.setOnClickListener(null);
    option4View = null;
    option5View.setOnClickListener(null);
    option5View = null;
    option6View.setOnClickListener(null);
    option6View = null;
    option7View.setOnClickListener(null);
    option7View = null;
    option8View.setOnClickListener(null);
    option8View = null;
    contentView.setOnClickListener(null);
    contentView = null;
  }
}
