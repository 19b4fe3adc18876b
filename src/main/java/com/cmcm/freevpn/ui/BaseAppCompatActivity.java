/*
 * Base for app-compat screens. On creation it makes the status bar translucent on KitKat and newer
 * and queues a ReportRunnable on the default executor. After every setContentView or
 * addContentView call it sets fitsSystemWindows on the views whose ids a subclass returns from
 * getFitsSystemWindowsViewIds. Like BaseActivity, it writes the is_vpn_in_foreground preference on
 * resume and on pause.
 */
package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.ui.insets.WindowInsetsTarget;
import com.cmcm.freevpn.util.AndroidVersion;
import com.taltezo.essential.ExecutorProvider;
import com.drarivik.common.kinfoc.ReportRunnable;

public class BaseAppCompatActivity extends AppCompatActivity implements WindowInsetsTarget {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a translucent status bar, content draws under it unless some view fits system
        // windows, which is what the view-id hook below provides.
        if (this != null && this instanceof Activity && AndroidVersion.isKitKatOrNewer()) {
            ((Activity)this).getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // A new ReportRunnable is queued on every onCreate, including when the activity is
        // recreated after a configuration change.
        ExecutorProvider.getDefaultExecutor().execute(new ReportRunnable());
    }

    @Override
    public int[] getFitsSystemWindowsViewIds() {
        return null;
    }

    private void applyFitsSystemWindows() {
        if (this != null && this instanceof Activity && AndroidVersion.isKitKatOrNewer()) {

            int[] viewIds = getFitsSystemWindowsViewIds();
            // A null array, the default, leaves every view untouched.
            if (viewIds == null) return;

            for (final int viewId : viewIds) {
                // Each id must name a ViewGroup or the cast throws; ids not present in the current
                // content are skipped.
                ViewGroup fitsSystemWindow = (ViewGroup) ((Activity)this).findViewById(viewId);
                if (fitsSystemWindow != null) {
                    fitsSystemWindow.setFitsSystemWindows(true);
                }
            }
        }
    }

    @Override
    public void setContentView(final int id) {
        super.setContentView(id);
        applyFitsSystemWindows();
    }

    @Override
    public void setContentView(final View view) {
        super.setContentView(view);
        applyFitsSystemWindows();
    }

    @Override
    public void setContentView(final View v, final ViewGroup.LayoutParams params) {
        super.setContentView(v, params);
        applyFitsSystemWindows();
    }

    @Override
    public void addContentView(final View v, final ViewGroup.LayoutParams params) {
        super.addContentView(v, params);
        applyFitsSystemWindows();
    }

    // Instance state is intentionally not saved.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When one of these activities opens another, the old one pauses before the new one
        // resumes, so the flag ends up true.
        PrefHelper.getInstance().putBoolean("is_vpn_in_foreground", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PrefHelper.getInstance().putBoolean("is_vpn_in_foreground", false);
    }
}
