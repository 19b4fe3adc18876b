/*
 * Shows connection status text in a floating bubble that can be neither dragged nor touched. The
 * two text views are looked up by id in the bubble's layout on first request and then cached. A
 * handler hides one of them on message 5000 or 5001, so a text can be hidden later by sending the
 * handler a delayed message. The handler holds only a weak reference, so a queued message does not
 * keep the bubble reachable.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cmcm.freevpn.R;
import com.floating.bubble.FloatingBubble;

import java.lang.ref.WeakReference;

public class ConnectStatusBubble extends FloatingBubble {

	/**
	 * The handler instance used for hiding the status texts
	 */
	Handler handler = null;

	private TextView blackTextView = null;
	
	private TextView greenTextView = null;
	
	public ConnectStatusBubble(Context context) {
		super(context);
		init();
	}
	
    public ConnectStatusBubble(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	init();
    }

    public ConnectStatusBubble(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
    	handler = new BubbleHandler(this);
		moveable = false;
		touchable = false;
	}

	/**
	 * Returns the cached view, or looks it up on the first call; if the layout has no such id the
	 * lookup gives null and is tried again on the next call.
	 */
	TextView getBlackTextView() {
		if (blackTextView == null) {
			blackTextView = (TextView) this.findViewById(R.id.connect_status_black_view);
		}
		return blackTextView;
	}

	TextView getGreenTextView() {
		if (greenTextView == null) {
			greenTextView = (TextView) this.findViewById(R.id.connect_status_green_view);
		}
		return greenTextView;
	}
	
	private static final class BubbleHandler extends Handler {
		
		private WeakReference<ConnectStatusBubble> bubbleRef;
		
		private BubbleHandler(ConnectStatusBubble bubble) {
			bubbleRef = new WeakReference<ConnectStatusBubble>(bubble);
		}
		
		@Override
		public final void handleMessage(Message msg) {
			ConnectStatusBubble bubble = bubbleRef.get();
			if (bubble == null) {
				super.handleMessage(msg);				
				return;
			}
			
			// Any other message code is left to the base handling.
			switch (msg.what) {
			// hide the black status text
			case 5000:
				TextView blackText = bubble.getBlackTextView();
				if (blackText != null) {
					blackText.setVisibility(View.GONE);
				}
				break;
			// hide the green status text
			case 5001:
				TextView greenText = bubble.getGreenTextView();
				if (greenText != null) {
					greenText.setVisibility(View.GONE);
				}
				break;
			}
			
			super.handleMessage(msg);
		}
	}
}
