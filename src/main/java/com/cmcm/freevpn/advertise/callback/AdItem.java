/*
 * Contract for one ad: showing it, optionally inside a view with a render callback, reading its
 * text and icon fields, and freeing it.
 */
package com.cmcm.freevpn.advertise.callback;

import android.view.View;

public interface AdItem {

    void show();

    void showIn(View view, Runnable viewRender);

    void setOnFinished(AdFinishListener listener);

    void destroy();

    boolean isLoaded();

    boolean isExpired();

    void refresh();

    AdType getProvider();

    byte getType();

    String getTitle();

    String getBody();

    String getIconUrl();

    String getCallToAction();

    void release();
}
