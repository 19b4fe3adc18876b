/*
 * Shows the outcome of a network check passed in by Intent: a security section built from the
 * security level and privacy flags, and a speed section built from download, upload and ping
 * values. onCreate reads the extras, picks a title from the network type, decides from the data
 * type which sections are visible, and then fills only the visible sections. updateResultRow
 * supplies the shared two-state text and colour for the security rows. The close and connect
 * buttons end the screen through onClick. The connectClicked flag, set only on the connect path,
 * decides whether finish and onDestroy disable low-priority popup tasks, and any pause after the
 * first resume also closes the screen.
 */
package com.cmcm.freevpn.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.WifiSecurityEvent;
import com.cmcm.freevpn.ui.BaseAppCompatActivity;
import com.cmcm.freevpn.ui.PopupTask;
import com.cmcm.freevpn.util.ViewUtils;
import com.cmcm.freevpn.util.WifiAssessResult;

import java.util.Locale;

public class WifiScanResultActivity extends BaseAppCompatActivity {
  private static final String TAG = WifiScanResultActivity.class.getSimpleName();

  @BindView(R.id.action_bar_close_button) View mActionBarCloseButton;

  @BindView(R.id.action_bar_title) TextView mActionBarTitle;

  @BindView(R.id.enhance_security_layout) View mEnhanceSecurityLayout;
  @BindView(R.id.enhance_security_button) View mConnectButton;

  @BindView(R.id.security_level_result_container) LinearLayout mSecurityLevelContainer;
  @BindView(R.id.security_level_result_title) TextView mSecurityLevelResult;
  @BindView(R.id.security_level_result_divider) View mSecurityLevelDivider;

  /** Wifi Detail In Scan Result */
  @BindView(R.id.vpn_connection_result) TextView mVpnConnectionResult;
  @BindView(R.id.network_type_result) TextView mNetworkTypeResult;
  @BindView(R.id.ip_address_result) TextView mIpAddressResult;
  @BindView(R.id.wifi_sniffed_result) TextView mWifiSniffedResult;

  /** Number of Devices which are connected to this wifi */
  @BindView(R.id.device_sharing_result) TextView mDeviceSharingResult;

  /** Speed test */
  @BindView(R.id.speed_test_result_container) ViewGroup mSpeedTestContainer;
  @BindView(R.id.speed_test_result_ok_container) ViewGroup mSpeedTestOKContainer;
  @BindView(R.id.speed_test_result_failed_container) ViewGroup mSpeedTestFailedContainer;
  @BindView(R.id.speed_test_error_textview) TextView mSpeedTestFailedTextView;
  @BindView(R.id.speed_test_result_title) TextView mSpeedTestResult;
  @BindView(R.id.speed_test_result_divider) View mSpeedTestDivider;
  @BindView(R.id.download_speed_title) TextView mDownloadSpeedTitle;
  @BindView(R.id.download_speed_result) TextView mDownloadSpeedResult;
  @BindView(R.id.upload_speed_title) TextView mUploadSpeedTitle;
  @BindView(R.id.upload_speed_result) TextView mUploadSpeedResult;
  @BindView(R.id.ping_speed_title) TextView mPingSpeedTitle;
  @BindView(R.id.ping_speed_result) TextView mPingSpeedResult;

  /** Network connectivity */
  @BindView(R.id.net_connectivity_result) TextView mNetConnResult;
  @BindView(R.id.net_connectivity_container) ViewGroup mNetContainer;
  @BindView(R.id.net_connectivity_separator) View mNetSeparator;

  /**
   * Set in onResume, so onPause closes the screen only after it has actually been shown.
   */
  private boolean resumed = false;
  /**
   * Set only by the connect button before it calls finish; while it is false, finish and onDestroy
   * switch off low-priority popup tasks.
   */
  private boolean connectClicked = false;
  /**
   * Read from the wifi_is_timeout extra; when true, the device count gets a '+' even below the
   * cap.
   */
  private boolean isTimeout = false;
  /**
   * Chooses the visible sections: 1, 3 and 4 show security and speed, 2 shows speed only, and any
   * other value keeps the layout's own visibility.
   */
  private int dataType = 0;
  /**
   * Values 2, 3 and 5 select the cellular title; every other value, including the default 0,
   * selects the Wi-Fi speed test title.
   */
  private int networkType = 0;
  private String wifiId = "";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    overridePendingTransition(R.anim.slide_up_animation, R.anim.no_change);
    setContentView(R.layout.activity_wifi_scan_result);

    ButterKnife.bind(this);

    final Intent intent = getIntent();
    WifiAssessResult result = null;
    if (intent == null) {
      finish();
    } else {
      result = intent.getParcelableExtra("wifi_assess");
      if (result == null) {
        finish();
      } else {
        isTimeout = intent.getBooleanExtra("wifi_is_timeout", false);
        dataType = intent.getIntExtra("wifi_data_type", 0);
        networkType = intent.getIntExtra("wifi_network_type", 0);
        wifiId = intent.getStringExtra("wifi_id");
      }
    }

    // Result is null here when either the intent or its wifi_assess extra was missing; returning
    // keeps the code below from dereferencing it, because finish alone does not stop onCreate.
    if (result == null) {
      finish();
      return;
    }

    // Adjusts the close button's touch target relative to the action bar layout, passing the two
    // offsets as they stand.
    ViewUtils.expandTouchArea(findViewById(R.id.action_bar_layout), mActionBarCloseButton, -60, -65);

    switch (networkType) {
      case 2:
      case 3:
      case 5:
        mActionBarTitle.setText(getString(R.string.vpn_net_test_cellular_data));
        break;
      default:
        mActionBarTitle.setText(
            FreeVPNApplication.getInstance().getResources().getString(R.string.vpn_wifi_speedtest_title));
        break;
    }

    switch (dataType) {
      case 1:
      case 3:
      case 4:
        mSecurityLevelContainer.setVisibility(View.VISIBLE);
        mSpeedTestContainer.setVisibility(View.VISIBLE);
        break;
      case 2:
        mSecurityLevelContainer.setVisibility(View.GONE);
        mSpeedTestContainer.setVisibility(View.VISIBLE);
        break;
      default:
        break;
    }

    // The visibility set by the switch above gates this whole block, so data type 2 skips every
    // security row and the device count.
    if (mSecurityLevelContainer.getVisibility() == View.VISIBLE) {
      // A level other than LOW, MEDIUM or FULL leaves the security title and divider as the layout
      // defines them.
      switch (result.securityLevel) {
        case LOW:
          mSecurityLevelResult.setText(String.format(getString(R.string.vpn_net_test_sec_level),
              getString(R.string.vpn_net_test_sec_risky)));
          mSecurityLevelResult.setTextColor(ContextCompat.getColor(this, R.color.wifi_security_level_low));
          mSecurityLevelDivider.setBackgroundColor(
              ContextCompat.getColor(this, R.color.wifi_security_level_low));
          break;

        case MEDIUM:
          mSecurityLevelResult.setText(
              String.format(getString(R.string.vpn_net_test_sec_level),
                  getString(R.string.vpn_net_test_sec_optimizable)));
          mSecurityLevelResult.setTextColor(ContextCompat.getColor(this, R.color.wifi_security_level_medium));
          mSecurityLevelDivider.setBackgroundColor(
              ContextCompat.getColor(this, R.color.wifi_security_level_medium));
          break;

        case FULL:
          mSecurityLevelResult.setText(
              String.format(getString(R.string.vpn_net_test_sec_level),
                  getString(R.string.vpn_net_test_sec_high)));
          mSecurityLevelResult.setTextColor(ContextCompat.getColor(this, R.color.wifi_security_level_high));
          mSecurityLevelDivider.setBackgroundColor(
              ContextCompat.getColor(this, R.color.wifi_security_level_high));
          break;

        default:
          break;
      }


      // Vpn connection state.
      updateResultRow(result.isPrivate, R.string.vpn_wifi_item_vpn_subtitle_connected,
          R.string.vpn_wifi_item_vpn_subtitle_disconnected, mVpnConnectionResult);

      // End to end encryption / Partial encryption / Non-encryption
      if (result.isPrivate) {
        // With a VPN the traffic counts as end-to-end encrypted whatever ipHidden says; without
        // one, ipHidden alone picks partial versus none.
        mNetworkTypeResult.setText(R.string.vpn_net_test_enc_e2e);
        mNetworkTypeResult.setTextColor(
            ContextCompat.getColor(this, R.color.wifi_security_level_high_white));
      } else {
        updateResultRow(result.ipHidden, R.string.vpn_net_test_enc_partial,
            R.string.vpn_net_test_enc_none, mNetworkTypeResult);
      }

      // The IP counts as hidden when either the VPN is up or the result reports it hidden by other
      // means.
      updateResultRow(result.isPrivate || result.ipHidden, R.string.vpn_wifi_item_ip_subtitle_hidden,
          R.string.vpn_wifi_item_ip_subtitle_exposed, mIpAddressResult);

      updateResultRow(result.wifiProtected, R.string.vpn_wifi_item_type_subtitle_protected,
          R.string.vpn_wifi_item_siffing_subtitle_risk, mWifiSniffedResult);

      // The connectivity row and its separator are shown only for an incomplete result, and that
      // case always gets the local-connectivity text.
      mNetContainer.setVisibility(result.complete ? View.GONE : View.VISIBLE);
      mNetSeparator.setVisibility(result.complete ? View.GONE : View.VISIBLE);
      mNetConnResult.setText(result.complete ? R.string.vpn_net_test_conn_internet
          : R.string.vpn_net_test_conn_local);
      mNetConnResult.setTextColor(ContextCompat.getColor(this, R.color.wifi_security_level_high_white));

      // Number of connected devices, capped at 10
      final boolean mCancel = isTimeout;
      // The count is capped at 10 and marked with '+' when capped or when the check timed out, and
      // zero or negative counts show as 1. For example, 12 devices gives '10+', 3 devices gives
      // '3' or '3+' after a timeout, and 0 gives '1'.
      final boolean mMoreThanNumThreshold = result.device >= 10;
      final int mNumSight = (mMoreThanNumThreshold || mCancel) ? 1 : 0;
      final int mNumResult =
          mMoreThanNumThreshold ? 10 : result.device;
      final int mNumValue = mNumResult > 0 ? mNumResult : 1;
      String mNumText = String.valueOf(mNumValue) + (mNumSight != 0 ? "+" : "");
      final String mVulText =
          " (" + getString(R.string.vpn_wifi_item_type_subtitle_protected) + ")";
      // A VPN connection appends the protected subtitle in parentheses after the count.
      mNumText += (result.isPrivate ? mVulText : "");
      mDeviceSharingResult.setText(mNumText);
      mDeviceSharingResult.setTextColor(
          ContextCompat.getColor(this, R.color.wifi_security_level_high_white));
    }

    if (mSpeedTestContainer.getVisibility() == View.VISIBLE) {
      // Download speed or upload speed is not above 0, so the speed test is not finished
      final boolean mIsNoSpeedTestResult = (result.downloadSpeed <= 0 || result.uploadSpeed <= 0);

      // Download speed is ranked only when both speeds are positive: below 1.5 is slow, 1.5 up to
      // 4.5 is fair, and 4.5 and above is excellent. For example, download 2.0 with upload 1.0
      // gives 2 (fair), while download 5.0 with upload 0 gives 0 because the test counts as
      // unfinished. The final else catches a NaN download, which fails every comparison.
      final int mDownloadStatus;
      if (mIsNoSpeedTestResult) {
        mDownloadStatus = 0; // None result
      } else if (result.downloadSpeed > 0 && result.downloadSpeed < 1.5f) {
        mDownloadStatus = 1; // Slow network
      } else if (result.downloadSpeed >= 1.5f && result.downloadSpeed < 4.5f) {
        mDownloadStatus = 2; // Fair network
      } else if (result.downloadSpeed >= 4.5f) {
        mDownloadStatus = 3; // Excellent network
      } else {
        mDownloadStatus = 0;
      }

      switch (mDownloadStatus) {
        case 0:
          // Status 0 swaps the OK block for the incomplete-test message and fills the speed label
          // with the 'none' encryption string.
          mSpeedTestOKContainer.setVisibility(View.GONE);
          mSpeedTestResult.setText(String.format(getString(R.string.vpn_net_test_speed),
              getString(R.string.vpn_net_test_enc_none)));
          mSpeedTestResult.setTextColor(
              ContextCompat.getColor(this, R.color.wifi_security_level_high_white));
          mSpeedTestDivider.setBackgroundColor(
              ContextCompat.getColor(this, R.color.wifi_security_level_high_white));
          mSpeedTestFailedContainer.setVisibility(View.VISIBLE);
          final int mErrorStringId = R.string.vpn_net_test_speed_test_incomplete;
          mSpeedTestFailedTextView.setText(mErrorStringId);
          break;

        case 1:
          mSpeedTestOKContainer.setVisibility(View.VISIBLE);
          mSpeedTestFailedContainer.setVisibility(View.GONE);
          mSpeedTestResult.setText(String.format(getString(R.string.vpn_net_test_speed),
              getString(R.string.vpn_net_test_speed_slow)));
          mSpeedTestResult.setTextColor(ContextCompat.getColor(this, R.color.wifi_security_level_low));
          mSpeedTestDivider.setBackgroundColor(
              ContextCompat.getColor(this, R.color.wifi_security_level_low));
          break;

        case 2:
          mSpeedTestOKContainer.setVisibility(View.VISIBLE);
          mSpeedTestFailedContainer.setVisibility(View.GONE);
          mSpeedTestResult.setText(String.format(getString(R.string.vpn_net_test_speed),
              getString(R.string.vpn_net_test_speed_fair)));
          mSpeedTestResult.setTextColor(ContextCompat.getColor(this, R.color.wifi_security_level_medium));
          mSpeedTestDivider.setBackgroundColor(
              ContextCompat.getColor(this, R.color.wifi_security_level_medium));
          break;

        case 3:
          mSpeedTestOKContainer.setVisibility(View.VISIBLE);
          mSpeedTestFailedContainer.setVisibility(View.GONE);
          mSpeedTestResult.setText(String.format(getString(R.string.vpn_net_test_speed),
              getString(R.string.vpn_net_test_speed_excellent)));
          mSpeedTestResult.setTextColor(ContextCompat.getColor(this, R.color.wifi_security_level_high));
          mSpeedTestDivider.setBackgroundColor(
              ContextCompat.getColor(this, R.color.wifi_security_level_high));
          break;
      }

      // The speed information
      mDownloadSpeedResult.setText(String.format(Locale.US, "%.1f Mbps", result.downloadSpeed));
      // Locale.US keeps a dot as decimal separator and %.1f rounds to one place, so 4.56 shows as
      // '4.6 Mbps'; zero speeds still print as '0.0 Mbps'.
      mUploadSpeedResult.setText(String.format(Locale.US, "%.1f Mbps", result.uploadSpeed));
      // A negative ping means no measurement and shows as '--'.
      if (result.ping < 0) {
        mPingSpeedResult.setText("--");
      } else {
        mPingSpeedResult.setText(String.format(Locale.US, "%d ms", result.ping));
      }
    }

    // The enhance-security prompt stays visible only for a complete result without a VPN; the
    // check below hides it again for any incomplete result.
    mEnhanceSecurityLayout.setVisibility(
        result.isPrivate
            ? View.GONE
            : View.VISIBLE);
    if (!result.complete) {
      mEnhanceSecurityLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Overrides the base activity's hook with the single view id that should fit system windows, the
   * root layout.
   */
  @Override public final int[] getFitsSystemWindowsViewIds() {
    return new int[] {R.id.root_layout};
  }

  @OnClick({ R.id.action_bar_close_button, R.id.enhance_security_button })
  public void onClick(View view) {
    // Buttons are matched by comparing layout ids with those of the bound fields.
    if (view.getId() == mActionBarCloseButton.getId()) {
      finish();
    } else if (view.getId() == mConnectButton.getId()) {
      // The connect path records a security event and sets connectClicked before finish, so popup
      // tasks stay enabled. It then returns RESULT_OK to the caller and stores a preference flag
      // before closing.
      final byte mBugLastStatus = (byte) 5;
      new WifiSecurityEvent(mBugLastStatus, false, (byte) 0, 0, (short) 0, 0, 0, 0).send();
      connectClicked = true;
      setResult(Activity.RESULT_OK);
      PrefHelper.getInstance().putBoolean("wifi_test_card_pull_by_vpn", true);
      finish();
    }
  }

  @Override protected void onResume() {
    super.onResume();

    resumed = true;
  }

  @Override protected void onPause() {
    super.onPause();

    // Because resumed is set on the first onResume, leaving the screen for any reason after it
    // appears ends it.
    if (resumed) {
      finish();
    }
  }

  @Override public void finish() {
    // Low-priority popup tasks are disabled on every close except the connect path.
    if (!connectClicked) {
      PopupTask.TaskManager.getInstance().setLowPriorityTaskEnabled(false);
    }

    super.finish();
  }

  @Override protected void onDestroy() {
    // The same rule is repeated here so that destruction without a prior finish call still
    // disables popup tasks unless connect was pressed.
    if (!connectClicked) {
      PopupTask.TaskManager.getInstance().setLowPriorityTaskEnabled(false);
    }

    super.onDestroy();
  }

  /**
   * Writes successId in the high-level white colour when success is true, otherwise failedId in
   * the low-level colour; both ids must be string resources.
   */
  private void updateResultRow(boolean success, int successId, int failedId, TextView resultView) {
    if (success) {
      resultView.setText(successId);
      resultView.setTextColor(ContextCompat.getColor(this, R.color.wifi_security_level_high_white));
    } else {
      resultView.setText(failedId);
      resultView.setTextColor(ContextCompat.getColor(this, R.color.wifi_security_level_low));
    }
  }
}
