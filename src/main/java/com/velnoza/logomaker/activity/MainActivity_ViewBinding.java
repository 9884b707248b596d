/*
 * Binds MainActivity's view fields and the app-name view's click handlers from a root view, and
 * clears them again on unbind. The constructor looks up every view by id and assigns it straight
 * into the activity's fields, so the activity must expose those fields and the layout must contain
 * every id. The tv_app_name view gets two handlers: a tap calls onTest and a long press calls
 * onExport. unbind must run at most once; it clears the fields and the listeners.
 */
package com.velnoza.logomaker.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velnoza.logomaker.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound; unbind sets it to null and checks it, so a second unbind is
   * detected.
   */
  private MainActivity target;

  /**
   * Kept only so that unbind can detach both listeners from the app-name view, which has no field
   * on the activity.
   */
  private View viewAppName;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // findRequiredView throws IllegalStateException, with the quoted description in its message,
    // when the id is absent from source. A layout missing any of these ids therefore fails at bind
    // time rather than leaving a null field.
    target.rlMain = Utils.findRequiredView(source, R.id.rlMain, "field 'rlMain'");
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    // The AsType variant also casts the found view to the given class, so a layout element of
    // another type fails here with an exception.
    target.btSettings = Utils.findRequiredViewAsType(source, R.id.bt_settings, "field 'btSettings'", ImageView.class);
    target.btVip = Utils.findRequiredViewAsType(source, R.id.bt_vip, "field 'btVip'", ImageView.class);
    target.flTop = Utils.findRequiredViewAsType(source, R.id.fl_top, "field 'flTop'", FrameLayout.class);
    target.btDelete = Utils.findRequiredViewAsType(source, R.id.bt_delete, "field 'btDelete'", ImageView.class);
    target.btAll = Utils.findRequiredViewAsType(source, R.id.bt_all, "field 'btAll'", ImageView.class);
    target.deleteView = Utils.findRequiredViewAsType(source, R.id.delete_view, "field 'deleteView'", RelativeLayout.class);
    target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_btn, "field 'deleteBtn'", TextView.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancelBtn'", TextView.class);
    target.maskDelete = Utils.findRequiredView(source, R.id.mask_delete, "field 'maskDelete'");
    target.viewStub = Utils.findRequiredViewAsType(source, R.id.view_stub, "field 'viewStub'", ViewStub.class);
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'adLayout'", RelativeLayout.class);
    target.tempImage = Utils.findRequiredViewAsType(source, R.id.temp_image, "field 'tempImage'", ImageView.class);
    target.textTemplate = Utils.findRequiredViewAsType(source, R.id.text_template, "field 'textTemplate'", TextView.class);
    target.btnTemplate = Utils.findRequiredViewAsType(source, R.id.btn_template, "field 'btnTemplate'", RelativeLayout.class);
    target.worksImage = Utils.findRequiredViewAsType(source, R.id.works_image, "field 'worksImage'", ImageView.class);
    target.btnWorks = Utils.findRequiredViewAsType(source, R.id.btn_works, "field 'btnWorks'", RelativeLayout.class);
    target.btnAdd = Utils.findRequiredView(source, R.id.btn_add, "field 'btnAdd'");
    target.worksText = Utils.findRequiredViewAsType(source, R.id.works_text, "field 'worksText'", TextView.class);
    target.maskFilter = Utils.findRequiredView(source, R.id.mask_filter, "field 'maskFilter'");
    target.tvSaved = Utils.findRequiredViewAsType(source, R.id.tv_saved, "field 'tvSaved'", TextView.class);
    target.bottom = Utils.findRequiredView(source, R.id.bottom, "field 'bottom'");
    // The description names both handler methods, so a missing tv_app_name view produces an error
    // that points at both.
    View view = Utils.findRequiredView(source, R.id.tv_app_name, "method 'onTest' and method 'onExport'");
    viewAppName = view;
    // The debouncing listener drops further taps that arrive before its pending reset runs, so a
    // rapid double tap calls onTest only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTest();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // onExport's result is passed back to the framework: true consumes the long press, so
        // releasing the finger does not also fire the tap handler.
        return target.onExport();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Guards against a double unbind, which would otherwise null fields that a newer binding may
    // have set.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later call fails at the check above.
    this.target = null;

    target.rlMain = null;
    target.container = null;
    target.btSettings = null;
    target.btVip = null;
    target.flTop = null;
    target.btDelete = null;
    target.btAll = null;
    target.deleteView = null;
    target.deleteBtn = null;
    target.cancelBtn = null;
    target.maskDelete = null;
    target.viewStub = null;
    target.adLayout = null;
    target.tempImage = null;
    target.textTemplate = null;
    target.btnTemplate = null;
    target.worksImage = null;
    target.btnWorks = null;
    target.btnAdd = null;
    target.worksText = null;
    target.maskFilter = null;
    target.tvSaved = null;
    target.bottom = null;

    // The anonymous listeners capture target, so removing them lets the view stop holding the
    // activity.
    viewAppName.setOnClickListener(null);
    viewAppName.setOnLongClickListener(null);
    viewAppName = null;
  }
}
