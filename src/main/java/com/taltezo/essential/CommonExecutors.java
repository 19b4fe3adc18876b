/*
 * Lazily creates and hands out shared thread pools for different kinds of work: a general pool, a
 * low-priority cached pool and a high-priority cached pool. Each pool is built once, on first
 * request, with double-checked locking on the volatile fields and one shared lock. The general
 * pool reuses the platform's AsyncTask thread pool when reflection can reach it, and otherwise
 * builds a bounded ThreadPoolExecutor. getExecutor maps a Purpose to one of these pools.
 */
package com.taltezo.essential;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CommonExecutors {

    /**
     * Work categories; in getExecutor's switch, NETWORK and DISK_IO share the background pool.
     */
    public enum Purpose {
        NORMAL,
        URGENT,
        NETWORK,
        DISK_IO,
    }

    /**
     * Volatile so that a pool published inside the lock is seen fully built by threads that skip
     * the lock on the fast path.
     */
    private static volatile Executor normalExecutor;
    private static volatile Executor backgroundExecutor;
    private static volatile Executor urgentExecutor;
    private static final String logTag = CommonExecutors.class.getCanonicalName();
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * For example, 4 processors give 5 core threads.
     */
    private static final int corePoolSize = cpuCount + 1;
    /**
     * One monitor guards all three lazy getters, so creating one pool briefly blocks creation of
     * the others.
     */
    private static final Object lock = new Object();

    private static Executor getNormalExecutor() {
        if (normalExecutor == null) {
            synchronized (lock) {
                if (normalExecutor == null) {
                    // The platform pool is preferred; a private pool is built only when reflection
                    // yields null.
                    Executor e = getAsyncTaskExecutor();
                    if (e == null) {
                        ThreadFactory threadFactory = new ThreadFactory()
                        {
                            // Each factory keeps its own counter from 1, so names such as
                            // "CmsExecutors #1" can repeat across pools.
                            private final AtomicInteger threadNumber = new AtomicInteger(1);

                            @Override
                            public final Thread newThread(Runnable paramAnonymousRunnable)
                            {
                                return new Thread(paramAnonymousRunnable, "CmsExecutors #" + threadNumber.getAndIncrement());
                            }
                        };
                        // With a bounded queue, threads beyond the core count start only once 128
                        // tasks are waiting; after 128 threads and 128 queued tasks, the default
                        // policy rejects with RejectedExecutionException.
                        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);
                        // Idle threads above the core size are ended after one second.
                        e = new ThreadPoolExecutor(corePoolSize, 128, 1L, TimeUnit.SECONDS, workQueue, threadFactory);
                    }
                    // Assigned only after the executor is complete, so no caller sees a half-built
                    // pool.
                    normalExecutor = e;
                }
            }
        }
        return normalExecutor;
    }

    private static Executor getBackgroundExecutor() {
        if (backgroundExecutor == null) {
            synchronized (lock) {
                if (backgroundExecutor == null) {
                    // A cached pool starts threads on demand with no upper limit and reuses idle
                    // ones.
                    backgroundExecutor = Executors.newCachedThreadPool(new ThreadFactory()
                    {
                        private final AtomicInteger threadNumber = new AtomicInteger(1);

                        @Override
                        public final Thread newThread(Runnable paramAnonymousRunnable)
                        {
                            Thread t = new Thread(paramAnonymousRunnable, "CmsExecutors #" + threadNumber.getAndIncrement());
                            // 3 is below Thread.NORM_PRIORITY (5), so these threads yield to
                            // normal work.
                            t.setPriority(3);
                            return t;
                        }
                    });
                }
            }
        }
        return backgroundExecutor;
    }

    private static Executor getUrgentExecutor() {
        if (urgentExecutor == null) {
            synchronized (lock) {
                if (urgentExecutor == null) {
                    urgentExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
                    private final AtomicInteger threadNumber = new AtomicInteger(1);

                    @Override
                    public final Thread newThread(Runnable paramAnonymousRunnable)
                    {
                        Thread t = new Thread(paramAnonymousRunnable, "CmsExecutors #" + threadNumber.getAndIncrement());
                        // 7 is above normal priority, favouring urgent tasks.
                        t.setPriority(7);
                        return t;
                    }
                });}
            }
        }
        return urgentExecutor;
    }

    public static Executor getExecutor() {
        Executor e = null;
        Purpose p = Purpose.NORMAL;
        switch (p) {
            case NORMAL:
                e = getNormalExecutor();
                break;
            case NETWORK:
                e = getBackgroundExecutor();
                break;
            case DISK_IO:
                e = getBackgroundExecutor();
                break;
            case URGENT:
                e = getUrgentExecutor();
                break;
            default:
                // Any purpose not listed falls back to the normal pool after a warning.
                Log.w(logTag, "unexpected purpose: " + p);
                e = getNormalExecutor();
        }
        return e;
    }

    /** Reads AsyncTask.THREAD_POOL_EXECUTOR by reflection; null if unavailable. */
    private static Executor getAsyncTaskExecutor() {
        // Before API 11 the caller falls back to its own pool.
        if (Build.VERSION.SDK_INT < 11)
            return null;
        Executor executor = null;
        try {
            // getField finds only public fields; get(null) works because the field is static.
            Field field = AsyncTask.class.getField("THREAD_POOL_EXECUTOR");
            Object executorObj = field.get(null);
            if (executorObj == null)
                return null;
            // A value that is not an Executor leaves the result null.
            if (executorObj instanceof Executor) {
                executor = (Executor) executorObj;
            }
            return executor;
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
        // Reached after a caught reflection failure, returning null.
        return executor;
    }
}
