package com.cmcm.freevpn.wishwall;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.view.AnimationTextView;

/**
 * Binder for the update-app row. Its ids overlap the wish row's, so both layouts must provide
 * them.
 */
public class WishListAdapter$UpdateAppItemViewHolder$$ViewBinder<T extends WishListAdapter.UpdateAppItemViewHolder> implements  ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // Every view is required. A missing id or a wrong view type throws during binding.
    target.mImageView = finder.<ImageView>castView((View) finder.findRequiredView(source, R.id.xs, "field 'mImageView'"), R.id.xs, "field 'mImageView'");
    target.mTitleTextView = finder.<TextView>castView((View) finder.findRequiredView(source, R.id.ls, "field 'mTitleTextView'"), R.id.ls, "field 'mTitleTextView'");
    target.mSubtitleTextView = finder.<TextView>castView((View) finder.findRequiredView(source, R.id.xz, "field 'mSubtitleTextView'"), R.id.xz, "field 'mSubtitleTextView'");
    target.mVoteButton = finder.<AnimationTextView>castView((View) finder.findRequiredView(source, R.id.xw, "field 'mVoteButton'"), R.id.xw, "field 'mVoteButton'");
    // The container is bound as a plain View, so only its presence is checked.
    target.mVoteButtonContainer = finder.<View>findRequiredView(source, R.id.xu, "field 'mVoteButtonContainer'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every field leaves the holder unusable until bound again.
    target.mImageView = null;
    target.mTitleTextView = null;
    target.mSubtitleTextView = null;
    target.mVoteButton = null;
    target.mVoteButtonContainer = null;
  }
}
