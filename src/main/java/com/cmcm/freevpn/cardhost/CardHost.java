/*
 * Gives a card its host activity and RecyclerView, plus a call asking the host to refresh.
 */
package com.cmcm.freevpn.cardhost;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

public interface CardHost {

    Activity getActivity();

    RecyclerView getRecyclerView();

    void refresh();
}
