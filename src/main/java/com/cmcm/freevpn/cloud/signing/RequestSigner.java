/*
 * Builds a header value by joining four request parts with newlines, hashing the UTF-8 bytes with
 * SHA-256 and returning lower-case hex. Both sides must build identical text, so changing the
 * order, separators or null handling changes every signature.
 */
package com.cmcm.freevpn.cloud.signing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The X-AuthKey of a cloud call: a digest over the request time, the URI after the API host, the
 * body and the token. The original key that the real API checks is not in the sources, so this
 * digest uses no secret; only the API replacement of this project checks it.
 */
public final class RequestSigner {
    private RequestSigner() {
    }

    public static String sign(String timestamp, String uri, String body, String token) {
        // A null body or token counts as the empty string; timestamp "100", uri "/a" and no body
        // or token give the text "100\n/a\n\n".
        String text = timestamp + "\n" + uri + "\n" + (body == null ? "" : body) + "\n" + (token == null ? "" : token);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two hex digits, so -1 is written as "ff" and the 32 bytes give
                // 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
