/*
 * Base receiver whose onReceive runs preReceive synchronously, then queues handleReceive on the
 * shared AsyncReceiver WorkerThread; subclasses put their work in handleReceive.
 */
package com.cmcm.freevpn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CmsBaseReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        preReceive(context, intent);
        // onReceive returns before handleReceive runs, and handlers queued here share one thread,
        // so they run one after another in posting order.
        WorkerThread.getAsyncReceiver().post(new Runnable() {
            @Override
            public final void run() {
                handleReceive(context, intent);
            }
        });
    }

    public void handleReceive(Context context, Intent intent) {
    }

    public void preReceive(final Context context, final Intent intent) {
    }

}
