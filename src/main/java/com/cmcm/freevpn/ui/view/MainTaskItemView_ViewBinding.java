/*
 * Binds the two score TextViews of a MainTaskItemView by id and clears them on unbind; the
 * constructor throws if either view is missing or not a TextView, and a second unbind() throws
 * IllegalStateException.
 */
package com.cmcm.freevpn.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;

public class MainTaskItemView_ViewBinding implements Unbinder {
  private MainTaskItemView target;

  public MainTaskItemView_ViewBinding(MainTaskItemView target, View source) {
    this.target = target;

    target.mTvTotalScore = Utils.findRequiredViewAsType(source, R.id.total_score, "field 'mTvTotalScore'", TextView.class);
    target.mTvTodayScore = Utils.findRequiredViewAsType(source, R.id.today_score, "field 'mTvTodayScore'", TextView.class);
  }

  @Override
  public void unbind() {
    MainTaskItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTotalScore = null;
    target.mTvTodayScore = null;
  }
}
