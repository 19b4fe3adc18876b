/*
 * Supplies shared Executors for background work, creating each one on first request under a common
 * lock with double-checked volatile fields. The normal executor reuses AsyncTask's
 * THREAD_POOL_EXECUTOR when reflection finds it, and otherwise falls back to a bounded
 * ThreadPoolExecutor. The urgent and network executors are cached thread pools whose threads run
 * above or below normal priority. getDefaultExecutor is the public entry point.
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

public class ExecutorProvider {
	private static final String TAG = ExecutorProvider.class
			.getCanonicalName();
	
	/**
	 * Volatile so that the unsynchronized first null check in each getter sees a fully published
	 * executor.
	 */
	private static volatile Executor normalExecutor;
	private static volatile Executor networkExecutor;
	private static volatile Executor urgentExecutor;
	
	private static final int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors();
    /**
     * One more than the processor count, e.g. 5 on a 4-core device; used only as the core size of
     * the fallback pool.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

	/**
	 * Shared by all three lazy getters, so creating one executor blocks creation of the others.
	 */
	private static final Object LOCK = new Object();

	/**
	 * In getDefaultExecutor's switch, DISK_IO maps to the network executor.
	 */
	public enum Purpose {
		NORMAL,
		URGENT,
		NETWORK,
		DISK_IO
	}

	/**
	 * Builds its own pool only when getSystemPoolExecutor returns null.
	 */
	private static Executor getNormalExecutor() {
		if (normalExecutor == null) {
			synchronized (LOCK) {
				if (normalExecutor == null) {
					Executor executor =
							getSystemPoolExecutor();
					if (executor == null) {
				        final ThreadFactory threadFactory =
								new ThreadFactory() {
							
							private final AtomicInteger counter =
									new AtomicInteger(1);
					        
							@Override
							public final Thread newThread(Runnable r) {
								// All three factories use the same name prefix with their own
								// counters, so names like "CmsExecutors #1" can appear in more
								// than one pool.
								Thread t =
										new Thread(
												r,
												"CmsExecutors #"
														+ counter
														.getAndIncrement());
								return t;
							}
						};
						// While CORE_POOL_SIZE threads are busy, new tasks wait in this 128-slot
						// queue. Only when the queue is full are extra threads started, up to 128.
						// A task beyond that is rejected with RejectedExecutionException by the
						// default policy. Idle threads above the core size end after 1 second.
						final LinkedBlockingQueue<Runnable> queue =
								new LinkedBlockingQueue<Runnable>(128);
						executor = new ThreadPoolExecutor(
								CORE_POOL_SIZE,
								128,
								1,
								TimeUnit.SECONDS,
								queue,
								threadFactory);
					}

					normalExecutor = executor;
				}
			}
		}
		return normalExecutor;
	}

	private static Executor getNetworkExecutor() {
		if (networkExecutor == null) {
			synchronized (LOCK) {
				if (networkExecutor == null) {
			        final ThreadFactory threadFactory =
							new ThreadFactory() {
						
						private final AtomicInteger counter =
								new AtomicInteger(1);
				        
						@Override
						public final Thread newThread(Runnable r) {
							Thread t =
									new Thread(
											r,
											"CmsExecutors #"
													+ counter
													.getAndIncrement());
				            // NORM_PRIORITY - 2 gives priority 3, below ordinary threads.
				            t.setPriority(Thread.NORM_PRIORITY - 2);
							return t;
						}
					};
					Executor executor =
							Executors.newCachedThreadPool(threadFactory);
					networkExecutor = executor;
				}
			}
		}
		return networkExecutor;
	}

	private static Executor getUrgentExecutor() {
		if (urgentExecutor == null) {
			synchronized (LOCK) {
				if (urgentExecutor == null) {
			        final ThreadFactory threadFactory =
							new ThreadFactory() {
						
						private final AtomicInteger counter =
								new AtomicInteger(1);
				        
						@Override
						public final Thread newThread(Runnable r) {
							Thread t =
									new Thread(
											r,
											"CmsExecutors #"
													+ counter
													.getAndIncrement());
				            // NORM_PRIORITY + 2 gives priority 7, above ordinary threads.
				            t.setPriority(Thread.NORM_PRIORITY + 2);
							return t;
						}
					};
					Executor executor =
							Executors.newCachedThreadPool(threadFactory);
					urgentExecutor = executor;
				}
			}
		}
		return urgentExecutor;
	}

	/**
	 * purpose is fixed to NORMAL, so the switch selects getNormalExecutor.
	 */
	public static Executor getDefaultExecutor() {
		Purpose purpose = Purpose.NORMAL;
		Executor executor;
		switch (purpose) {
		case NORMAL:
			executor = getNormalExecutor();
			break;
		case URGENT:
			executor = getUrgentExecutor();
			break;
		case NETWORK:
			executor = getNetworkExecutor();
			break;
		case DISK_IO:
			executor = getNetworkExecutor();
			break;
		default:
			Log.w(
					TAG,
					"unexpected purpose: "
							+ purpose);
			executor = getNormalExecutor();
            break;
        }
		return executor;
	}

	// Reuses AsyncTask's shared pool when the platform exposes it.
	private static Executor getSystemPoolExecutor() {
		Executor executor = null;
		// Returns null before Honeycomb, which makes getNormalExecutor build its own pool.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return executor;
		}

		Field field = null;
		try {
			// getField finds only public fields. If the field is absent, or its value is not an
			// Executor, null is returned.
			field = AsyncTask.class.getField("THREAD_POOL_EXECUTOR");
		} catch (NoSuchFieldException ex) {
			field = null;
		}
		if (field == null) {
			return executor;
		}

		Object object;
		try {
			// A static field is read with a null receiver.
			object = field.get(null);
		} catch (IllegalAccessException iae) {
			object = null;
		}
		if (object != null && object instanceof Executor) {
			executor = (Executor) object;
		}

		return executor;
	}
}
