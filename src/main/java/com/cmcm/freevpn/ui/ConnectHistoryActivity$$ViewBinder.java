package com.cmcm.freevpn.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.cmcm.freevpn.R;

public class ConnectHistoryActivity$$ViewBinder<T extends ConnectHistoryActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T activity, Object object) {

        // findRequiredView throws if the id is missing, and castView throws if the view is not a
        // RecyclerView. Both name the field.
        activity.mRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(object, R.id.ez, "field 'mRecyclerView'"), R.id.ez, "field \'mRecyclerView\'");
    }

    @Override
    public void unbind(T activity) {
        // Drops the list reference.
        activity.mRecyclerView = null;
    }
}
