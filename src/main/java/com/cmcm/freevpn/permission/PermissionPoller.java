/*
 * Polls on a background thread until a permission is granted, then runs a follow-up action.
 * startPolling reads the checker and action classes and an optional intent from the incoming
 * intent. It creates both, stores them on the single poller and starts a PollThread; a running
 * thread is interrupted and cleared first. The thread checks every 200 ms for up to five minutes.
 * On success it posts a toggle command to the main thread, waits 400 ms, performs the action with
 * the saved intent and resets. The thread reads the shared checker, action and intent while
 * holding lock.
 */
package com.cmcm.freevpn.permission;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.taltezo.essential.util.LazyValue;

public class PermissionPoller {

    private final static String tag = PermissionPoller.class.getSimpleName();

    private static LazyValue<PermissionPoller> instance = new LazyValue<PermissionPoller>() {
        @Override
        protected final PermissionPoller create() {
            return new PermissionPoller();
        }
    };

    private PollThread pollThread = null;

    private PermissionChecker checker = null;

    private PermissionAction action = null;

    private Intent pendingIntent = null;

    /**
     * Guards checker, action and pendingIntent while the poll thread reads them and reset clears
     * them.
     */
    private Object lock = new Object();

    private PermissionPoller() {
    }

    /**
     * Clears state only when a thread exists. The interrupt makes the old thread exit at its next
     * isInterrupted check or sleep.
     */
    private void reset() {
        if (null != pollThread) {
            pollThread.interrupt();
            synchronized (lock) {
                pollThread = null;
                checker = null;
                action = null;
                pendingIntent = null;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void startPolling(Intent intent) {
        // Both extras must be present and hold classes. Otherwise the method returns and any
        // running poll continues untouched.
        if (!intent.hasExtra("perm") ||
                !intent.hasExtra("action")) {
            return;
        }
        Class<? extends PermissionChecker> checkerClass =
                (Class<? extends PermissionChecker>) intent.getSerializableExtra("perm");
        Class<? extends PermissionAction> actionClass =
                (Class<? extends PermissionAction>) intent.getSerializableExtra("action");
        if (checkerClass == null || actionClass == null) {
            return;
        }
        PermissionPoller poller = instance.get();
        Intent pendingIntent = intent.getParcelableExtra("param");
        if (null != poller.pollThread) {
            poller.reset();
        }
        // newInstance needs accessible no-arg constructors. If either object cannot be created,
        // the null check below returns without starting a thread.
        try {
            poller.checker = checkerClass.newInstance();
            poller.action = actionClass.newInstance();
        } catch (Exception ignore) {
        }
        if (null == poller.checker || null == poller.action) {
            return;
        }
        poller.pendingIntent = pendingIntent;
        poller.pollThread = poller.new PollThread();
        poller.pollThread.start();
    }

    private final class PollThread extends Thread {

        @Override
        public final void run() {
            final long startTime = System.currentTimeMillis();
            // Poll for up to five minutes.
            final long endTime = startTime + 300000L;

            do {
                if (isInterrupted()) {
                    return;
                }
                try {
                    // Holding lock stops reset, called from another startPolling, from clearing
                    // the fields in the middle of a check.
                    synchronized (lock) {
                        if (checker != null && checker.isGranted()) {
                            // The toggle command is posted to the main looper, so it runs on the
                            // UI thread rather than on this poll thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public final void run() {
                                    try {
                                        com.cmcm.freevpn.intent.VpnServiceIntents.sendToggleCommand(false, -1);
                                    } catch (Exception ignore) {
                                    }
                                }
                            });
                            if (action != null) {
                                // Gives the posted toggle 400 ms to run before the action starts.
                                // The pause happens while lock is held.
                                sleep(400);
                                action.perform(pendingIntent);
                            }
                            // Runs on this poll thread while it holds lock, which is reentrant.
                            // The self-interrupt has no effect because run returns right after.
                            reset();
                            return;
                        }
                    }
                } catch (Exception ignore) {
                }
                // An interrupt during this pause ends the thread. Otherwise the loop stops once
                // endTime has passed.
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            } while (System.currentTimeMillis() <= endTime);
        }
    }
}
