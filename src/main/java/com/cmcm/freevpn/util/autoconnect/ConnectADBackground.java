/*
 * Floating ad screen shown during auto-connect, with progress, status text, app name and icon, a
 * hide button and an ad container. Those views are injected by ConnectADBackground_ViewBinding.
 * The hide button and the Back key are passed to the registered AdEventListener as dismiss and
 * skip events. Once the view has been made non-visible, it stops intercepting keys.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.cmcm.freevpn.R;

public class ConnectADBackground extends com.floating.window.FloatView implements
        View.OnClickListener, AdEvents {
    private static final String TAG = ConnectADBackground.class.getSimpleName();

    private long adDisplayTime = -1;

    /**
     * Set by any setVisibility call other than VISIBLE. Nothing here sets it back to false, so
     * showing the view again does not restore Back-key handling.
     */
    boolean isHidden = false;

    /**
     * Null until setConnectAdBackgroundCallback is called; each use below checks for null first.
     */
    private AdEvents.AdEventListener callback = null;

    @BindView(R.id.view_progress)
    ProgressView progressView = null;

    @BindView(R.id.view_status_textview)
    TextView statusTextView = null;

    @BindView(R.id.view_app_name)
    TextView appNameTextView = null;

    @BindView(R.id.view_app_icon)
    ImageView appIconImageView = null;

    @BindView(R.id.view_hide_button)
    TextView hideTextView = null;

    @BindView(R.id.view_ad_container)
    ConnectADView adContainer = null;

    public ConnectADBackground(Context context) {
        super(context);
    }

    public ConnectADBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectADBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setConnectAdBackgroundCallback(AdEvents.AdEventListener callback) {
        this.callback = callback;
    }

    public long getAdDisplayTime() {
        return adDisplayTime;
    }

    @Override
    public void setVisibility(int visibility) {
        // INVISIBLE and GONE both mark the view as hidden.
        if (visibility != VISIBLE) {
            isHidden = true;
        }

        super.setVisibility(visibility);
    }

    @Override
    public void onClick(View src) {
        // Only a click on the hide button produces onAdDismissed.
        if (R.id.view_hide_button == src.getId()) {
            if (callback != null) {
                callback.onAdDismissed();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        if (isHidden) {
            result = super.dispatchKeyEvent(event);
            return result;
        }

        // Back is consumed on both DOWN and UP so it never reaches super. onAdSkipped fires only
        // on UP, so one press gives one call.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (callback != null && event.getAction() == KeyEvent.ACTION_UP) {
                callback.onAdSkipped();
            }
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }
}
