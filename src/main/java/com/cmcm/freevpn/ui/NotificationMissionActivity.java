/*
 * Handles a tap on a gift notification. It logs the tap, then onStart picks a path from the
 * launch_behavior extra. For behavior 2 it claims the gift through the cloud service off the main
 * thread, applies the returned quota, loads a task ad and opens GetScoreActivity with the quota. A
 * failed claim shows a toast chosen by the server error code and goes to the main screen. Other
 * behaviors cancel notification 1006 and go straight home. pendingTask, set when an ad arrives,
 * decides whether onResume shows the loading view and whether onActivityResult waits for the ad
 * before leaving.
 */
package com.cmcm.freevpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cmcm.freevpn.MainActivityPagerSlidingTab;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.advertise.AdLoader;
import com.cmcm.freevpn.advertise.callback.AdFinishListener;
import com.cmcm.freevpn.advertise.callback.AdItem;
import com.cmcm.freevpn.advertise.callback.AdPlacement;
import com.cmcm.freevpn.advertise.callback.AdResultListener;
import com.cmcm.freevpn.cloud.VpnCloudService;
import com.cmcm.freevpn.cloud.GiftFunc;
import com.cmcm.freevpn.cloud.error.CloudError;
import com.cmcm.freevpn.cloud.error.RetrofitException;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.notification.NotificationHelper;
import com.cmcm.freevpn.report2.GetPointsNewEvent;
import com.cmcm.freevpn.report2.NotiEvent;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.ui.view.VPNLoadingView;
import com.cmcm.freevpn.util.ActivityUtils;
import com.cmcm.freevpn.util.SyncLock;
import com.cmcm.freevpn.vpnstate.AccountPlanManager;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class NotificationMissionActivity extends BaseAppCompatActivity {

  private static final String TAG = NotificationMissionActivity.class.getSimpleName();

  /**
   * Quota result of a successful claim. It stays null when the claim fails, and the ad-error
   * handler checks that before opening GetScoreActivity.
   */
  GainInfo gainInfo;

  @BindView(R.id.loading_progress_view)
  VPNLoadingView mLoadingProgressView;
  @BindView(R.id.loading_view)
  View mLoadingView;

  /**
   * Ad delivered by the task ad load. While it is null, onResume shows the loading view. After
   * GetScoreActivity returns OK, it decides whether to go home at once or only when the ad
   * finishes.
   */
  AdItem pendingTask;

  /**
   * Set on the first onStart so the launch flow runs once; later onStart calls, such as after
   * returning from GetScoreActivity, return early.
   */
  private boolean launchHandled;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_festival_mission);
    ButterKnife.bind(NotificationMissionActivity.this);

    // The gift id defaults to -1 when the extra is missing and is reported as text, so a missing
    // id is sent as "-1".
    int id = getIntent().getIntExtra("gift_id", -1);
    new NotiEvent((byte) 6, (byte) 2,
        String.valueOf(id))
        .send();
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (launchHandled) {
      return;
    }
    launchHandled = true;
    Intent intent = getIntent();
    // A missing intent or missing extra falls back to behavior 1, the go-home path.
    int launchBehavior = intent != null ? intent.getIntExtra("launch_behavior",
        1) : 1;

    switch (launchBehavior) {
      case 2: {
        int giftId = getIntent().getIntExtra("gift_id", -1);
        VpnCloudService cloudService = VpnCloudService.getInstance();
        // applyErrorRetry wraps the gift request; the network work runs on the io scheduler and
        // results are delivered on the main thread.
        cloudService
            .applyErrorRetry(Observable.just(SyncLock.INSTANCE).flatMap(new GiftFunc(cloudService, giftId)))
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(new Function() {
              @Override
              public Object apply(Object o) {
                return Observable.just((GainInfo) o);
              }
            })
            .timeout(15L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .doOnNext(new Consumer() {
              @Override
              public void accept(Object o) {
                GainInfo info = (GainInfo) o;
                // Stored here because the later ad steps read the quota from this field rather
                // than from the stream item.
                gainInfo = info;
                AccountPlanManager.applyGainInfo(info);

                new GetPointsNewEvent((byte) 7,
                    (byte) 1,
                    info.getGainedQuota(),
                    (byte) -1).send();
              }
            })
            .doOnError(new Consumer() {
              @Override
              public void accept(Object o) {
                Throwable throwable = (Throwable) o;

                new GetPointsNewEvent((byte) 7,
                    (byte) 2,
                    -1,
                    (byte) -1).send();

                // Only an HTTP-kind RetrofitException carries a server error body worth parsing.
                // Anything else, such as a network failure or the timeout, leaves this null and
                // gets the generic unstable-internet toast.
                RetrofitException retrofitError = null;
                if (!(throwable instanceof RetrofitException)) {
                  retrofitError = null;
                } else {
                  retrofitError = (RetrofitException) throwable;
                  if (retrofitError.getKind() != RetrofitException.Kind.HTTP) {
                    retrofitError = null;
                  }
                }

                if (retrofitError == null) {
                  ToastCompat.makeText(NotificationMissionActivity.this,
                      getResources().getString(R.string.vpn_mainpage_unstable_internet),
                      Toast.LENGTH_LONG).show();
                } else {
                  CloudError error = retrofitError.getErrorBodyAs(CloudError.class);
                  if (error == null || error.getDetailError() == null) {
                    ToastCompat.makeText(NotificationMissionActivity.this,
                        getResources().getString(R.string.vpn_mainpage_unstable_internet),
                        Toast.LENGTH_LONG).show();
                  } else {
                    // The server detail code picks the message: 3 means the device time is wrong,
                    // and 170 and 171 get their own texts. Every branch here except 3 also cancels
                    // notification 1006.
                    switch (error.getDetailError().getCode()) {
                      case 3: {
                        ToastCompat.makeText(NotificationMissionActivity.this,
                            getResources().getString(R.string.vpn_error_system_time_incorrect),
                            Toast.LENGTH_LONG).show();
                        break;
                      }
                      case 170: {
                        ToastCompat.makeText(NotificationMissionActivity.this,
                            getResources().getString(R.string.vpn_cloud_noti_not_found),
                            Toast.LENGTH_LONG).show();
                        prepareAds();
                        break;
                      }
                      case 171: {
                        ToastCompat.makeText(NotificationMissionActivity.this,
                            getResources().getString(R.string.vpn_cloud_noti_claimed),
                            Toast.LENGTH_LONG).show();
                        prepareAds();
                        break;
                      }
                      default: {
                        ToastCompat.makeText(NotificationMissionActivity.this,
                            getResources().getString(R.string.vpn_mainpage_unstable_internet),
                            Toast.LENGTH_LONG).show();
                        prepareAds();
                        break;
                      }
                    }
                  }
                }

                // Every claim failure leaves for the main screen. The error still flows
                // downstream, but gainInfo was never set, so the later error handler does nothing.
                goToMain();
              }
            })
            .flatMap(new Function() {
              @Override
              public Object apply(Object o) {
                return Observable.create(new ObservableOnSubscribe<AdItem>() {
                  @Override
                  public final void subscribe(ObservableEmitter<AdItem> emitter) {
                    AdLoader.loadAd(NotificationMissionActivity.this, AdPlacement.TASK,
                        new AdTaskCallback(emitter));
                  }
                }).timeout(15L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread());
              }
            })
            .doOnError(new Consumer() {
              @Override
              public void accept(Object o) {
                // the ad could not be loaded, still show the gained quota
                if (gainInfo != null) {
                  prepareAds();

                  hideLoading();
                  Intent g = new Intent(NotificationMissionActivity.this, GetScoreActivity.class);
                  g.putExtra("extra_quota", gainInfo.getGainedQuota());
                  // Request code 2 is the one matched in onActivityResult.
                  startActivityForResult(g, 2);
                }
              }
            })
            .subscribe(new Consumer() {
              @Override
              public void accept(Object o) {
                // Keeping the ad makes onActivityResult wait for it to finish before going home.
                pendingTask = (AdItem) o;
                prepareAds();

                hideLoading();
                Intent g = new Intent(NotificationMissionActivity.this, GetScoreActivity.class);
                g.putExtra("extra_quota", gainInfo.getGainedQuota());
                startActivityForResult(g, 2);
              }
            }, new Consumer() {
              @Override
              public void accept(Object o) {
              }
            });
        break;
      }
      // Behavior 3 and the default both clear notification 1006 and go home without claiming
      // anything.
      case 3: {
        prepareAds();
        goToMain();
        break;
      }
      case 1:
      default: {
        prepareAds();
        goToMain();
        break;
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Stops the animation whenever the screen leaves view; onResume turns it back on only if no ad
    // is pending yet.
    hideLoading();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Once an ad has arrived the loading view stays hidden, since hideLoading already ran when it
    // was received.
    if (pendingTask == null) {
      mLoadingView.setVisibility(View.VISIBLE);
      mLoadingProgressView.start();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    mLoadingProgressView.stop();
  }

  @Override
  protected void onDestroy() {
    AdLoader.initialize();
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 2: {
        // Only an OK result from GetScoreActivity moves on; any other result leaves this screen
        // open.
        if (resultCode == RESULT_OK) {
          if (pendingTask == null) {
            goToMain();
          } else {
            // The listener goes home when the ad finishes and then detaches itself. It is set
            // before refresh so it is already in place when the ad finishes.
            pendingTask.setOnFinished(new AdFinishListener() {
              @Override
              public void onFinished() {
                goToMain();
                pendingTask.setOnFinished(null);
              }
            });
            pendingTask.refresh();
          }
        }
        break;
      }
    }
  }

  /**
   * Back is ignored, so this screen only closes through goToMain.
   */
  @Override
  public void onBackPressed() {
  }

  @Override
  public final int[] getFitsSystemWindowsViewIds() {
    return new int[] { R.id.root_layout };
  }

  /**
   * Hides the loading view, opens the main screen with entry_from 7 and a fade, and finishes this
   * activity. It is reached after a claim error, from the non-claim behaviors, and after
   * GetScoreActivity returns OK.
   */
  final void goToMain() {
    hideLoading();

    Intent intent = new Intent(NotificationMissionActivity.this, MainActivityPagerSlidingTab.class);
    intent.putExtra("entry_from", 7);
    ActivityUtils.startActivitySafely(NotificationMissionActivity.this, intent);
    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    finish();
  }

  final void hideLoading() {
    mLoadingProgressView.stop();
    mLoadingView.setVisibility(View.GONE);
  }

  /**
   * Cancels the notification with id 1006 through the static NotificationHelper call, after
   * getInstance is called.
   */
  static void prepareAds() {
    NotificationHelper.getInstance();
    NotificationHelper.cancelNotification(1006);
  }

  /**
   * Carries the ad provider id and error code of a failed ad load into the Rx error path.
   */
  private static final class MissionException extends Exception {
    private byte code;
    private int errorCode;

    MissionException(byte code, int errorCode, String message) {
      super(message);
      this.code = code;
      this.errorCode = errorCode;
    }
  }

  /**
   * Feeds ad loader callbacks into the ad Observable's emitter. A usable ad is emitted and
   * completes the stream, and a loader error fails the stream with a MissionException and is
   * reported with code 9.
   */
  static final class AdTaskCallback extends AdCallbackBase {
    private ObservableEmitter<? super AdItem> emitter;

    AdTaskCallback(ObservableEmitter<? super AdItem> emitter) {
      this.emitter = emitter;
    }

    @Override
    protected final void onResult(AdItem item) {
      emitter.onNext(item);
      emitter.onComplete();
    }

    @Override
    protected final void onNoResult() {
      ((ObservableEmitter) emitter).onNext(null);
      emitter.onComplete();
    }

    @Override
    public final void onError(byte providerId, int errorCode, String errorMessage) {
      emitter.onError(new MissionException(providerId, errorCode, errorMessage));
      emitter.onComplete();
      AdLoader.reportAdFailure(providerId, (byte) 9, errorCode, errorMessage);
    }
  }

  /**
   * Checks each delivered ad. A null, unloaded or expired item goes to onNoResult; a usable one
   * goes to onResult, and a request is then reported under the item's provider code and code 9.
   */
  private abstract static class AdCallbackBase implements AdResultListener {
    @Override
    public final void onAdReady(byte adType, AdItem item) {
      boolean hasItem = (item != null && item.isLoaded() && !item.isExpired());
      if (!hasItem) {
        onNoResult();
      } else {
        onResult(item);
        AdLoader.reportAdRequest((byte) item.getProvider().code, (byte) 9);
      }
    }

    protected abstract void onNoResult();

    protected abstract void onResult(AdItem item);
  }
}
