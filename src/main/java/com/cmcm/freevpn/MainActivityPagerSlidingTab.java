/*
 * Runs the app's main screen: a three-tab pager with the connection page at 0, the Wi-Fi test page
 * at 1 and the points/task page at 2, plus a side drawer, title-bar actions and a full-screen
 * splash-ad overlay. onCreate and later resumes start loadUserAndRegions, which logs in or
 * refreshes user info and the region list on an IO thread, picks and saves a server profile, then
 * returns to the main thread to call onUserInfoLoaded. onUserInfoLoaded shows error prompts,
 * refreshes the pages and, through showNextDialog, one popup chosen by priority. Launch intents
 * carry an "entry_from" code that handleEntryIntent turns into a page selection and sticky
 * EventBus events for the pages. Lifecycle callbacks, new intents and activity results are
 * forwarded to each inflated BasePage child of the pager. Flags such as errorShown,
 * checkinPending, splashDeferred and dialogPending are shared between these paths and decide
 * whether a dialog may appear.
 */
package com.cmcm.freevpn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LiveData;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.bumptech.glide.Glide;

import com.astuetz.PagerSlidingTabStrip;
import com.cmcm.freevpn.advertise.AdLoader;
import com.cmcm.freevpn.advertise.SplashAdLoadTask;
import com.cmcm.freevpn.advertise.SplashAdManager;
import com.cmcm.freevpn.advertise.SplashCountdownCallable;
import com.cmcm.freevpn.advertise.SplashCountdownObserver;
import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdPlacement;
import com.cmcm.freevpn.advertise.provider.AdMobRewardAdProvider;
import com.cmcm.freevpn.advertise.provider.RewardAdHelper;
import com.cmcm.freevpn.card.GenericAdCard;
import com.cmcm.freevpn.bypass.BypassHelper;
import com.cmcm.freevpn.cloud.RegionListFunc;
import com.cmcm.freevpn.cloud.VpnCloudService;
import com.cmcm.freevpn.cloud.error.CloudError;
import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.LoginInfo;
import com.cmcm.freevpn.cloud.model.OvpnRegionList;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.config.CloudConfig;
import com.cmcm.freevpn.data.CounterState;
import com.cmcm.freevpn.data.EmptyHolder;
import com.cmcm.freevpn.data.FlagHolder;
import com.cmcm.freevpn.data.LabelValue;
import com.cmcm.freevpn.data.Marker;
import com.cmcm.freevpn.data.StateFlags;
import com.cmcm.freevpn.data.TaggedValue;
import com.cmcm.freevpn.data.ViewRef;
import com.cmcm.freevpn.data.VpnFlags;
import com.cmcm.freevpn.feedback.FeedbackActivity;
import com.cmcm.freevpn.gdpr.GDPR;
import com.cmcm.freevpn.notification.PullBackNotification;
import com.cmcm.freevpn.permission.UsageAccessHelper;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.receiver.AlarmReceiver;
import com.cmcm.freevpn.report.VpnReporter;
import com.cmcm.freevpn.report2.BypassEvent;
import com.cmcm.freevpn.report2.GetPointsEvent;
import com.cmcm.freevpn.report2.GetPointsNewEvent;
import com.cmcm.freevpn.report2.NotiEvent;
import com.cmcm.freevpn.report2.OpenAppEvent;
import com.cmcm.freevpn.report2.PermConversionEvent;
import com.cmcm.freevpn.report2.PointsPageReport;
import com.cmcm.freevpn.report2.SplashAdReport;
import com.cmcm.freevpn.report2.WifiSecurityEvent;
import com.cmcm.freevpn.server.RegionManager;
import com.cmcm.freevpn.server.ServerInfo;
import com.cmcm.freevpn.vpnstate.AccountPlanManager;
import com.cmcm.freevpn.vpnstate.VpnStateDispatcher;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.ui.AboutActivity;
import com.cmcm.freevpn.ui.BaseAppCompatActivity;
import com.cmcm.freevpn.ui.ChooseInviteActivity;
import com.cmcm.freevpn.ui.CmsAlertDialogBuilder;
import com.cmcm.freevpn.ui.PopupTask;
import com.cmcm.freevpn.ui.PopupTask.TaskManager;
import com.cmcm.freevpn.ui.DeactivateTaskRunnable;
import com.cmcm.freevpn.ui.DeactivateTaskRunnable2;
import com.cmcm.freevpn.ui.PromotionCodeActivity;
import com.cmcm.freevpn.ui.PullItemView;
import com.cmcm.freevpn.ui.SettingsActivity;
import com.cmcm.freevpn.ui.adapter.DrawerAdapter;
import com.cmcm.freevpn.ui.adapter.DrawerItem;
import com.cmcm.freevpn.ui.dialog.BypassVpnDialog;
import com.cmcm.freevpn.ui.dialog.BypassVpnDialog.OpenAppListAction;
import com.cmcm.freevpn.ui.dialog.CheckedDialog;
import com.cmcm.freevpn.ui.dialog.DailyCheckInDialog;
import com.cmcm.freevpn.ui.dialog.IntroDialog;
import com.cmcm.freevpn.ui.dialog.InviteRewardDialog;
import com.cmcm.freevpn.ui.dialog.InviteFriendsDialog;
import com.cmcm.freevpn.ui.pager.PagerHostControl;
import com.cmcm.freevpn.ui.view.BasePage;
import com.cmcm.freevpn.ui.view.ErrorPromptConfig;
import com.cmcm.freevpn.ui.view.ErrorPromptView;
import com.cmcm.freevpn.ui.view.LoadingBarIndicatorView;
import com.cmcm.freevpn.ui.view.ClipRevealPreDrawListener;
import com.cmcm.freevpn.ui.view.MainConnectionView;
import com.cmcm.freevpn.ui.view.MainTaskItemView;
import com.cmcm.freevpn.ui.view.MainViewPager;
import com.cmcm.freevpn.ui.view.NetworkStateView;
import com.cmcm.freevpn.ui.view.RevealFrameLayout;
import com.cmcm.freevpn.ui.view.SplashAdView;
import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.TitleBarHelper;
import com.cmcm.freevpn.ui.view.VPNLoadingView;
import com.cmcm.freevpn.util.ActivityUtils;
import com.cmcm.freevpn.util.CountryIconUrls;
import com.cmcm.freevpn.util.DailyCheckIn;
import com.cmcm.freevpn.util.DateUtils2;
import com.cmcm.freevpn.util.DebugLog;
import com.cmcm.freevpn.util.DeviceUtils;
import com.cmcm.freevpn.util.DisplayUtils;
import com.cmcm.freevpn.util.MarketUtils;
import com.cmcm.freevpn.util.NetworkUtil;
import com.cmcm.freevpn.util.SyncLock;
import com.cmcm.freevpn.util.ViewUtils;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmcm.freevpn.wifi.UnknownWifiNotifier;
import com.cmcm.freevpn.wifi.WifiTestView;
import com.taltezo.essential.cloud.CloudConfigReader;
import com.taltezo.essential.base.ConfigStore;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as its own LifecycleOwner through mLifecycleRegistry, which this class moves only to
 * CREATED (onCreate) and STARTED (onStart); PagerHostControl lets each page lock paging or toggle
 * the loading overlay, and only the current page's calls take effect.
 */
public class MainActivityPagerSlidingTab extends BaseAppCompatActivity implements LifecycleOwner, PagerHostControl, PullItemView.PullItemListener {

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @BindView(R.id.loading_circle)
    VPNLoadingView mLoadingCircle;

    @BindView(R.id.loading_main)
    View mLoadingMain;

    @BindView(R.id.network_state_view)
    NetworkStateView mNetworkStateView;

    @BindView(R.id.titleBar)
    TitleBar mTitleBar;

    @BindView(R.id.list_slidermenu)
    ListView mDrawerListView;
    @BindView(R.id.navigation_view)
    NavigationView mNavigationView;
    DrawerAdapter drawerAdapter;
    Handler mainHandler;
    Context appContext;
    @BindView(R.id.hide_all_ui_event_view)
    View mHideAllUiView;
    @BindView(R.id.change_date_view)
    ErrorPromptView mErrorPromptView;

    /**
     * Launch source code from the intent, 1 by default; handleEntryIntent overwrites it on each
     * call, and splashInit separately allows the splash ad only when the launch intent carries 1.
     */
    private int entryFrom = 1;
    /**
     * Set true by showErrorPrompt and false by hideErrorPrompt; while true, showNextDialog opens
     * no dialog.
     */
    private boolean errorShown = false;
    /**
     * Limits the report_uv_time stamp in onPause to once per activity instance.
     */
    private boolean uvReported = false;
    private long startTime = 0;
    /**
     * Read from the "disconnect" intent extra in onCreate and onNewIntent; onUserInfoLoaded clears
     * it and skips showNextDialog for that one load.
     */
    private boolean disconnectRequested = false;
    /**
     * Read from the "connect" extra; when onUserInfoLoaded sees it, it turns it into
     * pendingRefresh instead of opening a dialog at once.
     */
    private boolean connectRequested = false;
    /**
     * While true, onUserInfoLoaded opens no dialog; resumePendingRefresh clears it and opens the
     * deferred dialog if the activity is running and online.
     */
    private boolean pendingRefresh = false;
    /**
     * True between onPause and onResume; resumePendingRefresh leaves the dialog alone while it is
     * set.
     */
    private boolean paused = false;
    /**
     * The first onResume handles the launch intent; every later resume reloads user data with
     * showLoading false instead.
     */
    private boolean firstResume = true;

    /**
     * Credit dialog created by showNextDialog; an earlier instance is dismissed before a new one
     * is shown, so at most one is held.
     */
    private CheckedDialog creditDialog;

    /**
     * DailyCheckInDialog most recently shown by showNextDialog; while it is showing or queued in
     * TaskManager, the bypass-dialog branch is skipped.
     */
    private DailyCheckInDialog gdprDialog;

    /**
     * Set true in the load subscriber when the login reports a new user.
     */
    private AtomicBoolean hadRewardShown = new AtomicBoolean(false);
    /**
     * Created in onCreate with this activity as its listener; onDestroy clears its fields and
     * drops the reference.
     */
    private PullItemView scenePull = null;

    /**
     * Background task that reads an install channel and install time from a content provider and
     * stores the channel only when the install was at most 10 minutes ago; onCreate starts it only
     * when no channel is saved yet.
     */
    private static final class ChannelLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            Uri uri = Uri.parse("content://com.cleanmaster.security.vpn.channel/channel");
            Cursor cursor = null;
            ContentProviderClient cpc = null;
            // These defaults survive any failure below, so a missing provider, empty cursor or
            // exception ends with install_time 0 and "UNKNOWN" being written.
            String channel = "UNKNOWN";
            long install_time = 0;
            try {
                // acquireContentProviderClient returns null when no provider matches the URI, in
                // which case no query runs.
                cpc = FreeVPNApplication.getInstance().getContentResolver().acquireContentProviderClient(uri);
                if (null != cpc) {
                    cursor = cpc.query(uri, null, null, null, null);
                }
                // Column 0 is read as the channel string and column 1 as the install time in
                // milliseconds; an empty cursor keeps the defaults.
                if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    channel = cursor.getString(0);
                    install_time = cursor.getLong(1);
                }
            } catch (Exception ex) {
                // The exception is only printed; the defaults are then written below.
                ex.printStackTrace();
            } finally {
                // The finally block closes the cursor and releases the client on both the success
                // and the exception path.
                if (null != cursor) {
                    cursor.close();
                }
                if (null != cpc) {
                    cpc.release();
                }
            }

            long now = System.currentTimeMillis();
            // Worked case: installed 5 minutes ago gives 300,000 ms, under the 600,000 ms limit,
            // so the provider's channel is stored; a failed read leaves install_time 0, whose
            // difference from now far exceeds the limit, so "UNKNOWN" is stored.
            if (now - install_time > 10 * 60 * 1000) {//last 10 min protect
                PrefHelper.getInstance().writeValue("vpn_install_channel", "UNKNOWN");
            } else {
                PrefHelper.getInstance().writeValue("vpn_install_channel", channel);
            }
            return null;
        }
    }

    private PageAdapter pageAdapter;

    @BindView(R.id.main_pager)
    MainViewPager mPager;

    @BindView(R.id.main_tab_strip)
    PagerSlidingTabStrip mTabStrip;

    @BindView(R.id.scene_pullitem_base)
    RelativeLayout mScenePullBaseView;

    /**
     * Selected server profile. It is loaded from the saved profile in onCreate, replaced by the
     * best profile inside the IO-thread map of loadUserAndRegions, and read on the main thread by
     * the reporting calls.
     */
    private ServerInfo regionInfo;
    /**
     * Flags carried through one loadUserAndRegions run. showLoading marks a foreground load
     * (connect to the saved region, force a user-info refresh, run referrerCheck); showLoadingAnim
     * marks that no cached user exists, so a spinner is shown and a device-id login runs first;
     * loggedIn and newUser are filled in by that login.
     */
    private static final class LoadOptions {
        boolean showLoading;
        boolean showLoadingAnim;
        boolean loggedIn;
        boolean newUser;
    }

    @Override
    public final int[] getFitsSystemWindowsViewIds() {
        return new int[]{
                R.id.frame_layout
        };
    }

    /**
     * In this EventBus an onEvent handler runs on the posting thread, unlike the onEventMainThread
     * handlers below; showErrorPrompt switches to the UI thread itself. Texts other than the three
     * listed are ignored.
     */
    public void onEvent(LabelValue event) {
        switch (event.text) {
            case "event_show_loading_anim":
                showLoadingView();
                break;
            case "event_dismiss_loading_anim":
                hideLoadingView();
                break;
            case "event_show_date_invalid_screen":
                showErrorPrompt(new ErrorPromptConfig.SystemTimePrompt());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stamps the first launch time only while the stored value is still 0, so later launches
        // keep the original time.
        if (ConfigStore.getInstance().getLong("gpchannel_report_dtime", 0L) == 0L) {
            ConfigStore.getInstance().putLong("gpchannel_report_dtime", System.currentTimeMillis());
        }
        super.onCreate(savedInstanceState);
        ChannelLoader cl = new ChannelLoader();
        // The channel task runs on the shared thread pool only when no install channel has been
        // saved.
        if (TextUtils.isEmpty(PrefHelper.getInstance().getVpnInstallChannel())) {
            cl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        }
        setContentView(R.layout.activity_main_pager_sliding_tab);
        getWindow().getDecorView().setBackgroundResource(R.drawable.splash_background);

        // The registry must exist before the provider is given it and before observe(this, ...),
        // which asks getLifecycle for this registry.
        mLifecycleRegistry = new LifecycleRegistry(this);
        rewardAdProvider = new AdMobRewardAdProvider(mLifecycleRegistry);
        rewardAdLiveData = RewardAdHelper.getRewardAdLiveData();
        // LiveData delivers to this observer only once the registry is STARTED, which onStart
        // marks, so mTabStrip is bound by the time onChanged runs; a null ad value does nothing.
        rewardAdLiveData.observe(this, new android.arch.lifecycle.Observer() {
            @Override
            public void onChanged(Object ad) {
                if ((RewardedVideoAd) ad != null) {
                    mTabStrip.a(true);
                }
            }
        });
        mLifecycleRegistry.markState(Lifecycle.State.CREATED);
        // Binding must come before any @BindView field is used; splashInit, the title bar, drawer,
        // pager and tab strip all depend on it.
        ButterKnife.bind(this);
        mainHandler = new Handler();
        // nextInt(10) yields 0 to 9; values 3 to 9 (7 in 10) pick the egg icon and source 1, and 0
        // to 2 pick the magic-hat icon and source 2. SplashState reports that source only while
        // its state is 3, which replaySplash sets.
        boolean showEgg = new Random().nextInt(10) >= 3;
        int secondActionIcon = showEgg ? R.string.iconfont_icon_egg : R.string.iconfont_icon_magichat;
        VpnReporter.reportStatus((byte) 50);
        splashState.source = showEgg ? (byte) 1 : (byte) 2;
        TitleBarHelper titleBarHelper = TitleBarHelper.create(mTitleBar)
                .setBackground(getResources().getColor(R.color.gen_primary_color));
        RightSecondActionClick secondActionClick = new RightSecondActionClick(this);
        if (titleBarHelper.rightFirstAction != null) {
            titleBarHelper.rightSecondAction.setVisibility(View.VISIBLE);
            titleBarHelper.rightSecondAction.setText(secondActionIcon);
            titleBarHelper.rightSecondAction.setOnClickListener(secondActionClick);
        }
        RightFirstActionClick firstActionClick = new RightFirstActionClick(this);
        if (titleBarHelper.rightFirstAction != null) {
            titleBarHelper.rightFirstAction.setVisibility(View.VISIBLE);
            titleBarHelper.rightFirstAction.setText(R.string.iconfont_icon_open_vpn);
            titleBarHelper.rightFirstAction.setOnClickListener(firstActionClick);
        }
        // The back button shows the menu glyph; BackClickListener makes it toggle the drawer
        // instead of finishing the activity.
        titleBarHelper.backButton.setText(R.string.iconfont_icon_menu);
        titleBarHelper.setBackListener(new BackClickListener(this)).setTitle(R.string.app_name);
        mDrawerLayout.addDrawerListener(new DrawerListener(this));
        if (mNavigationView != null) {
            createNavigationView();
        }
        // splashInit needs the bound splash views and mainHandler, which its cancelSplashTimeout
        // call uses, so it runs after both exist.
        splashInit();
        appContext = this;
        pageAdapter = new PageAdapter(this);
        mPager.setAdapter(pageAdapter);
        // With three pages, an offscreen limit of 2 keeps every page instantiated once it has been
        // created from any position.
        mPager.setOffscreenPageLimit(2);

        mTabStrip.setBackgroundColor(getResources().getColor(R.color.tab_bgcolor));
        mTabStrip.setIndicatorColor(getResources().getColor(R.color.tab_indicator_selected));
        mTabStrip.setIndicatorHeight(5);
        mTabStrip.setIndicatorBgColor(getResources().getColor(R.color.tab_indicator_unselected));
        mTabStrip.setIndicatorOnTop(true);
        mTabStrip.setUnderlineHeight(0);
        mTabStrip.setTextColor(getResources().getColor(R.color.tab_text_unselected));
        mTabStrip.setSelectedTextColor(getResources().getColor(R.color.tab_text_selected));
        mTabStrip.setTabOnClickListener(new TabClick(this));

        // The pager must already have its adapter here, because PagerSlidingTabStrip reads it when
        // attached.
        mTabStrip.setViewPager(mPager);
        // The tab strip installs itself as the pager's page-change listener, so page callbacks are
        // registered on the strip, which forwards them.
        mTabStrip.setOnPageChangeListener(new PageChangeListener());
        Intent intent = getIntent();
        if (intent != null) {
            // These extras are read before setPageEnabledState starts the load, because
            // onUserInfoLoaded consumes them when the load ends.
            disconnectRequested = intent.getBooleanExtra("disconnect", false);
            connectRequested = intent.getBooleanExtra("connect", false);
        }
        // The first load uses showLoading true: user info is refreshed and the saved region is
        // connected if it still exists.
        setPageEnabledState(true);

        startTime = System.currentTimeMillis();
        regionInfo = RegionManager.INSTANCE.loadSavedProfile();
        // Registration is paired with unregister in onDestroy; the onEvent and onEventMainThread
        // methods below receive posts from then on.
        EventBus.getDefault().register(this);

        // With the consent policy already enabled, the intro dialog is scheduled once, 500 ms
        // later, if not yet visited. Otherwise consent is requested, and on success the app
        // schedules a relaunch of this activity and exits its process.
        if (PrefHelper.getInstance().getBoolean("policy_gdpr_enable", false)) {
            if (!PrefHelper.getInstance().getBoolean("vpn_intro_visited", false) && !introScheduled) {
                introScheduled = true;
                mainHandler.postDelayed(new IntroRunnable(this), 500);
            }
        } else {
            GDPR.requestConsent(this, new GDPR.OnConsentListener() {
                @Override
                public void onConsentResult(final boolean successful) {
                    DebugLog.flush();
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (successful) {
                                Context context = MainActivityPagerSlidingTab.this;
                                // Request code 666 with FLAG_CANCEL_CURRENT replaces any earlier
                                // pending intent made with the same code and intent.
                                int id = 666;
                                long triggerAtTime = System.currentTimeMillis() + 500;
                                Intent justforlaunch = new Intent(context, MainActivityPagerSlidingTab.class);
                                PendingIntent pi = PendingIntent.getActivity(context, id, justforlaunch, PendingIntent.FLAG_CANCEL_CURRENT);
                                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                // Timing: the callback waits 100 ms, the RTC alarm is set for 500
                                // ms after that, and System.exit runs 200 ms after the alarm is
                                // set, so the process ends about 300 ms before the alarm
                                // relaunches the activity. RTC does not wake a sleeping device.
                                alarmManager.set(AlarmManager.RTC, triggerAtTime, pi);
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.exit(0);
                                    }
                                }, 200);
                            }
                        }
                    }, 100);
                }
            });
        }

        // On Lollipop and later, the strip and pager are each treated as one unit during activity
        // transitions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTabStrip.setTransitionGroup(true);
            mPager.setTransitionGroup(true);
        }
        scenePull = new PullItemView(this, mScenePullBaseView, this);

        AlarmReceiver.scheduleClearImageCache(MainActivityPagerSlidingTab.this);

        // The guide preference defaults to true, so status 52 is reported on every create until
        // that preference is set false.
        if (PrefHelper.getInstance().getBoolean("vpn_connect_guide", true)) {
            VpnReporter.reportStatus((byte) 52);
        }

    }

    /**
     * Offline, nothing loads and a toast appears only for foreground loads (showLoading true);
     * online, a missing cached user turns on showLoadingAnim, which adds a login step and the
     * spinner.
     */
    private void setPageEnabledState(boolean showLoading) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (showLoading) {
                ToastCompat.makeText(this, getResources().getString(R.string.vpn_toast_no_internet), Toast.LENGTH_LONG).show();
            }

        } else {
            UserInfo mUserInfo = PrefHelper.getInstance().getUserInfo();
            LoadOptions lo = new LoadOptions();
            lo.showLoading = showLoading;
            if (mUserInfo == null) {
                lo.showLoadingAnim = true;
            }
            loadUserAndRegions(lo);

        }
    }

    private void showLoadingView() {
        // setOnClickListener, even with null, marks the view clickable, so the visible overlay
        // swallows taps meant for views beneath it.
        mLoadingMain.setVisibility(View.VISIBLE);
        this.mLoadingMain.setOnClickListener(null);
        mLoadingCircle.start();
    }

    private void hideLoadingView() {
        mLoadingCircle.stop();
        mLoadingMain.setVisibility(View.GONE);
    }

    /**
     * Runs on the UI thread. It first removes every CmsAlertDialogBuilder popup except IntroDialog
     * from TaskManager, both the current one and queued ones, so no queued alert opens over the
     * prompt.
     */
    private void showErrorPrompt(final ErrorPromptConfig errorPromptConfig) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorShown = true;
                TaskManager taskManager = TaskManager.getInstance();
                PopupTask removedTask;
                // Removal happens under the TaskManager lock; the removed current task is hidden
                // afterwards, outside the lock.
                synchronized (taskManager.lock) {
                    if (taskManager.currentTask != null && taskManager.currentTask instanceof CmsAlertDialogBuilder) {
                        if (!(taskManager.currentTask instanceof IntroDialog)) {
                            removedTask = taskManager.currentTask;
                            taskManager.currentTask = null;
                        } else {
                            removedTask = null;
                        }
                    } else {
                        removedTask = null;
                    }
                    int size = taskManager.tasks.size();
                    // After a removal, i-- and size-- keep the index on the element that shifted
                    // into the freed slot. Example: [alertA, alertB, other] removes alertA at i 0,
                    // then alertB now at 0, and keeps other.
                    for (int i = 0; i < size; i++) {
                        PopupTask task = taskManager.tasks.get(i);
                        if (task != null && task instanceof CmsAlertDialogBuilder && !(task instanceof IntroDialog)) {
                            taskManager.tasks.remove(i);
                            i--;
                            size--;
                        }
                    }
                }
                if (removedTask != null) {
                    // This runnable already runs on the UI thread, so the direct onHide branch is
                    // the one taken here.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        removedTask.onHide();
                    } else {
                        new Handler(Looper.getMainLooper()).post(new DeactivateTaskRunnable(taskManager, removedTask));
                    }
                }
                // The config is applied only when the prompt is not already visible, so a second
                // call while a prompt is shown keeps the first prompt's content but still clears
                // popups and reports.
                if (mErrorPromptView != null && mErrorPromptView.getVisibility() != View.VISIBLE) {
                    mErrorPromptView.bringToFront();
                    errorPromptConfig.apply(mErrorPromptView);
                    mErrorPromptView.setVisibility(View.VISIBLE);
                    mErrorPromptView.setClickable(true);
                    // As with the loading overlay, this makes the prompt consume taps so the pages
                    // underneath get none.
                    mErrorPromptView.setOnClickListener(null);
                }
                VpnReporter.reportServerSelected(regionInfo);
            }
        });
    }

    final void hideErrorPrompt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag lets the next showNextDialog call open dialogs again.
                errorShown = false;
                if (mErrorPromptView != null) {
                    mErrorPromptView.setVisibility(View.GONE);
                    mErrorPromptView.setClickable(false);
                }
            }
        });

    }

    /**
     * 处理弹窗
     */
    private void showNextDialog() {
        // Nothing happens until the consent policy is enabled. Online, with no error prompt and
        // the intro visited, it opens at most one dialog per call, in this priority: daily
        // check-in, then credit dialog, then the bypass dialog.
        if(!PrefHelper.getInstance().getBoolean("policy_gdpr_enable", false)) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(appContext)) {
            if (!errorShown && PrefHelper.getInstance().getBoolean("vpn_intro_visited", false)) {
                // While the splash overlay is visible the dialog is deferred; the wobble animation
                // in showSplashAd calls this method again when it ends and splashDeferred is set.
                if (mSplashAdLayout.getVisibility() == View.VISIBLE) {
                    splashDeferred.set(true);
                    return;
                }
                if (DailyCheckIn.shouldShowDailyPrompt(checkinPending.get())) {
                    if (gdprDialog != null) {
                        gdprDialog.dismiss();
                        gdprDialog = null;
                    }
                    PagerSlidingTabStrip tabStrip = this.mTabStrip;
                    // Red-dot views on every tab are hidden before the check-in dialog appears.
                    for (int i = 0; i < tabStrip.tabCount; i++) {
                        View tab = tabStrip.tabsContainer.getChildAt(i);
                        if (tab != null) {
                            View redPoint = tab.findViewById(R.id.tab_red_point);
                            if (redPoint != null) {
                                redPoint.setVisibility(View.GONE);
                            }
                        }
                    }
                    // The ad for the check-in placement is preloaded before the dialog that may
                    // show it.
                    AdLoader.preloadAd(this, AdPlacement.DAILY_CHECKIN);
                    gdprDialog = new DailyCheckInDialog(appContext, new DailyCheckInDialog.CheckInListener() {
                    });
                    gdprDialog.show();
                    dialogShowing.set(true);
                    checkinPending.set(false);
                    // Records when the daily dialog was last shown.
                    PrefHelper.getInstance().setLastDailyDialogShowTime(Long.valueOf(System.currentTimeMillis()));
                    new GetPointsEvent((byte) 2, (byte) 1).send();
                    new PointsPageReport((byte) 2, (byte) 1).send();
                    // dialogPending is set by both dialog branches and not cleared anywhere in
                    // this class, so after either dialog the bypass branch does nothing for the
                    // rest of this activity's life.
                    dialogPending = true;
                } else if (checkinPending.get() && DailyCheckIn.canCheckInToday()) {
                    if (creditDialog != null) {
                        creditDialog.dismiss();
                        creditDialog = null;
                    }
                    creditDialog = new CheckedDialog(appContext);
                    creditDialog.show();
                    checkinPending.set(false);
                    dialogShowing.set(true);
                    new PointsPageReport((byte) 5, (byte) 1).send();
                    GetPointsNewEvent.sendPointsNewWithCheck ((byte)5, (byte)3);
                    this.mTabStrip.a(true);
                    dialogPending = true;
                } else if (gdprDialog == null || !(gdprDialog.isShowing() || TaskManager.getInstance().containsTask(gdprDialog))) {
                    this.mTabStrip.a(true);
                    if (!dialogPending) {
                        VpnStateDispatcher.getInstance();
                        if (VpnStateHelper.isActive(VpnServiceManager.getInstance().getState())) {
                            // The bypass dialog needs API 21+, the bypass switch off, the dialog
                            // not yet shown, either no bypass configuration or at least 2
                            // configured apps, and bypass available; it is marked shown before it
                            // opens, so later calls skip it.
                            if (Build.VERSION.SDK_INT >= 21
                                    && !PrefHelper.getInstance().getBoolean("bypass_vpn_switch", false)
                                    && !BypassVpnDialog.DialogLauncher.isDialogShown()
                                    && (!BypassHelper.isConfigured(this) || BypassHelper.getConfiguredCount(this) >= 2)
                                    && BypassHelper.isAvailable(this)) {
                                BypassVpnDialog.DialogLauncher.markDialogShown();
                                new BypassVpnDialog(this, new OpenAppListAction(this)).show();
                                new BypassEvent(1L, 1L).send();
                            }
                        }
                    }
                }
            }

        } else {
            // Offline, only a toast appears and no dialog state changes.
            ToastCompat.makeText(appContext, appContext.getResources().getString(R.string.vpn_toast_no_internet), Toast.LENGTH_LONG).show();
        }
    }

    private void loadUserAndRegions(final LoadOptions lo) {
        // The spinner appears only for the login path; hideLoadingView in onError and onComplete
        // is gated by the same flag.
        if (lo.showLoadingAnim) {
            showLoadingView();
        }
        // subscribeOn moves the map onto an IO thread, so the blockingFirst calls inside it block
        // that worker and not the UI; any thrown error ends up in onError.
        Observable.just(lo)
                .subscribeOn(Schedulers.io())
                .map(new Function<LoadOptions, LoadOptions>() {
                    @Override
                    public LoadOptions apply(LoadOptions loadOptions) throws Exception {
                        PrefHelper.getInstance().getUserInfo();
                        // Without a cached user, the app logs in with the padded Android id and
                        // stores the user info, fetch time, access and refresh tokens and quota.
                        if (lo.showLoadingAnim) {
                            Observable<LoginInfo> observable = VpnCloudService.getInstance().loginByUuid(DeviceUtils.getPaddedAndroidId(FreeVPNApplication.getInstance()));
                            if (observable != null) {
                                LoginInfo login = observable.blockingFirst();
                                if (login != null) {
                                    PrefHelper.getInstance().setUserInfo(login.getUserInfo());
                                    PrefHelper.getInstance().putLong("cmvpn_main_acty_get_userinfo_time", System.currentTimeMillis());
                                    UserInfo userInfo = login.getUserInfo();
                                    Token token = new Token();
                                    token.setToken(login.getToken());
                                    token.setRefreshToken(login.getRefreshToken());
                                    PrefHelper.getInstance().setToken(token);
                                    lo.loggedIn = true;
                                    if (login.getNewUser()) {
                                        lo.newUser = true;
                                    }
                                    if (userInfo != null) {
                                        AccountPlanManager.getInstance().setTotalQuota(userInfo.getTotalQuota());
                                    }
                                }
                            }
                        }
                        // Continues only when a cached user existed or the login succeeded; a
                        // login that yielded nothing returns lo with loggedIn false and touches no
                        // regions.
                        if (!lo.showLoadingAnim || lo.loggedIn) {
                            // User info is fetched again for foreground loads or when the last
                            // fetch fell on another day. Example: fetched yesterday at 23:59 and
                            // checked today at 00:01 gives a refresh; a never-stored time of 0
                            // also differs from today.
                            if (lo.showLoading
                                    || DateUtils2.isDifferentDay(new Date(PrefHelper.getInstance().getLong("cmvpn_main_acty_get_userinfo_time", 0L)), new Date(System.currentTimeMillis()))) {
                                Observable<UserInfo> observable = VpnCloudService.getInstance().getUserInfo();
                                if (observable != null) {
                                    UserInfo userInfo = observable.blockingFirst();
                                    if (userInfo != null) {
                                        PrefHelper.getInstance().setUserInfo(userInfo);
                                        PrefHelper.getInstance().putLong("cmvpn_main_acty_get_userinfo_time", System.currentTimeMillis());
                                        AccountPlanManager.getInstance().setTotalQuota(userInfo.getTotalQuota());
                                    }
                                }
                            }
                            RegionManager.INSTANCE.ensureLoaded();
                            PrefHelper prefs = PrefHelper.getInstance();
                            // Expiry comes from cloud config, defaulting to 12 hours: 3,600,000 ×
                            // 12 = 43,200,000 ms since the last successful fetch.
                            int du = CloudConfigReader.getInt("cm_vpn", "get_region_list_hours", 12);
                            boolean expired = System.currentTimeMillis() - prefs.getLong("GET_REGION_LIST_TS", 0L) >= 3600000L * du;

                            // Cached profiles are used unless this is a foreground load with an
                            // expired list, and only when profiles exist. Returning early here
                            // skips the FlagHolder post at the end of the map.
                            if (!(lo.showLoading && expired) && RegionManager.INSTANCE.getHasProfiles()) {
                                if (regionInfo != null
                                        && !TextUtils.isEmpty(regionInfo.name)
                                        && RegionManager.INSTANCE.getProfile(regionInfo.name) != null) {
                                    // A saved region that still exists in the profile list is
                                    // reconnected only for foreground loads.
                                    if (lo.showLoading) {
                                        VpnServiceManager.getInstance().connectTo(regionInfo.name, regionInfo.getCost());
                                    }
                                    return lo;
                                }
                                // Otherwise the best profile is chosen, saved and the VPN is
                                // started, whether or not this is a foreground load.
                                regionInfo = RegionManager.INSTANCE.getBestProfile();
                                if (regionInfo != null) {
                                    RegionManager.INSTANCE.saveProfile(regionInfo);
                                    VpnStateDispatcher.getInstance();
                                    VpnStateDispatcher.startVpn();
                                }
                                return lo;
                            }

                            VpnCloudService service = VpnCloudService.getInstance();
                            // The region list is fetched through RegionListFunc with the service's
                            // error retry, blocking until the first result.
                            OvpnRegionList regionList = (OvpnRegionList) service.applyErrorRetry(
                                    Observable.just(SyncLock.LOCK).flatMap(new RegionListFunc(service))).blockingFirst();
                            if (regionList != null) {
                                PrefHelper.getInstance().setRegionList(regionList);
                                // The fetch date and timestamp advance only for a non-empty region
                                // list, so an empty list leaves the expiry check failing and the
                                // next foreground load fetches again.
                                if (regionList.getRegion() != null && regionList.getRegion().size() > 0) {
                                    PrefHelper prefHelper = PrefHelper.getInstance();
                                    String today = PrefHelper.formatDate(Calendar.getInstance());
                                    long now = System.currentTimeMillis();
                                    prefHelper.writeValue("HAD_GET_REGION_LIST_TODAY", today);
                                    prefHelper.putLong("GET_REGION_LIST_TS", now);
                                }
                                RegionManager.INSTANCE.updateProfiles(regionList, true);
                                // Same keep-or-pick rule as the cached path, applied to the
                                // freshly updated profiles.
                                if (regionInfo != null
                                        && RegionManager.INSTANCE.getProfile(regionInfo.name) != null) {
                                    if (lo.showLoading) {
                                        VpnServiceManager.getInstance().connectTo(regionInfo.name, regionInfo.getCost());
                                    }
                                } else {
                                    regionInfo = RegionManager.INSTANCE.getBestProfile();
                                    if (regionInfo != null) {
                                        RegionManager.INSTANCE.saveProfile(regionInfo);
                                        VpnStateDispatcher.getInstance();
                                        VpnStateDispatcher.startVpn();
                                    }
                                }
                            } else {
                                // Without a region list, the profiles are updated with null and
                                // false.
                                RegionManager.INSTANCE.updateProfiles(null, false);

                            }
                            // A FlagHolder with flag true is posted only after a network fetch of
                            // the region list, not when cached profiles were used.
                            FlagHolder holder = new FlagHolder();
                            holder.flag = true;
                            EventBus.getDefault().post(holder);
                        }
                        return lo;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoadOptions>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(LoadOptions loadOptions) {
                        // After a successful login, a new user sets hadRewardShown, foreground
                        // loads run the referrer check, HAD_ENTER_MAIN_UI is set once and a Marker
                        // event is posted.
                        if (loadOptions.showLoadingAnim && loadOptions.loggedIn) {
                            if (loadOptions.newUser) {
                                hadRewardShown.set(true);
                            }
                            if (loadOptions.showLoading) {
                                referrerCheck();
                            }

                            if (!PrefHelper.getInstance().getBoolean("HAD_ENTER_MAIN_UI", false)) {
                                PrefHelper.getInstance().putBoolean("HAD_ENTER_MAIN_UI", true);
                            }
                            EventBus.getDefault().post(new Marker());
                        } else if (loadOptions.showLoading) {
                            referrerCheck();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (e instanceof RetrofitException) {
                            RetrofitException ex = (RetrofitException) e;
                            if (ex.getKind() == RetrofitException.Kind.HTTP) {
                                CloudError body = ex.getErrorBodyAs(CloudError.class);
                                if (body != null) {
                                    body.getDetailError();
                                }
                                if (body != null && body.getDetailError() != null
                                        && body.getDetailError().getCode() == 3) {
                                    showErrorPrompt(new ErrorPromptConfig.SystemTimePrompt());
                                }

                            }
                        }
                        if (lo.showLoadingAnim) {
                            hideLoadingView();
                        }
                        onUserInfoLoaded();
                    }

                    @Override
                    public void onComplete() {
                        if (lo.showLoadingAnim) {
                            hideLoadingView();
                        }
                        onUserInfoLoaded();
                    }
                });
    }

    void onUserInfoLoaded() {
        // A load that left no stored user info shows the server-failure prompt, whose button
        // retries through LoginRetryClick.
        if (PrefHelper.getInstance().getUserInfo() == null) {
            showErrorPrompt(new ErrorPromptConfig.ServerFailPrompt(new LoginRetryClick(this)));
        }
        VpnReporter.reportServerInfo(regionInfo);
        // dialogShowing is reset before showNextDialog may set it again.
        dialogShowing.set(false);
        // Intent flags suppress the dialog for one load. Example: connect=true skips it and sets
        // pendingRefresh for resumePendingRefresh; disconnect=true only skips it; both flags end
        // false.
        if (!disconnectRequested && !connectRequested && !pendingRefresh) {
            showNextDialog();
        } else {
            disconnectRequested = false;
            if (connectRequested) {
                pendingRefresh = true;
            }
            connectRequested = false;
        }
        AccountPlanManager.getInstance().setTotalQuota(AccountPlanManager.getInstance().getTotalQuota());
        UserInfo info = PrefHelper.getInstance().getUserInfo();
        // The invite summary dialog appears when both the invited-user count and the gained amount
        // are non-zero.
        if (info != null && info.getInvitedUser().intValue() != 0 && info.getInvitedUserGained().intValue() != 0) {
            new InviteFriendsDialog(appContext, info.getInvitedUser(), info.getInvitedUserGained()).show();
            new GetPointsEvent((byte) 3, (byte) 1).send();
        }
        // Flag icons for every profile are preloaded at flag size, and only while the activity is
        // not finishing.
        if (!isFinishing()) {
            ArrayList<ServerInfo> profiles = new ArrayList<>();
            if (RegionManager.INSTANCE.getHasProfiles()) {
                profiles.addAll(RegionManager.INSTANCE.getProfiles());
                for (ServerInfo profile : profiles) {
                    String iconUrl = CountryIconUrls.getCountryIconUrl(profile.country, profile.code);
                    Glide.with(FreeVPNApplication.getInstance()).load(iconUrl)
                            .preload((int) DisplayUtils.getFlagSize(), (int) DisplayUtils.getFlagSize());
                }
            }
        }
        // Pages first get onDataUpdated, then onStateRefresh.
        notifyPagesUpdated();
        refreshPageStates();
        // A result that arrived before any page was attached is replayed here. poll() removes the
        // entry from the queue, so it is replayed once.
        if (pendingResults.size() > 0) {
            // poll returns null when the queue has emptied meanwhile, so the null check skips
            // dispatch.
            PendingActivityResult par = pendingResults.poll();
            if (par != null) {
                dispatchActivityResult(par.requestCode, par.resultCode, par.data);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent's flags replace the old ones before handleEntryIntent runs with isResume
        // false.
        if (intent != null) {
            disconnectRequested = intent.getBooleanExtra("disconnect", false);
            connectRequested = intent.getBooleanExtra("connect", false);
        }
        handleEntryIntent(intent, false);
        // Only pages already inflated receive the intent.
        for (int i = 0; i < mPager.getChildCount(); i++) {
            View v = mPager.getChildAt(i);
            if (v != null && v instanceof BasePage) {
                BasePage p = (BasePage) v;
                if (p.inflated) {
                    p.onNewIntent(intent);
                }
            }
        }
        // Codes 109 and 110 send a permission-conversion report with 1 and 3; this local shadows
        // the entryFrom field.
        int entryFrom = intent.getIntExtra("entry_from", 1);
        if (entryFrom == 109 || entryFrom == 110) {
            PermConversionEvent.sendPermConversion(entryFrom == 109 ? 1 : 3);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // paused stays true until onResume, which resumePendingRefresh checks.
        paused = true;
        mNetworkStateView.hide(this);
        if (!uvReported) {
            long now = System.currentTimeMillis();
            // report_uv_time is stamped when at least 24 hours (86,400,000 ms) have passed since
            // the stored time; a stored 0 always passes, and uvReported then stops further checks
            // in this instance.
            if (now - PrefHelper.getInstance().getLong("report_uv_time", 0L) >= 24 * 60 * 60 * 1000) {
                PrefHelper.getInstance().putLong("report_uv_time", now);
                uvReported = true;
            }
        }

        for (int i = 0; i < mPager.getChildCount(); i++) {
            View v = mPager.getChildAt(i);
            if (v != null && v instanceof BasePage) {
                BasePage p = (BasePage) v;
                if (p.inflated) {
                    p.onPause();
                }
            }
        }
        AdMobRewardAdProvider adProvider = this.rewardAdProvider;
        RewardedVideoAd rewardedAd = adProvider.getRewardedAd();
        // The rewarded ad is paused with the activity and resumed in onResume.
        if (rewardedAd != null) {
            rewardedAd.pause((Context) this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        VpnStateDispatcher.getInstance();
        VpnServiceManager.getInstance().getState();
        // Without a connection, the no-internet prompt offers Wi-Fi settings; with one, any error
        // prompt is hidden, including one shown for another reason.
        boolean netSucc = NetworkUtil.isNetworkConnected(this);
        mNetworkStateView.show(this, netSucc);

        if (!netSucc) {
            showErrorPrompt(new ErrorPromptConfig.NoInternetPrompt(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityUtils.startActivitySafely(MainActivityPagerSlidingTab.this, new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }));
        } else {
            hideErrorPrompt();
        }
        // Only the first resume handles the launch intent, with isResume true; later resumes
        // reload with showLoading false, so no reconnect and no offline toast.
        if (!firstResume) {
            setPageEnabledState(false);
        } else if (getIntent() != null) {
            handleEntryIntent(getIntent(), true);
        }
        firstResume = false;

        // initPage goes to every BasePage child, inflated or not, unlike the other forwarded
        // callbacks.
        for (int i = 0; i < mPager.getChildCount(); i++) {
            View v = mPager.getChildAt(i);
            if (v != null && v instanceof BasePage) {
                ((BasePage) v).initPage();
            }
        }
        UnknownWifiNotifier.getInstance();
        UnknownWifiNotifier.showUnknownWifiNotification();
        AdMobRewardAdProvider adProvider = this.rewardAdProvider;
        RewardedVideoAd rewardedAd = adProvider.getRewardedAd();
        if (rewardedAd != null) {
            rewardedAd.resume((Context) this);
        }
        TextView textView = mTitleBar.getFirstActionView();
        // The first action's glyph depends on whether the cloud config marks a legacy user.
        textView.setText(CloudConfig.INSTANCE.isLegacyUser() ? R.string.iconfont_icon_ss : R.string.iconfont_icon_open_vpn);
    }

    @Override
    public void onStop() {
        super.onStop();

        for (int i = 0; i < mPager.getChildCount(); i++) {
            View v = mPager.getChildAt(i);
            if (v != null && v instanceof BasePage) {
                BasePage p = (BasePage) v;
                if (p.inflated) {
                    p.onStop();
                }
            }
        }
        // Stores true for the main-UI-left preference; onStart stores false.
        cancelSplashAndRefresh(true);
    }

    @Override
    protected void onDestroy() {
        // Pages are destroyed before EventBus unregistration and super.onDestroy.
        for (int i = 0; i < mPager.getChildCount(); i++) {
            View v = mPager.getChildAt(i);
            if (v != null && v instanceof BasePage) {
                BasePage p = (BasePage) v;
                if (p.inflated) {
                    p.onDestroy();
                }
            }
        }
        EventBus.getDefault().unregister(this);
        AdLoader.initialize();
        super.onDestroy();
        // The pull view's listener, parent, view and context are cleared so it holds no reference
        // to this activity or its views.
        scenePull.listener = null;
        scenePull.parent = null;
        if (scenePull.view != null) {
            scenePull.view.setOnClickListener(null);
        }
        scenePull.view = null;
        scenePull.context = null;
        scenePull = null;
        TaskManager taskManager = TaskManager.getInstance();
        PopupTask removedTask;
        // The current popup and the whole queue are cleared; the nested synchronized block takes
        // the same monitor again, which Java allows for the thread already holding it.
        synchronized (taskManager.lock) {
            removedTask = taskManager.currentTask;
            taskManager.currentTask = null;
            synchronized (taskManager.lock) {
                taskManager.tasks.clear();
            }
        }
        if (removedTask != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                removedTask.onHide();
            } else {
                new Handler(Looper.getMainLooper()).post(new DeactivateTaskRunnable2(taskManager, removedTask));
            }
        }
        // The splash countdown, the pending splash timeout and all shown and ready ad cards are
        // released last.
        disposeCountdown();
        cancelSplashTimeout();
        SplashAdManager splashAdLoader = mSplashAdLoader;
        splashAdLoader.destroyShownCards();
        splashAdLoader.destroyReadyCards();
    }

    private void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 4002 with RESULT_OK returns to page 0, and request 1 requests a daily check-in;
        // every result is then offered to pages in child order until one returns true.
        if (requestCode == 4002 && resultCode == RESULT_OK) {
            selectPageIfEnabled(0);
        } else if (requestCode == 1) {
            DailyCheckIn.requestDailyCheckIn(appContext, 1);
        }
        for (int i = 0; i < mPager.getChildCount(); i++) {
            View v = mPager.getChildAt(i);
            if (v instanceof BasePage) {
                if (((BasePage) v).onPageActivityResult(requestCode, resultCode, data)) {
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before any page is attached, the result is kept for onUserInfoLoaded; clear then add
        // keeps only the newest one in the capacity-1 queue.
        if (mPager.getChildCount() == 0) {
            PendingActivityResult par = new PendingActivityResult();
            par.requestCode = requestCode;
            par.resultCode = resultCode;
            par.data = data;
            pendingResults.clear();
            pendingResults.add(par);
        } else {
            dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // STARTED makes the reward-ad LiveData observer active.
        mLifecycleRegistry.markState(Lifecycle.State.STARTED);
        // onSplashAdLaunched sets resumeSplash, so returning from a launched ad restarts the
        // countdown load once.
        if (resumeSplash) {
            resumeSplash = false;
            startCountdown();
        }
        cancelSplashAndRefresh(false);
    }

    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }

        boolean splashHandled = true;
        // Back is handled by the splash only when no countdown is running and the logo clip effect
        // is inactive. While a countdown runs or the clip is active, splashHandled stays true and
        // back does nothing.
        if ((this.pendingLoad == null || this.pendingLoad.isDisposed()) && !this.mSplashAdView.mOpenAppLogoEffect.clipActive) {
            // A visible splash that is not already revealing is dismissed with the reveal
            // animation and reported as action 6.
            if (mSplashAdLayout != null && mSplashAdLayout.getVisibility() == View.VISIBLE
                    && !mSplashAdLayout.revealing) {
                mSplashAdView.startDismiss();
                showSplashAd();
                splashState.sendReport((byte) 6);
            } else {
                splashHandled = false;
            }
        }
        if (!splashHandled) {
            // The current page may consume back through canGoBack; other pages are not asked.
            for (int i = 0; i < mPager.getChildCount(); i++) {
                View v = mPager.getChildAt(i);
                if (v != null && v instanceof BasePage) {
                    BasePage p = (BasePage) v;
                    if (p.getIndex() == mPager.getCurrentItem()) {
                        if (p.canGoBack()) {
                            return;
                        }
                        break;
                    }
                }
            }

            // Back is ignored while the loading overlay is visible.
            if (mLoadingMain != null && mLoadingMain.getVisibility() == View.VISIBLE) {
                return;
            }

            // Gravity 3 is Gravity.LEFT; an open drawer is closed instead of leaving the activity.
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(3)) {
                mDrawerLayout.closeDrawers();
                return;
            }
            try {
                // Any exception from the default back handling is discarded.
                super.onBackPressed();
            } catch (Exception e) {
            }
        }
    }

    private static void cancelSplashAndRefresh(boolean needRefresh) {
        // Stores needRefresh as the main-UI-left preference.
        PrefHelper.getInstance().setMainUiIsLeft(needRefresh);

    }

    private void handleEntryIntent(Intent intent, boolean isResume) {
        if (intent == null) {
            return;
        }
        entryFrom = intent.getIntExtra("entry_from", 1);
        // Codes 100 and above only select a page, except 107 which also posts a sticky Wi-Fi scan
        // event; they send no open report and ignore the TaskManager check. Codes 101 to 105 go to
        // page 2, 106, 109 and 111 to page 0, and other codes of 100 or more do nothing.
        if (entryFrom >= 100) {

            if (entryFrom == 101
                    || entryFrom == 102
                    || entryFrom == 103
                    || entryFrom == 104) {
                selectPageIfEnabled(2);
                return;
            } else if (entryFrom == 106 || entryFrom == 109) {
                selectPageIfEnabled(0);
                return;
            } else if (entryFrom == 105) {
                selectPageIfEnabled(2);
                return;
            } else if (entryFrom == 107) {
                selectPageIfEnabled(1);
                TaggedValue event = new TaggedValue("event_start_wifi_scan");
                EventBus.getDefault().postSticky(event);
                return;
            } else if (entryFrom == 111) {
                selectPageIfEnabled(0);
                return;
            } else {
                return;
            }
        }
        // Every code under 100 except 50 sends an open report, including the default 1.
        if (entryFrom != 50) {
            new OpenAppEvent(entryFrom).send();
        }

        // While a popup task is current, only code 5 continues past this point.
        if (TaskManager.getInstance().hasCurrentTask() && entryFrom != 5) {
            return;
        }

        if (entryFrom == 4) {
            selectPageIfEnabled(0);
            new NotiEvent((byte) 4).send();
        } else if (entryFrom == 2) {
            // checkinPending is set before page 2 is selected, so the next showNextDialog may pick
            // a check-in or credit dialog.
            checkinPending.set(true);
            selectPageIfEnabled(2);
            new NotiEvent((byte) 2).send();
        } else if (entryFrom == 8 || entryFrom == 9) {
            selectPageIfEnabled(0);
            PrefHelper.getInstance().putBoolean("enter_from_cms", true);

            // The connect extra defaults to true, and the CounterState is posted sticky so a page
            // that registers later still receives it.
            boolean connect = intent.getBooleanExtra("connect", true);
            CounterState ide = new CounterState();
            ide.index = entryFrom;
            ide.active = connect;

            EventBus.getDefault().postSticky(ide);
        } else if (entryFrom == 50 || entryFrom == 14) {
            // Codes 50 and 14 act only after the intro was visited, and their event carries this
            // activity's hash code and total 11.
            if (PrefHelper.getInstance().getBoolean("vpn_intro_visited", false)) {
                selectPageIfEnabled(0);
                boolean connection = intent.getBooleanExtra("connect", true);
                CounterState ide = new CounterState();
                ide.lastIndex = hashCode();
                ide.total = 11;
                ide.index = entryFrom;
                ide.active = connection;
                new NotiEvent((byte) 10).send();

                EventBus.getDefault().postSticky(ide);
            }
        } else if (entryFrom == 3) {
            //wifi test tab entry
            boolean isWifiSecSafe = intent.getBooleanExtra("wifi_has_pass", false);
            if (PrefHelper.getInstance().getBoolean("vpn_intro_visited", false)) {
                // A Wi-Fi marked as having a password, or the cloud flag (default true), leads to
                // page 0 with a connect event; otherwise page 1 starts a Wi-Fi scan event tagged
                // 7.
                if (isWifiSecSafe
                        || CloudConfigReader.getBoolean("cm_vpn_notification",
                        "connect_vpn_for_unsafe_wifi", true)) {
                    selectPageIfEnabled(0);
                    boolean autoVPN = intent.getBooleanExtra("connect", true);
                    int source = intent.getIntExtra("connectSource", 0);

                    CounterState ide = new CounterState();
                    ide.index = entryFrom;
                    ide.total = isWifiSecSafe ? 9 : 17;
                    ide.total = source;
                    ide.active = autoVPN;

                    // Set whenever the Wi-Fi entry leads to the connection page.
                    PrefHelper.getInstance().putBoolean("wifi_test_card_pull_by_vpn", true);
                    EventBus.getDefault().postSticky(ide);
                    if (isWifiSecSafe) {
                        new NotiEvent((byte) 8).send();
                    } else {
                        new WifiSecurityEvent((byte) 7, false, (byte) 0, 0, (short) 0, 0, 0, 0).send();
                        new NotiEvent((byte) 7).send();
                    }
                } else {
                    selectPageIfEnabled(1);
                    TaggedValue event = new TaggedValue("event_start_wifi_scan");
                    event.tag = 7;
                    EventBus.getDefault().postSticky(event);
                    new WifiSecurityEvent((byte) 7, false, (byte) 0, 0, (short) 0, 0, 0, 0).send();
                    new NotiEvent((byte) 7).send();
                }
            }
        } else if (entryFrom == 5) {
            selectPageIfEnabled(0);
            boolean connect = intent.getBooleanExtra("disconnect", false);

            VpnFlags vpnFlags = new VpnFlags();
            // connected carries isResume, true only when called from the first onResume, and
            // enabled carries the disconnect extra; notification report 12 is sent either way.
            vpnFlags.connected = isResume;
            vpnFlags.enabled = connect;
            if (connect) {

                new NotiEvent((byte) 12).send();
            } else {

                new NotiEvent((byte) 12).send();
            }
            EventBus.getDefault().postSticky(vpnFlags);
        } else if (entryFrom == 10) {
            selectPageIfEnabled(2);
        } else if (entryFrom == 11 || entryFrom == 12) {
            // The report type comes from PullBackNotification for codes 11 and 12, then page 0
            // gets a sticky CounterState with the connect extra, default true.
            PullBackNotification.getInstance();
            byte reportType = PullBackNotification.getNotiReportType();
            new NotiEvent(reportType).send();
            selectPageIfEnabled(0);
            boolean autoVPN = intent.getBooleanExtra("connect", true);
            CounterState ide = new CounterState();
            ide.index = entryFrom;
            ide.active = autoVPN;
            EventBus.getDefault().postSticky(ide);
        } else if (entryFrom == 13) {
            selectPageIfEnabled(2);
            new NotiEvent((byte) 15).send();
        }
    }

    public void onEventMainThread(EmptyHolder holder) {
        FeedbackActivity.Launcher.launch(this);
    }

    public void onEventMainThread(ViewRef viewHolder) {
        showErrorPrompt(viewHolder.view);
    }

    public void onEventMainThread(StateFlags state) {
        // Online, the prompt is hidden and user data reloads without connecting, unless on API 21+
        // the state level is 17 or the state is locked; offline, the no-internet prompt appears
        // and the second action is hidden.
        if (NetworkUtil.isNetworkConnected(MainActivityPagerSlidingTab.this)) {
            hideErrorPrompt();
            setSecondActionVisible(true);
            LoadOptions lo = new LoadOptions();
            lo.showLoading = false;
            UserInfo mUserInfo = PrefHelper.getInstance().getUserInfo();
            if (mUserInfo == null) {
                lo.showLoadingAnim = true;
            }
            boolean success = false;
            if (Build.VERSION.SDK_INT >= 21) {
                success = state.level == 17;
            }
            if (!success && !state.locked) {
                loadUserAndRegions(lo);
            }
        } else {
            showErrorPrompt(new ErrorPromptConfig.NoInternetPrompt(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.startActivitySafely(MainActivityPagerSlidingTab.this, new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }));
            setSecondActionVisible(false);
        }
    }

    private void setSecondActionVisible(boolean visible) {
        View _secondActionView = mTitleBar.getSecondActionView();
        _secondActionView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void setPagingForPage(boolean enabled, int pageIndex) {
        // Only the current page may toggle swiping and tab clicks; calls from other pages are
        // ignored.
        if (isCurrentPage(pageIndex)) {
            mPager.setPagingEnabled(enabled);
            mTabStrip.setEnabled(enabled);
        }
    }

    @Override
    public final boolean isCurrentPage(int pageIndex) {
        return mPager != null && pageIndex == mPager.getCurrentItem();
    }

    @Override
    public final void setPageLoading(boolean loading, int pageIndex) {
        // Requests from pages other than the current one leave the overlay unchanged.
        if (mPager.getCurrentItem() == pageIndex) {
            if (loading) {
                showLoadingView();
            } else {
                hideLoadingView();
            }
        }
    }

    private void selectPageIfEnabled(int index) {
        if (mPager != null && (index <= pageAdapter.getCount())) {
            // While the current page has disabled paging, a requested page switch is dropped;
            // exceptions from setCurrentItem are discarded.
            if (mPager.getPagingEnabled()) {
                try {
                    mPager.setCurrentItem(index);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public final void resumePendingRefresh() {
        // The flag is cleared even when paused or offline, so in that case the deferred dialog is
        // not retried here.
        if (pendingRefresh) {
            pendingRefresh = false;
            if (!paused && NetworkUtil.isNetworkConnected(appContext)) {
                showNextDialog();
            }
        }
    }

    private void notifyPagesUpdated() {
        // Positions 0 to 3 are tried; getCachedPage returns null for any position never
        // instantiated, so only created pages are called.
        for (int i = 0; i <= 3; i++) {
            View view = pageAdapter.getCachedPage(i);
            if (view != null) {
                ((BasePage) view).onDataUpdated();
            }
        }
    }

    private void refreshPageStates() {
        for (int i = 0; i <= 3; i++) {
            View view = pageAdapter.getCachedPage(i);
            if (view != null) {
                ((BasePage) view).onStateRefresh();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        try {
            // An IllegalArgumentException from the default handling is discarded and the event
            // counts as handled.
            handled = super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
        }
        return handled;
    }

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Every scroll frame with a non-zero pixel offset sends both update and refresh calls
            // to all created pages.
            if (positionOffsetPixels != 0) {
                notifyPagesUpdated();
                refreshPageStates();
            }
        }

        @Override
        public void onPageSelected(final int position) {
            View view = pageAdapter.getCachedPage(position);
            // A page not yet created is handled on the next pager message, after instantiateItem
            // has had a chance to run.
            if (view != null) {
                selectPage(position);
            } else {
                mPager.post(new Runnable() {
                    @Override
                    public void run() {
                        selectPage(position);
                    }
                });
            }
        }

        void selectPage(final int position) {

            View view = pageAdapter.getCachedPage(position);
            if (view != null) {
                if (view instanceof BasePage) {
                    BasePage page = (BasePage) view;
                    page.show();
                    page.onRefresh();
                    // Selecting page 2 also starts loading a rewarded ad.
                    if (position == 2) {
                        rewardAdProvider.loadAd();
                    }
                }
            }

            // Every other inflated page gets onDetach, so only the selected page stays shown.
            for (int i = 0; i < pageAdapter.getCount(); i++) {
                if (i != position) {
                    View v = pageAdapter.getCachedPage(i);
                    if (v != null) {
                        if (v instanceof BasePage) {
                            BasePage p = (BasePage) v;
                            if (p.inflated) {
                                p.onDetach();
                            }
                        }
                    }
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private final class PageAdapter extends android.support.v4.view.PagerAdapter implements PagerSlidingTabStrip.a_2 {
        private Context context;
        /**
         * Views by position. destroyItem leaves entries in place, so a re-instantiated position
         * reuses its earlier view.
         */
        private ArrayMap<Integer, View> pageViews;
        private boolean pagesCreated = false;

        PageAdapter(Context context) {
            this.context = context;
            pageViews = new ArrayMap<Integer, View>();
        }

        final View getCachedPage(int position) {
            // Returns the stored view only for positions already instantiated; createPage then
            // finds it in the map.
            return pageViews.containsKey(Integer.valueOf(position)) ? createPage(position) : null;
        }

        private View createPage(int position) {
            View v = pageViews.get(position);
            if (v == null) {
                if (position == 0) {
                    // The connection page captures disconnectRequested as it is at creation time;
                    // positions other than 0 to 2 yield null.
                    v = new MainConnectionView(context, disconnectRequested);
                } else if (position == 2) {
                    v = new MainTaskItemView(context, MainActivityPagerSlidingTab.this);
                } else if (position == 1) {
                    v = new WifiTestView(context);
                }
            }
            return v;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            pagesCreated = true;
            BasePage v = (BasePage) createPage(position);
            v.setActivity((Activity) context);
            v.setTag(R.id.tag_for_page_index, Integer.valueOf(position));
            v.setPagerHostControl(MainActivityPagerSlidingTab.this);
            // Page 0 is refreshed as soon as it is created; the others wait for selection.
            if (position == 0) {
                v.onRefresh();
            }
            container.addView(v, 0);
            pageViews.put(position, v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            pagesCreated = true;
            View view = (View) object;
            container.removeView(view);
            if (view instanceof BasePage) {
                BasePage p = (BasePage) view;
                p.onDetach();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            if (position == 0) {
                title = context.getString(R.string.vpn_tab_vpn);
            } else if (position == 2) {
                title = context.getString(R.string.vpn_point);
            } else if (position == 1) {
                title = context.getString(R.string.vpn_net_test);
            }
            return title;
        }

        @Override
        public int getCount() {
            // Each instantiate or destroy sets pagesCreated, and the next getCount call clears it
            // and notifies the adapter before returning the fixed count of 3.
            if (pagesCreated) {
                pagesCreated = false;
                notifyDataSetChanged();
            }
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Icon string for each tab; both ternary branches hold the same resource, so a tab's icon
         * does not change when it is current.
         */
        @Override
        public int b(int position) {
            int resId = 0;
            if (position == 0) {
                resId = isCurrentPage(position) ? R.string.iconfont_tab_icon_vpn : R.string.iconfont_tab_icon_vpn;
            } else if (position == 2) {
                resId = isCurrentPage(position) ? R.string.iconfont_tab_icon_point : R.string.iconfont_tab_icon_point;
            } else if (position == 1) {
                resId = isCurrentPage(position) ? R.string.iconfont_tab_icon_network : R.string.iconfont_tab_icon_network;
            }
            return resId;
        }

        @Override
        public boolean c(int position) {
            // Only tab 2 can show a dot: the credit dot when the daily check-in is not available
            // today, the stored time is on an earlier day per isLaterDay and the tab is not
            // current, or the reward-ad dot when an ad is loaded, the preference allows it and the
            // tab is not current.
            boolean showDot = false;
            if (position == 2) {
                boolean dailyTaskRedPoint = !DailyCheckIn.canCheckInToday();
                boolean creditRedPoint = DateUtils2.isLaterDay(
                        new Date(PrefHelper.getInstance().getLong("credit_tab_red_point_show_time", 0L)),
                        new Date(System.currentTimeMillis()));
                boolean creditPageVisibled = mPager.getCurrentItem() == position;

                boolean rewardAdRedPoint = !creditPageVisibled
                        && RewardAdHelper.getRewardAdLiveData().getValue() != null
                        && PrefHelper.getInstance().shouldShowRewardAdRedPoint();
                boolean creditRedPointSuccess = dailyTaskRedPoint && creditRedPoint && !creditPageVisibled;
                if (rewardAdRedPoint) {
                    // Checking also writes: a shown reward dot stamps its time, and viewing tab 2
                    // stamps the credit time, so the credit dot stays off until isLaterDay reports
                    // a later day.
                    PrefHelper.getInstance().putLong("reward_ad_red_point_show_time", System.currentTimeMillis());
                }
                if (creditPageVisibled) {
                    PrefHelper.getInstance().putLong("credit_tab_red_point_show_time", System.currentTimeMillis());
                }
                showDot = creditRedPointSuccess || rewardAdRedPoint;
            }
            return showDot;

        }

        @Override
        public int d(int position) {
            // Current tabs 0 to 2 get the selected text color; others get a fixed ARGB int.
            return ((position == 0
                    || position == 2
                    || position == 1)
                    && isCurrentPage(position))
                    ? ContextCompat.getColor(MainActivityPagerSlidingTab.this, R.color.tab_text_selected)
                    : -12303292;
        }
    }

    private static final class PendingActivityResult {
        int requestCode;
        int resultCode;
        Intent data;
    }

    @BindView(R.id.splash_ad_layout)
    RevealFrameLayout mSplashAdLayout;
    @BindView(R.id.splash_ad_view)
    SplashAdView mSplashAdView;
    /**
     * Set by markDateInvalid.
     */
    boolean dateInvalid;
    AdMobRewardAdProvider rewardAdProvider;
    LiveData<RewardedVideoAd> rewardAdLiveData;
    private LifecycleRegistry mLifecycleRegistry;

    /**
     * splashInit sets it to 1, and it is passed as the theme to the splash view and to
     * applyAdTheme.
     */
    int pageSelectedIndex = 0;
    boolean resumeSplash = false;
    /**
     * Last countdown value, in seconds, from SplashAdManager.getShowingDuration;
     * SplashTickConsumer ends the countdown when a tick equals it.
     */
    long countdownEnd;
    private ValueAnimator rotateAnimator;
    View rightActionView;
    SplashAdManager mSplashAdLoader;
    /**
     * Set when SplashAdLoaded shows an ad and cleared in splashInit; LogoPreDraw keeps the splash
     * up only when it is non-null.
     */
    AdItem mHotLaunchAd;
    /**
     * Posted 1000 ms after a failed splash ad; cancelSplashTimeout removes it if it is still
     * pending.
     */
    Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            mSplashAdLayout.setVisibility(View.VISIBLE);
            mSplashAdView.startDismiss();
            showSplashAd();
        }
    };
    SplashState splashState = new SplashState();
    /**
     * Subscription of the one-second countdown ticks; disposeCountdown ends it.
     */
    Disposable pendingLoad;
    /**
     * Capacity 1: holds at most one activity result that arrived before any page was attached.
     */
    private ArrayBlockingQueue<PendingActivityResult> pendingResults = new ArrayBlockingQueue<PendingActivityResult>(1);
    private AtomicBoolean checkinPending = new AtomicBoolean(false);
    boolean introScheduled = false;
    public AtomicBoolean dialogShowing = new AtomicBoolean(false);
    /**
     * Set when showNextDialog was called while the splash was visible; the wobble animation's end
     * then calls showNextDialog. Nothing in this class clears it.
     */
    private AtomicBoolean splashDeferred = new AtomicBoolean(false);
    private boolean dialogPending = false;

    @Override
    public final Lifecycle getLifecycle() {
        // Returns the registry built in onCreate.
        return this.mLifecycleRegistry;
    }

    void onSplashAdClick() {
        // The ad request is cancelled, and the timeout and countdown are stopped before the
        // dismissal, so neither can fire afterwards.
        mSplashAdLoader.cancelRequest();
        splashState.sendReport((byte) 4);
        cancelSplashTimeout();
        disposeCountdown();
        mSplashAdView.startDismiss();
        resetSplash();
    }

    void startSplashCountdown() {
        disposeCountdown();
        // Observable.interval emits 0, 1, 2 … one per second, first tick after 1 s. Example with
        // countdownEnd 3: text shows 3 at start, ticks 0, 1, 2 show 3, 2, 1, and tick 3 at about 4
        // s shows 0 and dismisses.
        pendingLoad = Observable.interval(1, TimeUnit.SECONDS).map(new SplashTickMapper(this))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SplashTickConsumer(this));
    }

    void onSplashAdLaunched() {
        splashState.sendReport((byte) 4);
        // Marks state 4, hides skip and flags onStart to restart the countdown after the ad
        // returns.
        splashState.state = 4;
        mSplashAdView.hideSkip();
        resumeSplash = true;
    }

    void onSplashAdFailed() {
        splashState.sendReport((byte) 7);
        cancelSplashTimeout();
        if (mainHandler != null) {
            // The overlay is dismissed 1000 ms later by splashRunnable, unless cancelSplashTimeout
            // removes it first.
            mainHandler.postDelayed(splashRunnable, 1000L);
        }
    }

    static void reportSplashEvent(byte event) {
        VpnReporter.reportEvent(event);
    }

    void updateCountDownText(long elapsed) {
        // Shows countdownEnd minus elapsed, clamped at 0; %01d only sets a minimum width of 1, so
        // 10 prints as "10".
        String text = String.format(Locale.ENGLISH, "%01d", Long.valueOf(Math.max(0L, countdownEnd - elapsed)));
        mSplashAdView.setCountDownText(text);
    }

    void showSplashAdView(GenericAdCard card) {
        View adView = card.displayView;
        // Cards without a display view leave the container as it is; otherwise the container is
        // emptied before the card's view is added.
        if (adView != null) {
            SplashAdView splashAdView = mSplashAdView;
            splashAdView.mAdContainer.setVisibility(View.VISIBLE);
            splashAdView.mAdContainer.removeAllViews();
            splashAdView.mAdContainer.addView(adView);
            card.visible = true;
        }
    }

    static void applyAdTheme(GenericAdCard card, int theme) {
        // Theme 0 sets a dark title, theme 1 sets -1, opaque white; any other theme leaves the
        // title color unchanged.
        if (theme == 0) {
            card.setTitleColor(-13421773);
        } else if (theme == 1) {
            card.setTitleColor(-1);
        }
    }

    static void reportCount(int count) {
        VpnReporter.reportCount(count);
    }

    void refreshUserInfo() {
        // Reloads with showLoading false, so no reconnect and no offline toast.
        setPageEnabledState(false);
    }

    static void reportActionClick() {
        VpnReporter.reportStatus((byte) 51);
    }

    boolean markDateInvalid() {
        dateInvalid = true;
        return true;
    }

    void replaySplash() {
        // State 3 makes SplashState include the icon source in reports.
        splashState.state = 3;
        splashState.sendReport((byte) 1);
        RevealFrameLayout splashLayout = mSplashAdLayout;
        // A reveal still running is cancelled and revealing cleared before the overlay is shown
        // again empty and in replay state.
        if (splashLayout.animator != null && splashLayout.animator.isStarted()) {
            splashLayout.animator.cancel();
        }
        splashLayout.revealing = false;
        mSplashAdLayout.setVisibility(View.VISIBLE);
        mSplashAdView.mAdContainer.removeAllViews();
        mSplashAdView.hideSkip();
        mSplashAdView.mOpenAppAdBottomMain.setVisibility(View.INVISIBLE);
        mSplashAdView.showReplayState();
        startCountdown();
        rightActionView = findViewById(R.id.common_title_bar_right_second_action_item);
        if (rightActionView != null) {
            // The reveal centers on the title bar's second action, moved up by 25 dp and clamped
            // at 0. Example: icon at y 80 px with 25 dp being 75 px gives y 5; a view missing or
            // not laid out uses -1, -1.
            if (rightActionView.getLeft() >= 0 && rightActionView.getTop() >= 0
                    && rightActionView.getWidth() > 0 && rightActionView.getHeight() > 0) {
                int[] location = new int[2];
                rightActionView.getLocationOnScreen(location);
                int x = location[0];
                int y = Math.max(location[1] - ViewUtils.dpToPx(this, 25.0F), 0);
                mSplashAdLayout.reveal(x + rightActionView.getWidth() / 2, y + rightActionView.getHeight() / 2, true);
            } else {
                mSplashAdLayout.reveal(-1, -1, true);
            }
        } else {
            mSplashAdLayout.reveal(-1, -1, true);
        }
    }

    void onDrawerItemClick(int itemId) {
        // Ids match those built in createNavigationView; id 0 and any unknown id do nothing.
        switch (itemId) {
            case 1: {
                Intent intent = new Intent();
                intent.setClass(this, SettingsActivity.class);
                ActivityUtils.startActivitySafely(this, intent);
                break;
            }
            case 2:
                FeedbackActivity.Launcher.launch(this);
                break;
            case 3:
                MarketUtils.openMarket(FreeVPNApplication.getInstance().getBaseContext(), "com.cmcm.freevpn");
                break;
            case 4: {
                Intent intent = new Intent();
                intent.setClass(this, ChooseInviteActivity.class);
                ActivityUtils.startActivitySafely(this, intent);
                break;
            }
            case 5:
                // Without a UTM install flag, the promotion-code screen opens; once
                // ReferrerLoadSuccess set the flag, the invite reward dialog with type 2 appears
                // instead.
                if (!PrefHelper.getInstance().getBoolean("INSTALL_FROM_UTM_CONTENT", false)) {
                    Intent intent = new Intent();
                    intent.setClass(this, PromotionCodeActivity.class);
                    ActivityUtils.startActivitySafely(this, intent);
                    break;
                }
                new InviteRewardDialog(this, 2).show();
                break;
            case 7: {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AboutActivity.getPrivacyUrl()));
                // Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityUtils.startActivitySafely(FreeVPNApplication.getInstance(), intent);
                break;
            }
            case 8: {
                Intent intent = new Intent();
                intent.setClass(this, AboutActivity.class);
                ActivityUtils.startActivitySafely(this, intent);
                break;
            }
            default:
                break;
        }
    }

    private void referrerCheck() {
        String url = PrefHelper.getInstance().getString("INSTALL_REFERRER_UTM_CONTENT", "");
        // Runs only with a non-empty stored referrer and a network; success and errors are handled
        // by ReferrerLoadSuccess and ReferrerLoadError on the main thread.
        if (!TextUtils.isEmpty(url) && NetworkUtil.isNetworkAvailable(FreeVPNApplication.getInstance())) {
            VpnCloudService.getInstance().registerGain(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ReferrerLoadSuccess(this), new ReferrerLoadError(this));
        }
    }

    private void createNavigationView() {
        ArrayList<DrawerItem> items = new ArrayList<>();
        String title = getString(R.string.vpn_menu_settings);
        items.add(new DrawerItem(1, title, R.string.iconfont_menu_settings));
        title = getString(R.string.vpn_menu_feedback);
        items.add(new DrawerItem(2, title, R.string.iconfont_menu_feedbacks));
        title = getString(R.string.vpn_menu_rate);
        items.add(new DrawerItem(3, title, R.string.iconfont_menu_ratting));
        title = getString(R.string.vpn_pointpage_invite_friends);
        items.add(new DrawerItem(4, title, R.string.iconfont_menu_invite_friends));
        title = getString(R.string.vpn_invite_friends_code);
        items.add(new DrawerItem(5, title, R.string.iconfont_menu_promote_code));
        title = getString(R.string.vpn_menu_privacy_policy);
        items.add(new DrawerItem(7, title, R.string.iconfont_menu_privacy));
        title = getString(R.string.vpn_menu_about);
        items.add(new DrawerItem(8, title, R.string.iconfont_menu_about));
        // A final item with id 0, null title and icon -1 closes the list; clicking it reports 0
        // and closes the drawer without other action.
        items.add(new DrawerItem(0, null, -1));
        drawerAdapter = new DrawerAdapter(this, items);
        mDrawerListView.setAdapter(drawerAdapter);
        mDrawerListView.setOnItemClickListener(new DrawerItemClick(this));
    }

    final void startCountdown() {
        // shownAt is reset so SplashState measures durations from this load.
        splashState.shownAt = System.currentTimeMillis();
        SplashAdManager loader = mSplashAdLoader;
        CountdownNext onNext = new CountdownNext(this);
        CountdownError onError = new CountdownError(this);
        // Because delay is applied after observeOn, the delayed result and errors arrive on a
        // computation thread; CountdownError moves its UI work back with runOnUiThread.
        Single countdownSource = Single.create(new SplashCountdownCallable(loader))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        long delay = SplashAdManager.getLoadTimeout();
        TimeUnit unit = TimeUnit.SECONDS;
        Scheduler scheduler = Schedulers.computation();
        ObjectHelper.requireNonNull(unit, "unit is null");
        ObjectHelper.requireNonNull(scheduler, "scheduler is null");
        // The delayed Single, with unit and scheduler checked for null first.
        Single delayed = countdownSource.delay(delay, unit, scheduler);
        // An earlier load still live on this loader is disposed before the new observer
        // subscribes, so one countdown load runs per loader.
        if (loader.loadDisposable != null && !loader.loadDisposable.isDisposed()) {
            loader.loadDisposable.dispose();
        }
        loader.loadObserver = new SplashCountdownObserver(loader, onNext, onError);
        delayed.subscribe(loader.loadObserver);
    }

    final void disposeCountdown() {
        if (this.pendingLoad != null && !this.pendingLoad.isDisposed()) {
            this.pendingLoad.dispose();
        }
    }

    final void cancelSplashTimeout() {
        if (this.mainHandler != null) {
            // Removes every pending post of splashRunnable from mainHandler.
            this.mainHandler.removeCallbacks(splashRunnable);
        }
    }

    private void showSplashAd() {
        rightActionView = findViewById(R.id.common_title_bar_right_second_action_item);
        if (rightActionView != null) {
            if (rightActionView.getLeft() >= 0 && rightActionView.getTop() >= 0
                    && rightActionView.getWidth() > 0 && rightActionView.getHeight() > 0) {
                int[] location = new int[2];
                rightActionView.getLocationOnScreen(location);
                int x = location[0];
                int y = Math.max(location[1] - ViewUtils.dpToPx(this, 25.0F), 0);
                // The dismissal reveal uses the same center as replaySplash, with false as the
                // last argument instead of true.
                mSplashAdLayout.reveal(x + rightActionView.getWidth() / 2, y + rightActionView.getHeight() / 2, false);
            } else {
                mSplashAdLayout.reveal (-1, -1, false);
            }
        } else {
            mSplashAdLayout.reveal(-1, -1, false);
        }
        // 300 ms later, if the action view is visible, it wobbles for 350 ms; any wobble still
        // running is cancelled first.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rightActionView != null
                        && rightActionView.getVisibility() == View.VISIBLE) {
                    if (rotateAnimator != null && rotateAnimator.isRunning()) {
                        rotateAnimator.cancel();
                    }
                    rotateAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    rotateAnimator.setInterpolator(new LinearInterpolator());
                    rotateAnimator.setDuration(350);
                    final CycleInterpolator interpolator = new CycleInterpolator(1.0f);
                    rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (rightActionView != null
                                    && rightActionView.getVisibility() == View.VISIBLE) {
                                float input = ((Float) animation.getAnimatedValue()).floatValue();
                                // CycleInterpolator(1) gives sin(2πx), so the angle goes 0, +30,
                                // 0, -30, 0 degrees. Example: input 0.25 gives sin(π/2) = 1, so
                                // 30°.
                                float rotation = interpolator.getInterpolation(input) * 30.0f;
                                rightActionView.setRotation(rotation);
                            }
                        }
                    });
                    rotateAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (rightActionView != null
                                    && rightActionView.getVisibility() == View.VISIBLE) {
                                rightActionView.setRotation(0.0f);
                            }
                            // A dialog deferred by the splash opens here; if the action view was
                            // hidden at 300 ms, no animation runs and this path does not open it.
                            if (splashDeferred.get()) {
                                showNextDialog();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            if (rightActionView != null
                                    && rightActionView.getVisibility() == View.VISIBLE) {
                                rightActionView.setRotation(0.0f);
                            }
                        }
                    });
                    rotateAnimator.start();
                }
            }
        }, 300);
    }

    final void resetSplash() {
        cancelSplashTimeout();
        disposeCountdown();
        // The overlay is made visible before the dismiss animation and reveal start.
        if (mSplashAdLayout != null) {
            mSplashAdLayout.setVisibility(View.VISIBLE);
            mSplashAdView.startDismiss();
            showSplashAd();
        }
    }

    private void splashInit() {
        // Theme index 1, so loaded ads get the white title from applyAdTheme.
        pageSelectedIndex = 1;
        countdownEnd = SplashAdManager.getShowingDuration();
        mSplashAdLoader = new SplashAdManager(this);
        mSplashAdView.setViewDelegate(new SplashViewDelegate(this));
        mSplashAdView.resetViews();
        mSplashAdView.initViews();
        // The empty click listener makes the overlay clickable, so taps do not reach the pages
        // beneath it.
        mSplashAdLayout.setOnClickListener(new SplashLayoutClick(this));
        mSplashAdView.setTheme(pageSelectedIndex);
        boolean showSplash = NetworkUtil.isNetworkAvailable(this);
        if (showSplash) {
            long lastOpenAdShowTime = PrefHelper.getInstance().getLong("LAST_OPEN_APP_AD_SHOW_TIME", 0L);
            // The splash shows only after more than 3 minutes (180,000 ms) since the last splash:
            // 2 minutes, 120,000 ms, gives none.
            boolean moreThan3min = System.currentTimeMillis() - lastOpenAdShowTime > 1000 * 60 * 3;
            boolean showedIntro = PrefHelper.getInstance().getBoolean("vpn_intro_visited", false);
            // Only a plain launch with entry_from 1 qualifies; splashInit runs before
            // handleEntryIntent, so checkinPending is still false here.
            boolean canShowThird = getIntent() != null && getIntent().getIntExtra("entry_from", 1) == 1;
            boolean needCheckIn = DailyCheckIn.shouldShowDailyPrompt(checkinPending.get());
            boolean shouldShow = moreThan3min && !needCheckIn && showedIntro && canShowThird;
            if (shouldShow) {
                // A pending abnormal-disconnect dialog also suppresses the splash.
                showSplash = !PrefHelper.getInstance().shouldShowAbnormalDisconnectDialog();
            } else {
                showSplash = false;
            }
        }

        if (showSplash) {
            splashState.state = 1;
            splashState.sendReport ((byte) 1);
            mSplashAdLayout.setVisibility (View.VISIBLE);
            mSplashAdView.mOpenAppAdBottomMain.setVisibility (View.VISIBLE);
            cancelSplashTimeout();
            disposeCountdown();
            mHotLaunchAd = null;
            splashState.shownAt = System.currentTimeMillis();
            SplashAdManager loader = mSplashAdLoader;
            // The request's results go to SplashAdLoaded and SplashAdFailed; the show time is
            // stamped as soon as the request is made.
            loader.requestSplashAd(
                    new SplashAdLoadTask(loader, new SplashAdLoaded(this), new SplashAdFailed(this)));
            PrefHelper.getInstance().putLong("LAST_OPEN_APP_AD_SHOW_TIME", System.currentTimeMillis());
            LoadingBarIndicatorView logoEffect = mSplashAdView.mOpenAppLogoEffect;
            logoEffect.stopped = false;
            logoEffect.mode = 1;
            // The logo effect plays when next drawn; its end hides the splash unless an ad has
            // loaded.
            logoEffect.getViewTreeObserver()
                    .addOnPreDrawListener(new ClipRevealPreDrawListener(logoEffect, logoEffect, new LogoPreDraw(this)));
        }
    }

    final class Timing {
        /**
         * SplashTickMapper writes this once per tick into a new instance that is then discarded.
         */
        long startTime;
    }

    static class SplashState {
        private static final String TAG = SplashState.class.getSimpleName();
        /**
         * state is 1 for a launch splash, 3 for a replay and 4 after an ad is launched; source
         * comes from the egg or magic-hat choice in onCreate.
         */
        byte state;
        byte source;
        long shownAt;
        long launchedAt;

        public final void sendReport (byte action) {
            long dur = 0, now = 0;
            // Actions 2, 3 and 8 measure from shownAt, action 5 from launchedAt; others report 0,
            // as does an unset start time.
            switch (action) {
                case 2: case 3:
                case 8:
                    if (shownAt != 0) {
                        now = System.currentTimeMillis();
                        dur = now  - shownAt;
                    }
                    break;

                case 5:
                    if (launchedAt != 0) {
                        now = System.currentTimeMillis();
                        dur = now - launchedAt;
                    }
                    break;

                default:
                    break;
            }
            // A negative duration, seen when the clock moved back, becomes 0.
            dur = dur >= 0 ? dur : 0;
            byte source = state != 3 ? 0 : this.source;
            // The short cast keeps the low 16 bits; durations up to 32,767 ms pass unchanged.
            new SplashAdReport (state, action, source, (short) (int) dur).send();
        }
    }

/**
 * Click handler that ignores the clicked view and uses only the held activity, calling reportActionClick
 * and then replaySplash.
 */
static final class RightSecondActionClick implements View.OnClickListener {
    final MainActivityPagerSlidingTab tab;

    RightSecondActionClick(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivityPagerSlidingTab.reportActionClick();
        this.tab.replaySplash();
    }
}

/**
 * Bound to the title bar's first action in onCreate; onResume changes its glyph, and every click
 * opens SettingsActivity.
 */
static final class RightFirstActionClick implements View.OnClickListener {
    final MainActivityPagerSlidingTab tab;

    RightFirstActionClick(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // reportSplashEvent is called with 27 before SettingsActivity is started through
        // ActivityUtils.startActivitySafely.
        MainActivityPagerSlidingTab.reportSplashEvent((byte) 27);
        Intent intent = new Intent();
        intent.setClass(this.tab, SettingsActivity.class);
        ActivityUtils.startActivitySafely(this.tab, intent);
    }
}

/**
 * Listener for the title bar's back button, which shows the menu glyph.
 */
static final class BackClickListener implements View.OnClickListener {
    final MainActivityPagerSlidingTab tab;

    BackClickListener(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // mDrawerLayout is null after unbind. An open drawer is closed; otherwise the drawer at
        // gravity 3 is opened.
        if (this.tab.mDrawerLayout != null) {
            if (this.tab.mDrawerLayout.isDrawerOpen(3)) {
                this.tab.mDrawerLayout.closeDrawers();
            } else {
                DrawerLayout drawerLayout = this.tab.mDrawerLayout;
                // 3 is the left gravity; open the drawer placed there. A layout with no drawer at
                // that gravity throws IllegalArgumentException rather than doing nothing.
                drawerLayout.openDrawer(3);
            }
        }
    }
}

static final class DrawerListener extends DrawerLayout.SimpleDrawerListener {
    final MainActivityPagerSlidingTab tab;

    DrawerListener(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        // Opening the drawer reports event 1.
        MainActivityPagerSlidingTab.reportSplashEvent((byte) 1);
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        if (this.tab.mDrawerListView != null) {
            // Closing scrolls the list back to the top, so the drawer reopens at its first item.
            this.tab.mDrawerListView.smoothScrollToPosition(0);
        }
    }
}

static final class TabClick implements PagerSlidingTabStrip.b_2 {
    final MainActivityPagerSlidingTab tab;

    TabClick(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void a(int i, int i2) {
        // Status 31 or 30 is reported only when the first argument is 0 and the second is 2 or 1;
        // other pairs report nothing.
        if (i == 0) {
            if (i2 == 2) {
                VpnReporter.reportStatus((byte) 31);
            } else if (i2 == 1) {
                VpnReporter.reportStatus((byte) 30);
            }
        }
    }
}

static final class IntroRunnable implements Runnable {
    final MainActivityPagerSlidingTab tab;

    IntroRunnable(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void run() {
        // The visited flag is checked again when the 500 ms delay ends; intro type 17 is shown and
        // pull-back notification 1 is scheduled.
        if (!PrefHelper.getInstance().getBoolean("vpn_intro_visited", false)) {
            IntroDialog introDialog = new IntroDialog(this.tab.appContext);
            introDialog.showWithType(17);
            introDialog.dismissListener = new IntroDismissListener(this);
            PullBackNotification.getInstance();
            PullBackNotification.scheduleNotification(1);
        }
    }
}

static final class IntroDismissListener implements DialogInterface.OnDismissListener {
    final IntroRunnable listener;

    IntroDismissListener(IntroRunnable mainActivityPagerSlidingTabIntroRunnable) {
        this.listener = mainActivityPagerSlidingTabIntroRunnable;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Any dismissal marks the intro as visited, so IntroRunnable skips it from then on.
        PrefHelper.getInstance().putBoolean("vpn_intro_visited", true);
        // Below API 26 without usage access, a conversion report is sent and the permission
        // request starts with 4.
        if (Build.VERSION.SDK_INT < 26 && !UsageAccessHelper.hasUsageAccess()) {
            new PermConversionEvent(3, (byte) 1, (byte) 0).send();
            UsageAccessHelper.handlePermissionRequest(4);
        }
    }
}

static final class LoginRetryClick implements View.OnClickListener {
    final MainActivityPagerSlidingTab tab;

    LoginRetryClick(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // The error prompt is hidden before refreshUserInfo runs.
        this.tab.hideErrorPrompt();
        this.tab.refreshUserInfo();
    }
}

static final class SplashTickMapper implements Function {
    final MainActivityPagerSlidingTab tab;

    SplashTickMapper(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final Object apply(Object obj) {
        // The tick value passes through unchanged.
        Long value = (Long) obj;
        this.tab.new Timing().startTime = System.currentTimeMillis();
        return value;
    }
}

static final class SplashTickConsumer implements Consumer {
    final MainActivityPagerSlidingTab tab;

    SplashTickConsumer(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void accept(Object obj) {
        // Every tick goes to updateCountDownText first. The tick equal to countdownEnd also disposes the
        // countdown, then calls resetSplash.
        this.tab.updateCountDownText((Long) obj);
        // The comparison is an equality, so with countdownEnd 0 the countdown ends on the first
        // tick, one second after it started.
        if (((Long) obj).longValue() == this.tab.countdownEnd) {
            this.tab.disposeCountdown();
            this.tab.resetSplash();
        }
    }
}

static final class ReferrerLoadSuccess implements Consumer {
    final MainActivityPagerSlidingTab tab;

    ReferrerLoadSuccess(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void accept(Object obj) {
        // Success clears the stored referrer, so referrerCheck stops, and sets the UTM install
        // flag that switches drawer item 5 to the invite reward dialog.
        if (((GainInfo) obj) != null) {
            PrefHelper.getInstance().writeValue("INSTALL_REFERRER_UTM_CONTENT", "");
            PrefHelper.getInstance().putBoolean("INSTALL_FROM_UTM_CONTENT", true);
        }
    }
}

static final class ReferrerLoadError implements Consumer {
    final MainActivityPagerSlidingTab tab;

    ReferrerLoadError(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void accept(Object obj) {
        Throwable th = (Throwable) obj;
        if (th instanceof RetrofitException) {
            RetrofitException retrofitException = (RetrofitException) th;
            if (retrofitException.getKind() == RetrofitException.Kind.HTTP) {
                CloudError cloudError = retrofitException.getErrorBodyAs(CloudError.class);
                if (cloudError != null && cloudError.getDetailError() != null) {
                    // Code 3 shows the system-time prompt; codes 120, 121 and 122 clear the stored
                    // referrer so it is not sent again; other errors keep it for the next
                    // foreground load.
                    if (cloudError.getDetailError().getCode().intValue() == 3) {
                        this.tab.showErrorPrompt(new ErrorPromptConfig.SystemTimePrompt());
                    } else if (cloudError.getDetailError().getCode().intValue() == 120 || cloudError.getDetailError().getCode().intValue() == 122) {
                        PrefHelper.getInstance().writeValue("INSTALL_REFERRER_UTM_CONTENT", "");
                    } else if (cloudError.getDetailError().getCode().intValue() == 121) {
                        PrefHelper.getInstance().writeValue("INSTALL_REFERRER_UTM_CONTENT", "");
                    }
                }
            }
        }
    }
}

static final class DrawerItemClick implements AdapterView.OnItemClickListener {
    final MainActivityPagerSlidingTab tab;

    DrawerItemClick(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        if (this.tab.drawerAdapter != null) {
            DrawerItem drawerItem = (DrawerItem) this.tab.drawerAdapter.getItem(i);
            if (drawerItem != null) {
                // The item id is reported before the action runs, then the drawer closes.
                MainActivityPagerSlidingTab.reportCount(drawerItem.itemId);
                this.tab.onDrawerItemClick(drawerItem.itemId);
                this.tab.mDrawerLayout.closeDrawers();
            }
        }
    }
}

static final class SplashViewDelegate implements SplashAdView.ViewDelegate {
    final MainActivityPagerSlidingTab tab;

    SplashViewDelegate(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void onSkip() {
        // Skip reports action 5, removes the head card and dismisses the splash.
        this.tab.splashState.sendReport((byte) 5);
        this.tab.mSplashAdLoader.pollCard();
        this.tab.resetSplash();
    }

    @Override
    public final void onCloseClick() {
        // Close cancels the timeout, reports 6, destroys all ready cards and dismisses.
        this.tab.cancelSplashTimeout();
        this.tab.splashState.sendReport((byte) 6);
        this.tab.mSplashAdLoader.destroyReadyCards();
        this.tab.resetSplash();
    }

    @Override
    public final void onRetry() {
        // Retry shows the loading state, reports 9 and starts a new countdown load.
        this.tab.mSplashAdView.showAdLoading();
        this.tab.splashState.sendReport((byte) 9);
        this.tab.startCountdown();
    }
}

static final class SplashLayoutClick implements View.OnClickListener {
    final MainActivityPagerSlidingTab tab;

    SplashLayoutClick(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void onClick(View view) {
    }
}

static final class LogoPreDraw extends AnimatorListenerAdapter {
    final MainActivityPagerSlidingTab tab;

    LogoPreDraw(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // adSplashListener is assigned in SplashAdLoaded when a peeked ad card is used.
        if (this.tab.mHotLaunchAd != null) {
            this.tab.mSplashAdView.startLogoAnimation();
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Without a loaded ad the splash is hidden when the logo animation ends, and action 8 is
        // reported.
        if (this.tab.mHotLaunchAd == null) {
            this.tab.cancelSplashTimeout();
            this.tab.mSplashAdLayout.setVisibility(View.GONE);
            this.tab.splashState.sendReport((byte) 8);
        }
    }
}

static final class SplashAdLoaded implements Consumer {
    final MainActivityPagerSlidingTab tab;

    SplashAdLoaded(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void accept(Object obj) {
        AdItem adItem = (AdItem) obj;
        // A result arriving after the splash was hidden is ignored. peek leaves the card in the
        // ready queue, whereas onSkip later removes it with pollCard.
        if (this.tab.mSplashAdLayout.getVisibility() == View.VISIBLE) {
            GenericAdCard adCard = this.tab.mSplashAdLoader.readyCards.peek();
            if (adCard != null) {
                this.tab.splashState.sendReport((byte) 2);
                MainActivityPagerSlidingTab.applyAdTheme(adCard, this.tab.pageSelectedIndex);
                adCard.onDismiss = new SplashAdDismiss(this);
                this.tab.showSplashAdView(adCard);
                // launchedAt starts the duration reported with skip action 5; mHotLaunchAd keeps
                // LogoPreDraw from hiding the splash.
                this.tab.splashState.launchedAt = System.currentTimeMillis();
                this.tab.mHotLaunchAd = adItem;
                this.tab.startSplashCountdown();
                // The close button is hidden and skip shown while the countdown runs.
                this.tab.mSplashAdView.hideClose();
                this.tab.mSplashAdView.mAdSkipLayout.setVisibility(View.VISIBLE);
                this.tab.mSplashAdView.startLogoAnimation();
                // SplashTickConsumer makes the same call with each emitted Long value; 0 is passed here.
                this.tab.updateCountDownText(0L);
            }
        }
    }
}

static final class SplashAdDismiss implements Runnable {
    final SplashAdLoaded listener;

    SplashAdDismiss(SplashAdLoaded mainActivityPagerSlidingTabSplashAdLoaded) {
        this.listener = mainActivityPagerSlidingTabSplashAdLoaded;
    }

    @Override
    public final void run() {
        // Used as the onDismiss callback of the ad card that SplashAdLoaded peeks from the splash queue.
        this.listener.tab.onSplashAdClick();
    }
}

static final class SplashAdFailed implements Consumer {
    final MainActivityPagerSlidingTab tab;

    SplashAdFailed(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void accept(Object obj) {
        // The layout is hidden first, then state 3 is recorded.
        this.tab.mSplashAdLayout.setVisibility(View.GONE);
        this.tab.splashState.sendReport((byte) 3);
    }
}

static final class CountdownNext implements Consumer {
    final MainActivityPagerSlidingTab tab;

    CountdownNext(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void accept(Object obj) {
        // pollCard removes the card from the queue; with no card, the view keeps its loading
        // state.
        GenericAdCard adCard = this.tab.mSplashAdLoader.pollCard();
        if (adCard != null) {
            this.tab.splashState.sendReport((byte) 2);
            MainActivityPagerSlidingTab.applyAdTheme(adCard, this.tab.pageSelectedIndex);
            adCard.onDismiss = new CountdownAdDismiss(this);
            // The loading and not-available indicators are hidden before showSplashAdView receives the
            // card.
            this.tab.mSplashAdView.hideAdLoading();
            this.tab.mSplashAdView.hideNotAvailable();
            this.tab.showSplashAdView(adCard);
        }
    }
}

static final class CountdownAdDismiss implements Runnable {
    final CountdownNext listener;

    CountdownAdDismiss(CountdownNext mainActivityPagerSlidingTabCountdownNext) {
        this.listener = mainActivityPagerSlidingTabCountdownNext;
    }

    @Override
    public final void run() {
        // Dismiss callback for cards polled by CountdownNext, where SplashAdDismiss calls onSplashAdClick instead.
        this.listener.tab.onSplashAdLaunched();
    }
}

static final class CountdownError implements Consumer {
    final MainActivityPagerSlidingTab tab;

    CountdownError(MainActivityPagerSlidingTab mainActivity) {
        this.tab = mainActivity;
    }

    @Override
    public final void accept(Object obj) {
        Throwable th = (Throwable) obj;
        // A TimeoutException is reported as action 8, any other error as action 3.
        if (th instanceof TimeoutException) {
            this.tab.splashState.sendReport((byte) 8);
        } else {
            this.tab.splashState.sendReport((byte) 3);
        }
        this.tab.runOnUiThread(new CountdownErrorUi(this));
    }
}

static final class CountdownErrorUi implements Runnable {
    final CountdownError listener;

    CountdownErrorUi(CountdownError mainActivityPagerSlidingTabCountdownError) {
        this.listener = mainActivityPagerSlidingTabCountdownError;
    }

    @Override
    public final void run() {
        // Posted to the UI thread by CountdownError. It removes any ad views and shows the not-available
        // layout.
        this.listener.tab.mSplashAdView.hideAdLoading();
        this.listener.tab.mSplashAdView.mAdContainer.removeAllViews();
        this.listener.tab.mSplashAdView.mAdNotAvailableLayout.setVisibility(View.VISIBLE);
    }
}
}
