/*
 * startAnimation builds a new AnimatorSet on every call that scales the view to 85% and back on
 * both axes in 300 ms. The stored listener is attached to each new set, so it hears the end of
 * every later run.
 */
package com.cmcm.freevpn.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text button that presses in and springs back when started; the listener set last hears the
 * animation's end (the wish wall's vote button).
 */
public class AnimationTextView extends TextView {
    private Animator.AnimatorListener animatorListener;

    public AnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is kept; a later call replaces it, and passing null makes later runs
     * report to no one.
     */
    public final void setAnimatorListener(Animator.AnimatorListener listener) {
        this.animatorListener = listener;
    }

    public final void startAnimation() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.85f, 1f),
                ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.85f, 1f));
        set.setDuration(300);
        // Adding the listener to the fresh set means an earlier run's set never reports to a
        // listener set after it started.
        if (animatorListener != null) {
            set.addListener(animatorListener);
        }
        set.start();
    }
}
