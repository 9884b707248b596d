package com.velnoza.logomaker.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.prilaren.utils.AppContextHolder;
import com.velnoza.logomaker.bean.entity.Constraints;

/**
 * Screen sizes and unit conversions. The size measured from the first screen is kept; before
 * that the application's display metrics are used.
 */
public class ScreenUtil {
    private static float screenWidth;
    private static float screenHeight;

    public static void measureScreen(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static float getScreenWidth() {
        return screenWidth > 0 ? screenWidth : DisplayUtil.getScreenWidth();
    }

    public static float getScreenHeight() {
        return screenHeight > 0 ? screenHeight : metrics().heightPixels;
    }

    public static float getRealScreenHeight(Activity activity) {
        return ScreenUtil2.getRealScreenHeight(activity);
    }

    /**
     * A screen longer than 16:9, e.g. 1080x2340.
     */
    public static boolean isLongScreen() {
        return getScreenHeight() / getScreenWidth() > 16f / 9f;
    }

    public static float dpToPx(float dp) {
        return DisplayUtil.dipToPx(dp);
    }

    public static float pxToDp(float px) {
        return px / metrics().density;
    }

    public static float spToPx(float sp) {
        return sp * metrics().scaledDensity;
    }

    public static float textSizeToPx(float sp) {
        return spToPx(sp);
    }

    public static float pxToSp(float px) {
        return px / metrics().scaledDensity;
    }

    /**
     * The element's place and size as fractions of a canvas of width x height.
     */
    public static CropRatios.Bounds computeBounds(Constraints constraints, int width, int height) {
        return new CropRatios.Bounds(constraints.x * 1f / width, constraints.y * 1f / height,
                constraints.w * 1f / width, constraints.h * 1f / height);
    }

    private static DisplayMetrics metrics() {
        return AppContextHolder.context.getResources().getDisplayMetrics();
    }
}
