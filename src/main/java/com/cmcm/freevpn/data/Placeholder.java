/*
 * Empty final class with only a no-argument constructor; it holds no state.
 */
package com.cmcm.freevpn.data;

public final class Placeholder {
    public Placeholder() {
    }
}
