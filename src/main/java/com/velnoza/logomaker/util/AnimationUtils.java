package com.velnoza.logomaker.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small view animations.
 */
public class AnimationUtils {

    /**
     * Shakes the view sideways once, to draw the eye to it.
     */
    public static void shake(View view) {
        float d = DisplayUtil.dipToPx(4);
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, d, -d, d, -d, d / 2, -d / 2, 0)
                .setDuration(600).start();
    }

    public static void expandHeight(View view, int from, int to) {
        view.setVisibility(View.VISIBLE);
        animateHeight(view, from, to);
    }

    public static void collapseHeight(View view, int from, int to) {
        animateHeight(view, from, to);
    }

    private static void animateHeight(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (int) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.start();
    }
}
