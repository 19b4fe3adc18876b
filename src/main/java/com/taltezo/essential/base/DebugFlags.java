/*
 * Holds global debug flags and the ChangeCallback that flush notifies.
 */
package com.taltezo.essential.base;

import com.taltezo.essential.api.ChangeCallback;

public final class DebugFlags {

	protected static ChangeCallback delegate;

	public static boolean debugEnabled = false;
	public static boolean tracing = false;

	/**
	 * A non-null delegate resets both flags to false; passing null leaves them unchanged.
	 */
	public static void setDelegate(ChangeCallback delegate) {
		DebugFlags.delegate = delegate;
		if (delegate != null) {
			debugEnabled = false;
			tracing = false;
		}
	}

	public static void flush() {
		if (delegate != null) {
			delegate.onChanged();
		}
	}
}
