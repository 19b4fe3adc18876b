/*
 * Unbinder for ConnectHistoryActivity: the constructor sets its one RecyclerView field from the
 * source view, and unbind clears it. The activity reference is kept after unbind, so a later
 * unbind only nulls the field again.
 */
package com.cmcm.freevpn.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;

public class ConnectHistoryActivity_ViewBinding implements Unbinder {
    private ConnectHistoryActivity activity;

    public ConnectHistoryActivity_ViewBinding(ConnectHistoryActivity activity, View source) {
        this.activity = activity;

        // findRequiredView throws if the id is missing, and castView throws if the view is not a
        // RecyclerView. Both name the field.
        activity.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.ez, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // Drops the list reference.
        activity.mRecyclerView = null;
    }
}
