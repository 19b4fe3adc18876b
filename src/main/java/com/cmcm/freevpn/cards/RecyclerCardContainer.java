/*
 * Backs a RecyclerView with a CardAdapter that is created on the first setCards() call and
 * attached to the view once. getCards() exposes the adapter's live list, which CardManager
 * compares against. refresh() swaps in an empty adapter and resets the state, so the next
 * setCards() builds and attaches a new one.
 */
package com.cmcm.freevpn.cards;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.cmcm.freevpn.cardhost.Card;
import com.cmcm.freevpn.cardhost.CardList;

import java.util.ArrayList;

/**
 * 卡片容器
 */
public final class RecyclerCardContainer implements CardList {

    public Context context;

    public com.cmcm.freevpn.cards.CardAdapter adapter;

    public RecyclerView recyclerView;


    private boolean attached = false;

    public RecyclerCardContainer(Context context) {
        this.context = context;
    }

    @Override
    public final ArrayList<Card> getCards() {
        // Null until the first setCards() call and again after refresh(), so a caller sees no
        // current cards then.
        return (this.adapter == null) ? null : this.adapter.cards;
    }

    @Override
    public final void setCards(ArrayList<Card> cards) {
        if (this.adapter == null) {
            this.adapter = new com.cmcm.freevpn.cards.CardAdapter(this.context);
        }

        if (!this.attached) {
            // recyclerView must be assigned before the first setCards() call.
            this.recyclerView.setAdapter(this.adapter);
            this.attached = true;
        }

        // 更新数据集
        this.adapter.cards.clear();
        this.adapter.cards.addAll(cards);
        // Full rebind: every visible row runs onBindViewHolder again and re-adopts its card view.
        this.adapter.notifyDataSetChanged();
    }

    public final void disableTouch() {
        if (this.recyclerView != null) {
            this.recyclerView.setEnabled(false);
            this.recyclerView.setClickable(false);
        }
    }

    @Override
    public final void refresh() {
        if (this.recyclerView != null) {
            this.recyclerView.setAdapter(new com.cmcm.freevpn.cards.CardAdapter(this.context));
        }
        this.adapter = null;
        this.attached = false;
    }
}
