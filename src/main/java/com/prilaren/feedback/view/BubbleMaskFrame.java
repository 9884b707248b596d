/*
 * Clips whatever the children draw to the shape of a nine-patch speech-bubble image. Each frame
 * the children are drawn into an offscreen layer, then the bubble is painted over them with
 * DST_IN, so only pixels under the bubble's opaque area stay. The bubble is stretched to maskWidth
 * by maskHeight, which setRatio recomputes from half the screen width and a quarter of the screen
 * height.
 */
package com.prilaren.feedback.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.prilaren.resources.AppResources;

public class BubbleMaskFrame extends RelativeLayout {
    private Bitmap bubbleBitmap;
    private Paint highlightPaint;
    private Paint maskPaint;

    /**
     * Measured once in init; setRatio bases every mask size on these two values.
     */
    private int halfScreenWidth;
    private int quarterScreenHeight;

    /**
     * Read on every dispatchDraw; assigning them directly does not redraw, unlike setRatio.
     */
    public int maskWidth;
    public int maskHeight;

    public BubbleMaskFrame(Context context) {
        super(context);
        init(context);
    }

    public BubbleMaskFrame(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    private void init(Context context){
        // 获取屏幕一半作为最大宽度
        WindowManager wm =(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        halfScreenWidth = metrics.widthPixels / 2;
        quarterScreenHeight = metrics.heightPixels / 4;

        maskHeight = quarterScreenHeight;
        maskWidth = halfScreenWidth;

        // 选择气泡图片
        Object tag = this.getTag();
        // A missing tag or "0" picks chat_bubble1 and any other number picks chat_bubble2; a
        // non-numeric or non-String tag throws.
        int bubbleIndex = tag == null ? 0 : Integer.parseInt((String) tag);
        if (bubbleIndex == 0){
            bubbleBitmap = BitmapFactory.decodeResource(getResources(), AppResources.drawable.chat_bubble1);
        }else {
            bubbleBitmap = BitmapFactory.decodeResource(getResources(), AppResources.drawable.chat_bubble2);
        }

        // 高亮笔刷
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.RED);

        // 遮罩笔刷
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 将整个图层都用来保存下来
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

        // The layer saved just above gives the children their own buffer, so the DST_IN pass below
        // cuts only their pixels and not what the parent drew underneath.
        super.dispatchDraw(canvas);

        //使用PorterDuffXfermode取混合图像
        Rect dstRect = new Rect(0, 0, maskWidth, maskHeight);
        NinePatch patch = new NinePatch(bubbleBitmap, bubbleBitmap.getNinePatchChunk(),null);
        patch.draw(canvas, dstRect, maskPaint);
    }

    public void setRatio(double ratio) {
        if(ratio <= 0){
            ratio = 1;
        }
        // Ratio is width over height: with a 540-pixel half width, ratio 2 gives 540x270; with a
        // 480-pixel quarter height, ratio 0.5 gives 240x480, and a zero or negative ratio becomes
        // 1, giving 480x480.
        if (ratio > 1) {
            maskWidth = halfScreenWidth;
            maskHeight = (int) (halfScreenWidth / ratio);
        } else {
            maskHeight = quarterScreenHeight;
            maskWidth = (int) (quarterScreenHeight * ratio);
        }

        invalidate();
    }
}
