/*
 * Supplies the eight card ids that CardFactory can build; every call returns the same array
 * instance, not a copy.
 */
package com.cmcm.freevpn.cards;

import com.cmcm.freevpn.cardhost.CardIdsProvider;

public final class CardIdList implements CardIdsProvider {
    int cardIds[] = {10001,
            10002,
            10003,
            10004,
            10005,
            10006,
            10007,
            10008,
    };

    @Override
    public final int[] getCardIds() {
        return cardIds;
    }
}
