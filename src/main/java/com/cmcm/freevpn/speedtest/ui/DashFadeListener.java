/*
 * Fades the dial in piece by piece, driven by elapsed play time in milliseconds rather than the
 * animated fraction. Each 300 ms window ramps one target from 0 to 1 over its first 200 ms, in the
 * order dashView3, dashView2, dashView1, then progressView and iconView together.
 */
package com.cmcm.freevpn.speedtest.ui;

import android.animation.ValueAnimator;

/**
 * dash fade listener.
 */
final class DashFadeListener implements ValueAnimator.AnimatorUpdateListener {
    private final WifiSpeedTestPage page;

    DashFadeListener(WifiSpeedTestPage page) {
        this.page = page;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        float animatedValue = (float) animator.getCurrentPlayTime();
        // Example: at 450 ms the second window applies and offset 150 gives alpha 0.75 on
        // dashView2; at 520 ms the offset of 220 exceeds 200, so nothing changes.
        if (animatedValue >= 0 && animatedValue < 300) {
            float alpha = (animatedValue - 0);
            if (alpha <= 200) {
                alpha /= 200.0F;
                page.dashView3.setAlpha(alpha);
            }
        } else if (animatedValue >= 300 && animatedValue < 600) {
            float alpha = (animatedValue - 300);
            if (alpha <= 200) {
                alpha /= 200.0F;
                page.dashView2.setAlpha(alpha);
            }
        } else if (animatedValue >= 600 && animatedValue < 900) {
            float alpha = (animatedValue - 600);
            if (alpha <= 200) {
                alpha /= 200.0F;
                page.dashView1.setAlpha(alpha);
            }
        } else if (animatedValue >= 900 && animatedValue <= 1200) {
            float alpha = (animatedValue - 900);
            if (alpha <= 200) {
                alpha /= 200.0F;
                page.progressView.setAlpha(alpha);
                page.iconView.setAlpha(alpha);
            }
        }

    }
}
