/*
 * The constructor binds the six view fields at once through bind, and unbind nulls them through
 * the private unbind(T). The type parameter lets the same binder fill a subclass of
 * WishWallActivity.
 */
package com.cmcm.freevpn.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.view.ErrorPromptView;
import com.cmcm.freevpn.ui.view.NetworkStateView;
import com.cmcm.freevpn.ui.view.VPNLoadingView;

/**
 * Binds WishWallActivity's view fields by id. findRequiredView throws if the layout lacks an id,
 * and castView throws if the view has the wrong type; the field name string only appears in those
 * error messages.
 */
public class WishWallActivity_ViewBinding<T extends WishWallActivity> implements Unbinder {

  /**
   * Kept after unbind, so unbind can be called again and only re-nulls the fields.
   */
  private T target;

  public WishWallActivity_ViewBinding(T target, View source) {
    this.target = target;
    // Runs inside the constructor, so the source view must already hold the activity's layout.
    bind(target, source);
  }

  @Override
  public void unbind() {
    unbind(target);
  }

  private void bind(final T target, View source) {
    View view;
    // mActionBarLayout and mLoadingView are plain View fields, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.ea, "field 'mActionBarLayout'");
    target.mActionBarLayout = view;
    view = Utils.findRequiredView(source, R.id.fa, "field 'mLoadingView'");
    target.mLoadingView = view;
    // Binding stops at the first failing id, leaving the fields bound before it set and the rest
    // untouched.
    view = Utils.findRequiredView(source, R.id.fb, "field 'mLoadingProgressView'");
    // The id is passed again so that castView's error can name it.
    target.mLoadingProgressView = Utils.castView(view, R.id.fb, "field 'mLoadingProgressView'", VPNLoadingView.class);
    view = Utils.findRequiredView(source, R.id.il, "field 'mErrorPromptView'");
    target.mErrorPromptView = Utils.castView(view, R.id.il, "field 'mErrorPromptView'", ErrorPromptView.class);
    view = Utils.findRequiredView(source, R.id.ex, "field 'mNetworkStateView'");
    target.mNetworkStateView = Utils.castView(view, R.id.ex, "field 'mNetworkStateView'", NetworkStateView.class);
    // R.id.ez is also the list id that ConnectHistoryActivity's binder looks up.
    view = Utils.findRequiredView(source, R.id.ez, "field 'mRecyclerView'");
    target.mRecyclerView = Utils.castView(view, R.id.ez, "field 'mRecyclerView'", RecyclerView.class);
  }

  /**
   * After unbind every view field is null. This is why showErrorPrompt and hideErrorPrompt test
   * mErrorPromptView for null.
   */
  private void unbind(T target) {
    target.mActionBarLayout = null;
    target.mLoadingView = null;
    target.mLoadingProgressView = null;
    target.mErrorPromptView = null;
    target.mNetworkStateView = null;
    target.mRecyclerView = null;
  }
}
