/*
 * Floating view for the connect screen. It recolours the cancel and hide labels while they are
 * touched, and finds its child views lazily by id, caching them after the first lookup. Two nested
 * listeners collapse a child of a LinearLayout: on each frame one scales that child's weight and
 * alpha by the animated value, and at the end the other hides the child and re-enables this
 * background.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.freevpn.R;

public class ConnectBackground extends com.floating.window.FloatView {
    /**
     * Each cached view starts null and is looked up on first use. A failed lookup leaves it null,
     * so the next call searches again.
     */
    private TextView hideTextView = null;
    private TextView cancelTextView = null;
    private ImageView hideImageView = null;
    private ImageView cancelImageView = null;

    public ConnectBackground(Context context) {
        super(context);
    }

    public ConnectBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the cancel and hide views change colour: touched gives R.color.wifi_security_level_low,
     * released gives white. A null view or any other id is ignored.
     */
    public final void updateButtonTextColor(View view, boolean isTouched) {
        if (null != view) {
            if (view.getId() == R.id.connect_cancel_view) {
                TextView textView = getCancelTextView();
                if (textView != null) {
                    textView.setTextColor(ContextCompat.getColor(getContext(),
                            isTouched ? R.color.wifi_security_level_low : android.R.color.white));
                }
            } else if (view.getId() == R.id.connect_hide_view) {
                TextView textView = getHideTextView();
                if (textView != null) {
                    textView.setTextColor(ContextCompat.getColor(getContext(),
                            isTouched ? R.color.wifi_security_level_low : android.R.color.white));
                }
            }
        }
    }

    private TextView getHideTextView() {
        if (hideTextView == null) {
            hideTextView = (TextView) findViewById(R.id.hide_textview);
        }
        return hideTextView;
    }

    private TextView getCancelTextView() {
        if (cancelTextView == null) {
            cancelTextView = (TextView) findViewById(R.id.abort_textview);
        }
        return cancelTextView;
    }

    private ImageView getHideImageView() {
        if (hideImageView == null) {
            hideImageView = (ImageView) findViewById(R.id.connect_hide_action_view);
        }
        return hideImageView;
    }

    private ImageView getCancelImageView() {
        if (cancelImageView == null) {
            cancelImageView = (ImageView) findViewById(R.id.connect_cancel_action_view);
        }
        return cancelImageView;
    }

    /**
     * The animator must produce Integer values, because each update casts getAnimatedValue to
     * Integer.
     */
    static final class CollapseUpdateListener
      implements ValueAnimator.AnimatorUpdateListener
    {
      final ConnectBackground background;
      final LinearLayout.LayoutParams params;
      final View view;

      CollapseUpdateListener(ConnectBackground background, LinearLayout.LayoutParams params, View view)
      {
        this.background = background;
        this.params = params;
        this.view = view;
      }

      @Override
      public final void onAnimationUpdate(ValueAnimator animator)
      {
        // The value is read as a percentage. Example: 50 gives weight 0.5 and alpha 0.5, 100 gives
        // full size and opacity, and 0 gives zero weight and a transparent view.
        params.weight = (((Integer)animator.getAnimatedValue()).intValue() / 100.0F);
        view.setAlpha(params.weight);
        // Setting the params again is what makes the layout pick up the changed weight.
        view.setLayoutParams(params);
      }
    }

    /**
     * Hides the collapsed view and re-enables the background once the animation ends. Start,
     * cancel and repeat events are ignored.
     */
    static final class CollapseEndListener
      implements Animator.AnimatorListener
    {
      final ConnectBackground background;
      final View view;

      CollapseEndListener(ConnectBackground background, View view)
      {
        this.background = background;
        this.view = view;
      }

      @Override
      public final void onAnimationStart(Animator animator) {}

      @Override
      public final void onAnimationEnd(Animator animator)
      {
        // An Animator also calls onAnimationEnd after a cancel, so this hide and re-enable run
        // then too.
        view.setVisibility(View.GONE);
        background.setEnabled(true);
      }

      @Override
      public final void onAnimationCancel(Animator animator) {}

      @Override
      public final void onAnimationRepeat(Animator animator) {}
    }
}
