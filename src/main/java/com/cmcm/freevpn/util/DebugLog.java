package com.cmcm.freevpn.util;

import com.cmcm.freevpn.receiver.WorkerThread;

public final class DebugLog {
	private static int processId = android.os.Process.myPid();

    public static boolean debug = false;

    public static boolean isEnabled() {
        return debug;
    }

    public static void d(String tag, String message) {
    }

    public static void e() {
    }

    public static void log() {
    }

    public static void logState() {
    }

    public static void trace() {
    }

    public static void stop() {
    }

    public static void reset() {
    }

    public static void init() {
    }

    public static void flush() {
    }

	/**
	 * The write is posted to the file-log worker, so callers never block on file IO and failures
	 * are dropped. The appended thread id is the worker's, not the caller's.
	 */
	public static void logEssential(final String message) {
		WorkerThread.getFileLog().post(new Runnable() {
			@Override
			public void run() {
				try {
					String m = message + "(" + processId + ":" + Thread.currentThread().getId() + ")";
					FileLogger.getInstance().log("EssentialLog", m);
				} catch (Exception e) {
				}
			}
		});
	}
}
