/*
 * Binds six ConnectADView fields to child views of source, looked up by id, and clears them in
 * unbind. mAdIndication is fetched with findRequiredView and no type, because its field is a plain
 * View.
 */
package com.cmcm.freevpn.util.autoconnect;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;

public class ConnectADView_ViewBinding implements Unbinder {
  private ConnectADView target;

  public ConnectADView_ViewBinding(ConnectADView target, View source) {
    // The target is kept so that unbind can clear the same object's fields.
    this.target = target;

    target.mAdImage = Utils.findRequiredViewAsType(source, R.id.ad_image, "field 'mAdImage'", ImageView.class);
    target.mAdTitle = Utils.findRequiredViewAsType(source, R.id.ad_title, "field 'mAdTitle'", TextView.class);
    target.mAdMessage = Utils.findRequiredViewAsType(source, R.id.ad_message, "field 'mAdMessage'", TextView.class);
    target.mAdActionButton = Utils.findRequiredViewAsType(source, R.id.ad_action_btn, "field 'mAdActionButton'", TextView.class);
    target.mAdIndication = Utils.findRequiredView(source, R.id.ad_indication, "field 'mAdIndication'");
    target.mAdChoiceContainer = Utils.findRequiredViewAsType(source, R.id.fb_ad_choices_container, "field 'mAdChoiceContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ConnectADView target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the target's references to the bound views.
    target.mAdImage = null;
    target.mAdTitle = null;
    target.mAdMessage = null;
    target.mAdActionButton = null;
    target.mAdIndication = null;
    target.mAdChoiceContainer = null;
  }
}
