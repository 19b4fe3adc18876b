/*
 * Binds six ConnectADBackground fields to child views of source, looked up by id, and clears them
 * again in unbind. Each lookup requires the id to exist with the stated type; the quoted field
 * name is used to describe a failed lookup.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;

public class ConnectADBackground_ViewBinding implements Unbinder {
  private ConnectADBackground target;

  public ConnectADBackground_ViewBinding(ConnectADBackground target, View source) {
    // The target is kept so that unbind can clear the same object's fields later.
    this.target = target;

    target.progressView = Utils.findRequiredViewAsType(source, R.id.view_progress, "field 'progressView'", ProgressView.class);
    target.statusTextView = Utils.findRequiredViewAsType(source, R.id.view_status_textview, "field 'statusTextView'", TextView.class);
    target.appNameTextView = Utils.findRequiredViewAsType(source, R.id.view_app_name, "field 'appNameTextView'", TextView.class);
    target.appIconImageView = Utils.findRequiredViewAsType(source, R.id.view_app_icon, "field 'appIconImageView'", ImageView.class);
    target.hideTextView = Utils.findRequiredViewAsType(source, R.id.view_hide_button, "field 'hideTextView'", TextView.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.view_ad_container, "field 'adContainer'", ConnectADView.class);
  }

  @Override
  public void unbind() {
    ConnectADBackground target = this.target;
    // The first unbind nulls target, so a second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the target from holding onto the views after unbind.
    target.progressView = null;
    target.statusTextView = null;
    target.appNameTextView = null;
    target.appIconImageView = null;
    target.hideTextView = null;
    target.adContainer = null;
  }
}
