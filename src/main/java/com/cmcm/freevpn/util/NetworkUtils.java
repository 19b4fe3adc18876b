/*
 * Subclasses NetworkUtil under a second name; the private constructor prevents instances.
 */
package com.cmcm.freevpn.util;

/**
 * The name some callers use for {@link NetworkUtil}; every member is NetworkUtil's.
 */
public final class NetworkUtils extends NetworkUtil {
    private NetworkUtils() {
    }
}
