/*
 * Provides named HandlerThread instances, each held in a LazyValue and returned by its getter,
 * that accept Runnables through post and postDelayed. The thread is started and its Handler bound
 * on the first post, so callers never call start themselves. CmsBaseReceiver queues every
 * handleReceive on the AsyncReceiver instance.
 */
package com.cmcm.freevpn.receiver;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.taltezo.essential.util.LazyValue;

import java.util.concurrent.atomic.AtomicBoolean;

public final class WorkerThread extends HandlerThread {
    private static LazyValue<WorkerThread> commonInstance = new LazyValue<WorkerThread>() {
        @Override
        protected final WorkerThread create() {
            return new WorkerThread();
        }
    };
    private static LazyValue<WorkerThread> fileLogInstance = new LazyValue<WorkerThread>() {
        @Override
        protected final WorkerThread create() {
            return new WorkerThread("FileLog", (byte) 0);
        }
    };
    private static LazyValue<WorkerThread> firebaseInstance = new LazyValue<WorkerThread>() {
        @Override
        protected final WorkerThread create() {
            return new WorkerThread("Firebase", (byte) 0);
        }
    };

    private static LazyValue<WorkerThread> asyncReceiverInstance = new LazyValue<WorkerThread>() {
        @Override
        protected final WorkerThread create() {
            return new WorkerThread("AsyncReceiver");
        }
    };

    private static LazyValue<WorkerThread> adCommonInstance = new LazyValue<WorkerThread>() {
        @Override
        protected final WorkerThread create() {
            return new WorkerThread("AdCommon");
        }
    };

    private Handler handler;

    private AtomicBoolean started = new AtomicBoolean(false);

    public WorkerThread(String label) {
        super(label, Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * The byte argument is unused; it only selects this overload, which runs the thread at
     * THREAD_PRIORITY_BACKGROUND instead of DEFAULT.
     */
    public WorkerThread(String label, byte dummy) {
        super(label, Process.THREAD_PRIORITY_BACKGROUND);
    }

    public WorkerThread() {
        super("CommonAsyncThread", Process.THREAD_PRIORITY_DEFAULT);
    }

    public static WorkerThread getCommon() {
        return commonInstance.get();
    }

    public static WorkerThread getAsyncReceiver() {
        return asyncReceiverInstance.get();
    }

    public static WorkerThread getAdCommon() {
        return adCommonInstance.get();
    }

    public static WorkerThread getFileLog() {
        return fileLogInstance.get();
    }

    public static WorkerThread getFirebase() {
        return firebaseInstance.get();
    }

    /**
     * Runs under the instance lock from post and postDelayed. The started flag limits start() to
     * one call, and getLooper() blocks until the new thread has prepared its looper, so the
     * Handler is bound to that thread.
     */
    private synchronized void ensureStarted() {
        if (handler == null) {
            try {
                if (!started.get()) {
                    start();
                    started.set(true);
                }
            } catch (Exception ignored) {
            }
            handler = new Handler(getLooper());
        }
    }

    public final synchronized void post(Runnable r) {
        ensureStarted();

        handler.post(r);
    }

    /**
     * Always waits 100 ms before running; the caller cannot choose the delay.
     */
    public final synchronized void postDelayed(Runnable r) {
        ensureStarted();
        handler.postDelayed(r, 100);
    }
}
