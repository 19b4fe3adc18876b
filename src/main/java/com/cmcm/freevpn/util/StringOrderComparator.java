/*
 * Sorts strings into the order a caller-supplied list dictates, reading the list on every
 * comparison.
 */
package com.cmcm.freevpn.util;

import java.util.Comparator;
import java.util.List;

/**
 * Orders strings by their index in the given list; strings not in it come last.
 */
public final class StringOrderComparator implements Comparator<String> {
    private final List<String> order;

    public StringOrderComparator(List<String> order) {
        this.order = order;
    }

    private int rank(String s) {
        // indexOf is a linear scan, so each comparison costs time proportional to the list size. A
        // string listed twice ranks by its first occurrence.
        int index = order.indexOf(s);
        // With order ["b","a"], "a" sorts after "b" and "z" after both. Every unlisted string gets
        // MAX_VALUE, so they compare equal and a stable sort keeps their incoming order.
        return index < 0 ? Integer.MAX_VALUE : index;
    }

    @Override
    public int compare(String a, String b) {
        // Integer.compare rather than subtraction, so MAX_VALUE minus a small index cannot
        // overflow.
        return Integer.compare(rank(a), rank(b));
    }
}
