/*
 * Reports the outcome of one ad load: success, or failure with a code.
 */
package com.cmcm.freevpn.advertise.callback;

public interface AdLoadCallback {

    void onLoaded();

    void onFailed(int errorCode);
}
