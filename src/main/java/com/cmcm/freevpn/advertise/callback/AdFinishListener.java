/*
 * Single-method callback for an ad reporting that it has finished.
 */
package com.cmcm.freevpn.advertise.callback;

public interface AdFinishListener {
    void onFinished();
}
