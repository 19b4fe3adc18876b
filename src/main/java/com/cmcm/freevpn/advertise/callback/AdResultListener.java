/*
 * Receives either a ready ad item or an error, tagged by view type.
 */
package com.cmcm.freevpn.advertise.callback;

public interface AdResultListener {

    void onError(byte viewType, int code, String message);

    void onAdReady(byte viewType, AdItem adAdapter);
}
