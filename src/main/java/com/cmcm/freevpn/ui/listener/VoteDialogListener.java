/*
 * VoteDialog calls onVote from its vote button and onDismiss each time it closes.
 */
package com.cmcm.freevpn.ui.listener;

import com.cmcm.freevpn.wishwall.WishItem;

/**
 * What the wish wall's vote dialog reports: a vote for its wish, and that it closed.
 */
public interface VoteDialogListener {
    void onVote(WishItem wishItem);

    void onDismiss();
}
