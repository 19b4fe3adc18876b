/*
 * Mutable record pairing a string key with an int value; key starts null, value zero.
 */
package com.cmcm.freevpn.data;

public final class KeyValueItem {
    public String key;
    public int value;
}
