/*
 * Answers CloudConfigInfo queries by delegating each to an app-wide helper or singleton, so the
 * values track process, version and cloud-config state at the moment of the call; refresh triggers
 * reports rather than reloading anything.
 */
package com.cmcm.freevpn.bridge;

import com.cmcm.freevpn.ProcessNameHelper;
import com.cmcm.freevpn.config.CloudConfig;
import com.cmcm.freevpn.report2.BypassReporter;
import com.cmcm.freevpn.report2.MainDataReporter;
import com.cmcm.freevpn.util.AppVersion;
import com.taltezo.essential.api.CloudConfigInfo;

public final class CloudConfigInfoAdapter implements CloudConfigInfo {
  final EssentialHolder holder;

  public CloudConfigInfoAdapter(final EssentialHolder holder) {
    this.holder = holder;
  }

  @Override public boolean isEnabled() {
    return ProcessNameHelper.checkServiceProcess();
  }

  @Override public String getAppId() {
    return ProcessNameHelper.getProcessSuffix();
  }

  @Override public String getExtra() {
    return AppVersion.getAppVersionName();
  }

  @Override public String getToken() {
    return "10";
  }

  @Override public void refresh() {
    // Each refresh sends the bypass-app report and then marks the version as reported.
    BypassReporter.INSTANCE.reportBypassApps();
    new MainDataReporter().markVersionReported();
  }

  @Override public boolean isReady() {
    return CloudConfig.INSTANCE.isLegacyUser();
  }
}
