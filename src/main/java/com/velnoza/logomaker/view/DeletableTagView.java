/*
 * Builds a horizontal tag chip in code: a single-line marquee label on the left and a delete icon
 * on the right, in a 30 dp high row. Callers set the text, then call setTextSize, which is the
 * step that actually puts the text into the TextView, applies the tag background and caps the
 * width of long labels. Taps on the chip body go to DeletableTagListener.onTagClick2 and taps on
 * the icon go to onTagDelete, both with the stored text.
 */
package com.velnoza.logomaker.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.util.DisplayUtil;
import com.velnoza.logomaker.util.ScreenUtil;

public class DeletableTagView extends LinearLayout implements View.OnClickListener{

    /** ------------------ 字段定义区域 start------------------ */
    private TextView textView;
    private String text;
    private boolean selected = false;
    private Context context;
    private DeletableTagListener listener;
    private ImageView deleteIcon;

    /** ------------------ 字段定义区域 end ------------------ */

    /** ------------------ 构造方法区域 start------------------ */
    public DeletableTagView(Context context){
        super(context);
        this.context = context;
        init();
    }

    /** ------------------ 构造方法区域 end ------------------ */

    private void init(){
        setOrientation(HORIZONTAL);
        // The row is 30 dp high with 5 dp right and bottom margins, which space neighbouring chips
        // across a row and between wrapped rows.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,DisplayUtil.dipToPx(30));
        layoutParams.setMargins(0,0,DisplayUtil.dipToPx(5),DisplayUtil.dipToPx(5));
        this.setLayoutParams(layoutParams);

        textView = new TextView(context);
        textView.setSingleLine();
        textView.setMarqueeRepeatLimit(Integer.MAX_VALUE);
        textView.setFocusable(true);
        // Marquee scrolling only runs while the TextView is selected or focused, so it is selected
        // up front; with the MARQUEE ellipsize, overlong labels scroll instead of being cut.
        textView.setSelected(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setFocusableInTouchMode(true);
        textView.setHorizontallyScrolling(true);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textView.setPadding(DisplayUtil.dipToPx(10),0,0,0);
        textView.setLayoutParams(layoutParams);
        addView(textView);

        deleteIcon = new ImageView(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        deleteIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        layoutParams.setMargins(DisplayUtil.dipToPx(5),0,DisplayUtil.dipToPx(5),0);
        deleteIcon.setLayoutParams(layoutParams);
        addView(deleteIcon);
        deleteIcon.setBackgroundResource(R.drawable.btn_del_tag_grey);

        setOnClickListener(this);
        // The icon has its own listener, so a tap on it reports a delete and does not also reach
        // the chip's onClick.
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onTagDelete(text);
                }
            }
        });
    }

    /** ------------------ 操作区域 start ------------------ */
    public void setText(String text){
        // Only stores the label; nothing is shown until setTextSize runs.
        this.text = text;
    }

    public void setTextColor(int color){
        textView.setTextColor(color);
    }

    public void setTextSize(int size){
        textView.setTextSize(size);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        setBackgroundResource(R.drawable.shape_tag_bg);

        // Long labels are capped at the screen width minus 51 dp; e.g. on a 1080 px screen with an
        // offset of 153 px, a label measuring 1000 px gets a fixed width of 927 px and scrolls in
        // the marquee, while shorter labels keep WRAP_CONTENT.
        int textWidth = (int) textView.getPaint().measureText(text);
        float offset = ScreenUtil.dpToPx(51);
        if(textWidth > ScreenUtil.getScreenWidth()- offset){
            LinearLayout.LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
            layoutParams.width = (int) (ScreenUtil.getScreenWidth()- offset);
        }
    }

    /** ------------------ 操作区域 end ------------------ */

    /** ------------------ 事件处理区域 start ------------------ */
    @Override
    public void onClick(View v) {
        if(listener != null){
            listener.onTagClick2(text);
        }
    }

    /** ------------------ 事件处理区域 end ------------------ */

    public interface DeletableTagListener{
        void onTagClick2(String label);
        void onTagDelete(String label);
    }

    public void setListener(DeletableTagListener tagListener) {
        listener = tagListener;
    }

    /**
     * 根据文字宽度估算控件宽度
     */
    public int getViewWidth() {
        // An estimate from the measured text plus a fixed 40 dp for padding, icon and margins; the
        // icon's real width is not measured, and the paint uses whatever text size was last set,
        // so call it after setTextSize.
        return (int) textView.getPaint().measureText(text) + DisplayUtil.dipToPx(40);
    }

    public String getMessage() {
        return text;
    }
}
