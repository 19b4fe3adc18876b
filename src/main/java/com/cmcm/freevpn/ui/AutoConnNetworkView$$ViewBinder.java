/*
 * Binds the network view's two switch rows to its fields and sends clicks on either row to its
 * onClick; unbind clears both fields.
 */
package com.cmcm.freevpn.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cmcm.freevpn.R;

/**
 * 自动连接-网络
 */

public class AutoConnNetworkView$$ViewBinder<T extends AutoConnNetworkView> implements ButterKnife.ViewBinder<T>{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with this description if the row is missing from the layout.
        target.mFreeNetworkSwitchView = (android.view.View) finder.findRequiredView(source, R.id.ur, "field \'mFreeNetworkSwitchView\' and method \'onClick\'");
        // Both rows use ButterKnife's debouncing listener, so quick repeated taps are dropped.
        target.mFreeNetworkSwitchView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.mPasswordNetworkSwitchView = (android.view.View)finder.findRequiredView(source, R.id.us, "field \'mPasswordNetworkSwitchView\' and method \'onClick\'");
        target.mPasswordNetworkSwitchView.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    public void unbind(T target) {
        // Only the fields are nulled; the click listeners stay on the views.
        target.mFreeNetworkSwitchView = null;
        target.mPasswordNetworkSwitchView = null;
    }
}
