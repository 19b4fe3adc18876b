/*
 * Connects the scan result screen's fields to views found by id under a given root view and routes
 * both buttons' clicks to the activity's onClick. The constructor looks up every field as a
 * required view, casting to the field's type where it is narrower than View. It also attaches a
 * debouncing click listener to the close and connect buttons. unbind reverses this: it clears its
 * own target first, nulls every field and detaches the two listeners, so a second call throws.
 */
package com.cmcm.freevpn.wifi;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cmcm.freevpn.R;

public class WifiScanResultActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private WifiScanResultActivity target;

  /**
   * Kept only so unbind can remove the click listeners set in the constructor, after the
   * activity's own button fields are nulled.
   */
  private View closeButtonView;
  private View connectButtonView;

  /**
   * The required-view lookups fail with the given description when an id is missing from source,
   * so the layout must contain every listed id; the description strings only name the field and
   * method for that message.
   */
  public WifiScanResultActivity_ViewBinding(final WifiScanResultActivity target, View source) {
    this.target = target;

    target.mActionBarTitle = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'mActionBarTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.action_bar_close_button, "field 'mActionBarCloseButton' and method 'onClick'");
    target.mActionBarCloseButton = view;
    closeButtonView = view;
    // The debouncing listener suppresses repeated clicks in quick succession before forwarding the
    // clicked view to the activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The layout, divider and separator fields are plain View, so they are looked up without a
    // type cast.
    target.mEnhanceSecurityLayout = Utils.findRequiredView(source, R.id.enhance_security_layout, "field 'mEnhanceSecurityLayout'");
    // Same pattern as the close button: the field is set, the view is kept for unbind, and a
    // forwarding listener is attached.
    view = Utils.findRequiredView(source, R.id.enhance_security_button, "field 'mConnectButton' and method 'onClick'");
    target.mConnectButton = view;
    connectButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mSecurityLevelContainer = Utils.findRequiredViewAsType(source, R.id.security_level_result_container, "field 'mSecurityLevelContainer'", LinearLayout.class);
    target.mSecurityLevelResult = Utils.findRequiredViewAsType(source, R.id.security_level_result_title, "field 'mSecurityLevelResult'", TextView.class);
    target.mSecurityLevelDivider = Utils.findRequiredView(source, R.id.security_level_result_divider, "field 'mSecurityLevelDivider'");
    target.mVpnConnectionResult = Utils.findRequiredViewAsType(source, R.id.vpn_connection_result, "field 'mVpnConnectionResult'", TextView.class);
    target.mNetworkTypeResult = Utils.findRequiredViewAsType(source, R.id.network_type_result, "field 'mNetworkTypeResult'", TextView.class);
    target.mIpAddressResult = Utils.findRequiredViewAsType(source, R.id.ip_address_result, "field 'mIpAddressResult'", TextView.class);
    target.mWifiSniffedResult = Utils.findRequiredViewAsType(source, R.id.wifi_sniffed_result, "field 'mWifiSniffedResult'", TextView.class);
    target.mDeviceSharingResult = Utils.findRequiredViewAsType(source, R.id.device_sharing_result, "field 'mDeviceSharingResult'", TextView.class);
    target.mSpeedTestContainer = Utils.findRequiredViewAsType(source, R.id.speed_test_result_container, "field 'mSpeedTestContainer'", ViewGroup.class);
    target.mSpeedTestOKContainer = Utils.findRequiredViewAsType(source, R.id.speed_test_result_ok_container, "field 'mSpeedTestOKContainer'", ViewGroup.class);
    target.mSpeedTestFailedContainer = Utils.findRequiredViewAsType(source, R.id.speed_test_result_failed_container, "field 'mSpeedTestFailedContainer'", ViewGroup.class);
    target.mSpeedTestFailedTextView = Utils.findRequiredViewAsType(source, R.id.speed_test_error_textview, "field 'mSpeedTestFailedTextView'", TextView.class);
    target.mSpeedTestResult = Utils.findRequiredViewAsType(source, R.id.speed_test_result_title, "field 'mSpeedTestResult'", TextView.class);
    target.mSpeedTestDivider = Utils.findRequiredView(source, R.id.speed_test_result_divider, "field 'mSpeedTestDivider'");
    target.mDownloadSpeedTitle = Utils.findRequiredViewAsType(source, R.id.download_speed_title, "field 'mDownloadSpeedTitle'", TextView.class);
    target.mDownloadSpeedResult = Utils.findRequiredViewAsType(source, R.id.download_speed_result, "field 'mDownloadSpeedResult'", TextView.class);
    target.mUploadSpeedTitle = Utils.findRequiredViewAsType(source, R.id.upload_speed_title, "field 'mUploadSpeedTitle'", TextView.class);
    target.mUploadSpeedResult = Utils.findRequiredViewAsType(source, R.id.upload_speed_result, "field 'mUploadSpeedResult'", TextView.class);
    target.mPingSpeedTitle = Utils.findRequiredViewAsType(source, R.id.ping_speed_title, "field 'mPingSpeedTitle'", TextView.class);
    target.mPingSpeedResult = Utils.findRequiredViewAsType(source, R.id.ping_speed_result, "field 'mPingSpeedResult'", TextView.class);
    target.mNetConnResult = Utils.findRequiredViewAsType(source, R.id.net_connectivity_result, "field 'mNetConnResult'", TextView.class);
    target.mNetContainer = Utils.findRequiredViewAsType(source, R.id.net_connectivity_container, "field 'mNetContainer'", ViewGroup.class);
    target.mNetSeparator = Utils.findRequiredView(source, R.id.net_connectivity_separator, "field 'mNetSeparator'");
  }

  /**
   * Target is read and cleared first, so a repeated call throws IllegalStateException before any
   * field or listener is touched.
   */
  @Override
  public void unbind() {
    WifiScanResultActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionBarTitle = null;
    target.mActionBarCloseButton = null;
    target.mEnhanceSecurityLayout = null;
    target.mConnectButton = null;
    target.mSecurityLevelContainer = null;
    target.mSecurityLevelResult = null;
    target.mSecurityLevelDivider = null;
    target.mVpnConnectionResult = null;
    target.mNetworkTypeResult = null;
    target.mIpAddressResult = null;
    target.mWifiSniffedResult = null;
    target.mDeviceSharingResult = null;
    target.mSpeedTestContainer = null;
    target.mSpeedTestOKContainer = null;
    target.mSpeedTestFailedContainer = null;
    target.mSpeedTestFailedTextView = null;
    target.mSpeedTestResult = null;
    target.mSpeedTestDivider = null;
    target.mDownloadSpeedTitle = null;
    target.mDownloadSpeedResult = null;
    target.mUploadSpeedTitle = null;
    target.mUploadSpeedResult = null;
    target.mPingSpeedTitle = null;
    target.mPingSpeedResult = null;
    target.mNetConnResult = null;
    target.mNetContainer = null;
    target.mNetSeparator = null;

    // Listeners are removed through the kept references because the activity's button fields were
    // already nulled above.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    connectButtonView.setOnClickListener(null);
    connectButtonView = null;
  }
}
