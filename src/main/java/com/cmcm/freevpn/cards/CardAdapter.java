/*
 * Feeds a RecyclerView from a list of cards, optionally preceded by a header view. When header is
 * set, position 0 is the header (type 0); every other row (type 1) gets a fresh list-item frame.
 * On bind, the card's own view is moved into that frame. The cards list is filled and cleared
 * directly by RecyclerCardContainer.
 */
package com.cmcm.freevpn.cards;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.cardhost.Card;

import java.util.ArrayList;

/**
 * 数据适配器
 */
public final class CardAdapter extends RecyclerView.Adapter {

    /**
     * Package-visible so RecyclerCardContainer.setCards() can replace its contents in place before
     * notifying the adapter.
     */
    ArrayList<Card> cards = new ArrayList<>();

    private Context context = null;

    public View header;

    public CardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        // One extra row for the header; for example, 3 cards plus a header give 4 items.
        return this.header != null
                ? getCardCount() + 1
                : getCardCount();
    }

    private int getCardCount() {
        return (this.cards == null) ? 0 : this.cards.size();
    }

    @Override
    public final int getItemViewType(final int position) {
        return (this.header != null && position == 0)
                ? 0
                : 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final CardViewHolder holder;
        // The header view is used as-is for its holder, so the same view instance backs the header
        // row.
        if (this.header != null && viewType == 0) {
            holder = new CardViewHolder(this.header);
        } else {
            final View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.result_page_list_item, parent, false);

            holder = new CardViewHolder(itemLayoutView);
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final CardViewHolder viewHolder = (CardViewHolder) holder;
        final int viewType = getItemViewType(position);
        if (viewType != 0) {
            if (viewType == 1) {
                // 这里需要考虑带header的情况
                final int cardPosition;
                // Shift past the header: with a header, row 1 shows card 0.
                cardPosition = (this.header != null)
                        ? (position - 1)
                        : position;

                // 防止下标越界
                final int boundIndex = (cardPosition < this.cards.size())
                        ? cardPosition
                        : (this.cards.size() - 1);

                // A position past the end is clamped to the last card; for example, position 5
                // with 2 cards reads index 1.
                final Card card = this.cards.get(boundIndex);

                final View rootView = viewHolder.itemView;
                final View cardView;
                if (card instanceof View) {// 每次都先从父容器中移除
                    // onHide() detaches the card from its previous row, since a view that still
                    // has a parent cannot be added to another.
                    card.onHide();
                    cardView = (View) card;
                } else {
                    cardView = null;
                }
                if (cardView != null) {// 将容器添加到当前的父容器
                    ((ViewGroup) rootView).removeAllViews();
                    ((ViewGroup) rootView).addView(cardView);
                }

                // For a BaseCard, this inflates the layout on the first show and marks the card
                // shown.
                if (card instanceof BaseCard) {
                    card.onShow();
                }
            }
        }
    }

    public final class CardViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;

        public CardViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
