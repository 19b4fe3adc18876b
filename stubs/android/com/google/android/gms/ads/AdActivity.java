/*
 * Stand-in for the Google Mobile Ads SDK's AdActivity (play-services-ads 15-17), the screen that
 * shows a full-screen ad. It shows a plain "Ad" text; closing it runs the showing ad's close
 * callback. It is started through the application context, as the SDK does, so the app can route it.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdActivity extends Activity {
    private static Runnable onClosed;

    static void open(Context context, Runnable closed) {
        onClosed = closed;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(app.getPackageName(), AdActivity.class.getName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a tappable "Ad" text is shown, and a tap finishes the screen; the SDK's AdActivity
        // renders the ad's own content.
        TextView text = new TextView(this);
        text.setText("Ad");
        text.setGravity(Gravity.CENTER);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runnable closed = onClosed;
        onClosed = null;
        if (closed != null) {
            closed.run();
        }
    }
}
