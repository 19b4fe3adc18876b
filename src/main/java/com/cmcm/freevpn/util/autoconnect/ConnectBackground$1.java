package com.cmcm.freevpn.util.autoconnect;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

final class ConnectBackground$1
  implements ValueAnimator.AnimatorUpdateListener
{
  final ConnectBackground background;
  final LinearLayout.LayoutParams params;
  final View view;

  ConnectBackground$1(ConnectBackground background, LinearLayout.LayoutParams params, View view)
  {
    this.background = background;
    this.params = params;
    this.view = view;
  }
  
  @Override
  public final void onAnimationUpdate(ValueAnimator animator)
  {
    // The animated value is divided by 100 and used as both weight and alpha, so 50 gives 0.5.
    params.weight = (((Integer)animator.getAnimatedValue()).intValue() / 100.0F);
    view.setAlpha(params.weight);
    view.setLayoutParams(params);
  }
}
