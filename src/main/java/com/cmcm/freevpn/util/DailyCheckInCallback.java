package com.cmcm.freevpn.util;

import android.app.Activity;
import android.content.Intent;

import com.cmcm.freevpn.advertise.AdLoader;
import com.cmcm.freevpn.advertise.callback.AdStatusListener;
import com.cmcm.freevpn.data.LabelValue;
import com.cmcm.freevpn.ui.GetScoreActivity;
import com.cmcm.freevpn.ui.PopupTask.TaskManager;

/**
 * Ad callbacks for the fast success path of performDailyCheck. Both outcomes first cancel the
 * pending showScoreRunnable, so the score screen opens at most once.
 */
final class DailyCheckInCallback implements AdStatusListener {
    final DailyCheckIn checkIn;
    final int checkType;
    final int adType;

    DailyCheckInCallback(DailyCheckIn checkIn, int checkType, int adType) {
        this.checkIn = checkIn;
        this.checkType = checkType;
        this.adType = adType;
    }

    @Override
    public void onStatus(byte placement) {
        de.greenrobot.event.EventBus.getDefault().post(new LabelValue("event_dismiss_loading_anim"));

        checkIn.mainHandler.removeCallbacks(checkIn.showScoreRunnable);
        // Skipped if the 10-second timer already opened the screen. checkType is used as the
        // request code, and the context must be an Activity.
        if (!checkIn.scoreActivityShown && checkIn.contextRef.get() != null) {
            Intent intent = new Intent(checkIn.contextRef.get(), GetScoreActivity.class);
            intent.putExtra("extra_quota", checkIn.quota);
            ActivityUtils.startActivityForResultSafely((Activity) checkIn.contextRef.get(),
                    intent, checkType);
        }
    }

    @Override
    public void onFailure(byte placement, int reason, String errMsg) {

        checkIn.mainHandler.removeCallbacks(checkIn.showScoreRunnable);

        if (!checkIn.scoreActivityShown) {
            // On failure the screen opens at once, not after retryDelayMillis.
            checkIn.mainHandler.post(checkIn.delayedScoreRunnable);
        }

        AdLoader.reportAdFailure(placement, (byte) adType, reason, errMsg);

        de.greenrobot.event.EventBus.getDefault().post(new LabelValue("event_dismiss_loading_anim"));
        // reset idle task enabled
        TaskManager.getInstance().setIdleTaskEnabled(false);
    }
}
