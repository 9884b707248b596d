package com.velnoza.logomaker.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a view into a new bitmap.
 */
public class ViewCapture {

    /**
     * Returns the view as drawn now, or null when it has no size yet.
     */
    public static Bitmap capture(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap captureView(View view) {
        return capture(view);
    }

    public static Bitmap captureViewCopy(View view) {
        return capture(view);
    }
}
