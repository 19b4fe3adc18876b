/*
 * Supplies card ids as an int array; no order or length rule is declared.
 */
package com.cmcm.freevpn.cardhost;

public interface CardIdsProvider {

    public abstract int[] getCardIds();
}
