/*
 * Checks whether a server address string is usable.
 */
package com.cmcm.freevpn.vpnservice;

import android.content.Context;
import android.net.Uri;

public final class ServerUrlValidator {
    Context context = null;

    public ServerUrlValidator(Context context) {
        this.context = context;
    }

    static boolean isValidUrl(String url) {
        try {
            if (url == null || url.isEmpty()) {
                return false;
            }

            // ss协议不做校验
            if (url.startsWith("ss://")) {
                return true;
            }

            Uri uri = Uri.parse(url);
            return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                    && uri.getHost() != null;
        } catch (Exception e) {
        }
        return false;
    }
}
