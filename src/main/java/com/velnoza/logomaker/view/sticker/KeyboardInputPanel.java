package com.velnoza.logomaker.view.sticker;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.util.KeyboardUtils;

/**
 * Text-entry bar that sits on top of the soft keyboard while a text element is edited. It is
 * filled with the element's text when the keyboard appears (showWithText), placed above the
 * keyboard (showAt), and hands the typed text back through TextInputListener on confirm (its Done
 * button, or the keyboard closing while the bar is shown).
 */
public class KeyboardInputPanel extends LinearLayout implements View.OnClickListener {

    public interface TextInputListener {
        void finishKeyboardTargetText(String startText, String endText, boolean showPanel);
    }

    /** The input field; callers hand it to KeyboardUtils and give it focus. */
    public EditText inputField;
    /** The text the bar was opened with (the start text of this edit). */
    public String tag;

    private final TextInputListener listener;
    private boolean showing;
    /**
     * Passed on as showPanel: true while the text is being created (the text panel stays open and
     * the whole new element is one undo step), false when an existing text is edited.
     */
    private boolean keepOpen;

    public KeyboardInputPanel(RelativeLayout parentLayout, int keyboardHeight, TextInputListener listener) {
        super(parentLayout.getContext());
        this.listener = listener;
        setOrientation(HORIZONTAL);
        LayoutInflater.from(parentLayout.getContext()).inflate(R.layout.panel_keyboard_input, this, true);
        inputField = findViewById(R.id.et_keyboard_input);
        findViewById(R.id.bt_keyboard_done).setOnClickListener(this);
        setBackgroundColor(0xFFFFFFFF);
        setClickable(true);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) dp(45));
        parentLayout.addView(this, params);
        // keyboardHeight is the visible height above the keyboard when known (0 otherwise); the
        // bar starts right above it.
        if (keyboardHeight > 0) {
            setY(keyboardHeight - dp(45));
        }
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return showing;
    }

    /** Shows the bar holding the given text, with the cursor at its end. */
    public void showWithText(String text) {
        tag = text;
        inputField.setText(text);
        inputField.setSelection(inputField.getText().length());
        showing = true;
        setVisibility(View.VISIBLE);
        bringToFront();
    }

    /** Places the top of the bar at y (in the parent). */
    public void showAt(int y) {
        setY(y);
        if (showing) {
            bringToFront();
        }
    }

    /** Hands the typed text to the listener, then closes the bar. */
    public void confirm() {
        if (listener != null) {
            listener.finishKeyboardTargetText(tag, inputField.getText().toString(), keepOpen);
        }
        if (showing) {
            hide();
        }
    }

    public void hide() {
        showing = false;
        inputField.clearFocus();
        setVisibility(View.GONE);
    }

    /**
     * Prepares the bar for an edit; it appears with the text once the keyboard is up
     * (showWithText). Same as setKeepOpen.
     */
    public void show(boolean keepOpen) {
        setKeepOpen(keepOpen);
    }

    /** Sets what confirm passes on as showPanel (see keepOpen). */
    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_keyboard_done) {
            KeyboardUtils.hideKeyboard(inputField, getContext());
            if (showing) {
                confirm();
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
