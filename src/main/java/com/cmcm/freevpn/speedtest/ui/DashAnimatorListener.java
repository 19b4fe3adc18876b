/*
 * Finishes the dial reveal: when the fade animation ends or is cancelled, all five dial views are
 * forced to full opacity. On a normal end the speed text also starts blinking and, if a test is
 * still active, the speed engine is launched on its own thread.
 */
package com.cmcm.freevpn.speedtest.ui;

import android.animation.Animator;

import com.cmcm.freevpn.speedtest.c.SpeedTestEngine;

/**
 * animator listener
 */
final class DashAnimatorListener implements Animator.AnimatorListener {
    private final WifiSpeedTestPage page;

    DashAnimatorListener(WifiSpeedTestPage page) {
        this.page = page;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // DashFadeListener sets alpha only on frames inside each 200 ms ramp, so a frame that
        // jumps past a ramp's end can leave a view partly transparent; this pins every view at 1.
        page.dashView3.setAlpha(1F);
        page.dashView1.setAlpha(1F);
        page.dashView2.setAlpha(1F);
        page.progressView.setAlpha(1F);
        page.iconView.setAlpha(1F);

        if (null != page.speedValueText && null != page.blinkAnimation) {
            page.speedValueText.startAnimation(page.blinkAnimation);
        }

        // stopTest clears testId, so a test stopped during the reveal never starts the engine.
        if (null != page.testId) {
            // 启动测试
            int testDuration = page.getTestDuration();
            SpeedTestEngine engine = SpeedTestEngine.getInstance();
            new Thread(new EngineStartTask(page, engine, testDuration), "VPNSpeedTestPage:VPNSpeedTestThread").start();
        }
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        page.dashView3.setAlpha(1F);
        page.dashView1.setAlpha(1F);
        page.dashView2.setAlpha(1F);
        page.progressView.setAlpha(1F);
        page.iconView.setAlpha(1F);
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
