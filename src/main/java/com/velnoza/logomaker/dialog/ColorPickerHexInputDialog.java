/*
 * Edits a six-digit hex colour in a dialog anchored to the bottom of the screen, using an
 * on-screen keypad of 0 to 9 and A to F instead of the system keyboard. Key presses and deletions
 * rebuild hexText and copy it into the EditText through refreshHex. A TextWatcher on the same
 * field restores the last accepted text when it sees a non-hex character or an over-long value.
 * When the value is exactly six digits, the preview panel is repainted and the ColorChangeListener
 * is called.
 */
package com.velnoza.logomaker.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.ToastUtils;

import java.lang.reflect.Method;

public class ColorPickerHexInputDialog extends SafeDialog {

    @BindView(R.id.color_view)
    View newColorPanel;
    @BindView(R.id.color_message)
    EditText etHex;
    @BindView(R.id.tvDelete)
    TextView tvDelete;
    @BindView(R.id.tvA)
    TextView tvA;
    @BindView(R.id.tvB)
    TextView tvB;
    @BindView(R.id.tvC)
    TextView tvC;
    @BindView(R.id.tvD)
    TextView tvD;
    @BindView(R.id.tvE)
    TextView tvE;
    @BindView(R.id.tvF)
    TextView tvF;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.tv3)
    TextView tv3;
    @BindView(R.id.tv4)
    TextView tv4;
    @BindView(R.id.tv5)
    TextView tv5;
    @BindView(R.id.tv6)
    TextView tv6;
    @BindView(R.id.tv7)
    TextView tv7;
    @BindView(R.id.tv8)
    TextView tv8;
    @BindView(R.id.tv9)
    TextView tv9;
    @BindView(R.id.tvCancel)
    TextView tvCancel;
    @BindView(R.id.tv0)
    TextView tv0;
    @BindView(R.id.tvDone)
    ImageView tvDone;
    @BindView(R.id.rl_abcdrf)
    RelativeLayout rlabcdef;
    @BindView(R.id.bt_dye)
    View btnDye;
    @BindView(R.id.blank_space)
    View blankSpace;

    /**
     * Working value with no leading '#', kept in step with the field's text; keypad handlers
     * change it first, then refreshHex copies it into the field.
     */
    private String hexText;
    /**
     * The constructor argument as given, which onCancelled returns even when it was not six
     * characters long.
     */
    private String initialHex;
    /**
     * Assign after construction; the refreshHex call made inside the constructor finds it null, so
     * the opening colour is not reported.
     */
    public ColorPickerHexInputDialog.ColorChangeListener listener;
    /**
     * The last text of six or fewer characters seen before a change; afterTextChanged restores it
     * when new text is rejected.
     */
    private String previousText = "";

    public ColorPickerHexInputDialog(Context context, String hex) {
        super(context, R.style.CommonDialog);
        initialHex = hex;
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.bottom_anim_style);
        }
        hexText = hex;
        // Any length other than six, such as "#ffffff", falls back to white before the preview is
        // parsed.
        if (hexText.length() != 6) {
            hexText = "ffffff";
        }
        // The bound views exist only after this call. The watcher is added below it, so the first
        // setText in setUpViews is not filtered.
        setUpViews();
        disableSoftInput(etHex);
        etHex.setSelectAllOnFocus(true);
        etHex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etHex.selectAll();
            }
        });
        etHex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Text longer than six is never stored, so previousText keeps the last short
                // value; a stale long value is cleared instead.
                if (s.toString().length() > 6) {
                    if (previousText.length() > 6) {
                        previousText = "";
                    }
                } else {
                    previousText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!etHex.hasFocus()) {
                    etHex.requestFocus();
                }
                boolean isValidHex = isValidHex(s.toString());
                hexText = s.toString();
                // Example: with previousText "12AB34", a seventh character gives "12AB34F", which
                // is replaced by "12AB34". That setText runs this watcher again on the restored
                // text.
                if (s.length() > 6 && previousText.length() < 7) {
                    etHex.setText(previousText);
                    ToastUtils.showToast("Invalid character");
                    return;
                }
                if (!isValidHex) {
                    etHex.setText(previousText);
                }
                else {
                    if (hexText.length() != 6) {
                        etHex.setTextColor(Color.RED);
                    }
                    if (hexText.length() == 6) {
                        etHex.setTextColor(Color.BLACK);
                        newColorPanel.setBackgroundColor(Color.parseColor("#" + hexText));
                        if (listener != null) {
                            listener.onColorChanged(hexText);
                        }
                    }
                }
            }
        });
        etHex.requestFocus();
        etHex.selectAll();
    }

    @OnClick({R.id.tvCancel, R.id.blank_space, R.id.tvDelete, R.id.tvDone, R.id.bt_dye, R.id.tvA, R.id.tvB, R.id.tvC, R.id.tvD, R.id.tvE, R.id.tvF, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9, R.id.tv0})
    public void onViewClicked(View view) {
        // Cancel hands the listener the opening value, not the edited one.
        if (view.getId() == R.id.tvCancel) {
            if (listener != null) {
                listener.onCancelled(initialHex);
            }
            dismiss();
            return;
        }
        // Dropping focus makes later keys append at the end instead of inserting at the caret.
        if (view.getId() == R.id.blank_space) {
            etHex.clearFocus();
            return;
        }
        if (view.getId() == R.id.tvDelete) {
            if (hexText.length() == 0) {
                return;
            }
            if (etHex != null) {
                if (!etHex.hasFocus()) {
                    etHex.setSelection(hexText.length(), hexText.length());
                }
                int start = etHex.getSelectionStart();
                int end = etHex.getSelectionEnd();
                if (start == 0 && end == start) {
                    return;
                }
                // Example: "12AB" with the caret at 4 becomes "12A" with the caret at 3, and a
                // selection of 1..3 leaves "1B" with the caret at 1. The selection is read before
                // refreshHex replaces the text.
                if (end == start) {
                    hexText = hexText.substring(0, start - 1) + hexText.substring(start, hexText.length());
                    refreshHex(etHex.getSelectionStart() - 1);
                } else if (end != start) {
                    hexText = hexText.substring(0, start) + hexText.substring(end, hexText.length());
                    refreshHex(etHex.getSelectionStart());
                }
            } else {
                hexText = hexText.substring(0, hexText.length() - 1);
                refreshHex(etHex.getSelectionStart() - 1);
            }
            return;
        }
        if (view.getId() == R.id.tvDone) {
            // An incomplete value closes the dialog without calling the listener.
            if (hexText.length() != 6) {
                dismiss();
            }
            else {
                if (listener != null) {
                    listener.onColorChanged(hexText);
                }
                dismiss();
            }
            return;
        }
        if (view.getId() == R.id.bt_dye) {
            if (listener != null) {
                listener.onDyeClicked();
            }
            dismiss();
            return;
        }
        // With six digits present, a key is accepted only when a range is selected and gets
        // replaced, so the value never grows past six.
        if (hexText.length() == 6 && etHex != null && (etHex.getSelectionStart() == etHex.getSelectionEnd())) {
            return;
        }
        String hex = "";
        switch (view.getId()) {
            case R.id.tvA:
                hex = "A";
                break;
            case R.id.tvB:
                hex = "B";
                break;
            case R.id.tvC:
                hex = "C";
                break;
            case R.id.tvD:
                hex = "D";
                break;
            case R.id.tvE:
                hex = "E";
                break;
            case R.id.tvF:
                hex = "F";
                break;
            case R.id.tv1:
                hex = "1";
                break;
            case R.id.tv2:
                hex = "2";
                break;
            case R.id.tv3:
                hex = "3";
                break;
            case R.id.tv4:
                hex = "4";
                break;
            case R.id.tv5:
                hex = "5";
                break;
            case R.id.tv6:
                hex = "6";
                break;
            case R.id.tv7:
                hex = "7";
                break;
            case R.id.tv8:
                hex = "8";
                break;
            case R.id.tv9:
                hex = "9";
                break;
            case R.id.tv0:
                hex = "0";
                break;
        }
        // Example: "12AB" with the caret at 2 and F pressed gives "12FAB" with the caret at 3.
        // Without focus, the key is appended instead.
        if (etHex.hasFocus()) {
            int start = etHex.getSelectionStart();
            int end = etHex.getSelectionEnd();
            if (start == end) {
                hexText = hexText.substring(0, start) + hex + hexText.substring(start, hexText.length());
                refreshHex(etHex.getSelectionStart() + 1);
            }
            else {
                // Replace only the selected range
                hexText = hexText.substring(0, start) + hex + hexText.substring(end, hexText.length());
                refreshHex(etHex.getSelectionStart() + 1);
            }
        }
        else {
            hexText = hexText + hex;
            refreshHex(hexText.length());
        }
    }

    /**
     * Returning true consumes the long press, so no click on Delete follows it.
     */
    @OnLongClick(R.id.tvDelete)
    public boolean onDeleteLongClick() {
        hexText = "";
        refreshHex(0);
        return true;
    }

    /**
     * Empty text counts as valid so the field can be cleared; anything else must be only 0-9, a-f
     * or A-F. A failure also shows an "Invalid character" toast.
     */
    public boolean isValidHex(String s) {
        if (s.length() == 0){
            return true;
        }
        String regEx="^[A-Fa-f0-9]+$";
        boolean isValid = s.matches(regEx);
        if (isValid) {
            return true;
        }
        else {
            ToastUtils.showToast("Invalid character");
            return false;
        }
    }

    // Keeps the system keyboard from showing; input comes from the dialog's own keypad.
    public void disableSoftInput(EditText editText) {
        // The method is looked up by name at run time and any failure is ignored, which leaves the
        // keyboard behaviour at its default.
        try {
            Class<EditText> cls = EditText.class;
            Method setSoftInputShownOnFocus;
            setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                    boolean.class);
            setSoftInputShownOnFocus.setAccessible(true);
            setSoftInputShownOnFocus.invoke(editText, false);
        } catch (Exception e) {
        }
    }

    /**
     * When q is past the end, the whole update is skipped; when q is negative, setSelection throws
     * and the caret stays where setText put it. The TextWatcher also runs for this setText and
     * repeats the colour and listener steps.
     */
    private void refreshHex(int q) {
        if (q > hexText.length())
            return;
        etHex.setText(hexText);
        try {
            etHex.setSelection(q);
        } catch (Exception e) {

        }
        if (hexText.length() != 6) {
            etHex.setTextColor(Color.RED);
        }
        if (hexText.length() == 6) {
            etHex.setTextColor(Color.BLACK);
            newColorPanel.setBackgroundColor(Color.parseColor("#" + hexText));
            if (listener != null) {
                listener.onColorChanged(hexText);
            }
        }
        if (hexText.length() == 0) {
            etHex.setTextColor(Color.BLACK);
        }
    }

    private void setUpViews() {
        setContentView(getLayoutInflater().inflate(R.layout.dialog_color_hex_input, null));
        ButterKnife.bind(this);
        refreshHex(hexText.length());
        drawDividers();
        etHex.setHint("input");
    }

    /**
     * Adds five grey dividers, 1dp wide and 15dp tall, to the letter row at sixths of the screen
     * width. On a 1080 px screen their left margins are 180, 360, 540, 720 and 900.
     */
    private void drawDividers() {
        for (int i = 1; i < 6; i++){
            int leftMargin = (int) (DisplayUtil.getScreenWidth() / 6.0f * i);
            View dividerView = new View(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(1.0f), DisplayUtil.dipToPx(15.0f));
            params.setMargins(leftMargin, 0, 0, 0);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            dividerView.setBackgroundColor(Color.parseColor("#8C8C8C"));
            dividerView.setLayoutParams(params);
            rlabcdef.addView(dividerView);
        }
    }

    /**
     * onColorChanged receives six hex characters without '#', onCancelled receives the constructor
     * value, and onDyeClicked is called just before the dialog closes.
     */
    public interface ColorChangeListener {
        void onColorChanged(String hex);
        void onCancelled(String hex);
        void onDyeClicked();
    }
}
