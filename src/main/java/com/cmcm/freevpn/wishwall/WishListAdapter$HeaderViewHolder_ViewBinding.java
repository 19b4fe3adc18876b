/*
 * Fills the header holder's two TextView fields from the inflated layout as soon as the binder is
 * built, and nulls them on unbind. No listeners are set here, so the header only displays.
 */
package com.cmcm.freevpn.wishwall;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;

/**
 * Binder for the header's two text fields.
 */
public class WishListAdapter$HeaderViewHolder_ViewBinding<T extends WishListAdapter.HeaderViewHolder> implements Unbinder {

  /**
   * Kept for unbind(); it refers to the holder, not to the views.
   */
  private T target;

  public WishListAdapter$HeaderViewHolder_ViewBinding(T target, View source) {
    this.target = target;
    // Binding happens inside the constructor, so the fields are set before the caller receives the
    // binder.
    bind(target, source);
  }

  @Override
  public void unbind() {
    unbind(target);
  }

  private void bind(T target, View source) {
    // Each view is required and must be a TextView. Otherwise binding throws with the field named.
    target.mTotalPointTextView = Utils.findRequiredViewAsType(source, R.id.y3, "field 'mTotalPointTextView'", TextView.class);
    target.mPointPerInvestmentTextView = Utils.findRequiredViewAsType(source, R.id.y5, "field 'mPointPerInvestmentTextView'", TextView.class);
  }

  private void unbind(T target) {
    // Clears the view references so the holder no longer points at the views.
    target.mTotalPointTextView = null;
    target.mPointPerInvestmentTextView = null;
  }
}
