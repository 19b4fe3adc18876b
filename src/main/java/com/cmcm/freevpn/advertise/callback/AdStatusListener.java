/*
 * Receives a status signal or a failure description for a view type.
 */
package com.cmcm.freevpn.advertise.callback;

public interface AdStatusListener {
    void onStatus(byte viewType);

    void onFailure(byte viewType, int code, String message);
}
