/*
 * Decides which cards appear and pushes them into a card-list container. refreshCards() sorts all
 * cards by show order and keeps those whose canShow() accepts the filter. It then compares a
 * signature of their class names with that of the container's current cards. Only when these
 * differ are dropped cards notified, kept cards detached, indexed and wired to the host and
 * reporter, and the container given the new list.
 */
package com.cmcm.freevpn.cards;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.freevpn.cardhost.Card;
import com.cmcm.freevpn.cardhost.CardHost;
import com.cmcm.freevpn.cardhost.CardList;
import com.cmcm.freevpn.cardhost.CardReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 卡片管理器
 */
public final class CardManager {

    public Context context;
    public ArrayList<Card> cards = new ArrayList<>();
    public CardList container;
    public CardHost hostCallback;
    public CardReporter reporter;

    public CardManager(Context context) {
        this.context = context;
    }

    /**
     * Appends each non-null card's signature followed by an underscore; for example, cards A and B
     * give "A_B_". A null or empty list gives an empty string.
     */
    private static String buildSignature(ArrayList<Card> cards) {
        String sig = "";
        if (cards != null) {
            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.get(i);
                if (card != null) {
                    sig = sig + card.getCardSig() + "_";
                }
            }
        }
        return sig;
    }

    /**
     * 刷新卡片
     *
     * @param filter 卡片筛选器
     * @return 卡片是否有变化
     */
    public final boolean refreshCards(CardFilter filter) {
        // 可显示的卡片
        ArrayList<Card> shownCards = new ArrayList<>();
        Card card;

        // Sorts the cards field itself in place; equal show orders keep their relative order
        // because Collections.sort is stable.
        Collections.sort(this.cards, new ShowOrderComparator());

        for (int i = 0; i < this.cards.size(); i++) {
            card = this.cards.get(i);
            if (card != null) {
                if (card.canShow(filter)) {
                    shownCards.add(card);
                }
                // Every non-null card is attached, whether shown or not; for a BaseCard this
                // inflates its layout ahead of any display.
                card.attach(this.context);
            }
        }

        // 可显示卡片和当前正在显示的卡片比较
        final String sigShown = buildSignature(shownCards);

        boolean dirty = false;
        // With no container, nothing is compared or updated and false is returned.
        if (this.container != null) {
            final String sigCurrent = buildSignature(this.container.getCards());

            // 是否有变化
            dirty = !(!TextUtils.isEmpty(sigShown) && !TextUtils.isEmpty(sigCurrent) && sigShown.equals(sigCurrent));
            // Dirty unless both signatures are non-empty and equal, so an empty shown list always
            // counts as a change; for example, "A_B_" against "A_" is dirty.
            if (dirty) {
                // 获取当前正在显示的卡片
                final ArrayList<Card> currentCards = (this.container != null) ? this.container.getCards() : null;

                if (currentCards != null) {// 有效
                    for (int i = 0; i < currentCards.size(); i++) {
                        card = currentCards.get(i);
                        if (card != null && !shownCards.contains(card)) {
                            // Cards leaving the list get onResume(), which in BaseCard clears the
                            // shown flag.
                            card.onResume();
                        }
                    }
                }

                for (int i = 0; i < shownCards.size(); i++) {
                    card = shownCards.get(i);
                    if (card != null) {
                        // Each card is first detached from its old row; CardAdapter adds it to a
                        // row again when binding.
                        card.onHide();
                        card.setCardIndex(i);
                        // Only cards new to the container receive the host callback and reporter;
                        // cards already shown keep what they had.
                        if (currentCards == null || !currentCards.contains(card)) {
                            card.setHostCallback(this.hostCallback);
                            card.setReporter(this.reporter);
                        }
                    }
                }
                // 如果卡片有变化，更新容器
                this.container.setCards(shownCards);
            }
        }

        return dirty;
    }

    /**
     * Orders cards by ascending getShowOrder(); this raw Comparator casts both arguments to Card.
     */
    public final class ShowOrderComparator implements Comparator {
        @Override
        public final int compare(Object object1, Object object2) {
            final Card card1 = (Card) object1;
            final Card card2 = (Card) object2;
            int result = 0;
            if (card1.getShowOrder() > card2.getShowOrder()) {
                result = 1;
            } else if (card1.getShowOrder() < card2.getShowOrder()) {
                result = -1;
            }
            return result;
        }
    }
}
