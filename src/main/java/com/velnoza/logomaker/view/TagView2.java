package com.velnoza.logomaker.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnoza.logomaker.R;
import com.velnoza.logomaker.util.DisplayUtil;

/**
 * Result tag chip of the sticker filter: its text and a delete icon. A tap on the text reports
 * onTagClick, a tap on the icon reports onTagDelete with the tag type (0 "Clear All", 1 scenario,
 * 2 style), so the owner's own click listener on the chip stays free.
 */
public class TagView2 extends LinearLayout {

    /** ------------------ 字段定义区域 start------------------ */
    private TextView textView;
    private ImageView deleteIcon;
    private String text;
    private int tagType = 0;
    private Context context;
    private OnTagClickListener listener;

    /** ------------------ 字段定义区域 end ------------------ */

    /** ------------------ 构造方法区域 start------------------ */
    public TagView2(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /** ------------------ 构造方法区域 end ------------------ */

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        textView = new TextView(context);
        textView.setSingleLine();
        // The text fills the chip's height, so a tap anywhere on it reaches onTagClick.
        textView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        textView.setPadding(DisplayUtil.dipToPx(10), 0, DisplayUtil.dipToPx(5), 0);
        textView.setLayoutParams(layoutParams);
        addView(textView);

        deleteIcon = new ImageView(context);
        layoutParams = new LayoutParams(DisplayUtil.dipToPx(16), DisplayUtil.dipToPx(16));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(0, 0, DisplayUtil.dipToPx(8), 0);
        deleteIcon.setLayoutParams(layoutParams);
        deleteIcon.setImageResource(R.drawable.btn_del_tag_white);
        addView(deleteIcon);

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagClick(text);
                }
            }
        });
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTagDelete(text, tagType);
                }
            }
        });
    }

    /** ------------------ 操作区域 start ------------------ */
    public void setText(String text) {
        // Only stores the text; setTextSize puts it on screen, so call this first.
        this.text = text;
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(int size) {
        textView.setTextSize(size);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        setBackgroundResource(R.drawable.shape_tag2_bg);
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public void showDelete() {
        deleteIcon.setVisibility(View.VISIBLE);
        textView.setPadding(DisplayUtil.dipToPx(10), 0, DisplayUtil.dipToPx(5), 0);
    }

    public void hideDelete() {
        deleteIcon.setVisibility(View.GONE);
        textView.setPadding(DisplayUtil.dipToPx(10), 0, DisplayUtil.dipToPx(10), 0);
    }

    /** ------------------ 操作区域 end ------------------ */

    public interface OnTagClickListener {
        void onTagDelete(String text, int type);

        void onTagClick(String text);
    }

    public void setListener(OnTagClickListener tagListener) {
        listener = tagListener;
    }

    public String getMessage() {
        return text;
    }
}
