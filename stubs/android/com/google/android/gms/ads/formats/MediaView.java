/*
 * Stand-in for the Google Mobile Ads SDK's MediaView (play-services-ads 15-17): an empty frame
 * where the SDK would draw the ad's main image or video.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
