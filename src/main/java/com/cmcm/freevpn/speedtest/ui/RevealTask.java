/*
 * Posted one second after an empty scan. It marks the page as in the dial stage, tells the
 * listener the speed test begins, sizes and shows the dial, and starts a fade-in after a 2000 ms
 * delay. The fade's update listener reveals the dial pieces, and its end listener launches the
 * engine.
 */
package com.cmcm.freevpn.speedtest.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Shows the speed dial and starts its fade-in animation.
 */
final class RevealTask implements Runnable {
    private final WifiSpeedTestPage page;

    RevealTask(WifiSpeedTestPage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        page.testStage = 3;
        if (null != page.testListener) {
            page.testListener.onSpeedTestBegin();
        }

        ViewGroup.LayoutParams viewGroupParams = page.progressView.getLayoutParams();
        if (viewGroupParams == null) {
            // With no layout params the dial gets a square dialSize box centred in its parent (-1
            // is RelativeLayout's true value); existing params only have their width changed.
            viewGroupParams = new RelativeLayout.LayoutParams(page.dialSize,
                    page.dialSize);
            ((RelativeLayout.LayoutParams) viewGroupParams).addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        } else {
            viewGroupParams.width = page.dialSize;
        }
        page.progressView.setLayoutParams(viewGroupParams);

        page.progressView.setVisibility(View.VISIBLE);
        page.iconView.setVisibility(View.VISIBLE);

        page.speedValueText.setVisibility(View.VISIBLE);
        page.speedUnitText.setVisibility(View.VISIBLE);

        page.updateSpeedColor(false);
        page.updateSpeedColor(false);

        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        // The 1200 ms duration matches the last window DashFadeListener handles, which ends at
        // 1200 ms.
        animator.setDuration(1200);
        animator.addUpdateListener(new DashFadeListener(page));
        animator.addListener(new DashAnimatorListener(page));

        // The views are made visible but fully transparent, so they stay unseen through the start
        // delay until the fade raises their alpha.
        page.dashView3.setAlpha(0F);
        page.dashView1.setAlpha(0F);
        page.dashView2.setAlpha(0F);
        page.progressView.setAlpha(0F);
        page.iconView.setAlpha(0F);
        if (null != page.dashView1) {
            page.dashView1.setVisibility(View.VISIBLE);
        }
        if (null != page.dashView2) {
            page.dashView2.setVisibility(View.VISIBLE);
        }
        if (null != page.dashView3) {
            page.dashView3.setVisibility(View.VISIBLE);
        }
        animator.setStartDelay(2000);
        animator.start();
    }
}
