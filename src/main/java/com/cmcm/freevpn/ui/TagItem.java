/*
 * Only text is final; the style fields start at fixed defaults and can be changed before the tag
 * is drawn.
 */
package com.cmcm.freevpn.ui;

/**
 * One tag of a TagCloudView: its text and how it is drawn (sizes in sp and dp).
 */
public final class TagItem {
    public final String text;
    public int paddingLeft = 8;
    public int paddingTop = 4;
    public int paddingBottom = 4;
    public int textColor = 0xff666666;
    public int textSize = 14;

    public TagItem(String text) {
        this.text = text;
    }
}
