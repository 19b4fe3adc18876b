package com.cmcm.freevpn.wishwall;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cmcm.freevpn.R;

/**
 * Binder for the footer. It wires the feedback button to the holder's onClick.
 */
public class WishListAdapter$FooterViewHolder$$ViewBinder<T extends WishListAdapter.FooterViewHolder> implements  ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T holder, Object source) {
    // Throws if the layout has no such view. The description string names the field in that error.
    View feedbackButton = finder.<View>findRequiredView(source, R.id.xx, "field 'mFeedbackButton' and method 'onClick'");
    holder.mFeedbackButton = feedbackButton;
    // The debouncing listener drops repeat taps that arrive before the first is handled.
    feedbackButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View view) {
        holder.onClick(view);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Drops the view reference after unbinding.
    target.mFeedbackButton = null;
  }
}
