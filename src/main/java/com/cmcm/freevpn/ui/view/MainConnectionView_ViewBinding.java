/*
 * Wires a MainConnectionView to its inflated layout with ButterKnife helpers. The constructor
 * looks up each view by id in source, casts it to the field's type and stores it in the target;
 * seven of them also get a debouncing click listener that forwards to target.onClick. Those seven
 * views are kept in private fields so unbind() can detach their listeners later. unbind() nulls
 * every bound field and listener and must be called at most once, because the target reference
 * doubles as the bound marker.
 */
package com.cmcm.freevpn.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;

public class MainConnectionView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which uses null to detect a second call.
   */
  private MainConnectionView target;

  /**
   * This and the other six View fields exist only so unbind() can remove the click listeners it
   * set.
   */
  private View startProfileView;

  private View selectProfileMainView;

  private View bottomAreaView;

  private View connectInnerMainView;

  private View hintMainView;

  private View hintMainCloseView;

  private View tapToDisconnectView;

  public MainConnectionView_ViewBinding(final MainConnectionView target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a click listener.
    View view;
    // findRequiredViewAsType throws when the id is absent or the view is not the requested type;
    // the quoted text is used in that error message.
    target.connect_profile = Utils.findRequiredViewAsType(source, R.id.connect_profle, "field 'connect_profile'", TextView.class);
    target.connect_profile_sub = Utils.findRequiredViewAsType(source, R.id.connect_profile_sub, "field 'connect_profile_sub'", TextView.class);
    // The raw View is fetched first and cast separately because the uncast view is also needed to
    // attach the click listener.
    view = Utils.findRequiredView(source, R.id.start_profile, "field 'start_profile' and method 'onClick'");
    target.start_profile = Utils.castView(view, R.id.start_profile, "field 'start_profile'", TextView.class);
    startProfileView = view;
    // ButterKnife's debouncing listener ignores a click that arrives before the previous click's
    // posted reset has run, so a fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        // All seven listeners call the same target.onClick, which has to tell the sources apart by
        // the view passed in.
        target.onClick(v);
      }
    });
    // This view is stored as a plain View, so no cast is needed.
    view = Utils.findRequiredView(source, R.id.start_profile_main, "field 'mSelectProfileMain' and method 'onClick'");
    target.mSelectProfileMain = view;
    selectProfileMainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_info, "field 'mBottomArea' and method 'onClick'");
    target.mBottomArea = view;
    bottomAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without click handling are only looked up and assigned; no reference is kept in this
    // class.
    target.mTopArea = Utils.findRequiredView(source, R.id.top_main, "field 'mTopArea'");
    target.mMiddleArea = Utils.findRequiredViewAsType(source, R.id.middle_main, "field 'mMiddleArea'", ViewGroup.class);
    target.mBottomPadding = Utils.findRequiredView(source, R.id.real_bottom_padding, "field 'mBottomPadding'");
    target.mMainMiddleOuterCircle = Utils.findRequiredView(source, R.id.connect_btn_main_root, "field 'mMainMiddleOuterCircle'");
    // Custom view types such as VPNLoadingView must match the layout exactly or the cast check
    // throws during binding.
    target.mConnectOutterMain = Utils.findRequiredViewAsType(source, R.id.connect_btn_main, "field 'mConnectOutterMain'", VPNLoadingView.class);
    target.mConnectOutterMainBg = Utils.findRequiredView(source, R.id.connect_btn_main_bg, "field 'mConnectOutterMainBg'");
    target.mConnectOutterMainRetry = Utils.findRequiredViewAsType(source, R.id.connect_btn_main_retry_circle, "field 'mConnectOutterMainRetry'", VPNLoadingView.class);
    target.mIconPointSymTop = Utils.findRequiredView(source, R.id.icon_point1, "field 'mIconPointSymTop'");
    view = Utils.findRequiredView(source, R.id.connect_profile_inner, "field 'mConnectInnerMain' and method 'onClick'");
    target.mConnectInnerMain = view;
    connectInnerMainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mBubbleSpread = Utils.findRequiredViewAsType(source, R.id.connect_bubble_main, "field 'mBubbleSpread'", BubbleSpreadView.class);
    target.mConnectSecondInfo = Utils.findRequiredViewAsType(source, R.id.connect_second_info, "field 'mConnectSecondInfo'", TextView.class);
    target.mLoadingMain = Utils.findRequiredView(source, R.id.loading_main, "field 'mLoadingMain'");
    target.mLoadingCircle = Utils.findRequiredViewAsType(source, R.id.loading_circle, "field 'mLoadingCircle'", VPNLoadingView.class);
    target.mHideAllUiView = Utils.findRequiredView(source, R.id.hide_all_ui_event_view, "field 'mHideAllUiView'");
    view = Utils.findRequiredView(source, R.id.hint_main, "field 'mHintMain' and method 'onClick'");
    target.mHintMain = view;
    hintMainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.hint_main_close, "field 'mHintMainClose' and method 'onClick'");
    target.mHintMainClose = view;
    hintMainCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mHeartBeatView1 = Utils.findRequiredViewAsType(source, R.id.connect_heartbeat, "field 'mHeartBeatView1'", WaveCircleView.class);
    target.mProfileCost = Utils.findRequiredViewAsType(source, R.id.profile_cost, "field 'mProfileCost'", TextView.class);
    target.mProfileIcon = Utils.findRequiredViewAsType(source, R.id.start_profile_cc, "field 'mProfileIcon'", ImageView.class);
    target.mProfileIconFont = Utils.findRequiredViewAsType(source, R.id.start_profile_cc_icon, "field 'mProfileIconFont'", TextView.class);
    target.mImageShieldOut = Utils.findRequiredViewAsType(source, R.id.image_shield_outside, "field 'mImageShieldOut'", TextView.class);
    target.mImageShieldCheck = Utils.findRequiredViewAsType(source, R.id.image_shield_check, "field 'mImageShieldCheck'", TextView.class);
    target.mTextConnected = Utils.findRequiredViewAsType(source, R.id.tv_connected, "field 'mTextConnected'", TextView.class);
    target.mTextTapToDisconnect = Utils.findRequiredViewAsType(source, R.id.tv_tap_to_disconnect, "field 'mTextTapToDisconnect'", TextView.class);
    target.mViewVirtualIPDivider = Utils.findRequiredView(source, R.id.view_virtual_ip_divider, "field 'mViewVirtualIPDivider'");
    target.mTextVirtualIP = Utils.findRequiredViewAsType(source, R.id.tv_virtual_ip, "field 'mTextVirtualIP'", TextView.class);
    target.mTextDisconnected = Utils.findRequiredViewAsType(source, R.id.tv_disconnected, "field 'mTextDisconnected'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_tap_to_disconnect, "field 'mBtnTapToDisconnect' and method 'onClick'");
    // The cast to Button fails at binding time if the layout declares another view class under
    // this id.
    target.mBtnTapToDisconnect = Utils.castView(view, R.id.btn_tap_to_disconnect, "field 'mBtnTapToDisconnect'", Button.class);
    tapToDisconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mImgDisconnectInMainCircle = Utils.findRequiredView(source, R.id.image_disconnect_in_main_circle, "field 'mImgDisconnectInMainCircle'");
    // ConnectingInfoLayout and MainConnectionBottomGuideView are checked the same way as the other
    // custom types.
    target.mConnectingInfoLayout = Utils.findRequiredViewAsType(source, R.id.connecting_info_layout, "field 'mConnectingInfoLayout'", ConnectingInfoLayout.class);
    target.mConnectingInfoContainerLayout = Utils.findRequiredView(source, R.id.connecting_info_container_layout, "field 'mConnectingInfoContainerLayout'");
    target.mGuideViewLayout = Utils.findRequiredViewAsType(source, R.id.guide_view_layout, "field 'mGuideViewLayout'", MainConnectionBottomGuideView.class);
    target.mConnectingInfoIdleText = Utils.findRequiredViewAsType(source, R.id.idle_state_bottom_info_text, "field 'mConnectingInfoIdleText'", TextView.class);
  }

  @Override
  public void unbind() {
    MainConnectionView target = this.target;
    // A second unbind() finds the target already cleared and throws instead of touching null
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so any later call fails at the check above.
    this.target = null;

    // Nulling the target's fields drops its references to the inflated views.
    target.connect_profile = null;
    target.connect_profile_sub = null;
    target.start_profile = null;
    target.mSelectProfileMain = null;
    target.mBottomArea = null;
    target.mTopArea = null;
    target.mMiddleArea = null;
    target.mBottomPadding = null;
    target.mMainMiddleOuterCircle = null;
    target.mConnectOutterMain = null;
    target.mConnectOutterMainBg = null;
    target.mConnectOutterMainRetry = null;
    target.mIconPointSymTop = null;
    target.mConnectInnerMain = null;
    target.mBubbleSpread = null;
    target.mConnectSecondInfo = null;
    target.mLoadingMain = null;
    target.mLoadingCircle = null;
    target.mHideAllUiView = null;
    target.mHintMain = null;
    target.mHintMainClose = null;
    target.mHeartBeatView1 = null;
    target.mProfileCost = null;
    target.mProfileIcon = null;
    target.mProfileIconFont = null;
    target.mImageShieldOut = null;
    target.mImageShieldCheck = null;
    target.mTextConnected = null;
    target.mTextTapToDisconnect = null;
    target.mViewVirtualIPDivider = null;
    target.mTextVirtualIP = null;
    target.mTextDisconnected = null;
    target.mBtnTapToDisconnect = null;
    target.mImgDisconnectInMainCircle = null;
    target.mConnectingInfoLayout = null;
    target.mConnectingInfoContainerLayout = null;
    target.mGuideViewLayout = null;
    target.mConnectingInfoIdleText = null;

    // Removing each listener stops the views from holding the anonymous listeners, which
    // themselves hold the target.
    startProfileView.setOnClickListener(null);
    startProfileView = null;
    selectProfileMainView.setOnClickListener(null);
    selectProfileMainView = null;
    bottomAreaView.setOnClickListener(null);
    bottomAreaView = null;
    connectInnerMainView.setOnClickListener(null);
    connectInnerMainView = null;
    hintMainView.setOnClickListener(null);
    hintMainView = null;
    hintMainCloseView.setOnClickListener(null);
    hintMainCloseView = null;
    tapToDisconnectView.setOnClickListener(null);
    // After this the binding holds no view or target references.
    tapToDisconnectView = null;
  }
}
