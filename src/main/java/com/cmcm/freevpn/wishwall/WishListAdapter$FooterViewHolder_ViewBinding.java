/*
 * Binds the footer holder's single view when constructed and routes its clicks to holder.onClick.
 * unbind() clears only the field. The click listener stays on the view afterwards and still refers
 * to the holder.
 */
package com.cmcm.freevpn.wishwall;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.cmcm.freevpn.R;

/**
 * Binder for the footer. It wires the feedback button to the holder's onClick.
 */
public class WishListAdapter$FooterViewHolder_ViewBinding<T extends WishListAdapter.FooterViewHolder> implements Unbinder {

  /**
   * Kept only so unbind() can reach the holder it bound.
   */
  private T target;

  public WishListAdapter$FooterViewHolder_ViewBinding(T target, View source) {
    this.target = target;
    bind(target, source);
  }

  @Override
  public void unbind() {
    unbind(target);
  }

  private void bind(final T holder, View source) {
    // Throws if the layout has no such view. The description string names the field in that error.
    View feedbackButton = Utils.findRequiredView(source, R.id.xx, "field 'mFeedbackButton' and method 'onClick'");
    holder.mFeedbackButton = feedbackButton;
    // The debouncing listener drops repeat taps that arrive before the first is handled.
    feedbackButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View view) {
        // The clicked view is passed through, so the holder's onClick can tell which view fired.
        holder.onClick(view);
      }
    });
  }

  private void unbind(T target) {
    // Drops the view reference after unbinding.
    target.mFeedbackButton = null;
  }
}
