/*
 * The constructor binds the day title and JSON text views from the source view; unbind drops the
 * target reference and clears both fields.
 */
package com.cmcm.freevpn.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;

/**
 * Binds the day summary fields. R.id.vo is the same id that the record layout uses for its JSON
 * view.
 */
public class ConnectHistoryAdapter$DaySummaryViewHolder_ViewBinding implements Unbinder {
  private ConnectHistoryAdapter.DaySummaryViewHolder target;

  public ConnectHistoryAdapter$DaySummaryViewHolder_ViewBinding(final ConnectHistoryAdapter.DaySummaryViewHolder target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.vp, "field 'mDayTitle'");
    // Throws if R.id.vp is missing or is not a TextView, before mJsonDataView is looked up.
    target.mDayTitle = Utils.castView(view, R.id.vp, "field 'mDayTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.vo, "field 'mJsonDataView'");
    target.mJsonDataView = Utils.castView(view, R.id.vo, "field 'mJsonDataView'", TextView.class);
  }

  /**
   * Clears both fields; the holder must be bound again before it is used.
   */
  @Override public void unbind() {
    ConnectHistoryAdapter.DaySummaryViewHolder target = this.target;
    // A second unbind reads the null target and throws NullPointerException, so call it once.
    this.target = null;
    target.mDayTitle = null;
    target.mJsonDataView = null;
  }
}
