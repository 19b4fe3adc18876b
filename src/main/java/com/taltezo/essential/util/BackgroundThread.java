/*
 * Lazily started, process-wide handler thread. Every entry point synchronizes on the class and
 * calls ensureStarted first, so the thread and its Handler are created exactly once and before any
 * post.
 */
package com.taltezo.essential.util;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundThread extends HandlerThread {
    public BackgroundThread() {
        super("BackgroundThread");
    }

    private static BackgroundThread instance;
    private static Handler handler;

    /**
     * The thread must be started before getLooper so the Handler binds to its looper; callers hold
     * the class lock.
     */
    private static void ensureStarted() {
        if (instance == null) {
            instance = new BackgroundThread();
            instance.start();
            handler = new Handler(instance.getLooper());
        }
    }

    public static Handler getHandler() {
        synchronized (BackgroundThread.class) {
            ensureStarted();
            return handler;
        }
    }

    public static void post(Runnable r) {
        synchronized (BackgroundThread.class) {
            ensureStarted();
            handler.post(r);
        }
    }

    /**
     * The delay is fixed at 5000 ms.
     */
    public static void postDelayed(Runnable r) {
        synchronized (BackgroundThread.class) {
            ensureStarted();
            handler.postDelayed(r, 5000);
        }
    }
}
