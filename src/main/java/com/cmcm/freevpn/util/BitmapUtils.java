/*
 * Fills a caller's BitmapFactory.Options with the app's shared decode settings before a decode;
 * nothing is kept between calls.
 */
package com.cmcm.freevpn.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** Decode settings shared by the app's drawn images: full colour, no dithering. */
    public static void initDecodeOptions(BitmapFactory.Options options) {
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
    }
}
