package com.cmcm.freevpn.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cmcm.freevpn.R;

/**
 * Binds the day summary fields. R.id.vo is the same id that the record layout uses for its JSON
 * view.
 */
public class ConnectHistoryAdapter$DaySummaryViewHolder$$ViewBinder<T extends ConnectHistoryAdapter.DaySummaryViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp, "field 'mDayTitle'");
    target.mDayTitle = finder.<TextView>castView(view, R.id.vp, "field 'mDayTitle'");
    view = finder.findRequiredView(source, R.id.vo, "field 'mJsonDataView'");
    target.mJsonDataView = finder.<TextView>castView(view, R.id.vo, "field 'mJsonDataView'");
  }

  /**
   * Clears both fields; the holder must be bound again before it is used.
   */
  @Override public void unbind(T target) {
    target.mDayTitle = null;
    target.mJsonDataView = null;
  }
}
