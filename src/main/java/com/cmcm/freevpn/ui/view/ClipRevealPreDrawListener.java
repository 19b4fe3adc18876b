/*
 * A one-shot pre-draw hook that records the bar view's laid-out size and then, unless stop() has
 * already been called, starts the left-to-right clip reveal with the supplied listener.
 */
package com.cmcm.freevpn.ui.view;

import android.animation.Animator;
import android.view.View;
import android.view.ViewTreeObserver;

public final class ClipRevealPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final View anchorView;
    final LoadingBarIndicatorView barView;
    final Animator.AnimatorListener l;

    public ClipRevealPreDrawListener(LoadingBarIndicatorView barView, View anchorView,
                                     Animator.AnimatorListener l) {
        this.barView = barView;
        this.anchorView = anchorView;
        this.l = l;
    }

    @Override
    public final boolean onPreDraw() {
        anchorView.getViewTreeObserver().removeOnPreDrawListener(this);

        barView.viewWidth = barView.getWidth();
        barView.viewHeight = barView.getHeight();

        if (!barView.stopped) {
            // startAnimateByClip animates from 0 to the viewWidth set just above, so the size must
            // be stored first.
            barView.startAnimateByClip(l);
        }

        return true;
    }
}
