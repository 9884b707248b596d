/*
 * Builds a plain single-line tag chip in code, 30 dp high with 10 dp padding on each side of the
 * text. setText only stores the label and setTextSize then shows it and applies the tag
 * background, so both must be called, in that order. A tap anywhere on the chip reports the stored
 * label to TagListener.
 */
package com.velnoza.logomaker.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.util.DisplayUtil;

public class TagView extends LinearLayout implements View.OnClickListener{

    /** ------------------ 字段定义区域 start------------------ */
    private TextView textView;
    private String text;
    private boolean selected = false;
    private Context context;
    private TagListener listener;

    /** ------------------ 字段定义区域 end ------------------ */

    /** ------------------ 构造方法区域 start------------------ */
    public TagView(Context context){
        super(context);
        this.context = context;
        init();
    }

    /** ------------------ 构造方法区域 end ------------------ */

    private void init(){
        setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,DisplayUtil.dipToPx(30));
        // The 5 dp right and bottom margins space chips across a row and between wrapped rows.
        layoutParams.setMargins(0,0,DisplayUtil.dipToPx(5),DisplayUtil.dipToPx(5));
        this.setLayoutParams(layoutParams);

        textView = new TextView(context);
        textView.setSingleLine();
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textView.setPadding(DisplayUtil.dipToPx(10),0,DisplayUtil.dipToPx(10),0);
        textView.setLayoutParams(layoutParams);
        addView(textView);
        // The whole row is the click target; the TextView has no listener of its own.
        setOnClickListener(this);
    }

    /** ------------------ 操作区域 start ------------------ */
    public void setText(String text){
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
    }

    /** ------------------ 操作区域 end ------------------ */

    /** ------------------ 事件处理区域 start ------------------ */
    @Override
    public void onClick(View v) {
        if(listener != null){
            listener.onTagClick(text);
        }
    }

    /** ------------------ 事件处理区域 end ------------------ */

    public interface TagListener{
        void onTagClick(String label);
    }

    public void setListener(TagListener tagListener) {
        listener = tagListener;
    }

    /**
     * 根据文字宽度估算控件宽度
     */
    public int getViewWidth() {
        // Width estimate: measured text plus 25 dp, i.e. 10 dp padding on both sides and the 5 dp
        // right margin; call it after setTextSize so the paint uses the set size.
        return (int) textView.getPaint().measureText(text) + DisplayUtil.dipToPx(25);
    }

    public String getMessage() {
        return text;
    }
}
