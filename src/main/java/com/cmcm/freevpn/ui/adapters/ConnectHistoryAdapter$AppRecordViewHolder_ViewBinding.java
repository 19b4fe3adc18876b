/*
 * The constructor looks up six views in the item's source view and casts each to the holder's
 * field type; unbind drops the stored target and then clears all six fields.
 */
package com.cmcm.freevpn.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;

/**
 * Binds AppRecordViewHolder fields by id. findRequiredView throws if an id is missing from the
 * record layout, and castView throws on a type mismatch.
 */
public class ConnectHistoryAdapter$AppRecordViewHolder_ViewBinding implements Unbinder {
  private ConnectHistoryAdapter.AppRecordViewHolder target;

  public ConnectHistoryAdapter$AppRecordViewHolder_ViewBinding(final ConnectHistoryAdapter.AppRecordViewHolder target, View source) {
    this.target = target;
    View view;
    // Lookups run in field order and stop at the first missing id, so earlier fields stay set.
    view = Utils.findRequiredView(source, R.id.dw, "field 'mIcon'");
    target.mIcon = Utils.castView(view, R.id.dw, "field 'mIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.vk, "field 'mDate'");
    target.mDate = Utils.castView(view, R.id.vk, "field 'mDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.vl, "field 'mTime'");
    target.mTime = Utils.castView(view, R.id.vl, "field 'mTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.vm, "field 'mDuration'");
    target.mDuration = Utils.castView(view, R.id.vm, "field 'mDuration'", TextView.class);
    view = Utils.findRequiredView(source, R.id.vn, "field 'mTraffic'");
    target.mTraffic = Utils.castView(view, R.id.vn, "field 'mTraffic'", TextView.class);
    // The same R.id.vo is looked up by the day summary binder, so both layouts use that id for
    // their JSON text.
    view = Utils.findRequiredView(source, R.id.vo, "field 'mJsonDataView'");
    target.mJsonDataView = Utils.castView(view, R.id.vo, "field 'mJsonDataView'", TextView.class);
  }

  /**
   * Clears every field, so the holder keeps no views after unbind.
   */
  @Override public void unbind() {
    ConnectHistoryAdapter.AppRecordViewHolder target = this.target;
    // Cleared before the fields, so unbind must be called at most once: a second call finds a null
    // target and throws NullPointerException.
    this.target = null;
    target.mIcon = null;
    target.mDate = null;
    target.mTime = null;
    target.mDuration = null;
    target.mTraffic = null;
    target.mJsonDataView = null;
  }
}
