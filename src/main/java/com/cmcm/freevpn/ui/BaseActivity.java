/*
 * Sets the is_vpn_in_foreground preference to true while an activity built on this class is
 * resumed, and back to false when it pauses.
 */
package com.cmcm.freevpn.ui;

import android.app.Activity;

import com.cmcm.freevpn.pref.PrefHelper;

public class BaseActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		PrefHelper.getInstance().putBoolean("is_vpn_in_foreground", true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PrefHelper.getInstance().putBoolean("is_vpn_in_foreground", false);
	}
}
