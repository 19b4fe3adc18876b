package com.cmcm.freevpn.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.cmcm.freevpn.DailyRewardScheduler;
import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.vpnstate.AccountPlanManager;
import com.cmcm.freevpn.advertise.AdLoader;
import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdPlacement;
import com.cmcm.freevpn.advertise.callback.AdResultListener;
import com.cmcm.freevpn.cloud.CloudRequestFunc;
import com.cmcm.freevpn.cloud.VpnCloudService;
import com.cmcm.freevpn.cloud.error.CloudError;
import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.data.LabelValue;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.AdEvent;
import com.cmcm.freevpn.report2.GetPointsNewEvent;
import com.cmcm.freevpn.report2.PointsPageReport;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.ui.GetScoreActivity;
import com.cmcm.freevpn.ui.dialog.CheckedDialog;
import com.cmcm.freevpn.ui.PopupTask.TaskManager;

import java.lang.ref.WeakReference;

import de.greenrobot.event.EventBus;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.util.Date;

/**
 * Runs the server sign-in, then opens GetScoreActivity either after the daily ad or after a
 * 10-second timer. The context is held weakly so a pending request or posted runnable does not
 * keep it alive. Every use reads the reference and checks it first.
 */
public final class DailyCheckIn {

    WeakReference<Context> contextRef;
    /**
     * Delay before the score screen opens when the server took longer than 10 s.
     */
    int retryDelayMillis = 300;
    /**
     * Quota passed to GetScoreActivity. It starts at 20 and is replaced by the server's gained
     * quota on success.
     */
    int quota = 20;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * elapsedRealtime at the start of a check. Every 10-second window is measured from it, so
     * wall-clock changes do not move them.
     */
    long lastCheckElapsedMillis = 0;
    /**
     * Set when the timer opens the score screen. The ad callbacks read it so the screen is not
     * opened a second time. The error handler clears it.
     */
    boolean scoreActivityShown = false;
    /**
     * 签到开始10秒后打开此界面，广告回调会取消它
     */
    Runnable showScoreRunnable = new Runnable() {
        @Override
        public void run() {
            if (contextRef.get() != null) {
                Intent intent = new Intent(contextRef.get(), GetScoreActivity.class);
                // quota is read when the runnable runs, so it carries the server value set before
                // posting.
                intent.putExtra("extra_quota", quota);
                ActivityUtils.startActivitySafely(contextRef.get(), intent);

                // This path opens the screen without the ad callback, which otherwise dismisses
                // the loading animation, so it is dismissed here.
                EventBus.getDefault().post(new LabelValue("event_dismiss_loading_anim"));
                scoreActivityShown = true;
            }
        }
    };
    /**
     * 请求超过10秒才返回时打开此界面
     */
    Runnable delayedScoreRunnable = new Runnable() {
        @Override
        public void run() {
            if (contextRef.get() != null) {
                Intent intent = new Intent(contextRef.get(), GetScoreActivity.class);
                intent.putExtra("extra_quota", quota);
                ActivityUtils.startActivitySafely(contextRef.get(), intent);
            }
        }
    };
    Runnable dismissLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new LabelValue("event_dismiss_loading_anim"));
        }
    };

    public DailyCheckIn(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * 执行每日签到
     */
    public final void performDailyCheck(final int checkType) {
        if (contextRef.get() != null) {
            if (!NetworkUtil.isConnected(contextRef.get())) {
                Context context = contextRef.get();
                ToastCompat.makeText(context, context.getResources()
                        .getString(R.string.vpn_toast_no_internet), Toast.LENGTH_LONG)
                        .show();
            } else {
                // set idle task enabled
                TaskManager.getInstance().setIdleTaskEnabled(true);
                EventBus.getDefault().post(new LabelValue("event_show_loading_anim"));
                // Start of the window for the 10-second checks in both the success and the error
                // handler.
                lastCheckElapsedMillis = SystemClock.elapsedRealtime();
                DebugLog.logEssential("startDailyCheckByServer start: " + System.currentTimeMillis());

                VpnCloudService vpnCloudService = VpnCloudService.getInstance();
                vpnCloudService.applyErrorRetry(Observable.just(SyncLock.LOCK).flatMap(new CloudRequestFunc
                        (vpnCloudService))).subscribeOn(Schedulers.io())
                        .doOnComplete(new Action() {
                            @Override
                            public void run() {
                                if (NetworkUtil.isConnected(contextRef.get())) {
                                    try {
                                        VpnCloudService vpnCloudService = VpnCloudService.getInstance();
                                        Observable<UserInfo> result = vpnCloudService.getUserInfo();
                                        if (result != null) {
                                            UserInfo userInfo = result.blockingFirst();

                                            if (userInfo != null) {
                                                long elapsed = SystemClock.elapsedRealtime();
                                                int getPointsFrom;
                                                // Maps checkType to the report source: 1→2, 3→6,
                                                // 4→5, otherwise -1. The same mapping is repeated in
                                                // the error handler and must be kept in step.
                                                switch (checkType) {
                                                    case 1:
                                                        getPointsFrom = 2;
                                                        break;
                                                    case 3:
                                                        getPointsFrom = 6;
                                                        break;
                                                    case 4:
                                                        getPointsFrom = 5;
                                                        break;
                                                    default:
                                                        getPointsFrom = -1;
                                                        break;
                                                }
                                                // The duration is milliseconds since the check
                                                // started, cast to int. E.g. a reply after 2.5 s
                                                // reports 2500.
                                                GetPointsNewEvent.sendPointsNewFull
                                                        ((byte) getPointsFrom, quota,
                                                                (int) (elapsed -
                                                                        lastCheckElapsedMillis),
                                                                userInfo.getSigninDays());

                                                // Saved before the event is posted, so listeners
                                                // that read PrefHelper see the new info.
                                                PrefHelper.getInstance().setUserInfo(userInfo);
                                                EventBus.getDefault().post(new LabelValue(
                                                        "event_local_user_info_updated"));
                                            }
                                        }
                                    } catch (Throwable t) {
                                        // do nothing
                                    }
                                }
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<GainInfo>() {
                    @Override
                    public void accept(GainInfo gainInfo) {
                        if (gainInfo != null) {
                            DebugLog.logEssential("startDailyCheckByServer end: "
                                    + System.currentTimeMillis());

                            long now = System.currentTimeMillis();
                            // Recording the award time makes canCheckInToday false for the rest of
                            // today.
                            DailyRewardScheduler.getInstance().setLastAwardTime(now);

                            AccountPlanManager.applyGainInfo(gainInfo);
                            // showScoreRunnable, delayedScoreRunnable and the ad callback all read
                            // quota, so it is set before any of them is posted or loaded.
                            quota = gainInfo.getGainedQuota();
                            EventBus.getDefault().post(new LabelValue("event_update_quota"));

                            long elapsed = SystemClock.elapsedRealtime();
                            // Fast reply: the score screen is scheduled for exactly 10 s after the
                            // start. E.g. a reply after 3000 ms posts it with a 7000 ms delay. The
                            // ad callback removes it if the ad settles first.
                            if (elapsed - lastCheckElapsedMillis <= 10000) {
                                long detlaTime = 10000 - (elapsed - lastCheckElapsedMillis);
                                mainHandler.postDelayed(showScoreRunnable, detlaTime);

                                if (contextRef.get() != null) {
                                    int adType = toAdType(checkType);
                                    AdLoader.reportAdClose((byte) adType);
                                    // The context is cast to Activity. This path requires
                                    // DailyCheckIn to be built with an Activity, or the cast
                                    // throws.
                                    AdLoader.loadAdForActivity((Activity) contextRef.get(), AdPlacement
                                            .DAILY_CHECKIN, new DailyCheckInCallback
                                            (DailyCheckIn.this, checkType, adType));
                                }
                                // the ad callback resets the idle task
                                return;
                            } else {
                                // Slow reply over 10 s: no ad is loaded. The animation is
                                // dismissed and the screen opens after retryDelayMillis (300 ms).
                                EventBus.getDefault().post(new LabelValue("event_dismiss_loading_anim"));

                                mainHandler.postDelayed(delayedScoreRunnable, retryDelayMillis);

                                byte adType = (byte) toAdType(checkType);
                                new AdEvent(adType, (byte) 5,
                                        (byte) 0, (byte) 0, "", 0).send();
                            }
                        }
                        // Reached on the slow path and when gainInfo is null.
                        TaskManager.getInstance().setIdleTaskEnabled(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // The loading animation is dismissed on every error.
                        mainHandler.post(dismissLoadingRunnable);
                        if (DailyCheckIn.this != null) {
                            // Cleared so a later check does not see the flag left from this one.
                            scoreActivityShown = false;
                        }

                        if (throwable != null && (throwable instanceof RetrofitException)) {
                            RetrofitException retrofitException = (RetrofitException) throwable;
                            if (retrofitException.getKind() == RetrofitException.Kind.HTTP) {
                                CloudError cloudError = retrofitException.getErrorBodyAs
                                        (CloudError.class);

                                if (cloudError != null && cloudError.getDetailError() != null) {
                                    // Detail code 3 posts the invalid-date event. 100 records the
                                    // award time as now, shows CheckedDialog and reports error 3.
                                    // 101 only shows a toast. Any other code is reported with the
                                    // code itself.
                                    if (cloudError.getDetailError().getCode() == 3) {
                                        EventBus.getDefault().post(new LabelValue(
                                                "event_show_date_invalid_screen"));
                                    } else if (cloudError.getDetailError().getCode() == 100) {
                                        // Setting the award time to now makes canCheckInToday
                                        // false today, so the daily prompt stops.
                                        DailyRewardScheduler.getInstance().setLastAwardTime
                                                (System.currentTimeMillis());
                                        Context dialogContext = contextRef.get();
                                        if (dialogContext != null) {
                                            new CheckedDialog(dialogContext).show();
                                        }

                                        new PointsPageReport((byte) 5,
                                                (byte) 1).send();

                                        int getPointsFrom;
                                        switch (checkType) {
                                            case 1:
                                                getPointsFrom = 2;
                                                break;
                                            case 3:
                                                getPointsFrom = 6;
                                                break;
                                            case 4:
                                                getPointsFrom = 5;
                                                break;
                                            default:
                                                getPointsFrom = -1;
                                                break;
                                        }
                                        GetPointsNewEvent.sendPointsNewWithCheck((byte) getPointsFrom,
                                                (byte) 3);
                                    } else if (cloudError.getDetailError().getCode() == 101) {
                                        Context context = FreeVPNApplication.getInstance();
                                        ToastCompat.makeText(context, context.getString(R.string
                                                .vpn_dialog_checked_title), Toast.LENGTH_LONG)
                                                .show();
                                    } else {
                                        int error = cloudError.getDetailError().getCode();
                                        // codes that do not fit in a byte are reported as 2
                                        byte checkError = error < 127 ? (byte) error : (byte) 2;

                                        int getPointsFrom;
                                        switch (checkType) {
                                            case 1:
                                                getPointsFrom = 2;
                                                break;
                                            case 3:
                                                getPointsFrom = 6;
                                                break;
                                            case 4:
                                                getPointsFrom = 5;
                                                break;
                                            default:
                                                getPointsFrom = -1;
                                                break;
                                        }
                                        GetPointsNewEvent.sendPointsNewWithCheck((byte) getPointsFrom,
                                                checkError);
                                    }
                                }
                            } else {
                                // A RetrofitException of any kind other than HTTP is handled like
                                // any other throwable: a toast, and a report only after 10 s.
                                if (contextRef.get() != null) {
                                    Context context = contextRef.get();
                                    ToastCompat.makeText(context, context.getResources()
                                            .getString(R.string.vpn_mainpage_unstable_internet),
                                            Toast.LENGTH_LONG).show();
                                }

                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                // A report is sent only when at least 10 s have passed. Quicker
                                // failures only show the toast.
                                if (elapsedRealtime - lastCheckElapsedMillis >= 10000) {
                                    int getPointsFrom;
                                    switch (checkType) {
                                        case 1:
                                            getPointsFrom = 2;
                                            break;
                                        case 3:
                                            getPointsFrom = 6;
                                            break;
                                        case 4:
                                            getPointsFrom = 5;
                                            break;
                                        default:
                                            getPointsFrom = -1;
                                            break;
                                    }
                                    GetPointsNewEvent.sendPointsNewWithCheck((byte) getPointsFrom,
                                            (byte) 1);
                                }
                            }
                        } else {
                            Context context = contextRef.get();
                            if (context != null) {
                                ToastCompat.makeText(context, context.getResources()
                                        .getString(R.string.vpn_mainpage_unstable_internet),
                                        Toast.LENGTH_LONG).show();
                            }
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            if (elapsedRealtime - lastCheckElapsedMillis >= 10000) {
                                int getPointsFrom;
                                switch (checkType) {
                                    case 1:
                                        getPointsFrom = 2;
                                        break;
                                    case 3:
                                        getPointsFrom = 6;
                                        break;
                                    case 4:
                                        getPointsFrom = 5;
                                        break;
                                    default:
                                        getPointsFrom = -1;
                                        break;
                                }
                                GetPointsNewEvent.sendPointsNewWithCheck((byte) getPointsFrom,
                                        (byte) 1);
                            }
                        }
                        // Every error path ends with the idle task disabled.
                        TaskManager.getInstance().setIdleTaskEnabled(false);
                    }
                });
            }
        }
    }

    /**
     * 1→1, 4→4, everything else, including 3, →2.
     */
    static int toAdType(int checkType) {
        if (checkType == 1) {
            return 1;
        } else if (checkType == 4) {
            return 4;
        }
        return 2;
    }

    /**
     * 加载签到广告
     */
    public static void requestDailyCheckIn(final Context context, int checkType) {
        // Loads the check-in ad without contacting the server. context must be an Activity. A
        // ready ad is shown (refresh) and its request reported. Both outcomes disable the idle
        // task.
        final int adType = toAdType(checkType);
        AdLoader.reportAdClose((byte) adType);
        AdLoader.loadAd((Activity) context, AdPlacement.DAILY_CHECKIN, new AdResultListener() {
            @Override
            public void onAdReady(byte placement, AdItem adItem) {
                if (adItem != null && !adItem.isExpired()) {
                    adItem.refresh();
                    AdLoader.reportAdRequest((byte) adItem.getProvider().code, (byte) adType);
                }

                // set idle task disabled
                TaskManager.getInstance().setIdleTaskEnabled(false);
            }

            @Override
            public void onError(byte placement, int reason, String errMsg) {
                AdLoader.reportAdFailure(placement, (byte) adType, reason, errMsg);

                // set idle task disabled
                TaskManager.getInstance().setIdleTaskEnabled(false);
            }
        });
    }

    /**
     * 获取服务器返回的签到时间
     */
    public static Date getLastSigninDate() {
        UserInfo userInfo = PrefHelper.getInstance().getUserInfo();

        String signinDateString = userInfo != null ? userInfo.getLastSigninDate() : "";

        // canCheckInToday treats a null result as having no server sign-in date.
        return DateUtils2.parseDate(signinDateString);
    }

    /**
     * 是否需要签到
     */
    public static boolean isDailyCheckDue() {
        Date now = DateUtils2.now();
        long lastAwardTime = DailyRewardScheduler.getInstance().getLastAwardTime();
        Date lastAward = new Date(lastAwardTime);
        Date lastSignIn = getLastSigninDate();
        // True when either the last award time or the last server sign-in falls on the same day as
        // now.
        return !DateUtils2.isDifferentDay(lastAward, now) || !DateUtils2.isDifferentDay
                (lastSignIn, now);
    }

    /**
     * 今天能否签
     */
    public static boolean canCheckInToday() {
        long now = System.currentTimeMillis();
        Date today = new Date(now);

        long lastAwardTime = DailyRewardScheduler.getInstance().getLastAwardTime();
        Date lastAward = new Date(lastAwardTime);
        Date lastSignIn = getLastSigninDate();
        // With no server date, only the local award time decides.
        if (lastSignIn == null) {
            lastSignIn = lastAward;
        }

        // Both the award time and the server sign-in date must pass isLaterDay against today. If
        // either fails, check-in is not offered.
        return DateUtils2.isLaterDay(lastAward, today) && DateUtils2.isLaterDay(lastSignIn,
                today);
    }

    /**
     * force skips both the prompt-on-launch preference and the once-per-day limit taken from
     * getLastDailyDialogShowTime. It still requires canCheckInToday.
     */
    public static boolean shouldShowDailyPrompt(boolean force) {
        // 如果不是强制模式且配置是不提示,直接返回不提示
        if (!force && !PrefHelper.getInstance().getBoolean(
                "daily_sign_in_prompt_on_launch", true)) {
            return false;
        }
        long now = System.currentTimeMillis();
        Date today = new Date(now);
        long tick = PrefHelper.getInstance().getLastDailyDialogShowTime();
        Date lastShowTime = new Date(tick);

        if (force) {
            return canCheckInToday();
        } else {
            return canCheckInToday() && DateUtils2.isLaterDay(lastShowTime, today);
        }
    }
}
