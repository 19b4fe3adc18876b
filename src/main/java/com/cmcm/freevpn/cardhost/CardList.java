/*
 * Holds a replaceable ArrayList of Card objects, with a refresh call to redisplay them.
 */
package com.cmcm.freevpn.cardhost;

import java.util.ArrayList;

public interface CardList {

    void setCards(ArrayList<Card> cards);

    ArrayList<Card> getCards();

    void refresh();
}
