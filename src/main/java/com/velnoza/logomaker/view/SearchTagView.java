/*
 * Builds a full-width 30 dp search suggestion row in code: a fixed search icon followed by a
 * single-line label. Unlike the other tag views, setText shows the label immediately. A SearchTag
 * set through setSearchTag supplies both the label and the object reported to SearchTagListener
 * when the row is tapped.
 */
package com.velnoza.logomaker.view;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.bean.SearchTag;
import com.velnoza.logomaker.util.DisplayUtil;

public class SearchTagView extends LinearLayout implements View.OnClickListener{

    /** ------------------ 字段定义区域 start------------------ */
    private ImageView icon;
    private TextView textView;
    private String text;
    private boolean selected = false;
    private Context context;
    private SearchTagListener listener;
    private SearchTag searchTag;

    /** ------------------ 字段定义区域 end ------------------ */

    /** ------------------ 构造方法区域 start------------------ */
    public SearchTagView(Context context){
        super(context);
        this.context = context;
        init();
    }

    /** ------------------ 构造方法区域 end ------------------ */

    private void init(){
        setOrientation(HORIZONTAL);
        // MATCH_PARENT width makes each suggestion span its container, with a 2 dp left margin and
        // 2 dp below.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,DisplayUtil.dipToPx(30));
        layoutParams.setMargins(DisplayUtil.dipToPx(2),0,0,DisplayUtil.dipToPx(2));
        this.setLayoutParams(layoutParams);

        icon = new ImageView(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layoutParams.setMargins(DisplayUtil.dipToPx(15),0,DisplayUtil.dipToPx(15),0);
        icon.setLayoutParams(layoutParams);
        addView(icon);
        icon.setBackgroundResource(R.drawable.icon_search_tag);

        textView = new TextView(context);
        textView.setSingleLine();
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        addView(textView);

        setOnClickListener(this);
    }

    /** ------------------ 操作区域 start ------------------ */
    public void setText(String text){
        this.text = text;
        this.textView.setText(text);
    }

    /**
     * Sets the label from the tag's name; this is the only place the object passed to
     * onSearchTagClick is set, so rows filled with setText alone report null.
     */
    public void setSearchTag(SearchTag searchTag){
        this.searchTag = searchTag;
        setText(searchTag.name);
    }

    public void setBold(String text){
        // Renders the string as HTML so markup such as bold tags takes effect, but leaves the
        // stored text unchanged, so getMessage still returns the last plain label.
        this.textView.setText(Html.fromHtml(text));
    }

    public void setTextColor(int color){
        textView.setTextColor(color);
    }

    public void setTextSize(int size){
        // Only sets the size; the text was already applied by setText.
        textView.setTextSize(size);
        textView.setVisibility(View.VISIBLE);
    }

    /** ------------------ 操作区域 end ------------------ */

    /** ------------------ 事件处理区域 start ------------------ */
    @Override
    public void onClick(View v) {
        if(listener != null){
            listener.onSearchTagClick(searchTag);
        }
    }

    /** ------------------ 事件处理区域 end ------------------ */

    public interface SearchTagListener{
        void onSearchTagClick(SearchTag searchTag);
    }

    public void setListener(SearchTagListener tagListener) {
        listener = tagListener;
    }

    public String getMessage() {
        return text;
    }
}
