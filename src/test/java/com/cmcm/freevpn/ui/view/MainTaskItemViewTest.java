package com.cmcm.freevpn.ui.view;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.ui.GetScoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The points tab (MainTaskItemView) against the API replacement and the ad SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTaskItemViewTest {

    @Test
    public void adForPointsGainShowsScoreAndStartsCooldown() throws Exception {
        StubServer.start();
        AppSession.start("points-page-device-01");
        // A device with WebView (which ads need) whose user has accepted the privacy policy.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.applicationInfo = new ApplicationInfo();
        webView.applicationInfo.packageName = webView.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(webView);
        PrefHelper.getInstance().putBoolean("policy_gdpr_enable", true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainTaskItemView page = new MainTaskItemView(activity, activity);
        page.setActivity(activity);
        activity.setContentView(page);
        page.show();

        ListView tasks = page.findViewById(R.id.task_list);
        tasks.performItemClick(null, 2, 2);
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent score = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GetScoreActivity.class.getName(), score.getComponent().getClassName());
        assertTrue(PrefHelper.getInstance().getInt("COUNT_DOWN_TIME", 0) > 0);

        // While the cool-down runs, another tap only says the next ad is being prepared.
        tasks.performItemClick(null, 2, 2);
        assertEquals(activity.getString(R.string.vpn_pointpage_ad_preparing), ShadowToast.getTextOfLatestToast());
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }
}
