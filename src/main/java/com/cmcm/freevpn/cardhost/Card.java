/*
 * Defines the contract between a card and its host: canShow with a filter decides eligibility,
 * bind and unbind attach data, getShowOrder ranks cards, and the onShow, onHide, onResume, onPause
 * and onDestroy calls pass on the host's lifecycle.
 */
package com.cmcm.freevpn.cardhost;

import android.content.Context;

import com.cmcm.freevpn.cards.CardFilter;

public interface Card {

    public boolean canShow(CardFilter filter);

    public void bind(CardFilter filter);

    public void setCardIndex(int index);

    public int getShowOrder();

    public void unbind(CardFilter filter);

    public void attach(Context activity);

    public void detach();

    public int getCardType();

    public void setHostCallback(CardHost callback);

    public void setReporter(CardReporter reporter);

    public String getCardSig();

    public void onHide();

    public void onShow();

    public void onResume();

    public void onPause();

    public void onDestroy();
}
