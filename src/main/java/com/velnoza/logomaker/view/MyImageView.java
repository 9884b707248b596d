package com.velnoza.logomaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.velnoza.logomaker.bean.entity.BaseElement;

/**
 * Image view that carries a BaseElement alongside its picture, ignores exceptions thrown while
 * drawing, and clears the image instead of showing a null or recycled bitmap.
 */
public class MyImageView extends AppCompatImageView {
    public MyImageView(Context context) {
        super(context);
    }
    private BaseElement element;

    public void setElement(BaseElement element) {
        this.element = element;
    }

    public BaseElement getElement() {
        // Lazily creates an empty element, so this never returns null.
        if(element ==null){
            element = new BaseElement();
        }
        return element;
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception from the normal draw is swallowed, which leaves the view unpainted for
        // that frame instead of crashing.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A recycled bitmap cannot be drawn, so it is treated like null and the image is cleared.
        if(bm!=null&&!bm.isRecycled()) {
            Log.e("TAG", "setImageBitmap1: "+bm );
            super.setImageBitmap(bm);
        }else {
            Log.e("TAG", "setImageBitmap: "+bm );
            super.setImageBitmap(null);
        }
    }
}
