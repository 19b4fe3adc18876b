/*
 * Shows one dialog chosen by the launching intent. startWithTitle sends dialog_type 2 with a title
 * for a ConnFailDialog. startWithServer sends type 1 with a server name and nonzero score for an
 * EarnScoreDialog. onCreate finishes at once for any other type or missing data. A static instance
 * field lets each new copy finish the one before it. The activity finishes when its dialog is
 * dismissed, pausing dismisses any open dialog, and finish always plays a fade-out exit animation.
 */
package com.cmcm.freevpn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.report2.PointsPageReport;
import com.cmcm.freevpn.ui.dialog.ConnFailDialog;
import com.cmcm.freevpn.ui.dialog.EarnScoreDialog;
import com.cmcm.freevpn.util.ActivityUtils;

public class VPNQuickConnectErrorActivity extends Activity implements DialogInterface.OnDismissListener {
    private static final String TAG = VPNQuickConnectErrorActivity.class.getSimpleName();
    /**
     * Most recent instance. onDestroy clears it only if it still points to that activity, so a
     * newer instance isn't forgotten.
     */
    private static VPNQuickConnectErrorActivity instance = null;
    private ConnFailDialog titleDialog = null;
    private EarnScoreDialog serverDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (instance != null) {
            instance.finish();
        }
        instance = this;

        // An empty FrameLayout is the content, so only the dialog shows.
        setContentView(new FrameLayout(this));
        Intent intent = getIntent();
        if (intent != null) {
            int dialogType = intent.getIntExtra("dialog_type", 0);
            if (dialogType == 2) {
                //show the title error dialog
                String title = intent.getStringExtra("dialog_title");
                titleDialog = new ConnFailDialog(this, title, this);
                titleDialog.show();
            } else if (dialogType == 1) {
                String server = intent.getStringExtra("server_name");
                int score = intent.getIntExtra("score", 0);
                // Repeats the checks of startWithServer, so an intent built some other way with an
                // empty server or a score of 0 is also closed at once.
                if (TextUtils.isEmpty(server) || score == 0) {
                    finish();
                } else {
                    PointsPageReport report = new PointsPageReport((byte) 7, (byte) 1);
                    report.send();
                    serverDialog = new EarnScoreDialog(this, server, score, (byte) 10);
                    // Setting this field routes the score dialog's dismissal to onDismiss, which
                    // finishes the activity.
                    serverDialog.dismissListener = this;
                    serverDialog.show();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing dismisses any open dialog and drops its reference, so none outlives the activity
        // window.
        if (titleDialog != null) {
            titleDialog.dismiss();
            titleDialog = null;
        }
        if (serverDialog != null) {
            serverDialog.dismiss();
            serverDialog = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        titleDialog = null;
        serverDialog = null;
        // The guard keeps finish from running again if the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation, and R.anim.alpha_out for the leaving activity. It applies to every
        // finish, including the early ones in onCreate.
        overridePendingTransition(0, R.anim.alpha_out);
    }

    public static void startWithTitle(Context context, String title) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VPNQuickConnectErrorActivity.class);
        intent.putExtra("dialog_type", 2);
        intent.putExtra("dialog_title", title);
        // NEW_TASK allows a non-activity context to start this. Together with CLEAR_TASK, the task
        // the activity starts in is cleared first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityUtils.startActivitySafely(context, intent);
    }

    public static void startWithServer(Context context, String serverName, int score) {
        // Same checks as onCreate, so nothing starts for a null context, an empty name or a score
        // of 0.
        if (context == null || TextUtils.isEmpty(serverName) || score == 0) {
            return;
        }
        Intent intent = new Intent(context, VPNQuickConnectErrorActivity.class);
        intent.putExtra("dialog_type", 1);
        intent.putExtra("server_name", serverName);
        intent.putExtra("score", score);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityUtils.startActivitySafely(context, intent);
    }
}
