/*
 * Runs a staged network speed test screen: it binds the dial, needle, digit and result views from
 * a given root view, then drives them from background threads. startTest resets the display,
 * stamps a fresh random testId, notifies the controller and starts a ping thread and a
 * connectivity thread, each carrying a copy of that id. When connectivity passes, a delayed
 * fade-in of the dial follows, and its end starts SpeedTestManager with half the configured
 * duration for download and half for upload, reporting through VpnTestCallback. Background
 * callbacks check isCurrentTest before touching rates or the controller, so once stopTest clears
 * testId and the listener, late results from an earlier run are dropped.
 */
package com.cmcm.freevpn.speedtest.page;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.connectivity.ConnectionProbe;
import com.cmcm.freevpn.connectivity.ConnectionResult;
import com.cmcm.freevpn.receiver.WorkerThread;
import com.cmcm.freevpn.speedtest.animation.ProgressAnimator;
import com.cmcm.freevpn.speedtest.callback.SpeedTestController;
import com.cmcm.freevpn.speedtest.measure.PingStats;
import com.cmcm.freevpn.speedtest.measure.PingTester;
import com.cmcm.freevpn.speedtest.measure.PingTesterObservable;
import com.cmcm.freevpn.speedtest.measure.PingTesterOnSubscribe;
import com.cmcm.freevpn.speedtest.measure.SpeedTestManager;
import com.cmcm.freevpn.speedtest.view.PreDrawListener;
import com.cmcm.freevpn.speedtest.view.SpeedTestProgressView;
import com.cmcm.freevpn.ui.IconFontTextView;
import com.cmcm.freevpn.util.ViewUtils;
import com.taltezo.essential.cloud.CloudConfigReader;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SpeedTestPage {
	/**
	 * Codes passed to the controller's onTestFinished; showResult also reuses STATE_SUCCESS to
	 * mean the download field and STATE_FAILURE to mean the upload field.
	 */
	public static int STATE_IDLE = 1;
	public static int STATE_SUCCESS = 2;
	public static int STATE_FAILURE = 3;
	public static int STATE_TIMEOUT = 4;
	public static int STATE_CANCELLED = 5;
	private int layoutWidth;
	private int layoutHeight;
	/**
	 * Controller told about each stage; startTest keeps the previous one when passed null, and
	 * stopTest clears it.
	 */
	SpeedTestController listener;
	private int testType;
	private int screenWidth;
	private long testDuration;
	/**
	 * One shared formatter for the live digit and for the final download and upload figures.
	 */
	SpeedFormatter speedFormatter = new SpeedFormatter();
	public enum CheckItem {
		CONNECTIVITY,
		WITHOUT_LOGIN,
		ENCRYPTION,
		SSL,
		SIGNAL_STRENGTH,
		PING_LATENCY,
		PACKET_LOSS,
		WIFI_CONNECTION,
		DEVICES,
		DNS,
		ARP,
		TOTAL,
		SPEED_TEST,
		ONLINE_VIDEO
	}
	/**
	 * put is routed through storeResult, which catches any exception from ArrayMap.put, prints its
	 * stack trace and returns null, so a failed store looks to the caller the same as inserting a
	 * new key.
	 */
	private android.support.v4.util.ArrayMap<CheckItem, Integer> checkResults = new android.support.v4.util.ArrayMap<CheckItem, Integer>() {
        @Override
        public Integer put(com.cmcm.freevpn.speedtest.page.SpeedTestPage.CheckItem
        checkItem, Integer integer) {
            return storeResult(checkItem, integer);
        }

        private Integer storeResult(com.cmcm.freevpn.speedtest.page.SpeedTestPage.CheckItem
                                     checkItem, Integer integer) {
            Integer retValue = null;
            try {
                retValue = super.put(checkItem, integer);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return retValue;
        }
    };
	private boolean timeoutReached = false;
	private long stopTime = 0L;
	/**
	 * Half the content height, set in the constructor; ConnectivityTask uses it as the dial's
	 * width, and also as its height when it has to build new layout params.
	 */
	int dialSize = 0;
	/**
	 * Rates that become the shown figure after multiplying by 8 and dividing by 1024 twice;
	 * startTest zeroes all four, and VpnTestCallback raises them with Math.max before any target
	 * clamp.
	 */
	private int downloadRate = 0;
	private int downloadPeakRate = 0;
	private int uploadRate = 0;
	private int uploadPeakRate = 0;
	/**
	 * Optional ceilings in the displayed unit; a value above zero makes VpnTestCallback clamp the
	 * measured rate near it, while the default -1 leaves measurements untouched.
	 */
	private float targetDownload = -1;
	private float targetUpload = -1;
	
	/**
	 * Both handlers are built with the no-argument Handler constructor, so they bind to the
	 * constructing thread's looper, and ConnectivityTask's posts run there.
	 */
	Handler handler = new PageHandler(this) ;
	private boolean running = false;
	private Handler uiHandler = new Handler();

    private ConnectivityTask connectivityTask;
    private PingTask pingTask;

	TextView speedDigit;
	TextView speedUnit;
	
	private TextView pingValue;
    private TextView pingUnit;
	private TextView downloadValue;
    private TextView downloadUnit;
	private TextView uploadValue;
    private TextView uploadUnit;

	private ImageView dashBg;
	private RelativeLayout speedTestLayout;
    SpeedTestProgressView progressView;

	View dashBg1;
	View dashBg2;
	View dashBg3;
	IconFontTextView needleIcon;
	AlphaAnimation blinkAnimation;

    private static final AccelerateDecelerateInterpolator accelerateInterpolator = new AccelerateDecelerateInterpolator();
	private View rootView;

	public SpeedTestPage(View view, int testType) {
		this.rootView = view;
		this.testType = testType;
		screenWidth = ViewUtils.getScreenWidth(FreeVPNApplication.getInstance());
		// Shifting right by one halves the content height, e.g. 1600 pixels gives an 800-pixel
		// dial.
		dialSize = ViewUtils.getContentHeight(FreeVPNApplication.getInstance()) >> 1;
		speedDigit = (TextView) rootView.findViewById(R.id.speed_digit);
		speedUnit = (TextView) rootView.findViewById(R.id.speed_unit);
		speedDigit.setVisibility(View.INVISIBLE);
		speedUnit.setVisibility(View.INVISIBLE);
		speedDigit.setText("0.00");
		pingValue = (TextView) rootView.findViewById(R.id.speed_testing_ping_value);
		pingUnit = (TextView) rootView.findViewById(R.id.speed_testing_ping_unit);
		downloadValue = (TextView) rootView.findViewById(R.id.speed_testing_download_value);
		downloadUnit = (TextView) rootView.findViewById(R.id.speed_testing_download_unit);
		uploadValue = (TextView) rootView.findViewById(R.id.speed_testing_upload_value);
		uploadUnit = (TextView) rootView.findViewById(R.id.speed_testing_upload_unit);

		dashBg = (ImageView) rootView.findViewById(R.id.dash_bg);
		speedTestLayout = (RelativeLayout) rootView.findViewById(R.id.speed_test_layout);
		progressView = (SpeedTestProgressView) rootView.findViewById(R.id.speed_test_view);
		// Only when the progress view has not yet reported ready is a PreDrawListener attached to
		// its tree observer.
		if (!progressView.ready) {
			ViewTreeObserver viewTreeObserver = progressView.getViewTreeObserver();
			viewTreeObserver.addOnPreDrawListener(new PreDrawListener(progressView, viewTreeObserver));
		}
		dashBg1 = rootView.findViewById(R.id.dash_bg1);
		dashBg2 = rootView.findViewById(R.id.dash_bg2);
		dashBg3 = rootView.findViewById(R.id.dash_bg3);
		needleIcon = (IconFontTextView) rootView.findViewById(R.id.dash_bg4);

		// Records the layout's measured size once: the listener removes itself on the first global
		// layout, so later passes do not overwrite the values.
		speedTestLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				speedTestLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				layoutWidth = speedTestLayout.getMeasuredWidth();
				layoutHeight = speedTestLayout.getMeasuredHeight();
			}
		});

		// Digit pulse: alpha goes from 1 to 0.3 in 350 ms and reverses forever, so one full pulse
		// takes 700 ms; it starts when the dial fade-in ends and is cleared when the download
		// animator starts.
		blinkAnimation = new AlphaAnimation(1.0f, 0.3f);
		blinkAnimation.setDuration(350);
		blinkAnimation.setRepeatCount(Animation.INFINITE);
		blinkAnimation.setRepeatMode(Animation.REVERSE);

		AlphaAnimation dashBgAnimation = new AlphaAnimation(1, 0);
		dashBgAnimation.setDuration(1000);

		AlphaAnimation showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setDuration(1000);
		showAnimation.setInterpolator(new DecelerateInterpolator());

		// Read once with the constructor's testType; startTest and the speed-test launch call
		// getTestDuration again rather than using this field.
		testDuration = getTestDuration();
	}

	/**
	 * Resets the display and rates, builds the two phase animators and launches the ping and
	 * connectivity phases; it shares its monitor with stopTest and isCurrentTest, so testId is not
	 * swapped while another of them runs.
	 */
	public final synchronized void startTest(int testType, SpeedTestController listener, float targetDownload, float targetUpload) {
		this.testType = testType;
		if (listener != null) {
            this.listener = listener;
        }
		this.targetDownload = targetDownload;
		this.targetUpload = targetUpload;
		// The new id ties every later callback to this run; tasks receive copies parsed from its
		// string and compare by value through isCurrentTest.
		testId = UUID.randomUUID();

		downloadValue.setText("--");
		uploadValue.setText("--");
		downloadUnit.setVisibility(View.GONE);
		uploadUnit.setVisibility(View.GONE);

		downloadPeakRate = 0;
		downloadRate = 0;
		uploadPeakRate = 0;
		uploadRate = 0;

		// Dial and needle stay hidden until ConnectivityTask's delayed step makes them visible and
		// fades them in.
		progressView.setVisibility(View.INVISIBLE);
		needleIcon.setVisibility(View.INVISIBLE);

		state = 6;

		if (progressView != null) {
			progressView.reset();
			progressView.setCancelScan(false);
			// Puts the needle at the angle for zero percent so a new run starts from rest.
			needleIcon.setIconDegrees(progressView.angleForPercent(0));
		}

		// Each phase gets half the configured duration; with the default 10000 that is 5000 for
		// the download animator and 5000 for the upload animator.
		int duration2 = getTestDuration() / 2;

		int downloadTime = duration2;

		// Each sample the animator delivers updates the big digit, forwards the speed to the
		// controller and moves the arc and needle.
		downloadTest = new ProgressAnimator(progressView, downloadTime, "download");
		downloadTest.setListener(new BaseTestListener() {
			@Override
			public void onStarted() {
				// Stops the blink started at the end of the dial fade-in, so the digit is steady
				// during the download.
				speedDigit.clearAnimation();
                highlightDigit(false);
				highlightDigit(false);
			}

			@Override
			public void onProgress(float roundedSpeed, float currentAngle, float animationValue) {
				speedDigit.setText(speedFormatter.format(roundedSpeed));
				if (SpeedTestPage.this.listener != null) {
					SpeedTestPage.this.listener.onRealTimeSpeed(roundedSpeed);
				}
				progressView.setProgress(animationValue, currentAngle);
				float angle = progressView.angleForPercent(currentAngle);
				needleIcon.setIconDegrees(angle);
			}

			@Override
			public void onEnded() {
			}
		});

		// Same display path as the download animator; onEnded additionally sets the digit back to
		// white.
		uploadTest = new ProgressAnimator(progressView, duration2, "upload");
		uploadTest.setListener(new BaseTestListener() {
			@Override
			public void onStarted() {
                highlightDigit(false);
				highlightDigit(false);
			}

			@Override
			public void onProgress(float roundedSpeed, float currentAngle, float animationValue) {
				speedDigit.setText(speedFormatter.format(roundedSpeed));
				if (SpeedTestPage.this.listener != null) {
					SpeedTestPage.this.listener.onRealTimeSpeed(roundedSpeed);
				}
				progressView.setProgress(animationValue, currentAngle);
				float angle = progressView.angleForPercent(currentAngle);
				needleIcon.setIconDegrees(angle);
			}

			@Override
			public void onEnded() {
				highlightDigit(false);
			}
		});

		// The controller hears that the test, ping and connectivity stages all begin before any
		// worker thread is started.
		if (this.listener != null) {
			this.listener.onTestStart();
			this.listener.onPingStart();
			this.listener.onConnectivityTest();
		}
		// Flags tasks from an earlier run as cancelled; they also fail isCurrentTest because
		// testId has already been replaced.
		if (connectivityTask != null) {
			connectivityTask.cancel();
		}
		if (pingTask != null) {
			pingTask.cancel();
		}

		if (testId != null) {
			// Ping and connectivity run in parallel on their own threads, each capturing the
			// listener as it is at this point.
			pingTask = new PingTask();
            pingTask.testId = UUID.fromString(testId.toString());
            pingTask.listener = this.listener;
			new Thread(pingTask, "VPNSpeedTestPage:VPNPingTestThread").start();
			connectivityTask = new ConnectivityTask();
            connectivityTask.testId = UUID.fromString(testId.toString());
            connectivityTask.owner = this;
            connectivityTask.listener = this.listener;
			new Thread(connectivityTask, "VPNSpeedTestPage:VPNConnectivityTestThread").start();
		}
	}

	/**
	 * Expects startTest to have run, since it creates downloadTest and uploadTest. Reports
	 * cancellation with the current state value, stops the manager off the calling thread, then
	 * clears listener and testId so pending callbacks fail isCurrentTest.
	 */
	public final synchronized void stopTest() {
		downloadTest.setRunning(true);
		uploadTest.setRunning(true);
		progressView.setCancelScan(true);
		progressView.reset();
		if (stopTime > 0) {
			if (connectivityTask != null) {
				connectivityTask.cancel();
			}
			if (pingTask != null) {
				pingTask.cancel();
			}
		}
		stopTime = 0;
		if (listener != null) {
			listener.onTestFinished(true, state, STATE_CANCELLED);
		}
		// SpeedTestManager.stop runs on the shared worker thread and any exception it throws is
		// ignored, so the caller neither waits for it nor sees it fail.
		WorkerThread.getCommon().post(new Runnable() {
			@Override
			public void run() {
				try {
					SpeedTestManager.getInstance().stop();
				} catch (Exception e) {
				}
			}
		});
		// Cleared only after onTestFinished has been delivered to it.
		listener = null;
		testId = null;
	}

	private SpeedTestCallback downloadTest;

	private SpeedTestCallback uploadTest;

	volatile UUID testId;

	volatile int state;

	/**
	 * Colour is resolved on the calling thread but applied through uiHandler, since callers
	 * include the manager's callbacks; true gives gen_primary_color, false gives white. Returns
	 * early if the digit view or its context is missing.
	 */
	private void highlightDigit(boolean shouldHighlight) {

		if (speedDigit ==null || speedDigit.getContext() == null) {
			return;
		}
		final int color = android.support.v4.content.ContextCompat.getColor(speedDigit.getContext(),
				shouldHighlight ? R.color.gen_primary_color : R.color.white);
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				speedDigit.setTextColor(color);
			}
		});
	}
	
	/**
	 * Reuses one buffer and FieldPosition per instance; each call empties the buffer first so
	 * results do not pile up. The pattern "##0.00" always gives at least one integer digit and two
	 * decimals, e.g. 5.678 gives "5.68" and 0.5 gives "0.50".
	 */
	private static final class SpeedFormatter {
		private StringBuffer buffer = new StringBuffer();
		private FieldPosition position = new FieldPosition(0);
		private DecimalFormat decimalFormat = new DecimalFormat("##0.00");

		public String format(float number) {
			buffer.setLength(0);
			position.setBeginIndex(0);
			position.setEndIndex(0);
			return decimalFormat.format(number, buffer, position).toString();
		}
	}
	
	/**
	 * Compares string forms; a null on either side, including after stopTest clears testId, counts
	 * as not current.
	 */
	private synchronized boolean isCurrentTest(UUID uuid) {
		return testId != null && uuid != null && testId.toString().equals(uuid.toString());
	}
	
	/**
	 * Picks the cloud key by network type: testType 1 reads the wifi duration, any other value the
	 * mobile one, both defaulting to 10000. Callers halve the result for the download and upload
	 * phases.
	 */
	final int getTestDuration() {
		if (testType == 1) {
			return CloudConfigReader.getInt("cm_vpn", "custom_wifi_speed_test_duration_wifi", 10000)
					* 1;
		}
		return CloudConfigReader.getInt("cm_vpn", "custom_wifi_speed_test_duration_mobile", 10000);
	}

	/**
	 * Receives SpeedTestManager events for one run, identified by the testId copied in before
	 * manager.start. The animator calls in onDownloadStarted and onUploadStarted run without
	 * checking testId; rate updates and controller calls happen only while the run is current.
	 */
	class VpnTestCallback implements SpeedTestManager.SpeedTestListener {
		UUID testId;
		private final String tag = VpnTestCallback.class.getSimpleName();

		@Override
		public void onDownloadStarted() {
			downloadTest.setProgress(targetDownload);
			if (isCurrentTest(testId) && listener != null) {
				listener.onDownloadStart();
			}
		}

		@Override
		public void onUploadScheduled() {
			// The digit switches to the primary colour once download is over and upload is
			// scheduled.
			highlightDigit(true);
			if (isCurrentTest(testId)) {
                if (listener != null) {
                    listener.onDownloadDone();
                }
				SpeedTestManager manager = SpeedTestManager.getInstance();
				// Keeps the larger of the stored and the manager's download speed; the peak counts
				// the download test's maximum only when downloadTest exists and downloadTester
				// reports running, otherwise 0.
				downloadRate = Math.max(downloadRate, manager.getDownloadSpeed());
				downloadPeakRate = Math.max(downloadPeakRate, manager.downloadTest != null
						&& manager.downloadTester.isRunning() ? manager.downloadTest.getMaxSpeed() : 0);
				// The rate is converted to the displayed unit and compared with the target plus a
				// random jitter in [-1/3, 1/3). Example: target 10 with jitter giving 10.2, rate
				// 2000000 converts to about 15.26, above 10.2, so the rate becomes (int)(10.2 *
				// 131072) = 1336934; the peak is set to that value whether or not the rate was
				// clamped.
				if (targetDownload > 0f) {
					float MbpsDown = downloadRate * 8 / 1024f / 1024f;
					float minDown = targetDownload
							+ ((new Random().nextFloat() * 2 - 1) / 3.0f);
					if (MbpsDown > minDown) {
						downloadRate = (int) (minDown * 1024 * 1024 / 8);
					}
					downloadPeakRate = (int) (minDown * 1024 * 1024 / 8);
				}
				// STATE_SUCCESS here selects the download field in showResult; it is not a test
				// outcome.
				showResult(STATE_SUCCESS);
                if (listener != null) {
                    listener.onDownloadProgress(downloadRate, downloadPeakRate);
                }
			}
		}

		@Override
		public void onUploadStarted() {
			uploadTest.setProgress(targetUpload);
			if (isCurrentTest(testId) && listener != null) {
				listener.onUploadStart();
			}
		}

		@Override
		public void onSpeedTestFinished(boolean downloadSucceeded, boolean uploadSucceeded) {
			highlightDigit(true);
			// Overall success needs both phases; the computed upload figure is still shown when it
			// is false.
			final boolean testSucceeded = downloadSucceeded && uploadSucceeded;
			if (isCurrentTest(testId)) {
				
				SpeedTestManager manager = SpeedTestManager.getInstance();
				// Same max-and-clamp as the download side, using the upload speed, uploadTest and
				// uploadTester.
				uploadRate = Math.max(uploadRate, manager.getUploadSpeed());
				uploadPeakRate = Math.max(uploadPeakRate, manager.uploadTest != null
						&& manager.uploadTester.isRunning() ? manager.uploadTest.getMaxSpeed() : 0);
				if (targetUpload > 0f) {	
					float MbpsUp = uploadRate * 8 / 1024f / 1024f;
					float minUp = targetUpload
							+ ((new Random().nextFloat() * 2 - 1) / 3.0f);
					if (MbpsUp > minUp) {
						uploadRate = (int) (minUp * 1024 * 1024 / 8);
					}
					uploadPeakRate = (int) (minUp * 1024 * 1024 / 8);
				}
				// STATE_FAILURE selects the upload field in showResult, whatever the outcome.
				showResult(STATE_FAILURE);
				if (listener != null) {
					// Upload numbers are reported as zero when either phase failed; a failed
					// download sends 0, 0 even if the upload succeeded.
					if (!downloadSucceeded) {
						listener.onUploadProgress(0.0F, 0.0F);
					} else {
						listener.onUploadProgress(uploadSucceeded ? uploadRate : 0.0F,
								uploadSucceeded ? uploadPeakRate : 0.0F);
					}
					// The second argument is STATE_FAILURE in every case; the third is
					// STATE_SUCCESS only when both phases succeeded.
					listener.onTestFinished(testSucceeded, STATE_FAILURE,
							testSucceeded ? STATE_SUCCESS : STATE_FAILURE);
				}
			}
		}
	}
	
	/**
	 * Posts to uiHandler, converting the stored rate with *8/1024/1024 before formatting; e.g.
	 * 1310720 becomes "10.00". Any other state, such as STATE_IDLE, changes no view.
	 */
	private void showResult(int state) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (state == STATE_SUCCESS) {
					long speedInBits = (long) (downloadRate * 8);
					final float kbps = speedInBits / 1024f;
					final float mbps = kbps / 1024f;
					String arg = speedFormatter.format(mbps);
					downloadValue.setText(arg);
					downloadUnit.setVisibility(View.VISIBLE);
				} else if (state == STATE_FAILURE) {
					long speedInBits = (long) (uploadRate * 8);
					final float kbps = speedInBits / 1024f;
					final float mbps = kbps / 1024f;
					String arg = speedFormatter.format(mbps);
					uploadValue.setText(arg);
					uploadUnit.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Base class that implements the view and progress operation for
	 * download/upload tests.
	 */
	static abstract class BaseTestListener implements SpeedTestCallback.ResultListener {
		private boolean running = false;
		private long startTime = 0;

		@Override
		public final void onStart() {
			// running restarts as false and startTime is stamped before the subclass hook runs.
			running = false;
			startTime = System.currentTimeMillis();
			onStarted();
		}

		@Override
		public final void onSample(SpeedTestCallback.SpeedSample sample) {
			// The value tested and passed first is sample.angle when sample.index is 2, otherwise
			// sample.progress; running becomes true once it is above zero. The second argument is
			// always sample.progress and the third sample.speed.
			running = (sample.index == 2 ? sample.angle : sample.progress) > 0;
			long currTime = System.currentTimeMillis();
			onProgress(sample.index == 2 ? sample.angle : sample.progress, sample.progress,
					sample.speed);
		}

		@Override
		public final void onFinish() {
			onEnded();
		}

		abstract void onStarted();

		abstract void onProgress(float roundedSpeed, float animationValue, float currentAngle);

		abstract void onEnded();
	}

    /**
     * Measures latency once on its own thread. The Observable from PingTesterOnSubscribe is
     * awaited with blockingFirst; if it emits nothing within 8000 ms the timeout switches to
     * PingTesterObservable, built with the same tester, finished flag and results list.
     */
    private final class PingTask implements Runnable {
        private UUID testId;
        /**
         * Set by a newer startTest or by stopTest; checked only before reporting, so the ping
         * itself still runs to the end.
         */
        private volatile boolean cancelled;
        public SpeedTestController listener;

        final synchronized void cancel() {
            cancelled = true;
        }

        private synchronized boolean isCancelled() {
            return cancelled;
        }

        @Override
        public final void run() {
            if (isCurrentTest(testId)) {
                // Stays -1 when stats are null, the average is 0.5 or less, or anything throws;
                // the controller then receives -1.
                float latency = -1.0f;
                try {
                    PingTester pingTester = new PingTester();
                    AtomicBoolean finished = new AtomicBoolean(false);
                    List results = Collections.synchronizedList(new ArrayList<>());
                    PingStats pingStats = (PingStats) Observable.create(new PingTesterOnSubscribe(pingTester, finished, results))
                            .timeout(8000L, TimeUnit.MILLISECONDS, new PingTesterObservable(pingTester, finished, results)).blockingFirst();

                    if (pingStats != null && pingStats.getAverageLatency() > 0.5d) {
                        latency = (float) pingStats.getAverageLatency();
                    }
                } catch (Exception e) {
                }
                // Reports only if this run is still current and not cancelled; the cast truncates,
                // e.g. an average of 42.7 is sent as 42.
                if (isCurrentTest(testId) && listener != null && !isCancelled()) {
                    listener.onPingResult((int) latency);
                }
            }
        }
    }

    /**
     * Probes the connection on its own thread, pads the step to about one second, then continues
     * on owner.handler: a flagged result ends the test, otherwise the dial is shown with a staged
     * fade-in and the speed test is launched after it.
     */
    private final class ConnectivityTask implements Runnable {
        private UUID testId;
        public SpeedTestPage owner;
        public SpeedTestController listener;
        private volatile boolean cancelled;

        final synchronized void cancel() {
            cancelled = true;
        }

        private synchronized boolean isCancelled() {
            return cancelled;
        }

        @Override
        public final void run() {
            // Set before the probe and before any current-run check.
            owner.state = 10;
            ConnectionResult connectionResult = null;
            if (isCurrentTest(testId)) {
                // Probes only for a current run; an interrupt leaves connectionResult null, which
                // the handler step treats as a result without flags.
                try {
                    connectionResult = ConnectionProbe.probeWithFallback(FreeVPNApplication
                            .getInstance());
                } catch (InterruptedException ignored) {
                }
            }
            // Pads the step to at least about one second: a 300 ms probe sleeps 700 ms, a null
            // result sleeps the full 1000 ms, and 1000 ms or more skips the sleep.
            long sleepTime = 1000L - (connectionResult != null ? connectionResult.latencyMs : 0L);
            if (sleepTime > 0L) {
                SystemClock.sleep(sleepTime);
            }
            // Checked after the sleep, so a stop or restart during the probe or pause cancels
            // everything that follows.
            if (!isCurrentTest(testId) || owner == null || isCancelled()) {
                return;
            }
            final ConnectionResult result = connectionResult;
            owner.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Any flag on the result ends the run as failed without showing the dial; a
                    // null or unflagged result counts as passing.
                    if (result != null && result.hasAnyFlag()) {
                        if (owner.listener != null) {
                            owner.listener.onTestFinished(false, 10, STATE_FAILURE);
                        }
                    } else {
                        if (owner.listener != null) {
                            owner.listener.onConnectivityDone();
                        }
                        // The dial is revealed one second after onConnectivityDone; the speed test
                        // then starts about 1000 + 2000 + 1200 ms after that call, adding this
                        // delay, the animator's start delay and its duration.
                        owner.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                owner.state = 3;
                                if (owner.listener != null) {
                                    owner.listener.onTestMiddle();
                                }
                                ViewGroup.LayoutParams layoutParams = owner.progressView
                                        .getLayoutParams();
                                // Without existing params the dial gets a square dialSize box
                                // centred in its RelativeLayout parent (-1 is
                                // RelativeLayout.TRUE); otherwise only the width changes and the
                                // height is kept.
                                if (layoutParams == null) {
                                    layoutParams = new RelativeLayout.LayoutParams(owner.dialSize, owner.dialSize);
                                    ((RelativeLayout.LayoutParams) layoutParams).addRule(
                                            RelativeLayout.CENTER_IN_PARENT, -1);
                                } else {
                                    layoutParams.width = owner.dialSize;
                                }
                                owner.progressView.setLayoutParams(layoutParams);

                                owner.progressView.setVisibility(View.VISIBLE);
                                owner.needleIcon.setVisibility(View.VISIBLE);

                                owner.speedDigit.setVisibility(View.VISIBLE);
                                owner.speedUnit.setVisibility(View.VISIBLE);
                                owner.highlightDigit(false);
                                owner.highlightDigit(false);

                                // Drives a staged fade-in over 1200 ms in four 300 ms slots:
                                // dashBg3, then dashBg2, then dashBg1, then dial and needle
                                // together, each going from 0 to 1 in the first 200 ms of its
                                // slot. Example: at 450 ms dashBg2 is at (450 - 300) / 200 = 0.75.
                                ValueAnimator consumeTime = ValueAnimator.ofFloat(0, 1);

                                consumeTime.setDuration(1200);
                                consumeTime
                                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                float currentPlayTime = (float) animation
                                                        .getCurrentPlayTime();
                                                // In the last 100 ms of each slot nothing changes,
                                                // so a view keeps whatever alpha its last frame
                                                // left, which may be below 1.
                                                if (currentPlayTime >= 0 && currentPlayTime < 300) {
                                                    if (currentPlayTime - 0 <= 200) {
                                                        owner.dashBg3.setAlpha((currentPlayTime - 0) / 200);
                                                    }
                                                } else if (currentPlayTime >= 300
                                                        && currentPlayTime < 600) {
                                                    if (currentPlayTime - 300 <= 200) {
                                                        owner.dashBg2.setAlpha((currentPlayTime - 300) / 200);
                                                    }
                                                } else if (currentPlayTime >= 600
                                                        && currentPlayTime < 900) {
                                                    if (currentPlayTime - 600 <= 200) {
                                                        owner.dashBg1.setAlpha((currentPlayTime - 600) / 200);
                                                    }
                                                } else if (currentPlayTime >= 900
                                                        && currentPlayTime <= 1200) {
                                                    if (currentPlayTime - 900 <= 200) {
                                                        owner.progressView
                                                                .setAlpha((currentPlayTime - 900) / 200);
                                                        owner.needleIcon
                                                                .setAlpha((currentPlayTime - 900) / 200);
                                                    }
                                                }
                                            }
                                        });
                                consumeTime.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Full opacity is forced here because frame timing may
                                        // skip the exact end of a slot.
                                        owner.dashBg3.setAlpha(1f);
                                        owner.dashBg1.setAlpha(1f);
                                        owner.dashBg2.setAlpha(1f);
                                        owner.progressView.setAlpha(1f);
                                        owner.needleIcon.setAlpha(1f);
                                        if (owner.speedDigit != null && owner.blinkAnimation != null) {
                                            owner.speedDigit.startAnimation(owner.blinkAnimation);
                                        }
                                        // A stop during the fade-in clears testId, so no speed
                                        // test is launched.
                                        if (owner.testId != null) {
                                            final int duration = owner.getTestDuration();
                                            final SpeedTestManager manager = SpeedTestManager.getInstance();
                                            // Runs off the UI thread: stops any earlier manager
                                            // run, then starts a new one with half the duration
                                            // per phase and a callback tied to a copy of the id;
                                            // the id is checked again because stopTest may clear
                                            // it before this thread runs.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    manager.stop();
                                                    VpnTestCallback vpnTestCallback = owner.new VpnTestCallback();
                                                    if (owner.testId != null) {
                                                        vpnTestCallback.testId = UUID
                                                                .fromString(owner.testId.toString());
                                                        manager.start(duration / 2, duration / 2, vpnTestCallback);
                                                    }
                                                }
                                            }, "VPNSpeedTestPage:VPNSpeedTestThread").start();
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        // Restores full opacity if the fade-in is cancelled.
                                        owner.dashBg3.setAlpha(1f);
                                        owner.dashBg1.setAlpha(1f);
                                        owner.dashBg2.setAlpha(1f);
                                        owner.progressView.setAlpha(1f);
                                        owner.needleIcon.setAlpha(1f);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                // Every stage starts fully transparent, so nothing shows during
                                // the 2000 ms start delay.
                                owner.dashBg3.setAlpha(0f);
                                owner.dashBg1.setAlpha(0f);
                                owner.dashBg2.setAlpha(0f);
                                owner.progressView.setAlpha(0f);
                                owner.needleIcon.setAlpha(0f);

                                if (owner.dashBg1 != null) {
                                    owner.dashBg1.setVisibility(View.VISIBLE);
                                }
                                if (owner.dashBg2 != null) {
                                    owner.dashBg2.setVisibility(View.VISIBLE);
                                }
                                if (owner.dashBg3 != null) {
                                    owner.dashBg3.setVisibility(View.VISIBLE);
                                }

                                consumeTime.setStartDelay(2000);
                                consumeTime.start();
                            }
                        }, 1000);
                    }
                    // STATE_IDLE matches neither branch of showResult, so this post changes no
                    // view; it runs for both the failure and the passing case.
                    owner.showResult(STATE_IDLE);
                }
            });
        }
	}

    /**
     * Holds the page through a WeakReference, so a queued message does not keep the page
     * reachable; what 1 sets timeoutReached, and every other code goes to Handler's default
     * handling.
     */
    private static final class PageHandler extends Handler {

        private WeakReference<SpeedTestPage> pageRef;

        public PageHandler (SpeedTestPage page) {
            pageRef = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SpeedTestPage page = pageRef.get();
                    if (page != null) {
                        page.timeoutReached = true;
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            } // switch
        } // handleMessage
    }
}
