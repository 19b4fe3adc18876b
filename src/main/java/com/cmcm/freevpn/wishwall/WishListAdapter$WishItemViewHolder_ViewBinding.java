/*
 * Binds all eight view fields of the wish row holder on construction and clears them on unbind.
 * The vote button must be an AnimationTextView and the point display a UsePointView, so the layout
 * needs those custom views at R.id.xw and R.id.ob. It shares its image, title, vote button and
 * container ids with the update-app row. No click handling is wired here.
 */
package com.cmcm.freevpn.wishwall;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.view.AnimationTextView;
import com.cmcm.freevpn.ui.view.UsePointView;

/**
 * Binder for the wish row. All eight views are required, so the layout must contain every id.
 */
public class WishListAdapter$WishItemViewHolder_ViewBinding<T extends WishListAdapter.WishItemViewHolder> implements Unbinder {

  /**
   * Kept so unbind() clears the same holder it bound.
   */
  private T target;

  public WishListAdapter$WishItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;
    // Bound right away, so every field is set when the constructor returns.
    bind(target, source);
  }

  @Override
  public void unbind() {
    unbind(target);
  }

  private void bind(T target, View source) {
    // A missing view or wrong type throws, naming the field, before the holder's constructor
    // continues.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.xs, "field 'mImageView'", ImageView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.ls, "field 'mTitleTextView'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.ky, "field 'mProgressBar'", ProgressBar.class);
    target.mVoteButton = Utils.findRequiredViewAsType(source, R.id.xw, "field 'mVoteButton'", AnimationTextView.class);
    // Typed as a plain View, like the touch area, so any kind of view at that id satisfies it.
    target.mVoteButtonContainer = Utils.findRequiredView(source, R.id.xu, "field 'mVoteButtonContainer'");
    // Unlike the update-app row, this row needs a TextView at R.id.xv.
    target.mComingSoonTextView = Utils.findRequiredViewAsType(source, R.id.xv, "field 'mComingSoonTextView'", TextView.class);
    target.mUsePointView = Utils.findRequiredViewAsType(source, R.id.ob, "field 'mUsePointView'", UsePointView.class);
    // Must be bound before the holder's constructor expands the touch area with it.
    target.mTouchAreaLayout = Utils.findRequiredView(source, R.id.xt, "field 'mTouchAreaLayout'");
  }

  private void unbind(T target) {
    // Clears every view reference. The holder must be bound again before use.
    target.mImageView = null;
    target.mTitleTextView = null;
    target.mProgressBar = null;
    target.mVoteButton = null;
    target.mVoteButtonContainer = null;
    target.mComingSoonTextView = null;
    target.mUsePointView = null;
    target.mTouchAreaLayout = null;
  }
}
