/*
 * Holds a mutable string set by the constructor and a byte tag that starts at 0.
 */
package com.cmcm.freevpn.data;

public final class TaggedValue {
    public String text;
    public byte tag = 0;

    public TaggedValue(String text) {
        this.text = text;
    }
}
