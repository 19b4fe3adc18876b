package com.cmcm.freevpn.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.view.ErrorPromptView;
import com.cmcm.freevpn.ui.view.NetworkStateView;
import com.cmcm.freevpn.ui.view.VPNLoadingView;

/**
 * Binds WishWallActivity's view fields by id. findRequiredView throws if the layout lacks an id,
 * and castView throws if the view has the wrong type; the field name string only appears in those
 * error messages.
 */
public class WishWallActivity$$ViewBinder<T extends WishWallActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // mActionBarLayout and mLoadingView are plain View fields, so no cast is needed.
    view = finder.findRequiredView(source, R.id.ea, "field 'mActionBarLayout'");
    target.mActionBarLayout = view;
    view = finder.findRequiredView(source, R.id.fa, "field 'mLoadingView'");
    target.mLoadingView = view;
    view = finder.findRequiredView(source, R.id.fb, "field 'mLoadingProgressView'");
    target.mLoadingProgressView = finder.<VPNLoadingView>castView(view, R.id.fb, "field 'mLoadingProgressView'");
    view = finder.findRequiredView(source, R.id.il, "field 'mErrorPromptView'");
    target.mErrorPromptView = finder.<ErrorPromptView>castView(view, R.id.il, "field 'mErrorPromptView'");
    view = finder.findRequiredView(source, R.id.ex, "field 'mNetworkStateView'");
    target.mNetworkStateView = finder.<NetworkStateView>castView(view, R.id.ex, "field 'mNetworkStateView'");
    view = finder.findRequiredView(source, R.id.ez, "field 'mRecyclerView'");
    target.mRecyclerView = finder.<RecyclerView>castView(view, R.id.ez, "field 'mRecyclerView'");
  }

  /**
   * After unbind every view field is null. This is why showErrorPrompt and hideErrorPrompt test
   * mErrorPromptView for null.
   */
  @Override public void unbind(T target) {
    target.mActionBarLayout = null;
    target.mLoadingView = null;
    target.mLoadingProgressView = null;
    target.mErrorPromptView = null;
    target.mNetworkStateView = null;
    target.mRecyclerView = null;
  }
}
