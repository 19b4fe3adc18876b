/*
 * Forwards screen-on and screen-off broadcasts to the one listener stored in its public field;
 * user-present and other actions do nothing.
 */
package com.cmcm.freevpn.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * screen state BroadCastReceiver
 */
public class ScreenOnOffReceiver extends CmsBaseReceiver {

    /**
     * screen state listener
     */
    public interface ScreenListener {
        void onScreenOn();

        void onScreenOff();
    }

    /**
     * Called on the AsyncReceiver worker thread, not the main thread, because handleReceive runs
     * there; with no listener set, screen events are dropped.
     */
    public ScreenListener listener = null;


    @Override
    public final void handleReceive(Context context, Intent intent) {
        // The result is unused; the call only reads the extras inside a try.
        hasSecurityExtra(intent);
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            if (listener != null) {
                this.listener.onScreenOn();
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            if (listener != null) {
                this.listener.onScreenOff();
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {

        }
    }


    // reading the extras throws when they cannot be unparcelled
    private static boolean hasSecurityExtra(Intent intent) {
        try {
            intent.getStringArrayExtra("SecurityCheck");
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
