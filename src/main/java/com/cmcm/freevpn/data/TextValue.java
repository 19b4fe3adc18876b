/*
 * Holds one public, mutable string, set by the constructor.
 */
package com.cmcm.freevpn.data;

public final class TextValue {
    public String text;

    public TextValue(String text) {
        this.text = text;
    }
}
