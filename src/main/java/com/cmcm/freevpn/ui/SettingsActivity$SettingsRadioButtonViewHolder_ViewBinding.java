/*
 * Fills the three view fields of a SettingsActivity.SettingsRadioButtonViewHolder from one
 * settings row, and clears them again on unbind. The lookups go through ButterKnife's
 * Utils.findRequiredView helpers, so a row without one of the three ids fails inside the
 * constructor instead of leaving a null field.
 */
package com.cmcm.freevpn.ui;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;

public class SettingsActivity$SettingsRadioButtonViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private SettingsActivity.SettingsRadioButtonViewHolder target;

  public SettingsActivity$SettingsRadioButtonViewHolder_ViewBinding(
      SettingsActivity.SettingsRadioButtonViewHolder target, View source) {
    this.target = target;

    target.rbTitle = Utils.findRequiredViewAsType(source, R.id.radiobutton_title, "field 'rbTitle'", TextView.class);
    target.rbButton = Utils.findRequiredViewAsType(source, R.id.radiobutton_button, "field 'rbButton'", RadioButton.class);
    target.rbHint = Utils.findRequiredView(source, R.id.radiobutton_hint, "field 'rbHint'");
  }

  @Override
  public void unbind() {
    SettingsActivity.SettingsRadioButtonViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rbTitle = null;
    target.rbButton = null;
    target.rbHint = null;
  }
}
