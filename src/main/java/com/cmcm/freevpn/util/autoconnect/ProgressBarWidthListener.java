/*
 * On each frame of a 0 to 100 animation, moves a ProgressView's bar from half a full bar left of
 * the view to half a bar right of it, narrows it in mid-sweep, and redraws.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.animation.ValueAnimator;

final class ProgressBarWidthListener implements
		android.animation.ValueAnimator.AnimatorUpdateListener {
	final ProgressView progressView;

	ProgressBarWidthListener(ProgressView progressview) {
		progressView = progressview;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator valueanimator) {
		int progressViewRealWidth = progressView.getWidth();
		int progressValue = ((Integer) valueanimator.getAnimatedValue())
				.intValue();
		// With fullWidth 300 and a view width of 600, value 50 gives an offset of -150 and a
		// centre of -150 + 900*50/100 = 300.
		int offset = (-progressView.fullWidth) / 2;
		float barWCenterX = offset
				+ ((progressView.fullWidth + progressViewRealWidth)
						* progressValue / 100);
		progressView.centerX = barWCenterX;
		float percentWidth;
		if (progressView.centerX <= progressView.fullWidth / 2) {
			percentWidth = 1.0F;
		} else {
			if (progressViewRealWidth != 0) {
				// The factor 4(v-0.5)^2 is 1 at v=0 and v=1 and 0 at v=0.5. The centre of 300
				// above gives v=(300-150)/600=0.25 and a factor of 0.25.
				float varPercent = ((float) (progressView.centerX - progressView.fullWidth / 2))
						/ ((float) progressViewRealWidth);
				float math_pow = (float) Math.pow(varPercent - 0.5F, 2D);
				percentWidth = 1.0F * math_pow * 4.0F;
			} else {
				percentWidth = 1.0F;
			}
		}
		progressView.barWidth = progressView.minWidth + percentWidth
				* (progressView.fullWidth - progressView.minWidth);

		progressView.invalidate();
	}
}
