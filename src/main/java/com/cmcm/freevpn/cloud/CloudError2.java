/*
 * Marker IOException that the request interceptor throws when the server answers 401.
 */
package com.cmcm.freevpn.cloud;

import java.io.IOException;

public final class CloudError2 {
    public final static class UnauthorizedException extends IOException {
    }
}
