/*
 * debug copies DebugFlags.debugEnabled once, when this class initializes; log does nothing but
 * call DebugFlags.flush.
 */
package com.taltezo.essential.util;

import com.taltezo.essential.base.DebugFlags;

/** Debug logging switch of the essential module; log() hands on to the change callback as DebugFlags does. */
public final class DebugLog {
    public static boolean debug = DebugFlags.debugEnabled;

    public static void log() {
        DebugFlags.flush();
    }
}
