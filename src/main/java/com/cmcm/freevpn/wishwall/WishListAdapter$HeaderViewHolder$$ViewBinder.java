package com.cmcm.freevpn.wishwall;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cmcm.freevpn.R;

/**
 * Binder for the header's two text fields.
 */
public class WishListAdapter$HeaderViewHolder$$ViewBinder<T extends WishListAdapter.HeaderViewHolder> implements  ButterKnife.ViewBinder<T> {

  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // Each view is required and must be a TextView. Otherwise binding throws with the field named.
    target.mTotalPointTextView = finder.<TextView>castView((View) finder.findRequiredView(source, R.id.y3, "field 'mTotalPointTextView'"), R.id.y3, "field 'mTotalPointTextView'");
    target.mPointPerInvestmentTextView = finder.<TextView>castView((View) finder.findRequiredView(source, R.id.y5, "field 'mPointPerInvestmentTextView'"), R.id.y5, "field 'mPointPerInvestmentTextView'");
  }

  @Override
  public void unbind(T target) {
    // Clears the view references so the holder no longer points at the views.
    target.mTotalPointTextView = null;
    target.mPointPerInvestmentTextView = null;
  }
}
