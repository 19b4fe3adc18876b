/*
 * Memoizes decoded bitmaps in a concurrent map keyed by URL string, downloading on a miss. Two
 * threads missing the same URL at once both download, and the last put wins. Nothing ever removes
 * an entry, so each distinct URL's bitmap stays for the life of the process.
 */
package com.cmcm.freevpn.vpnservice.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Region flag icons for the status notification, downloaded once per URL. Called off the main
 * thread, since get blocks on the download.
 */
final class FlagIconCache {
    private static final ConcurrentHashMap<String, Bitmap> icons = new ConcurrentHashMap<>();

    /**
     * Null when the URL is empty or the download or decoding fails; a failure is tried again on the
     * next call.
     */
    static Bitmap get(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap icon = icons.get(url);
        if (icon != null) {
            return icon;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 10 s, so an unreachable host ends the call through the catch rather
            // than blocking without bound.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for data that is not an image. That null is returned
                // uncached, so the next call downloads again.
                icon = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                // Runs also on the early return from the catch, so the connection is released on
                // every path.
                connection.disconnect();
            }
        }
        if (icon != null) {
            icons.put(url, icon);
        }
        return icon;
    }
}
