/*
 * Computes lowercase hex MD5 digests of a file or an input stream by reading 1024-byte chunks into
 * a MessageDigest. toHex turns the 16-byte result into a 32-character string. Both public methods
 * return null instead of throwing on ordinary exceptions.
 */
package com.drarivik.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class Md5Util {
    public static String hashFile(File file) {
        String result = null;
        // Directories and missing paths skip hashing and return null.
        if (file.isFile()) {
            InputStream in = null;
            byte[] buf = new byte[1024];
            MessageDigest md5;
            try {
                md5 = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                int len;
                do {
                    len = in.read(buf, 0, 1024);
                    if (len == -1) {
                        break;
                    }
                    md5.update(buf, 0, len);
                } while (true);
            } catch (Exception e) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ioe) {
                    }
                }
                return result;
            } catch (Throwable th) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ioe) {
                    }
                }
                throw th;
            }
            // Reached only after read returned -1, so the digest covers the whole file.
            try {
                in.close();
            } catch (IOException ioe) {
            }
            byte[] digest = md5.digest();
            result = toHex(digest);
        }
        return result;
    }

    /**
     * The caller's stream is closed only when end of stream is reached; a read error returns null
     * and leaves the stream as it was.
     */
    public static String hashStream(InputStream stream) {
        String result = null;
        if (stream != null) {
            byte[] buf = new byte[1024];
            MessageDigest md5;
            try {
                md5 = MessageDigest.getInstance("MD5");
                do {
                    int len = stream.read(buf, 0, 1024);
                    if (len != -1) {
                        md5.update(buf, 0, len);
                    } else {
                        stream.close();
                        byte[] digest = md5.digest();
                        result = toHex(digest);
                        return result;
                    }
                } while (true);
            } catch (Exception e) {
                return result;
            }
        }
        return result;
    }

    private static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }
        int len = data.length;
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            // High nibble first, so byte 0xA5 becomes "a5". Masking before the unsigned shift
            // keeps negative bytes in the range 0–15.
            sb.append("0123456789abcdef".charAt((data[i] & 0xF0) >>> 4));
            sb.append("0123456789abcdef".charAt(data[i] & 0xF));
        }
        return sb.toString();
    }
}
