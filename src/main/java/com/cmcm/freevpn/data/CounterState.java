/*
 * Mutable counter record: index starts at 0, lastIndex at -1, total at 0, both flags false.
 */
package com.cmcm.freevpn.data;

public final class CounterState {
    public int total;
    public int index = 0;
    public boolean active = false;
    public int lastIndex = -1;
    public boolean ready = false;
}
