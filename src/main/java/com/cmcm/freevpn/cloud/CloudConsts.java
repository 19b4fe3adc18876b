/*
 * Nests an empty IOException subtype so callers can catch it separately.
 */
package com.cmcm.freevpn.cloud;

import java.io.IOException;

public final class CloudConsts {

    public static class TokenExpiredException extends IOException {
    }

}
