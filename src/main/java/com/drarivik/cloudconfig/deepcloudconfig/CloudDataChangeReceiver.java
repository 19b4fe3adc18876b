/*
 * Reacts only to the data-change action and reloads this process's config manager, so it sees what
 * the syncing process stored.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The syncing process stored new config data: load it into this process.
 */
public final class CloudDataChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (CloudConfigSyncer.ACTION_DATA_CHANGE.equals(intent.getAction())) {
            DeepCloudConfigManager.getInstance().reload();
        }
    }
}
