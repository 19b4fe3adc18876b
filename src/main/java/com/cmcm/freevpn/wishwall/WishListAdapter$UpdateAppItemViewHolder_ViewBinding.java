/*
 * Binds the update-app row holder's five views: image, title, subtitle, vote button and its
 * container. It uses R.id.xs, R.id.ls, R.id.xw and R.id.xu as the wish row binder does, plus
 * R.id.xz for the subtitle, which the wish row does not bind. Unlike the wish row, it binds no
 * progress bar, coming-soon text, point view or touch area, and it sets no click listener.
 */
package com.cmcm.freevpn.wishwall;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.view.AnimationTextView;

/**
 * Binder for the update-app row. Its ids overlap the wish row's, so both layouts must provide
 * them.
 */
public class WishListAdapter$UpdateAppItemViewHolder_ViewBinding<T extends WishListAdapter.UpdateAppItemViewHolder> implements Unbinder {

  /**
   * Kept so unbind() can reach the same holder.
   */
  private T target;

  public WishListAdapter$UpdateAppItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;
    // Binding in the constructor makes a layout mismatch fail when the holder is created, not on
    // first use.
    bind(target, source);
  }

  @Override
  public void unbind() {
    unbind(target);
  }

  private void bind(T target, View source) {
    // Every view is required. A missing id or a wrong view type throws during binding.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.xs, "field 'mImageView'", ImageView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.ls, "field 'mTitleTextView'", TextView.class);
    target.mSubtitleTextView = Utils.findRequiredViewAsType(source, R.id.xz, "field 'mSubtitleTextView'", TextView.class);
    target.mVoteButton = Utils.findRequiredViewAsType(source, R.id.xw, "field 'mVoteButton'", AnimationTextView.class);
    // The container is bound as a plain View, so only its presence is checked.
    target.mVoteButtonContainer = Utils.findRequiredView(source, R.id.xu, "field 'mVoteButtonContainer'");
  }

  private void unbind(T target) {
    // Nulling every field leaves the holder unusable until bound again.
    target.mImageView = null;
    target.mTitleTextView = null;
    target.mSubtitleTextView = null;
    target.mVoteButton = null;
    target.mVoteButtonContainer = null;
  }
}
