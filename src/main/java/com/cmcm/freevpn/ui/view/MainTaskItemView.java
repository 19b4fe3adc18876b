/*
 * Runs the points page of a pager. It shows the user's total and today's quota and a task list
 * whose taps open daily check-in, open the invite screen, earn credit through a loaded ad, or show
 * a reward video. An ad-credit tap starts an ad load and posts a 15-second timeout message to
 * TimeoutHandler. Whichever of the load callback and the timeout acts first leads to
 * postGetCreditToCloudAndShow, which asks the cloud for credit, applies the returned GainInfo,
 * opens GetScoreActivity and restarts a cooldown kept in PrefHelper under COUNT_DOWN_TIME. The
 * flags isAdClicked, isAdCanceled and isAdWaiting are shared by the tap listener, the timeout
 * handler and canGoBack to settle that race. setActivity must run before any ad tap because it
 * creates timeoutHandler, and EventBus events drive loading state and score refreshes until onStop
 * unregisters.
 */
package com.cmcm.freevpn.ui.view;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.accountplan.quota.QuotaManager;
import com.cmcm.freevpn.advertise.AdLoader;
import com.cmcm.freevpn.advertise.callback.AdFinishListener;
import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdPlacement;
import com.cmcm.freevpn.advertise.callback.AdResultListener;
import com.cmcm.freevpn.advertise.callback.AdStatusListener;
import com.cmcm.freevpn.advertise.callback.AdType;
import com.cmcm.freevpn.advertise.provider.RewardAdHelper;
import com.cmcm.freevpn.cloud.VpnCloudService;
import com.cmcm.freevpn.cloud.MissionsFunc;
import com.cmcm.freevpn.cloud.error.CloudError;
import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.MissionList;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.data.LabelValue;
import com.cmcm.freevpn.data.Marker;
import com.cmcm.freevpn.data.Measurement;
import com.cmcm.freevpn.data.StateFlags;
import com.cmcm.freevpn.data.ViewRef;
import com.cmcm.freevpn.vpnstate.AccountPlanManager;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.AdLoadingEvent;
import com.cmcm.freevpn.report2.GetPointsEvent;
import com.cmcm.freevpn.report2.GetPointsNewEvent;
import com.cmcm.freevpn.report2.PointsPageReport;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.ui.ChooseInviteActivity;
import com.cmcm.freevpn.ui.DailyCheckInActivity;
import com.cmcm.freevpn.ui.GetScoreActivity;
import com.cmcm.freevpn.ui.PopupTask.TaskManager;
import com.cmcm.freevpn.ui.adapter.TaskAdapter;
import com.cmcm.freevpn.util.ActivityUtils;
import com.cmcm.freevpn.util.AppStoreUtils;
import com.cmcm.freevpn.util.DateUtils2;
import com.cmcm.freevpn.util.DebugLog;
import com.cmcm.freevpn.util.SyncLock;
import com.cmcm.freevpn.util.NetworkUtils;
import com.taltezo.essential.cloud.CloudConfigReader;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Date;

public class MainTaskItemView extends BasePage {
    /**
     * Fallback cooldown length in seconds, used whenever the cloud config key
     * post_ad_count_down_duration is read to restart the countdown after an ad attempt.
     */
    int defaultCountDown = 30;
    /**
     * Assigned in onRefresh, so it stays null until the first refresh; the tap handlers and
     * showGainError build their toasts with it.
     */
    Context context = null;
    @BindView(R.id.today_score)
    TextView mTvTodayScore;
    @BindView(R.id.total_score)
    TextView mTvTotalScore;
    /**
     * Replaced by a new adapter on every onRefresh, so per-item state such as the pending flags
     * does not survive a refresh.
     */
    TaskAdapter taskAdapter = null;
    Activity activity;
    private ListView taskList;
    /**
     * Bound to the main looper and drives countDownTask; onDetach and onPause remove its pending
     * ticks so the countdown stops while the page is away.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Makes onShown preload the task ad only on the first showing for this instance.
     */
    private boolean hasReportedEnter = false;
    /**
     * Becomes true only after a successful mission fetch in getCurrentScoreData; until then
     * onShown, onInit and the StateFlags event keep trying to fetch.
     */
    private boolean hasLoadedScore = false;
    /**
     * Last quota values read from scoreStore; they are reassigned each time the two score views
     * are rewritten.
     */
    int totalScore = 0;
    int todayScore = 0;

    /**
     * Passed to TaskAdapter and used to scope the reward-ad LiveData observer registered in the
     * constructor.
     */
    LifecycleOwner lifecycleOwner;

    /**
     * Read by canGoBack to decide whether a back press should cancel a pending ad load; setLoading
     * and hideLoading write it.
     */
    private boolean isLoading = false;

    /**
     * Set once loadAndShowAd has refreshed a non-expired ad item; it later makes a failed task-ad
     * load show the error toast instead of the preparing toast.
     */
    boolean adShown = false;
    /**
     * True from an ad-credit tap until the first load reports a status; while true and not
     * loading, a back press in canGoBack cancels the wait.
     */
    boolean isAdClicked = false;
    /**
     * Set by canGoBack when the user backs out of an ad wait, so a late onStatus from that load
     * ignores the result.
     */
    boolean isAdCanceled = false;
    /**
     * Set by TimeoutHandler when the 15-second limit passes; it tells late callbacks of the first
     * load that the timeout path already took over.
     */
    boolean isAdWaiting = false;

    /**
     * Registers an observer with an empty callback on the reward-ad LiveData, scoped to the given
     * lifecycle owner, so the observation ends with that owner.
     */
    public MainTaskItemView(Context context, LifecycleOwner lifecycleOwner) {
        super(context);
        this.lifecycleOwner = lifecycleOwner;
        RewardAdHelper rewardAdHelper = RewardAdHelper.INSTANCE;
        RewardAdHelper.getRewardAdLiveData().observe(lifecycleOwner, new Observer<RewardedVideoAd>() {
            @Override
            public final void onChanged(RewardedVideoAd value) {
                // Nothing to do here; the observer only needs to be registered.
            }
        });
    }

    /**
     * Quota source for both score views; getCurrentScoreData and applyGainInfo update the
     * underlying AccountPlanManager and then read back from here.
     */
    QuotaManager scoreStore = AccountPlanManager.getInstance();

    @Override
    public final void initViews() {
        // Binding must come before onRefresh, which writes to mTvTotalScore and mTvTodayScore;
        // those fields are null until ButterKnife fills them.
        ButterKnife.bind(this);
        super.onFinishInflate();
        onRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_task_item_layout;
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
        // The ad-credit tap and canGoBack both use timeoutHandler, so this call has to happen
        // before the user can tap a task.
        timeoutHandler = new TimeoutHandler(this.activity);
    }

    @Override
    public final void onRefresh() {
        this.context = getContext();
        mTvTotalScore.setText(String.valueOf(scoreStore.getTotalQuota()));
        mTvTodayScore.setText(String.valueOf(scoreStore.getTodayGainedQuota()));
        taskList = (ListView) findViewById(R.id.task_list);
        taskAdapter = new TaskAdapter(getContext(), lifecycleOwner);
        taskList.setAdapter(taskAdapter);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // getTask can return null for a position, in which case the tap does nothing.
                TaskAdapter.TaskItem taskItem = taskAdapter.getTask(position);
                if (taskItem != null) {
                    switch (taskItem.type) {
                        case 0: {
                            new GetPointsEvent((byte) 6, (byte) 2).send();
                            activity.overridePendingTransition(R.anim.slide_up_animation, R.anim.no_change);
                            Intent intent = new Intent(activity, DailyCheckInActivity.class);
                            ActivityUtils.startActivitySafely(activity, intent);
                            break;
                        }
                        case 1: {
                            // A second tap on the invite task while it is pending does nothing, so
                            // the invite screen opens only once per adapter.
                            if (taskItem.pending) {
                                break;
                            }
                            taskItem.pending = true;
                            new GetPointsEvent((byte) 7, (byte) 2).send();
                            reportTaskAction((byte) 3);
                            Intent intent = new Intent(activity, ChooseInviteActivity.class);
                            activity.overridePendingTransition(R.anim.slide_up_animation, R.anim.no_change);
                            ActivityUtils.startActivitySafely(activity, intent);
                            break;
                        }
                        case 2: {
                            // Marked pending before the checks, so the item is pending even when
                            // the tap ends offline or during the cooldown.
                            taskItem.pending = true;
                            if (NetworkUtils.isNetworkConnected(context)) {
                                // A non-zero stored countdown means a cooldown from an earlier
                                // attempt is still running; the tap only shows the preparing toast
                                // and returns without redrawing the list.
                                boolean leftCountDown = PrefHelper.getInstance().getInt("COUNT_DOWN_TIME", 0) != 0;
                                if (leftCountDown) {
                                    ToastCompat.makeText(context, context.getResources().getString(R.string.vpn_pointpage_ad_preparing), Toast.LENGTH_LONG).show();
                                    return;
                                } else {
                                    new GetPointsEvent((byte) 8, (byte) 2).send();
                                    reportTaskAction((byte) 4);
                                    isAdClicked = true;
                                    isAdCanceled = false;
                                    // Stays enabled for the whole ad load; each completion path
                                    // below disables it again, including the paths that end
                                    // because the activity is finishing.
                                    TaskManager.getInstance().setDefaultTaskEnabled(true);
                                    setLoading(false);
                                    byte mAdType = (byte) AdType.ADMOB_INTERSTITIAL_H.code;
                                    isAdWaiting = false;
                                    // Clears any earlier timeout so only one is pending. For
                                    // example, if the load reports status after 4 s, onStatus
                                    // removes this message and posts the credit. If nothing
                                    // arrives within 15 s, TimeoutHandler sets isAdWaiting and
                                    // starts a second load. If the first load then finishes at 18
                                    // s, onStatus sees isAdWaiting, clears it and skips posting.
                                    timeoutHandler.removeMessages(1);
                                    Message message = timeoutHandler.obtainMessage(1);
                                    Bundle bundle = new Bundle();
                                    // The bundle carries the ad type and whether the tap came from
                                    // the countdown; loadAdAfterTimeout uses both for its reports,
                                    // and false here means click type 3.
                                    bundle.putByte("ad_type_key", mAdType);
                                    bundle.putBoolean("is_count_down_click", false);
                                    message.setData(bundle);
                                    timeoutHandler.sendMessageDelayed(message, 15000L);
                                    final long startTime = System.currentTimeMillis();
                                    DebugLog.logEssential("onGetCreditItemClicked start: " + startTime);
                                    AdLoader.loadAdForActivity(activity, AdPlacement.TASK, new AdStatusListener() {
                                        @Override
                                        public void onStatus(byte loadedType) {
                                            // Cleared even when the wait was cancelled, so a later
                                            // back press no longer treats the page as waiting on
                                            // an ad.
                                            isAdClicked = false;
                                            // After the user backed out, the result is ignored
                                            // entirely: no report, no credit and no change to the
                                            // default task here.
                                            if (!isAdCanceled) {
                                                timeoutHandler.removeMessages(1);
                                                DebugLog.logEssential("onAdLoaded end: " + System.currentTimeMillis());
                                                // Reports how long the load took, in milliseconds
                                                // clamped to the int range by elapsedMillisInt.
                                                AdLoader.reportAdClick(loadedType, (byte) 3, elapsedMillisInt(startTime));
                                                if (activity.isFinishing()) {
                                                    TaskManager.getInstance().setDefaultTaskEnabled(false);
                                                } else {
                                                    // The timeout already handled this click if it fired first
                                                    if (!isAdWaiting) {
                                                        postGetCreditToCloudAndShow(true, false);
                                                    }
                                                    isAdWaiting = false;
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(byte failedType, int errorCode, String errorMessage) {
                                            timeoutHandler.removeMessages(1);
                                            AdLoader.reportAdFailureDetail(failedType, (byte) 3, errorCode, errorMessage, elapsedMillisInt(startTime));
                                            // The timeout already started its own load, which
                                            // gives the user feedback and credit, so a late
                                            // failure of the first load only disables the default
                                            // task.
                                            if (isAdWaiting) {
                                                isAdWaiting = false;
                                                TaskManager.getInstance().setDefaultTaskEnabled(false);
                                            } else {
                                                DebugLog.logEssential("onAdLoadError end: " + System.currentTimeMillis() + " , code: " + errorCode + " , " + errorMessage);
                                                PrefHelper.getInstance();
                                                // The cooldown starts on this failure only when
                                                // PrefHelper.getFirstAdTaskVisible is true;
                                                // otherwise the task stays tappable at once.
                                                if (PrefHelper.getFirstAdTaskVisible()) {
                                                    // Cooldown length comes from cloud config, falling
                                                    // back to defaultCountDown (30 s) when the key is
                                                    // absent.
                                                    int countDownTime = CloudConfigReader.getInt("cm_vpn", "post_ad_count_down_duration", defaultCountDown);
                                                    PrefHelper.getInstance().setCountDownTime(countDownTime);
                                                    activity.runOnUiThread(countDownTask);
                                                }
                                                if (activity.isFinishing()) {
                                                    TaskManager.getInstance().setDefaultTaskEnabled(false);
                                                } else {
                                                    hideLoading();
                                                    TaskManager.getInstance().setDefaultTaskEnabled(false);
                                                    // Error code 1002, or an earlier ad having been
                                                    // shown on this page, gives the error toast; any
                                                    // other failure gives the preparing toast.
                                                    if (errorCode == 1002 || adShown) {
                                                        ToastCompat.makeText(context, context.getResources().getString(R.string.vpn_pointpage_ad_error), Toast.LENGTH_LONG).show();
                                                    } else {
                                                        ToastCompat.makeText(context, context.getResources().getString(R.string.vpn_pointpage_ad_preparing), Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                ToastCompat.makeText(context, context.getResources().getString(R.string.vpn_toast_no_internet), Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                        case 3: {
                            // The reward task needs a connection; when offline it returns early
                            // with a toast and no redraw.
                            if (!NetworkUtils.isNetworkConnected(context)) {
                                ToastCompat
                                        .makeText(context, context.getResources().getString(R.string.vpn_toast_no_internet), Toast.LENGTH_LONG)
                                        .show();
                                return;
                            }

                            // A ready reward ad is shown straight away and the method returns
                            // without redrawing; otherwise the user sees the preparing toast and
                            // the list redraws.
                            if (RewardAdHelper.isRewardAdReady()) {
                                RewardAdHelper rewardAdHelper = RewardAdHelper.INSTANCE;
                                ((RewardedVideoAd) RewardAdHelper.getRewardAdLiveData().getValue()).show();
                                return;
                            } else {
                                ToastCompat.makeText(context,
                                        context.getResources().getString(R.string.vpn_pointpage_ad_preparing), Toast.LENGTH_LONG).show();
                            }
                            break;
                        }
                        default:
                            return;
                    }

                    // Reached only by branches that end in break, so taps that return early do not
                    // redraw.
                    taskAdapter.notifyDataSetChanged();
                }
            }
        });

        // onRefresh runs on every selection of the page, and again from initViews on the first.
        if (!EventBus.getDefault().isRegistered(this)) {
            // Guarded because onRefresh runs many times, while the single unregister happens in
            // onStop.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final void onShown() {
        super.onShown();
        taskAdapter.animateRedPoint = true;
        if (!hasLoadedScore) {
            // refreshScoreIfNeeded checks hasLoadedScore again together with its day and
            // preference tests, so this guard only skips the call once a fetch has succeeded.
            refreshScoreIfNeeded();
        }
        updateCountDown();
        new GetPointsEvent((byte) 5, (byte) 1).send();
        refreshScores();
        reportTaskAction((byte) 1);
        if (!hasReportedEnter) {
            hasReportedEnter = true;
            AdLoader.preloadAd(activity, AdPlacement.TASK);
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        PrefHelper.getInstance().putLong("LEAVE_PAGE_TIME", SystemClock.elapsedRealtime());
        uiHandler.removeCallbacks(countDownTask);
        taskAdapter.animateRedPoint = false;
    }

    @Override
    public final boolean canGoBack() {
        if (activity.isFinishing() || isLoading) {
            return true;
        } else if (!isLoading && isAdClicked) {
            isAdCanceled = true;
            timeoutHandler.removeMessages(1);
            hideLoading();
            return true;
        }

        return false;
    }

    @Override
    public final boolean onPageActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            loadAndShowAd(AdPlacement.TASK, (byte) 3, false);
            return true;
        }
        return false;
    }

    @Override
    public final void onPause() {
        uiHandler.removeCallbacks(countDownTask);
        PrefHelper.getInstance().putLong("LEAVE_PAGE_TIME", SystemClock.elapsedRealtime());
    }

    @Override
    public final void onInit() {
        updateCountDown();
        PrefHelper.getInstance().putBoolean("INVITE_FRIEND_BTN", true);
        updateScoreViews();

        if (!hasLoadedScore) {
            refreshScoreIfNeeded();
        }
    }

    /**
     * Shortens the stored countdown by the whole seconds since the page was left. For example,
     * with COUNT_DOWN_TIME 30 and a departure 12.4 s ago, 12400 is not above 30000, so the new
     * value is 30 - 12 = 18. With a departure 45 s ago the value becomes 0.
     */
    private void updateCountDown() {
        long currentTime = SystemClock.elapsedRealtime();
        long leaveTime = PrefHelper.getInstance().getLong("LEAVE_PAGE_TIME", 0L);
        // A negative difference is reset as well, because elapsedRealtime starts again from zero
        // after a reboot while the saved leave time persists.
        if ((currentTime - leaveTime > PrefHelper.getInstance().getInt("COUNT_DOWN_TIME", 0) * 1000) || (currentTime - leaveTime < 0)) {
            PrefHelper.getInstance().setCountDownTime(0);
        } else {
            int countDownTime = PrefHelper.getInstance().getInt("COUNT_DOWN_TIME", 0) - (int) ((currentTime - leaveTime) / 1000);
            PrefHelper.getInstance().setCountDownTime(countDownTime);
        }
        // Restarts ticking only when time remains; removing first keeps a single chain of ticks on
        // uiHandler.
        if (PrefHelper.getInstance().getInt("COUNT_DOWN_TIME", 0) != 0) {
            uiHandler.removeCallbacks(countDownTask);
            uiHandler.post(countDownTask);
        }
    }

    /**
     * Each tick redraws the list and then lowers the stored countdown by one, reposting itself
     * every second while the value was non-zero. Starting at 3, it runs four times: it writes 2, 1
     * and 0, and the fourth run sees 0 and stops. It reposts through uiHandler even when it was
     * first started with runOnUiThread, so removing callbacks from uiHandler stops it.
     */
    final Runnable countDownTask = new Runnable() {
        @Override
        public final void run() {
            int countDownTime = PrefHelper.getInstance().getInt("COUNT_DOWN_TIME", 0);
            taskAdapter.notifyDataSetChanged();
            if (countDownTime != 0) {
                PrefHelper.getInstance().setCountDownTime(countDownTime - 1);
                uiHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public final void onStop() {
        EventBus.getDefault().unregister(this);
        if (cloudDisposable != null && !cloudDisposable.isDisposed()) {
            cloudDisposable.dispose();
            cloudDisposable = null;
            TaskManager.getInstance().setDefaultTaskEnabled(false);
        }
        if (adDisposable != null && !adDisposable.isDisposed()) {
            adDisposable.dispose();
            adDisposable = null;
            TaskManager.getInstance().setIdleTaskEnabled(false);
        }
    }

    /**
     * Gives the host a single background view id, the page's root layout.
     */
    public int[] getBackgroundViewId() {
        return new int[]{R.id.root_layout};
    }

    private void getCurrentScoreData() {
        // Does nothing unless the device is connected and a non-empty token is stored. The
        // missions request starts from SyncLock.INSTANCE, is expanded by MissionsFunc, retried
        // through applyErrorRetry, runs on the io scheduler and delivers on the main thread.
        if (NetworkUtils.isConnected(getContext())) {
            Token token = PrefHelper.getInstance().getToken();
            if (token != null && !TextUtils.isEmpty(token.getToken())) {
                setLoading(false);
                VpnCloudService cloudService = VpnCloudService.getInstance();
                cloudService.applyErrorRetry(Observable.just(SyncLock.INSTANCE).flatMap(new MissionsFunc(cloudService)))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<MissionList>() {
                            @Override
                            public final void accept(MissionList data) {
                                if (data != null) {
                                    if (data != null) {
                                        // AccountPlanManager takes the mission list first, so the
                                        // total shown next is read back from the updated store,
                                        // while today's value comes straight from the response.
                                        AccountPlanManager.applyMissionList(data);
                                        totalScore = scoreStore.getTotalQuota();
                                        todayScore = data.getTodayGainedQuota();
                                        mTvTotalScore.setText(String.valueOf(totalScore));
                                        mTvTodayScore.setText(String.valueOf(todayScore));
                                        // Mission id 1 sets the check-in score and id 2 the invite
                                        // score; any other id writes the credit score, so when
                                        // there are several such missions the last one in the list
                                        // wins.
                                        for (MissionList.Mission mission : data.getMissions()) {
                                            if (mission.getMid() == 1) {
                                                PrefHelper.getInstance().putInt("DAILY_CHECK_IN_EACH_SCORE", mission.getQuota());
                                            } else if (mission.getMid() == 2) {
                                                PrefHelper.getInstance().putInt("INVITE_FRIEND_EACH_SCORE", mission.getQuota());
                                            } else {
                                                PrefHelper.getInstance().putInt("GET_CREDIT_EACH_SCORE", mission.getQuota());
                                            }
                                        }
                                        taskAdapter.notifyDataSetChanged();
                                    }
                                    // Stores the fetch time and clears the invite-dialog flag, the
                                    // two values refreshScoreIfNeeded reads to decide whether to
                                    // fetch again.
                                    hasLoadedScore = true;
                                    PrefHelper.getInstance();
                                    PrefHelper.setLastTaskItemActEnterTime(System.currentTimeMillis());
                                    PrefHelper.getInstance();
                                    PrefHelper.setInviteFriendDialogShowFlag(false);
                                    hideLoading();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public final void accept(Throwable data) {
                                // On failure hasLoadedScore stays false, so a later showing or
                                // event retries. Only an HTTP error whose detail code is 3 gets
                                // visible handling, the date-invalid screen; other errors only
                                // clear loading.
                                hideLoading();
                                if (data instanceof RetrofitException) {
                                    RetrofitException error = (RetrofitException) data;
                                    if (error.getKind() == RetrofitException.Kind.HTTP) {
                                        CloudError cloudError = error.getErrorBodyAs(CloudError.class);
                                        if (cloudError != null && cloudError.getDetailError()
                                                .getCode() == 3) {
                                            showDateInvalidScreen();
                                        }
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Shows loading, then loads an ad for the placement. A non-null, non-expired item is refreshed
     * and reported with the given click type, and its finish listener shows the more-ads toast
     * when showToast is set. The error path reports the failure and shows the same toast when
     * asked. Both paths disable the default task.
     */
    private void loadAndShowAd(final AdPlacement placement, final byte type, final boolean showToast) {
        setLoading(true);
        AdLoader.loadAd(activity, placement, new AdResultListener() {
            @Override
            public void onAdReady(byte adType, AdItem item) {
                if (item != null) {
                    if (!item.isExpired()) {
                        if (showToast) {
                            item.setOnFinished(new AdFinishListener() {
                                @Override
                                public void onFinished() {
                                    ToastCompat
                                            .makeText(context,
                                                    getResources().getString(R.string.vpn_ad_toast_more_ad), Toast.LENGTH_LONG)
                                            .show();
                                }
                            });
                        }
                        item.refresh();
                        AdLoader.reportAdRequest((byte) item.getProvider().code, type);
                        adShown = true;
                    }
                    // Runs for expired items as well as fresh ones, but only when the item is not
                    // null.
                    hideLoading();
                }
                TaskManager.getInstance().setDefaultTaskEnabled(false);
            }

            @Override
            public void onError(byte adType, int errorCode, String errorMessage) {
                AdLoader.reportAdFailure(adType, type, errorCode, errorMessage);
                if (showToast) {
                    ToastCompat.makeText(context, getResources().getString(R.string.vpn_ad_toast_more_ad), Toast.LENGTH_LONG).show();
                }
                hideLoading();
                TaskManager.getInstance().setDefaultTaskEnabled(false);
            }
        });
    }

    /**
     * Joins the share-code text and the share URL with two spaces between them.
     */
    private String getSharedText() {
        String s = getContext().getString(R.string.vpn_share_link_code, AppStoreUtils.getShareCode());
        s += "  " + AppStoreUtils.getShareUrl();
        return s;
    }

    /**
     * Only isLoading depends on the argument; the pager host is told to stop paging and show
     * loading for this page's index either way. It is synchronized on this page together with
     * hideLoading.
     */
    private synchronized void setLoading(boolean loading) {
        this.isLoading = loading;
        if (pagerHost != null) {
            pagerHost.setPagingForPage(false, getIndex());
            pagerHost.setPageLoading(true, getIndex());
        }
    }

    final synchronized void hideLoading() {
        // Undoes setLoading: clears the flag, allows paging again and hides the loading indicator
        // for this page.
        isLoading = false;
        if (pagerHost != null) {
            pagerHost.setPagingForPage(true, getIndex());
            pagerHost.setPageLoading(false, getIndex());
        }
    }

    private void refreshScoreIfNeeded() {
        // Fetches when no fetch has succeeded yet, when DateUtils2.isDifferentDay reports the last
        // successful fetch on another day, when the invite-dialog flag is set, or when any of the
        // three per-task scores is still 0. For example, a fetch at 23:50 followed by a visit at
        // 00:05 triggers a new fetch, as the day changed.
        long currentTime = System.currentTimeMillis();

        PrefHelper.getInstance();
        long lastTaskItemEnterTime = PrefHelper.getLastTaskItemActEnterTime();
        boolean different = DateUtils2.isDifferentDay(new Date(currentTime), new Date(lastTaskItemEnterTime));

        PrefHelper.getInstance();
        boolean inviteDialogShown = PrefHelper.getInviteFriendDialogShowFlag();

        boolean shouldRefresh = PrefHelper.getInstance().getInt("DAILY_CHECK_IN_EACH_SCORE", 0) == 0
                || PrefHelper.getInstance().getInt("INVITE_FRIEND_EACH_SCORE", 0) == 0 || PrefHelper.getInstance()
                .getInt("GET_CREDIT_EACH_SCORE", 0) == 0;
        if (!hasLoadedScore || different || inviteDialogShown || shouldRefresh) {
            getCurrentScoreData();
        }
    }

    /**
     * Each Marker event goes through the same checks as a page showing.
     */
    public void onEventMainThread(Marker marker) {
        refreshScoreIfNeeded();
    }

    /**
     * Fetches scores on this event only while none have loaded yet and a connection exists.
     */
    public void onEventMainThread(StateFlags flags) {
        if (NetworkUtils.isNetworkConnected(getContext())) {
            if (!hasLoadedScore) {
                getCurrentScoreData();
            }
        }
    }

    /**
     * Dispatches on the label text; show and dismiss toggle loading, update_quota redraws scores,
     * and the date-invalid text opens that screen. Other texts are ignored.
     */
    public void onEventMainThread(final LabelValue label) {
        if (label.text.equals("event_show_loading_anim")) {
            setLoading(true);
        } else if (label.text.equals("event_dismiss_loading_anim")) {
            hideLoading();
        } else if (label.text.equals("event_update_quota")) {
            refreshScores();
        } else if (label.text.equals("event_show_date_invalid_screen")) {
            showDateInvalidScreen();
        }
    }

    public void onEventMainThread(final Measurement measurement) {
        new StringBuilder("event ").append(measurement.getValue());
        DebugLog.flush();
        // The one-element source only starts the chain, so the cloud call is built inside flatMap
        // on the io scheduler and its result arrives on the main thread.
        Observable.fromArray(new Integer[]{0}).flatMap(new Function() {
            @Override
            public final Object apply(Object value) {
                return VpnCloudService.getInstance()
                        .gainByMultiple(RewardAdHelper.getBoostConfig(measurement.classify()));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<GainInfo>() {
                    @Override
                    public final void accept(GainInfo data) {
                        // Reports the boost amount for this measurement's class, then pushes the
                        // gain into the quota store and the score views.
                        GetPointsNewEvent.sendPointsNew((byte) 8, RewardAdHelper.getBoostForDuration(measurement.classify()));
                        applyGainInfo(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable data) {
                        // A failure ends the stream without running the completion action, so the
                        // reward toast appears only after success.
                        showGainError(data);
                    }
                }, new Action() {

                    @Override
                    public void run() {
                        // Uses the application context, so the reward toast does not depend on
                        // this page's context.
                        ToastCompat.makeText(FreeVPNApplication.getInstance(),
                                FreeVPNApplication.getInstance()
                                        .getString(R.string.vpn_pointpage_toast_gotreward,
                                                RewardAdHelper.getBoostForDuration(measurement.classify()))
                                , Toast.LENGTH_LONG).show();
                    }
                });
    }

    // Fires when the task ad takes too long to load.
    final class TimeoutHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        /**
         * The implicit Handler() constructor binds to the looper of the calling thread, so timeout
         * messages run on the thread that called setActivity.
         */
        public TimeoutHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 1: {
                        // Set before the second load starts, so any late callback of the first
                        // load sees that the timeout path has taken over.
                        isAdWaiting = true;
                        Bundle bundle = msg.getData();
                        byte adType = bundle.getByte("ad_type_key");
                        boolean isCountDownClick = bundle.getBoolean("is_count_down_click", false);
                        loadAdAfterTimeout(adType, isCountDownClick);
                        break;
                    }
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Null until setActivity; the ad-credit tap and canGoBack use it to post and cancel the
     * 15-second timeout.
     */
    TimeoutHandler timeoutHandler;

    /**
     * Holds the running credit request so onStop can dispose it.
     */
    Disposable cloudDisposable;
    private Disposable adDisposable;

    private void updateScoreViews() {
        // Reads both values from scoreStore and writes them to the cached fields and the two text
        // views.
        totalScore = scoreStore.getTotalQuota();
        todayScore = scoreStore.getTodayGainedQuota();
        mTvTotalScore.setText(String.valueOf(totalScore));
        mTvTodayScore.setText(String.valueOf(todayScore));
    }

    private void refreshScores() {
        // Also redraws the list, because the task rows are drawn from the same stored scores.
        updateScoreViews();
        taskAdapter.notifyDataSetChanged();
    }

    private void applyGainInfo(GainInfo data) {
        // Pushes the gain into AccountPlanManager, reads the resulting totals back through
        // scoreStore, shows them and writes the same values back to the store.
        AccountPlanManager.applyGainInfo(data);
        totalScore = scoreStore.getTotalQuota();
        todayScore = scoreStore.getTodayGainedQuota();
        mTvTotalScore.setText(String.valueOf(totalScore));
        mTvTodayScore.setText(String.valueOf(todayScore));
        scoreStore.setTotalQuota(totalScore);
        scoreStore.setTodayGainedQuota(todayScore);
    }

    void loadAdAfterTimeout(byte adType, final boolean isCountDownClick) {
        // Count-down taps report as click type 7 and normal taps as 3. The first load is first
        // reported as failed with code 4 and an empty message, then a fresh load starts without a
        // timeout of its own. On success credit is posted with an ad ready. On failure the
        // cooldown starts and credit is still posted with adReady false, so the user gets the
        // credit and GetScoreActivity opens without a result.
        final byte clickType = isCountDownClick ? (byte) 7 : (byte) 3;
        AdLoader.reportAdFailure(adType, clickType, 4, "");
        final long startTime = System.currentTimeMillis();
        AdLoader.loadAdForActivity(activity, AdPlacement.TASK, new AdStatusListener() {
            @Override
            public void onStatus(byte loadedType) {
                AdLoader.reportAdClick(loadedType, clickType, elapsedMillisInt(startTime));
                if (activity.isFinishing()) {
                    TaskManager.getInstance().setDefaultTaskEnabled(false);
                } else {
                    postGetCreditToCloudAndShow(true, isCountDownClick);
                    DebugLog.logEssential("timeout-onAdLoaded end: " + System.currentTimeMillis());
                }
            }

            @Override
            public void onFailure(byte failedType, int errorCode, String errorMessage) {
                DebugLog.logEssential("timeout-onAdLoadError end: " + System.currentTimeMillis() + " , code: " + errorCode + " , " + errorMessage);
                AdLoader.reportAdFailureDetail(failedType, clickType, errorCode, errorMessage, elapsedMillisInt(startTime));
                int countDownTime = CloudConfigReader.getInt("cm_vpn", "post_ad_count_down_duration", defaultCountDown);
                PrefHelper.getInstance().setCountDownTime(countDownTime);
                activity.runOnUiThread(countDownTask);
                if (activity.isFinishing()) {
                    TaskManager.getInstance().setDefaultTaskEnabled(false);
                } else {
                    postGetCreditToCloudAndShow(false, false);
                }
            }
        });
    }

    void postGetCreditToCloudAndShow(final boolean adReady, final boolean isCountDownClick) {
        // When the ad is ready and the tap came from the countdown, the ad is loaded and shown
        // directly with no cloud call. Otherwise gainByMultiple(1) requests the credit, and
        // success restarts the cooldown, applies the gain, reports it and opens GetScoreActivity
        // with extra_quota.
        final long startTime = System.currentTimeMillis();
        setLoading(true);
        taskAdapter.notifyDataSetChanged();
        if (adReady && isCountDownClick) {
            // Inside this branch isCountDownClick is true, so the click type is always 7 and the
            // more-ads toast is requested.
            loadAndShowAd(AdPlacement.TASK, isCountDownClick ? (byte) 7 : (byte) 3, isCountDownClick);
            hideLoading();
        } else {
            DebugLog.logEssential("postGetCreditToCloud start: " + System.currentTimeMillis());
            cloudDisposable = VpnCloudService.getInstance().gainByMultiple(1)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<GainInfo>() {
                        @Override
                        public final void accept(GainInfo info) {
                            reportLoadTime(startTime);
                            DebugLog.logEssential("postGetCreditToCloud end: " + System.currentTimeMillis());
                            int countDownTime = CloudConfigReader.getInt("cm_vpn", "post_ad_count_down_duration", defaultCountDown);
                            PrefHelper.getInstance().setCountDownTime(countDownTime);
                            // The cooldown restarts on every successful reply, even when the
                            // activity is finishing or the reply is null.
                            activity.runOnUiThread(countDownTask);
                            PrefHelper.getInstance();
                            PrefHelper.markCreditGained();
                            if (activity.isFinishing()) {
                                TaskManager.getInstance().setDefaultTaskEnabled(false);
                            } else {
                                if (info != null) {
                                    applyGainInfo(info);
                                    GetPointsEvent.sendPoints(isCountDownClick ? (byte) 12 : (byte) 8,
                                            PrefHelper.getInstance().getInt("GET_CREDIT_EACH_SCORE", 0));
                                    GetPointsNewEvent.sendPointsNew((byte) 4, PrefHelper.getInstance().getInt("GET_CREDIT_EACH_SCORE", 0));
                                    reportTaskAction(isCountDownClick ? (byte) 6 : (byte) 4);
                                    Intent intent = new Intent(context, GetScoreActivity.class);
                                    intent.putExtra("extra_quota", PrefHelper.getInstance().getInt("GET_CREDIT_EACH_SCORE", 0));
                                    // With an ad ready, the score screen opens for result code 2,
                                    // and onPageActivityResult shows the ad on return. This path
                                    // returns before disabling the default task; loadAndShowAd
                                    // disables it from its callbacks.
                                    if (adReady) {
                                        // Casts context to Activity, so the view must have been
                                        // inflated with the activity as its context.
                                        ActivityUtils.startActivityForResultSafely((Activity) context, intent, 2);
                                        hideLoading();
                                        return;
                                    }
                                    ActivityUtils.startActivitySafely(context, intent);
                                }
                                hideLoading();
                                TaskManager.getInstance().setDefaultTaskEnabled(false);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public final void accept(Throwable error) {
                            // A failed credit request still restarts the cooldown before the error
                            // is shown, unless the activity is finishing.
                            hideLoading();
                            if (activity.isFinishing()) {
                                TaskManager.getInstance().setDefaultTaskEnabled(false);
                            } else {
                                int countDownTime = CloudConfigReader.getInt("cm_vpn", "post_ad_count_down_duration", defaultCountDown);
                                PrefHelper.getInstance().setCountDownTime(countDownTime);
                                activity.runOnUiThread(countDownTask);
                                showGainError(error);
                                TaskManager.getInstance().setDefaultTaskEnabled(false);
                            }
                        }
                    });
        }
    }

    void showGainError(Throwable data) {
        // HTTP errors with detail code 3 open the date-invalid screen, code 110 shows the ad error
        // toast and 111 the quota-exceeded toast; any other code or a missing detail shows
        // nothing. Non-HTTP Retrofit errors and any other throwable show the unstable-internet
        // toast.
        if (data instanceof RetrofitException) {
            RetrofitException error = (RetrofitException) data;
            if (error.getKind() == RetrofitException.Kind.HTTP) {
                CloudError cloudError = error.getErrorBodyAs(CloudError.class);
                if (cloudError != null && cloudError.getDetailError() != null) {
                    if (cloudError.getDetailError().getCode() == 3) {
                        showDateInvalidScreen();
                    } else if (cloudError.getDetailError().getCode() == 110) {
                        ToastCompat
                                .makeText(context, context.getResources()
                                        .getString(R.string.vpn_pointpage_ad_error), Toast.LENGTH_LONG)
                                .show();
                    } else if (cloudError.getDetailError().getCode() == 111) {
                        ToastCompat
                                .makeText(context, context.getResources()
                                                .getString(R.string.vpn_pointpage_ad_quota_exceeds),
                                        Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                ToastCompat
                        .makeText(context, context.getResources()
                                .getString(R.string.vpn_mainpage_unstable_internet), Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            ToastCompat.makeText(context, context.getResources()
                            .getString(R.string.vpn_mainpage_unstable_internet),
                    Toast.LENGTH_LONG).show();
        }
    }

    static void reportLoadTime(long start) {
        // Reports the milliseconds since start, clamped to int by elapsedMillisInt.
        new AdLoadingEvent(elapsedMillisInt(start)).send();
    }

    static void showDateInvalidScreen() {
        // Posts the system-time prompt on EventBus wrapped in a ViewRef, so whichever subscriber
        // handles ViewRef displays it.
        ViewRef viewRef = new ViewRef();
        viewRef.view = new ErrorPromptConfig.SystemTimePrompt();
        EventBus.getDefault().post(viewRef);
    }

    static int elapsedMillisInt(long start) {
        // Clamps the elapsed time at Integer.MAX_VALUE; for example, a start 1000 ms ago gives
        // 1000, and a start 3000000000 ms ago gives 2147483647.
        long millis = System.currentTimeMillis() - start;
        return millis > 0x7FFFFFFF ? 0x7FFFFFFF : (int) millis;
    }

    static void reportTaskAction(byte act) {
        // Sends the points-page report with first byte 1 and the given action; this page uses 1 on
        // showing, 3 for invite, 4 for ad credit and 6 for countdown credit.
        new PointsPageReport((byte) 1, act).send();
    }
}
