package com.cmcm.freevpn.wishwall;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.view.AnimationTextView;
import com.cmcm.freevpn.ui.view.UsePointView;

/**
 * Binder for the wish row. All eight views are required, so the layout must contain every id.
 */
public class WishListAdapter$WishItemViewHolder$$ViewBinder<T extends WishListAdapter.WishItemViewHolder> implements  ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // A missing view or wrong type throws, naming the field, before the holder's constructor
    // continues.
    target.mImageView = finder.<ImageView>castView((View) finder.findRequiredView(source, R.id.xs, "field 'mImageView'"), R.id.xs, "field 'mImageView'");
    target.mTitleTextView = finder.<TextView>castView((View) finder.findRequiredView(source, R.id.ls, "field 'mTitleTextView'"), R.id.ls, "field 'mTitleTextView'");
    target.mProgressBar = finder.<ProgressBar>castView((View) finder.findRequiredView(source, R.id.ky, "field 'mProgressBar'"), R.id.ky, "field 'mProgressBar'");
    target.mVoteButton = finder.<AnimationTextView>castView((View) finder.findRequiredView(source, R.id.xw, "field 'mVoteButton'"), R.id.xw, "field 'mVoteButton'");
    target.mVoteButtonContainer = finder.<View>findRequiredView(source, R.id.xu, "field 'mVoteButtonContainer'");
    target.mComingSoonTextView = finder.<TextView>castView((View) finder.findRequiredView(source, R.id.xv, "field 'mComingSoonTextView'"), R.id.xv, "field 'mComingSoonTextView'");
    target.mUsePointView = finder.<UsePointView>castView((View) finder.findRequiredView(source, R.id.ob, "field 'mUsePointView'"), R.id.ob, "field 'mUsePointView'");
    // Must be bound before the holder's constructor expands the touch area with it.
    target.mTouchAreaLayout = finder.<View>findRequiredView(source, R.id.xt, "field 'mTouchAreaLayout'");
  }

  @Override
  public void unbind(T target) {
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
