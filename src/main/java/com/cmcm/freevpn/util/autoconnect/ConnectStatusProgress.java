/*
 * Hosts the progress bar in a floating bubble that cannot be dragged or touched, and exposes the
 * ProgressView found by id in its layout, looked up on first request and then cached.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.content.Context;
import android.util.AttributeSet;

import com.cmcm.freevpn.R;
import com.floating.bubble.FloatingBubble;

public class ConnectStatusProgress extends FloatingBubble {

	private ProgressView progressView = null;

	public ConnectStatusProgress(Context context) {
		super(context);
		init();
	}

	public ConnectStatusProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ConnectStatusProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		//Initialize view parameters
		moveable = false;
		touchable = false;
	}

	ProgressView getProgressView() {
		if (progressView == null) {
			progressView = (ProgressView) this.findViewById(R.id.view_progress);
		}
		return progressView;
	}
}
