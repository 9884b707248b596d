/*
 * Connects the dialog's annotated fields to views under an inflated root and routes their clicks
 * to the dialog. Every lookup is required, so a layout lacking any listed id fails during binding,
 * and the quoted description, naming the field and methods, appears in the error. Each view that
 * gets a listener is also kept in a private field so unbind can detach it. unbind nulls the
 * dialog's fields and may run only once.
 */
package com.velnoza.logomaker.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velnoza.logomaker.R;

public class ColorPickerHexInputDialog_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind to mark the binding as released; the listeners capture the constructor's
   * final parameter instead, so detaching them is what cuts their link to the dialog.
   */
  private ColorPickerHexInputDialog target;

  /**
   * One field per view that received a listener; the colour panel, text field and letter row get
   * none, so they have nothing to detach.
   */
  private View tvDeleteView;
  private View tvAView;
  private View tvBView;
  private View tvCView;
  private View tvDView;
  private View tvEView;
  private View tvFView;
  private View tv1View;
  private View tv2View;
  private View tv3View;
  private View tv4View;
  private View tv5View;
  private View tv6View;
  private View tv7View;
  private View tv8View;
  private View tv9View;
  private View tvCancelView;
  private View tv0View;
  private View tvDoneView;
  private View btnDyeView;
  private View blankSpaceView;

  /**
   * source is the root the ids are searched under. Each block finds a view, casts it to the
   * field's declared type, stores it on the dialog and, where the dialog declares a handler,
   * attaches a listener.
   */
  public ColorPickerHexInputDialog_ViewBinding(final ColorPickerHexInputDialog target, View source) {
    this.target = target;

    View view;
    // newColorPanel is declared as a plain View, so no cast is needed.
    target.newColorPanel = Utils.findRequiredView(source, R.id.color_view, "field 'newColorPanel'");
    // Finds and casts in one step, so a view of the wrong type fails here rather than at first
    // use.
    target.etHex = Utils.findRequiredViewAsType(source, R.id.color_message, "field 'etHex'", EditText.class);
    // The description names the field and both handlers, so a missing tvDelete is reported against
    // all three.
    view = Utils.findRequiredView(source, R.id.tvDelete, "field 'tvDelete', method 'onViewClicked', and method 'onDeleteLongClick'");
    target.tvDelete = Utils.castView(view, R.id.tvDelete, "field 'tvDelete'", TextView.class);
    tvDeleteView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Delete is the only view with a long-press handler as well as a click handler.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Passing the handler's result through lets the dialog decide whether the long press is
        // consumed.
        return target.onDeleteLongClick();
      }
    });
    // The letter keys A to F, like every key below, call the one onViewClicked handler, which
    // tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.tvA, "field 'tvA' and method 'onViewClicked'");
    target.tvA = Utils.castView(view, R.id.tvA, "field 'tvA'", TextView.class);
    tvAView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvB, "field 'tvB' and method 'onViewClicked'");
    target.tvB = Utils.castView(view, R.id.tvB, "field 'tvB'", TextView.class);
    tvBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvC, "field 'tvC' and method 'onViewClicked'");
    target.tvC = Utils.castView(view, R.id.tvC, "field 'tvC'", TextView.class);
    tvCView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvD, "field 'tvD' and method 'onViewClicked'");
    target.tvD = Utils.castView(view, R.id.tvD, "field 'tvD'", TextView.class);
    tvDView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvE, "field 'tvE' and method 'onViewClicked'");
    target.tvE = Utils.castView(view, R.id.tvE, "field 'tvE'", TextView.class);
    tvEView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvF, "field 'tvF' and method 'onViewClicked'");
    target.tvF = Utils.castView(view, R.id.tvF, "field 'tvF'", TextView.class);
    tvFView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Digits 1 to 9 are bound here in order, with 0 after Cancel; each block is independent, so
    // the order has no effect.
    view = Utils.findRequiredView(source, R.id.tv1, "field 'tv1' and method 'onViewClicked'");
    target.tv1 = Utils.castView(view, R.id.tv1, "field 'tv1'", TextView.class);
    tv1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv2, "field 'tv2' and method 'onViewClicked'");
    target.tv2 = Utils.castView(view, R.id.tv2, "field 'tv2'", TextView.class);
    tv2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv3, "field 'tv3' and method 'onViewClicked'");
    target.tv3 = Utils.castView(view, R.id.tv3, "field 'tv3'", TextView.class);
    tv3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv4, "field 'tv4' and method 'onViewClicked'");
    target.tv4 = Utils.castView(view, R.id.tv4, "field 'tv4'", TextView.class);
    tv4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv5, "field 'tv5' and method 'onViewClicked'");
    target.tv5 = Utils.castView(view, R.id.tv5, "field 'tv5'", TextView.class);
    tv5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv6, "field 'tv6' and method 'onViewClicked'");
    target.tv6 = Utils.castView(view, R.id.tv6, "field 'tv6'", TextView.class);
    tv6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv7, "field 'tv7' and method 'onViewClicked'");
    target.tv7 = Utils.castView(view, R.id.tv7, "field 'tv7'", TextView.class);
    tv7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv8, "field 'tv8' and method 'onViewClicked'");
    target.tv8 = Utils.castView(view, R.id.tv8, "field 'tv8'", TextView.class);
    tv8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv9, "field 'tv9' and method 'onViewClicked'");
    target.tv9 = Utils.castView(view, R.id.tv9, "field 'tv9'", TextView.class);
    tv9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Cancel shares the same handler, which checks for it first.
    view = Utils.findRequiredView(source, R.id.tvCancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tvCancel, "field 'tvCancel'", TextView.class);
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv0, "field 'tv0' and method 'onViewClicked'");
    target.tv0 = Utils.castView(view, R.id.tv0, "field 'tv0'", TextView.class);
    tv0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // tvDone is declared as an ImageView, so this cast checks for that type, not TextView.
    view = Utils.findRequiredView(source, R.id.tvDone, "field 'tvDone' and method 'onViewClicked'");
    target.tvDone = Utils.castView(view, R.id.tvDone, "field 'tvDone'", ImageView.class);
    tvDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The letter row is bound without a listener because the dialog only adds divider views to it.
    target.rlabcdef = Utils.findRequiredViewAsType(source, R.id.rl_abcdrf, "field 'rlabcdef'", RelativeLayout.class);
    // btnDye and blankSpace are plain View fields, so they are stored directly without castView.
    view = Utils.findRequiredView(source, R.id.bt_dye, "field 'btnDye' and method 'onViewClicked'");
    target.btnDye = view;
    btnDyeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Taps on the blank space go through the shared handler, which only clears the text field's
    // focus.
    view = Utils.findRequiredView(source, R.id.blank_space, "field 'blankSpace' and method 'onViewClicked'");
    target.blankSpace = view;
    blankSpaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * A second call throws IllegalStateException because the first call cleared target.
   */
  @Override
  public void unbind() {
    ColorPickerHexInputDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Afterwards the dialog's view fields are null, so methods that dereference them, such as
    // refreshHex, must not run after unbinding.
    target.newColorPanel = null;
    target.etHex = null;
    target.tvDelete = null;
    target.tvA = null;
    target.tvB = null;
    target.tvC = null;
    target.tvD = null;
    target.tvE = null;
    target.tvF = null;
    target.tv1 = null;
    target.tv2 = null;
    target.tv3 = null;
    target.tv4 = null;
    target.tv5 = null;
    target.tv6 = null;
    target.tv7 = null;
    target.tv8 = null;
    target.tv9 = null;
    target.tvCancel = null;
    target.tv0 = null;
    target.tvDone = null;
    target.rlabcdef = null;
    target.btnDye = null;
    target.blankSpace = null;

    // Listeners are removed through the saved references because the dialog's own fields were
    // nulled just above.
    tvDeleteView.setOnClickListener(null);
    // Delete needs both its click and long-click listeners removed.
    tvDeleteView.setOnLongClickListener(null);
    tvDeleteView = null;
    tvAView.setOnClickListener(null);
    tvAView = null;
    tvBView.setOnClickListener(null);
    tvBView = null;
    tvCView.setOnClickListener(null);
    tvCView = null;
    tvDView.setOnClickListener(null);
    tvDView = null;
    tvEView.setOnClickListener(null);
    tvEView = null;
    tvFView.setOnClickListener(null);
    tvFView = null;
    tv1View.setOnClickListener(null);
    tv1View = null;
    tv2View.setOnClickListener(null);
    tv2View = null;
    tv3View.setOnClickListener(null);
    tv3View = null;
    tv4View.setOnClickListener(null);
    tv4View = null;
    tv5View.setOnClickListener(null);
    tv5View = null;
    tv6View.setOnClickListener(null);
    tv6View = null;
    tv7View.setOnClickListener(null);
    tv7View = null;
    tv8View.setOnClickListener(null);
    tv8View = null;
    tv9View.setOnClickListener(null);
    tv9View = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
    tv0View.setOnClickListener(null);
    tv0View = null;
    tvDoneView.setOnClickListener(null);
    tvDoneView = null;
    btnDyeView.setOnClickListener(null);
    btnDyeView = null;
    // A new clickable binding needs its own saved field, a constructor block and a matching
    // detach-and-null pair here.
    blankSpaceView.setOnClickListener(null);
    blankSpaceView = null;
  }
}
