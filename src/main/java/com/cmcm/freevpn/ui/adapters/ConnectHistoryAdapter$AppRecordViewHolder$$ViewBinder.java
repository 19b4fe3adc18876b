package com.cmcm.freevpn.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cmcm.freevpn.R;

/**
 * Binds AppRecordViewHolder fields by id. findRequiredView throws if an id is missing from the
 * record layout, and castView throws on a type mismatch.
 */
public class ConnectHistoryAdapter$AppRecordViewHolder$$ViewBinder<T extends ConnectHistoryAdapter.AppRecordViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dw, "field 'mIcon'");
    target.mIcon = finder.<ImageView>castView(view, R.id.dw, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.vk, "field 'mDate'");
    target.mDate = finder.<TextView>castView(view, R.id.vk, "field 'mDate'");
    view = finder.findRequiredView(source, R.id.vl, "field 'mTime'");
    target.mTime = finder.<TextView>castView(view, R.id.vl, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.vm, "field 'mDuration'");
    target.mDuration = finder.<TextView>castView(view, R.id.vm, "field 'mDuration'");
    view = finder.findRequiredView(source, R.id.vn, "field 'mTraffic'");
    target.mTraffic = finder.<TextView>castView(view, R.id.vn, "field 'mTraffic'");
    view = finder.findRequiredView(source, R.id.vo, "field 'mJsonDataView'");
    target.mJsonDataView = finder.<TextView>castView(view, R.id.vo, "field 'mJsonDataView'");
  }

  /**
   * Clears every field, so the holder keeps no views after unbind.
   */
  @Override public void unbind(T target) {
    target.mIcon = null;
    target.mDate = null;
    target.mTime = null;
    target.mDuration = null;
    target.mTraffic = null;
    target.mJsonDataView = null;
  }
}
