/*
 * Shows a banner that slides down into view when the device has no network connection and slides
 * back up when it has one. show() places the banner without animation and registers a connectivity
 * receiver, whose broadcasts then call setExpanded with animation. hide() unregisters the receiver
 * and cancels any running slide. The banner's translationY and the visible flag are the shared
 * state: visible tells setExpanded which position the banner is already in.
 */
package com.cmcm.freevpn.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.receiver.CmsBaseReceiver;
import com.cmcm.freevpn.util.DisplayUtils;
import com.cmcm.freevpn.util.NetworkUtil;

public class NetworkStateView extends FrameLayout {

    /**
     * Slide distance in pixels. show() takes it from the layout params when they give a positive
     * height; otherwise the value set in the constructor is kept.
     */
    private int height;
    private View animatedLayout;
    private ConnectivityChangeReceiver receiver;
    private Animator animator;
    private boolean visible = false;

    public final void show(Context context, boolean connected) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Non-positive heights such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) keep the earlier
        // value.
        this.height = (layoutParams == null || layoutParams.height <= 0) ? this.height : layoutParams.height;
        if (this.animatedLayout != null) {
            // Starts the banner fully above its own top edge, which is the collapsed position.
            this.animatedLayout.setTranslationY((float) (-this.height));
        }
        // Collapsed when connected and expanded when not, placed directly without animation.
        setExpanded(!connected, false);
        // The receiver is created and registered only once; a second show() reuses the existing
        // one.
        if (this.receiver == null) {
            this.receiver = new ConnectivityChangeReceiver();
            try {
                context.registerReceiver(this.receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            } catch (Exception ignored) {
            }
        }
    }

    public final void hide(Context context) {
        if (this.receiver != null) {
            context.unregisterReceiver(this.receiver);
        }
        if (this.animator != null && this.animator.isStarted()) {
            this.animator.cancel();
            this.animator = null;
        }
        this.receiver = null;
        // Resetting visible lets the next show() begin from the hidden state that it sets.
        this.visible = false;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        animatedLayout = findViewById(R.id.animated_layout);
    }

    public final void setExpanded(boolean expanded, boolean animate) {
        // Does nothing when the banner is already in the requested state, so repeated broadcasts
        // with unchanged connectivity cause no work.
        if (this.visible != expanded && this.animatedLayout != null) {
            float f = expanded ? 0.0f : (float) (-this.height);
            if (animate) {
                if (this.animator != null && this.animator.isStarted()) {
                    this.animator.cancel();
                }
                // With only a target value, the animation starts from the current translationY, so
                // a cancelled slide continues from where it stopped instead of jumping.
                this.animator = ObjectAnimator.ofFloat(this.animatedLayout, "translationY", new float[]{f});
                this.animator.start();
            } else {
                this.animatedLayout.setTranslationY(f);
            }
            this.visible = expanded;
        }
    }

    public NetworkStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.network_state_layout, this, true);
        // Fallback slide distance: the network_state_view_height dimension passed through
        // DisplayUtils.dipToPixels.
        this.height = DisplayUtils.dipToPixels((float) getResources().getDimensionPixelOffset(R.dimen.network_state_view_height));
    }


    public class ConnectivityChangeReceiver extends CmsBaseReceiver {
        @Override
        public final void preReceive(Context context, Intent intent) {
            // Broadcasts without extras are ignored; any other broadcast re-reads connectivity and
            // slides the banner in or out.
            if (intent.getExtras() != null) {
                boolean isNetworkConnected = NetworkUtil.isNetworkConnected(context);
                NetworkStateView.this.setExpanded(!isNetworkConnected, true);
            }
        }
    }

}
