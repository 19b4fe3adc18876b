/*
 * Reacts only to the locale-change broadcast, and runs CloudConfigSyncer.sync off the receiver's
 * thread so that the network work does not run inside onReceive.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltezo.essential.util.BackgroundThread;

/**
 * The device locale changed: config may differ by locale, so sync again.
 */
public final class EnvChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            // Posted rather than run inline, because onReceive runs on the main thread, where
            // network calls are not allowed.
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    CloudConfigSyncer.getInstance().sync();
                }
            });
        }
    }
}
