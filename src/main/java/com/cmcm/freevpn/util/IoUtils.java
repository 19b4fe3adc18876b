/*
 * Closes a stream while absorbing both a null argument and any exception from close; close is
 * another name for closeQuietly.
 */
package com.cmcm.freevpn.util;

import java.io.Closeable;

public final class IoUtils {
    private IoUtils() {
    }

    /** Closes the stream if there is one; a failure to close is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }
}
