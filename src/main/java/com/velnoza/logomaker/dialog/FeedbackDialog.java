/*
 * Builds a feedback dialog with eight option rows that toggle on and off, plus a free-text field
 * that is visible only while the eighth option is selected. A tap on a row flips the selected
 * state of the matching icon and updates the text field's visibility and the keyboard. Both the
 * row handler and the text watcher apply the same rule for the submit button: it is enabled when
 * at least one option is selected, unless the only selection is the eighth option and the text is
 * empty. Submitting first checks the network. It then passes each selected option's label from
 * ConfigManager's feedback list, and any non-empty text, to EventTracker, and dismisses the
 * dialog.
 */
package com.velnoza.logomaker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velnoza.logomaker.MyApplication;
import com.velnoza.logomaker.R;
import com.velnoza.logomaker.manager.ConfigManager;
import com.velnoza.logomaker.util.KeyboardUtils;
import com.velnoza.logomaker.util.NetworkUtils;
import com.velnoza.logomaker.util.ToastUtils;
import com.velnoza.logomaker.view.UnderLineEditText;
import com.prilaren.googleanalysis.EventTracker;

import java.util.List;

public class FeedbackDialog extends Dialog {

    @BindView(R.id.et_feedback)
    UnderLineEditText etFeedback;
    @BindView(R.id.btn_close)
    ImageView btnClose;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    /**
     * rlOptions and ivOptions are paired by position: onClickOption finds a tapped row's index
     * here and toggles the icon at the same index in ivOptions. Index 7, the last entry, is the
     * option that controls the text field.
     */
    @BindViews({R.id.rl_option1, R.id.rl_option2, R.id.rl_option3, R.id.rl_option4, R.id.rl_option5, R.id.rl_option6, R.id.rl_option7, R.id.rl_option8})
    List<RelativeLayout> rlOptions;
    @BindViews({R.id.iv_option1, R.id.iv_option2, R.id.iv_option3, R.id.iv_option4, R.id.iv_option5, R.id.iv_option6, R.id.iv_option7, R.id.iv_option8})
    List<ImageView> ivOptions;

    /**
     * ButterKnife.bind must run after setContentView, because it looks up views in that content.
     * The watcher can only be attached after binding has filled etFeedback.
     */
    public FeedbackDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_feedback);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);

        etFeedback.addTextChangedListener(textWatcher);
    }

    @OnClick({R.id.rl_option1, R.id.rl_option2, R.id.rl_option3, R.id.rl_option4, R.id.rl_option5, R.id.rl_option6, R.id.rl_option7, R.id.rl_option8})
    void onClickOption(RelativeLayout relativeLayout) {
        // Example: a tap on rl_option3 gives index 2, so iv_option3 is toggled.
        int index = rlOptions.indexOf(relativeLayout);
        ImageView imageView = ivOptions.get(index);
        imageView.setSelected(!imageView.isSelected());

        // the eighth option shows the free-text field
        boolean hasOthers = false;
        // Only the entry at index 7 affects visibility. INVISIBLE hides the field but keeps its
        // space in the layout, so the rows do not shift when it toggles.
        for (ImageView imageView2 : ivOptions) {
            int index2 = ivOptions.indexOf(imageView2);
            if (index2 == 7) {
                if (imageView2.isSelected()) {
                    hasOthers = true;
                    etFeedback.setVisibility(View.VISIBLE);
                } else {
                    etFeedback.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The keyboard opens only when this tap has just selected the eighth option. Any other tap
        // hides it, including a tap that deselects the eighth option.
        if (index == 7 && imageView.isSelected()) {
            etFeedback.requestFocus();
            KeyboardUtils.showKeyboard(etFeedback, this.getContext());
        } else {
            KeyboardUtils.hideKeyboard(etFeedback, this.getContext());
        }

        int selectCount = 0;
        for (ImageView imageView2 : ivOptions) {
            if (imageView2.isSelected()) {
                selectCount++;
            }
        }

        String feedback = String.valueOf(etFeedback.getText());
        if (selectCount > 0) {
            // Example: with only option 8 selected and no text, submit stays disabled; with
            // options 8 and 2 selected, it is enabled even with empty text. The text watcher
            // repeats this check after each edit.
            if (selectCount == 1 && hasOthers && TextUtils.isEmpty(feedback)) {
                btnSubmit.setEnabled(false);
                btnSubmit.setSelected(false);
            } else {
                btnSubmit.setEnabled(true);
                btnSubmit.setSelected(true);
            }
        } else {
            btnSubmit.setEnabled(false);
            btnSubmit.setSelected(false);
        }
    }

    /**
     * Submit is disabled each time the dialog is shown. Icon selections and text on the same
     * instance are not reset, so submit stays disabled until the next tap or edit recomputes it.
     */
    @Override
    public void show() {
        super.show();
        btnSubmit.setEnabled(false);
        btnSubmit.setSelected(false);
    }

    @OnClick(R.id.btn_submit)
    void onClickSubmit() {
        // Without a network the dialog stays open, a toast is shown and nothing is logged.
        if (!NetworkUtils.isNetworkAvailable(MyApplication.appContext)) {
            ToastUtils.showToast("Network Error");
            return;
        }
        for (ImageView imageView : ivOptions) {
            if (imageView.isSelected()) {
                int index = ivOptions.indexOf(imageView);
                try {
                    // The label is looked up by the option's position in the config list. Any
                    // exception from the lookup, the cast or the logging is caught, so the
                    // remaining selected options are still logged.
                    String option = (String) ConfigManager.getInstance().getFeedbackList().get(index);
                    EventTracker.logLocationEvent(option, "1.3");
                } catch (Exception e) {

                }
            }
        }
        // The text is read whatever the option states are. Deselecting option 8 hides the field
        // but does not clear it, so text left there is still logged.
        String feedback = String.valueOf(etFeedback.getText());
        if (!TextUtils.isEmpty(feedback)) {
            EventTracker.logLocationEvent(feedback, "1.3");
        }
        this.dismiss();
    }

    @OnClick({R.id.btn_close, R.id.btn_cancel})
    void onClickCloseBtn() {
        this.dismiss();
    }

    /**
     * The empty handler makes content_view clickable, so taps on it are claimed and do nothing.
     */
    @OnClick(R.id.content_view)
    void onClickContent() {
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.e("FeedbackDialog", "beforeTextChanged: " + s + " " + start + " " + count + " " + after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                boolean hasOthers = false;
                for (ImageView imageView2 : ivOptions) {
                    int index2 = ivOptions.indexOf(imageView2);
                    if (index2 == 7) {
                        if (imageView2.isSelected()) {
                            hasOthers = true;
                        }
                    }
                }
                int selectCount = 0;
                for (ImageView imageView2 : ivOptions) {
                    if (imageView2.isSelected()) {
                        selectCount++;
                    }
                }
                // The text is read from etFeedback rather than from s; at this point in the
                // callback both hold the new content.
                String feedback = String.valueOf(etFeedback.getText());
                if (selectCount > 0) {
                    if (selectCount == 1 && hasOthers && TextUtils.isEmpty(feedback)) {
                        btnSubmit.setEnabled(false);
                        btnSubmit.setSelected(false);
                    } else {
                        btnSubmit.setEnabled(true);
                        btnSubmit.setSelected(true);
                    }
                } else {
                    btnSubmit.setEnabled(false);
                    btnSubmit.setSelected(false);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
