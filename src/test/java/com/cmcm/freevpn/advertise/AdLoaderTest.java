/*
 * Exercises ad loading against a stub cloud-config server that is started once for the class.
 * configure writes a value to the stub and syncs it into the app, and load calls AdLoader.loadAd
 * and pumps the main looper until the listener fires. The tests cover provider order and fallback,
 * the disconnect page's ad card, consent, a disabled placement, the splash block list and the
 * rewarded video's measurement. Each test starts with a WebView package installed and consent
 * given, and tearDown resets the shared ad_config keys.
 */
package com.cmcm.freevpn.advertise;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdPlacement;
import com.cmcm.freevpn.advertise.callback.AdResultListener;
import com.cmcm.freevpn.advertise.callback.AdType;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.advertise.provider.AdMobRewardAdProvider;
import com.cmcm.freevpn.advertise.provider.RewardAdHelper;
import com.cmcm.freevpn.data.JsonUtils;
import com.cmcm.freevpn.data.LengthCategory;
import com.cmcm.freevpn.data.Measurement;
import com.cmcm.freevpn.data.NetworkStats;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.ui.ConnectionInfoResultActivity;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigSyncer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

import de.greenrobot.event.EventBus;
import stubserver.CloudConfigServer;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads load through AdLoader/AdScheduler, the providers and the Mobile Ads stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    /**
     * Handler for the stub's cloud-config path; values put into it reach the app only at the next
     * sync.
     */
    private static CloudConfigServer config;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class and shared by all tests, which is why tearDown must restore what
        // tests change.
        config = StubServer.start().handler("/cloudconfig");
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers a WebView package with the shadow package manager before each test, so code
        // that looks up that package finds it installed.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.applicationInfo = new ApplicationInfo();
        webView.applicationInfo.packageName = webView.packageName;
        shadowOf(app.getPackageManager()).installPackage(webView);
        // Consent is given by default; nothingLoadsBeforeConsent turns it off again.
        PrefHelper.getInstance().putBoolean("policy_gdpr_enable", true);
    }

    @After
    public void tearDown() throws Exception {
        // back to the code's defaults for the other tests that share the server
        config.put("free_vpn", "ad_config", "task_enable", "1");
        config.put("free_vpn", "ad_config", "time_wall_order", "");
        config.put("free_vpn", "ad_config", "disconnect_order", "");
        // Only this last reset goes through configure. Its one sync pushes all four values into
        // the app at once; the three puts before it are not synced on their own.
        configure("ad_config", "admob_disconnect_native", "YOUR_ADMOB_UNIT_ID_DISCONNECT_NATIVE");
    }

    private static void configure(String bucket, String key, String value) throws Exception {
        // Writes the value on the stub under the free_vpn product, then syncs, so the next load
        // sees it.
        config.put("free_vpn", bucket, key, value);
        CloudConfigSyncer.getInstance().sync();
    }

    /**
     * Records whichever callback fires. done ends the polling in load, and the defaults (-1 and
     * null) show which callback never ran.
     */
    static final class Result implements AdResultListener {
        byte type = -1;
        AdItem item;
        int code = -1;
        String message;
        boolean done;

        @Override
        public void onAdReady(byte viewType, AdItem adItem) {
            type = viewType;
            item = adItem;
            done = true;
        }

        @Override
        public void onError(byte viewType, int errorCode, String errorMessage) {
            code = errorCode;
            message = errorMessage;
            done = true;
        }
    }

    /**
     * Polls up to 300 times with 10 ms sleeps, about 3 seconds, idling the main looper each round
     * because results are posted there. On timeout the result comes back with done false and its
     * defaults.
     */
    private static Result load(AdPlacement placement) throws InterruptedException {
        Result result = new Result();
        AdLoader.loadAd(RuntimeEnvironment.getApplication(), placement, result);
        for (int i = 0; i < 300 && !result.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    @Test
    public void providersAreTriedInCloudOrderWithOneFallback() throws Exception {
        // A two-entry provider order for the time wall; the first entry answers, as shown by its
        // type, its title and the unit id at the end of its body.
        configure("ad_config", "time_wall_order", "6,7");
        Result first = load(AdPlacement.TIME_WALL);
        assertEquals(AdType.ADMOB_NATIVE.code, first.type);
        assertEquals("Sample ad", first.item.getTitle());
        // The sample ad's body ends with the unit id it was requested for, which identifies the
        // provider that served it.
        assertTrue(first.item.getBody().endsWith("YOUR_ADMOB_UNIT_ID_TIMEWALL_NATIVE"));

        // the first provider of the order gets no ad (empty unit id), the next one is asked
        configure("ad_config", "disconnect_order", "6,7");
        configure("ad_config", "admob_disconnect_native", "");
        Result second = load(AdPlacement.DISCONNECT);
        // The ADMOB_NATIVE_H type and the _HIGH unit id show that the second provider in the order
        // served the ad.
        assertEquals(AdType.ADMOB_NATIVE_H.code, second.type);
        assertTrue(second.item.getBody().endsWith("YOUR_ADMOB_UNIT_ID_DISCONNECT_NATIVE_HIGH"));
    }

    @Test
    public void disconnectPageBindsItsPlacementsAdIntoItsCard() throws Exception {
        NetworkStats shortSession = new NetworkStats();
        shortSession.state = 8;
        shortSession.connectedTime = 60000;   // under 5 minutes: the page shows the ad, not the rating
        // The session goes in as JSON in the CONNECTION_INFO_EVENT extra, from which the page is
        // built.
        Intent intent = new Intent(app, ConnectionInfoResultActivity.class)
                .putExtra("CONNECTION_INFO_EVENT", JsonUtils.toJson(shortSession));
        ConnectionInfoResultActivity page = Robolectric.buildActivity(ConnectionInfoResultActivity.class, intent).setup().get();
        // Polls up to about 3 seconds until the card's title view exists, because the ad card is
        // inflated only after the ad loads.
        for (int i = 0; i < 300 && page.findViewById(R.id.card_ad_title_txt) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The card shows the sample ad's title and its "Open" call-to-action.
        assertEquals("Sample ad", ((TextView) page.findViewById(R.id.card_ad_title_txt)).getText().toString());
        assertEquals("Open", ((TextView) page.findViewById(R.id.card_ad_nativeAdCallToAction)).getText().toString());
    }

    @Test
    public void nothingLoadsBeforeConsent() throws Exception {
        // Without consent the load fails with the "provider not ready." message and no item.
        PrefHelper.getInstance().putBoolean("policy_gdpr_enable", false);
        Result result = load(AdPlacement.TIME_WALL);
        assertNull(result.item);
        assertEquals("provider not ready.", result.message);
    }

    @Test
    public void disabledPlacementLoadsNone() throws Exception {
        // With task_enable set to 0, the TASK placement gives no item and error code 5.
        configure("ad_config", "task_enable", "0");
        Result result = load(AdPlacement.TASK);
        assertNull(result.item);
        assertEquals(5, result.code);
    }

    @Test
    public void blockedWordKeepsSplashAdOut() throws Exception {
        // With the list "casino,placeholder" the splash ad is refused with code 2010, while
        // "casino" alone lets it through, so the word "placeholder" is what blocks it.
        PrefHelper.getInstance().putLong("FilterBlackWordUtil", System.currentTimeMillis());
        PrefHelper.getInstance().writeValue("splash_block_list", "casino,placeholder");
        Result blocked = load(AdPlacement.SPLASH);
        assertNull(blocked.item);
        assertEquals(2010, blocked.code);

        PrefHelper.getInstance().writeValue("splash_block_list", "casino");
        assertNotNull(load(AdPlacement.SPLASH).item);
    }

    /**
     * Public, with a public onEvent method, so EventBus can find it and call it; it keeps the last
     * Measurement posted.
     */
    public static final class MeasurementSubscriber {
        Measurement measurement;

        public void onEvent(Measurement event) {
            measurement = event;
        }
    }

    @Test
    public void rewardedVideoPostsItsMeasurement() throws Exception {
        // A minimal LifecycleOwner whose registry the test moves by hand.
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        // The provider observes this lifecycle; once the lifecycle is moved to RESUMED, the reward
        // ad must become ready within about 1 second of polling.
        new AdMobRewardAdProvider(owner.getLifecycle());
        ((LifecycleRegistry) owner.getLifecycle()).markState(Lifecycle.State.RESUMED);
        for (int i = 0; i < 100 && !RewardAdHelper.isRewardAdReady(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(RewardAdHelper.isRewardAdReady());

        MeasurementSubscriber subscriber = new MeasurementSubscriber();
        EventBus.getDefault().register(subscriber);
        try {
            // show() starts the ad activity, which is read from the application's queue of started
            // activities.
            RewardAdHelper.getRewardAdLiveData().getValue().show();
            // the SDK's ad screen is routed to the app's AdmobAdActivity; closing it rewards
            Intent adScreen = shadowOf(app).getNextStartedActivity();
            assertEquals(AdmobAdActivity.class.getName(), adScreen.getComponent().getClassName());
            // Taking the ad screen through setup and then destroy must post a Measurement on
            // EventBus.
            Robolectric.buildActivity(AdmobAdActivity.class, adScreen).setup().destroy();
            assertNotNull(subscriber.measurement);
            // The short watch classifies as SHORT, whose boost is twice the per-credit score.
            assertEquals(LengthCategory.SHORT, subscriber.measurement.classify());
            assertEquals(2 * PrefHelper.getInstance().getCreditEachScore(),
                    RewardAdHelper.getBoostForDuration(subscriber.measurement.classify()));
        } finally {
            // Unregistered in finally, so a failed assert does not leave the subscriber on the
            // default EventBus for later tests.
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
