/*
 * Mutable record of an int level and two booleans, visible and locked, all zero or false until
 * set.
 */
package com.cmcm.freevpn.data;

public final class StateFlags
{
    public int level;
    public boolean visible;
    public boolean locked;
}
