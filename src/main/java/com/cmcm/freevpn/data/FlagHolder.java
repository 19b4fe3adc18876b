/*
 * Mutable holder for one boolean, false until set, shared by reference.
 */
package com.cmcm.freevpn.data;

public final class FlagHolder {
    public boolean flag;
}
