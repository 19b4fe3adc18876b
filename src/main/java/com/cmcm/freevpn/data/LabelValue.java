/*
 * Holds one public, mutable string, set by the constructor.
 */
package com.cmcm.freevpn.data;

public final class LabelValue {
    public String text;

    public LabelValue(String text) {
        this.text = text;
    }
}
