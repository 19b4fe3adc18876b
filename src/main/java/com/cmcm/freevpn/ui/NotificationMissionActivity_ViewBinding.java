/*
 * Assigns NotificationMissionActivity's two loading-view fields from views looked up by id in the
 * given source view, failing if either is missing. unbind clears both fields and the stored
 * target, so a second unbind throws IllegalStateException.
 */
package com.cmcm.freevpn.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.view.VPNLoadingView;

public class NotificationMissionActivity_ViewBinding implements Unbinder {
  private NotificationMissionActivity target;

  public NotificationMissionActivity_ViewBinding(NotificationMissionActivity target, View source) {
    this.target = target;

    target.mLoadingProgressView = Utils.findRequiredViewAsType(source, R.id.loading_progress_view, "field 'mLoadingProgressView'", VPNLoadingView.class);
    target.mLoadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
  }

  @Override
  public void unbind() {
    NotificationMissionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingProgressView = null;
    target.mLoadingView = null;
  }
}
