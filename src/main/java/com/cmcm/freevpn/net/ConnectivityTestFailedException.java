/*
 * Unchecked exception with an optional message, so methods can throw it without declaring it.
 */
package com.cmcm.freevpn.net;

public class ConnectivityTestFailedException extends RuntimeException {
    public ConnectivityTestFailedException() {
    }

    public ConnectivityTestFailedException(String s) {
        super(s);
    }
}
