/*
 * Builds a selectable filter chip in code: a 20 dp icon loaded by Picasso from the app's assets
 * followed by a single-line label, in a 30 dp high row. setText only stores the label, and
 * setTextSize pushes it into the TextView and applies the unselected background. select and
 * deselect swap the background drawable and text colour and keep the flag read by isTagSelected in
 * step; mode is a plain value held for callers.
 */
package com.velnoza.logomaker.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.util.DisplayUtil;
import com.squareup.picasso.Picasso;

public class FilterTextView extends LinearLayout implements View.OnClickListener{

    /** ------------------ 字段定义区域 start------------------ */

    public int getMode() {
        return mode;
    }

    /**
     * Stored for callers through getMode and setMode; the view's layout and drawing do not depend
     * on it.
     */
    private int mode = 0;

    private TextView textView;
    private ImageView icon;
    private String text;
    private boolean selected = false;
    private Context context;
    private FilterTextListener listener;

    /** ------------------ 字段定义区域 end ------------------ */

    /** ------------------ 构造方法区域 start------------------ */
    public FilterTextView(Context context){
        super(context);
        this.context = context;
        init();
    }

    /** ------------------ 构造方法区域 end ------------------ */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public interface FilterTextListener{

    }

    public void setImage(String iconName) {
        // A null or empty name leaves whatever image the icon already shows.
        if(TextUtils.isEmpty(iconName)){
            return;
        }
        // The name is lower-cased and looked up as a .webp file under assets/tag, so the asset
        // files must have lower-case names.
        Picasso.get().load("file:///android_asset/tag/" + iconName.toLowerCase() + ".webp").into(icon);
    }

    private void init(){
        setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,DisplayUtil.dipToPx(30));
        // An 8 dp right margin separates chips in a row; unlike the other tag views there is no
        // bottom margin.
        layoutParams.setMargins(0,0,DisplayUtil.dipToPx(8),0);
        this.setLayoutParams(layoutParams);

        icon = new ImageView(context);
        layoutParams = new LayoutParams(DisplayUtil.dipToPx(20),DisplayUtil.dipToPx(20));
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layoutParams.setMargins(DisplayUtil.dipToPx(5),DisplayUtil.dipToPx(5),DisplayUtil.dipToPx(5),DisplayUtil.dipToPx(5));
        icon.setLayoutParams(layoutParams);
        addView(icon);

        textView = new TextView(context);
        textView.setSingleLine();
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        textView.setPadding(DisplayUtil.dipToPx(3),0,DisplayUtil.dipToPx(5),0);
        textView.setLayoutParams(layoutParams);
        addView(textView);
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
        // Applies the unselected background but does not clear the selected flag or change the
        // text colour, so call deselect if the chip must read as unselected.
        setBackgroundResource(R.drawable.filter_text_bg1);
    }
    /**
     * select and deselect change only appearance and the flag; no listener is notified.
     */
    public void select(){
        setBackgroundResource(R.drawable.filter_text_bg2);
        textView.setTextColor(Color.WHITE);
        selected = true;
    }

    public void deselect(){
        setBackgroundResource(R.drawable.filter_text_bg1);
        textView.setTextColor(Color.parseColor("#423C8B"));
        selected = false;
    }

    public boolean isTagSelected(){
        return selected;
    }

    /** ------------------ 操作区域 end ------------------ */

    /** ------------------ 事件处理区域 start ------------------ */
    @Override
    public void onClick(View v) {
    }

    /** ------------------ 事件处理区域 end ------------------ */


    public void setListener(FilterTextListener tagListener) {
        listener = tagListener;
    }

    /**
     * 根据文字宽度估算控件宽度
     */
    public int getViewWidth() {
        // Width estimate: measured text plus 46 dp, which equals the 20 dp icon, its 5 dp side
        // margins, the 3 dp and 5 dp text padding and the 8 dp outer margin (20 + 10 + 8 + 8).
        return (int) textView.getPaint().measureText(text) + DisplayUtil.dipToPx(46);
    }

    public String getMessage() {
        return text;
    }
}
