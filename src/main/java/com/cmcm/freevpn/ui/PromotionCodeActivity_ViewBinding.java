/*
 * Wires a PromotionCodeActivity's views from a given root view and later clears them. The
 * constructor looks up each view by id and stores it in the activity's fields. It also sends
 * clicks on the cancel layout and the apply button through a debouncing listener to the activity's
 * onClick. A later unbind call nulls those fields and detaches both listeners.
 */
package com.cmcm.freevpn.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.ui.view.VPNLoadingView;

public class PromotionCodeActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which is how a second unbind call is detected.
   */
  private PromotionCodeActivity target;

  /**
   * Kept here so unbind can still detach the listener after the activity's field has been nulled.
   */
  private View viewCancelBtnLayout;

  private View viewBtnApply;

  public PromotionCodeActivity_ViewBinding(final PromotionCodeActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cancel_btn_layout, "field 'mCancelBtnView' and method 'onClick'");
    target.mCancelBtnView = view;
    viewCancelBtnLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mEditTextView = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mEditTextView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_apply, "field 'mBtnApplyView' and method 'onClick'");
    // The listener goes on the raw view, while the field gets it cast to TextView.
    target.mBtnApplyView = Utils.castView(view, R.id.btn_apply, "field 'mBtnApplyView'", TextView.class);
    viewBtnApply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mLoadingMain = Utils.findRequiredView(source, R.id.loading_main, "field 'mLoadingMain'");
    target.mLoadingCircle = Utils.findRequiredViewAsType(source, R.id.loading_circle, "field 'mLoadingCircle'", VPNLoadingView.class);
  }

  @Override
  public void unbind() {
    PromotionCodeActivity target = this.target;
    // A second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCancelBtnView = null;
    target.mEditTextView = null;
    target.mBtnApplyView = null;
    target.mLoadingMain = null;
    target.mLoadingCircle = null;

    viewCancelBtnLayout.setOnClickListener(null);
    viewCancelBtnLayout = null;
    viewBtnApply.setOnClickListener(null);
    viewBtnApply = null;
  }
}
