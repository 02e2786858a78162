/*
 * Fades a view's background from one ARGB color to another over the given milliseconds, with
 * ArgbEvaluator blending each channel and an update listener applying every frame's color.
 */
package com.ms.musicplayer.Utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;

public class ColorAnimation {
    public static void colorAnimation(int colorFrom, int colorTo, final View view, int duration) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(duration); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // A null view skips each frame's color change, but the animator still runs for the
                // full duration.
                if (view != null) {
                    view.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            }

        });
        colorAnimation.start();
    }

}
