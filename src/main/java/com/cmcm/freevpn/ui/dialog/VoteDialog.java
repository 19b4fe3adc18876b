/*
 * Wraps one AlertDialog that is built in the constructor from a WishItem; the caller then drives
 * it through show, isShowing and dismiss. Cancel has no handler of its own. Every way of closing,
 * Cancel and the vote button included, reaches listener.onDismiss through the dismiss listener.
 */
package com.cmcm.freevpn.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.listener.VoteDialogListener;
import com.cmcm.freevpn.wishwall.WishItem;

/**
 * The wish wall's dialog for one wish: its title and text, and for a wish open to votes a button
 * that votes for it. The listener hears the vote and the close.
 */
public final class VoteDialog {
    private final AlertDialog dialog;

    public VoteDialog(Activity activity, final WishItem item, final VoteDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(item.title)
                .setMessage(item.subtitle)
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onDismiss();
                    }
                });
        // Only a wish of type 0 gets the vote button; a wish of any other type shows its title and
        // text with Cancel alone.
        if (item.type == 0) {
            builder.setPositiveButton(R.string.jw, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog closes itself after this click, so onVote is heard before
                    // onDismiss.
                    listener.onVote(item);
                }
            });
        }
        dialog = builder.create();
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
