/*
 * Launches a stored OpenVPN profile when started with ACTION_MAIN. It finds the profile from UUID
 * or name extras and validates it. It asks for the system VPN permission only when
 * VpnService.prepare says it is needed, then starts the tunnel through VPNLaunchHelper. Outcomes
 * are reported to VpnServiceManager as numeric statuses via configure. The activity finishes when
 * the flow ends, and onStop also finishes it, reporting a cancel if no permission result came
 * back.
 */
package com.cmcm.freevpn.vpnservice.libopenvpn.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.report2.MainPageEvent;
import com.cmcm.freevpn.util.ActivityUtils;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Activity that asks for the VPN permission if needed and then starts the selected profile.
 */
public class StartOpenVpn extends Activity {
    /**
     * Set on any result for request 100, including a cancel, so onStop does not report a second
     * cancel once the dialog has answered.
     */
    private boolean permissionGranted = false;
    private VpnProfile profile;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            ActivityUtils.sendCloseSystemDialogs(this);
        } catch (Exception e) {
        }
        final Intent intent = getIntent();

        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            try {
                VpnStatus.clearLog();
            } catch (Throwable localThrowable) {
            }
            final String shortcutUUID =
                    intent.getStringExtra("com.cmcm.freevpn.vpnservice.libopenvpn.profileUuid");
            final String shortcutName =
                    intent.getStringExtra("com.cmcm.freevpn.vpnservice.libopenvpn.profileName");

            // Lookup by UUID comes first; the name extra is only a fallback when the UUID finds
            // nothing.
            VpnProfile profileToConnect =
                    ProfileManager.get(this, shortcutUUID);
            if (shortcutName != null) {
                if (profileToConnect == null) {
                    profileToConnect = ProfileManager.getInstance(this)
                            .getProfileByName(shortcutName);
                }
            }

            if (profileToConnect == null) {
                VpnStatus.logError("no profile to start");
                VpnServiceManager.getInstance().configure(23, "");

                finish();
            } else {
                this.profile = profileToConnect;
                // checkProfile returns a string resource id; anything other than no_error_found is
                // handled like a cancelled permission.
                final int code = this.profile.checkProfile(this);

                if (code != R.string.no_error_found) {
                    VpnStatus.logError("error in vpn profile check");
                    onPermissionCancelled();
                    finish();
                } else {
                    Intent startMainAcIntent = null;
                    try {
                        // prepare returns null when this app already holds VPN permission. If it
                        // throws, the intent also stays null and the flow below continues as if
                        // permission were held.
                        startMainAcIntent = VpnService.prepare(this);
                    } catch (Exception e) {
                        VpnStatus.logError("prepare vpnservice intent exception");
                    }
                    if (startMainAcIntent != null) {
                        VpnServiceManager.getInstance().configure(15,
                                "");
                        try {
                            // 100 is the request code that handleActivityResult and onStop's
                            // finishActivity both key on.
                            startActivityForResult(startMainAcIntent, 100);
                            reportVpnEvent((byte) 15);
                        } catch (final android.content.ActivityNotFoundException ane) {
                            VpnStatus.logError("no vpn support image");
                            VpnServiceManager.getInstance().configure(
                                    57, "");
                            VpnServiceManager.getInstance().configure(23,
                                    "");
                        }
                    } else {
                        // Permission is already held, so the launch runs directly. Passing false
                        // skips the status 24 and event 16 reports that a real dialog result
                        // sends.
                        handleActivityResult(100, Activity.RESULT_OK, false);
                    }
                }
            }
        }
    }

    private static void onPermissionCancelled() {
        VpnStatus.logError("permission dialog cancel");
        VpnServiceManager.getInstance()
                .configure(17, "");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving before any permission result, for example pressing Home over the dialog, counts
        // as a cancel; finishActivity then closes the pending dialog.
        if (!this.permissionGranted) {
            VpnStatus.logError("permission dialog press home cancel");
            VpnServiceManager.getInstance()
                    .configure(17, "");
        }

        finishActivity(100);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int request, final int result, final Intent data) {
        super.onActivityResult(request, result, data);
        handleActivityResult(request, result, true);
    }

    private void handleActivityResult(final int request, final int result,
                                      final boolean needLogPermissionResult) {
        if (request == 100) {
            this.permissionGranted = true;
            if (this.profile == null) {
                VpnStatus.logError("no profile to real start");
                VpnServiceManager.getInstance().configure(23, "");
                finish();
            } else {
                if (result == Activity.RESULT_OK) {
                    // The profile is checked against ProfileManager again before launch; if its
                    // UUID no longer resolves, status 23 is reported and nothing starts.
                    if (ProfileManager.get(this, this.profile.getUUIDString()) == null) {
                        VpnStatus.logError("no_profile_in_profile_mgr");
                        VpnServiceManager.getInstance()
                                .configure(23, "");
                        finish();
                        return;
                    }
                    VPNLaunchHelper.startOpenVpn(this.profile, getBaseContext());
                    if (needLogPermissionResult) {
                        VpnServiceManager.getInstance()
                                .configure(24, "");
                        reportVpnEvent((byte) 16);
                    }
                } else if (result == Activity.RESULT_CANCELED) {
                    onPermissionCancelled();
                }
                // Reached for OK, CANCELED and any other result; a result that is neither OK nor
                // CANCELED starts nothing and reports nothing.
                finish();
            }
        }
    }

    private static void reportVpnEvent(final byte status) {
        new MainPageEvent(status).send();
    }
}
