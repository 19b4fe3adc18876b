/*
 * Looks up, under a source view, the subtitle text view and four app icon image views and stores
 * them in a ViewDelegate's fields. Any ID that is absent or of the wrong type makes the lookup
 * throw, with a message naming the field; unbind later nulls those fields.
 */
package com.cmcm.freevpn.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;

public class AppListSettingItemSubtitle$ViewDelegate_ViewBinding implements Unbinder {
  private AppListSettingItemSubtitle.ViewDelegate target;

  public AppListSettingItemSubtitle$ViewDelegate_ViewBinding(AppListSettingItemSubtitle.ViewDelegate target,
      View source) {
    this.target = target;

    target.mAutoConnectSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle_text_view, "field 'mAutoConnectSubtitle'", TextView.class);
    // List order follows app_icon1 to app_icon4, so index 0 is app_icon1 and setIcons fills the
    // icons from there.
    target.mIconViews = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.app_icon1, "field 'mIconViews'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.app_icon2, "field 'mIconViews'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.app_icon3, "field 'mIconViews'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.app_icon4, "field 'mIconViews'", ImageView.class));
  }

  @Override
  public void unbind() {
    AppListSettingItemSubtitle.ViewDelegate target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAutoConnectSubtitle = null;
    target.mIconViews = null;
  }
}
