package com.cmcm.freevpn.util.autoconnect;

import android.animation.Animator;
import android.view.View;

final class ConnectBackground$2
  implements Animator.AnimatorListener
{
  final ConnectBackground background;
  final View view;

  ConnectBackground$2(ConnectBackground background, View view)
  {
    this.background = background;
    this.view = view;
  }
  
  @Override
  public final void onAnimationStart(Animator animator) {}
  
  @Override
  public final void onAnimationEnd(Animator animator)
  {
    // 8 is View.GONE. An Animator also calls onAnimationEnd after a cancel, so this hide and
    // re-enable run then too.
    view.setVisibility(8);
    background.setEnabled(true);
  }
  
  @Override
  public final void onAnimationCancel(Animator animator) {}
  
  @Override
  public final void onAnimationRepeat(Animator animator) {}
}
