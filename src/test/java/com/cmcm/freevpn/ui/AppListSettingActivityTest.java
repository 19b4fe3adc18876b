/*
 * Both tests put a fake app into the package manager, open AppListSettingActivity in one of its
 * modes, tap the first row and read back the preferences the screen wrote. The bypass test then
 * logs in, loads regions and connects, and checks that the app reached OpenVPNService's disallowed
 * list. The auto-connect test checks that moving an app into the auto-connect list drops it from
 * the bypass list.
 */
package com.cmcm.freevpn.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ExpandableListView;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.ui.dialog.BypassVpnDialog;
import com.cmcm.freevpn.util.autoconnect.AutoConnectController;

import app.vpnstate.BypassPackageList;
import app.vpnstate.PackageListSource;
import de.blinkt.openvpn.core.OpenVPNService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Constructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bypass list and the auto-connect list: one screen, two modes. */
@RunWith(RobolectricTestRunner.class)
public class AppListSettingActivityTest {

    /** Installs a launchable user app that asks for the internet permission. */
    private static void installApp(String packageName) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The package name doubles as the label the app is listed under.
        info.applicationInfo.nonLocalizedLabel = packageName;
        pm.installPackage(info);
        // The activity is registered before its MAIN/LAUNCHER filter is attached to it.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Builds the PackageListSource from FreeVPNApplication.onCreate by probing class names made of
     * FreeVPNApplication's name, "$onCreate$" and an index from 1 to 19. It creates the first
     * class that implements PackageListSource through its no-argument constructor. Names that do
     * not exist are skipped, a matching class without such a constructor throws, and finding none
     * at all gives an AssertionError.
     */
    private static PackageListSource serviceProcessPackageSource() throws Exception {
        for (int i = 1; i < 20; i++) {
            try {
                Class<?> cls = Class.forName(FreeVPNApplication.class.getName() + "$onCreate$" + i);
                if (PackageListSource.class.isAssignableFrom(cls)) {
                    Constructor<?> constructor = cls.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    return (PackageListSource) constructor.newInstance();
                }
            } catch (ClassNotFoundException ignored) {
            }
        }
        throw new AssertionError("no PackageListSource in FreeVPNApplication.onCreate");
    }

    /** Opens the list, waits for it to load and taps the first app of the first group, then leaves. */
    private static void toggleFirstApp(Intent intent) throws Exception {
        ActivityController<AppListSettingActivity> controller =
                Robolectric.buildActivity(AppListSettingActivity.class, intent).setup();
        ExpandableListView list = (ExpandableListView) controller.get().findViewById(R.id.list);
        // getCount counts the flat rows of the list, so more than one row means at least the first
        // group and a row after it are in place before the click.
        TestCloud.await(() -> list.getExpandableListAdapter() != null && list.getCount() > 1);
        // The packed position of group 0, child 0 is turned into a flat list position. No view is
        // passed, and the id is 0.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        // The screen is left completely before the asserts run, so they see what it stored by the
        // end of its life.
        controller.pause().stop().destroy();
    }

    @Test
    public void appSwitchedOffInBypassListReachesTheEngineAtConnect() throws Exception {
        installApp("com.example.browser");
        BypassVpnDialog.markDialogShown();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppListSettingActivity.class)
                .putExtra("by_pass_mode", true);
        toggleFirstApp(intent);
        // The tap both turns the bypass switch on and stores the single package as the whole list
        // string.
        assertTrue(PrefHelper.getInstance().isBypassVpnSwitch(false));
        assertEquals("com.example.browser", PrefHelper.getInstance().getByPassVpnList());

        // Robolectric runs the main process only; the service process's start gives BypassPackageList
        // its source (the PackageListSource object in FreeVPNApplication.onCreate), taken here.
        BypassPackageList.Companion.get(serviceProcessPackageSource());
        TestCloud.login("bypass-device-01");
        TestCloud.loadRegions();
        TestCloud.connect("jp");
        // Read from a static field of OpenVPNService, once connect has reached the connected
        // state.
        assertTrue(OpenVPNService.disallowedApplications.contains("com.example.browser"));
        TestCloud.resetSingletons();
    }

    @Test
    public void appPutInAutoConnectListLeavesBypassList() throws Exception {
        installApp("com.example.chat");
        // The app starts out in the bypass list, so the asserts below show that the tap takes it
        // out of that list.
        PrefHelper.getInstance().setByPassVpnList("com.example.chat");
        toggleFirstApp(new Intent(RuntimeEnvironment.getApplication(), AppListSettingActivity.class));
        assertTrue(AutoConnectController.getEnabledApps().contains("com.example.chat"));
        assertFalse(PrefHelper.getInstance().getByPassVpnList().contains("com.example.chat"));
    }
}
