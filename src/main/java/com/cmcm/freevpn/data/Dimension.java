/*
 * Mutable pair of integer height and width, both zero until set.
 */
package com.cmcm.freevpn.data;

public class Dimension{
    public int height;
    public int width;
}
