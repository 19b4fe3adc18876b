/*
 * Activity that finishes itself in onCreate right after the base class setup, so it closes as soon
 * as it opens.
 */
package com.cmcm.freevpn.ui;

import android.os.Bundle;

public class IconFontActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
