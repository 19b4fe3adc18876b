/*
 * Fills a ChartItemViewHolder's day title text view from the item view, failing if day_title is
 * absent or not a TextView, and nulls it on unbind; the day bar is not bound here.
 */
package com.cmcm.freevpn.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;

public class ConnectHistoryChartView$ChartItemViewHolder_ViewBinding implements Unbinder {
  private ConnectHistoryChartView.ChartItemViewHolder target;

  public ConnectHistoryChartView$ChartItemViewHolder_ViewBinding(ConnectHistoryChartView.ChartItemViewHolder target,
      View source) {
    this.target = target;

    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.day_title, "field 'mTitleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ConnectHistoryChartView.ChartItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTextView = null;
  }
}
