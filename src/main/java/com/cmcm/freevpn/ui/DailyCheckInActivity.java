/*
 * Screen that shows the user's current and longest check-in streaks and, when opened, tries
 * today's check-in if it has not been done yet. onCreate binds views, sets up the title bar, fills
 * the counts from stored user info and registers on EventBus. If a check-in is still possible and
 * the network is up, it shows a blocking loading overlay, starts DailyCheckIn with request code 3
 * and cancels notification 1002. Loading and user-info changes then come back as LabelValue events
 * that hide the overlay or refresh the counts. The EventBus registration in onCreate is paired
 * with the unregister in onDestroy.
 */
package com.cmcm.freevpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cmcm.freevpn.R;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.data.LabelValue;
import com.cmcm.freevpn.notification.NotificationHelper;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.PointsPageReport;
import com.cmcm.freevpn.toast.ToastCompat;
import com.cmcm.freevpn.ui.view.TitleBar;
import com.cmcm.freevpn.ui.view.TitleBarHelper;
import com.cmcm.freevpn.ui.view.VPNLoadingView;
import com.cmcm.freevpn.util.DailyCheckIn;
import com.cmcm.freevpn.util.NetworkUtil;

import de.greenrobot.event.EventBus;

public class DailyCheckInActivity extends BaseAppCompatActivity {
    public static final String TAG = DailyCheckInActivity.class.getSimpleName();

    /**
     * Filled by DailyCheckInActivity_ViewBinding, so these fields must not be private.
     */
    @BindView(R.id.loading_view)
    View mLoadingView;
    @BindView(R.id.loading_progress_view)
    VPNLoadingView mLoadingProgressView;
    @BindView(R.id.consecutive_check_in_text_view)
    TextView mConsecutiveCheckInTextView;
    @BindView(R.id.consecutive_check_in_plural_text_view)
    TextView mConsecutiveCheckInPluralTextView;
    @BindView(R.id.longest_check_in_text_view)
    TextView mLongestCheckInTextView;
    @BindView(R.id.longest_check_in_plural_text_view)
    TextView mLongestCheckInPluralTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_check_in);
        // Must run before updateCheckInInfo below, which writes into the bound TextViews.
        ButterKnife.bind(this);

        TitleBarHelper.create((TitleBar) findViewById(R.id.titleBar))
                .setBackground(getResources().getColor(R.color.gen_primary_color))
                .setBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setTitle(R.string.vpn_pointpage_check_in);

        updateCheckInInfo();

        // Sends a points-page report with fixed code values each time the screen is created.
        new PointsPageReport((byte) 6, (byte) 1).send();

        // Registered before the check-in starts below, so events posted once it runs reach
        // onEventMainThread.
        EventBus.getDefault().register(this);

        // When the check-in is already done, only the streak counts are shown and nothing else is
        // started.
        boolean checkInDone = !DailyCheckIn.canCheckInToday();
        if (!checkInDone) {
            // Offline, only a toast is shown; no loading overlay appears and no check-in is queued
            // for later.
            if (!NetworkUtil.isConnected(this)) {
                ToastCompat.makeText(
                        this, getResources().getString(R.string.vpn_toast_no_internet),
                        Toast.LENGTH_LONG).show();
            } else {
                new PointsPageReport((byte) 1, (byte) 2).send();

                showLoading();
                // Request code 3 matches the one onActivityResult checks for.
                new DailyCheckIn(this).performDailyCheck(3);
                NotificationHelper.getInstance();
                NotificationHelper.cancelNotification(1002);
            }
        }
    }

    /**
     * Refreshes the counts when the user returns, so the screen also picks up values changed while
     * it was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateCheckInInfo();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public final int[] getFitsSystemWindowsViewIds() {
        return new int[]{R.id.root_layout};
    }

    /**
     * The home (up) button closes the screen unless it is already closing and reports the item as
     * handled; other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                if (!isFinishing()) {
                    finish();
                }
                break;
            }
            default: {
                ret = super.onOptionsItemSelected(item);
            }
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 is acted on, whatever the result code, by asking DailyCheckIn for
        // the check-in again.
        if (requestCode == 3) {
            DailyCheckIn.requestDailyCheckIn(this, 3);
        }
    }

    /**
     * EventBus calls onEventMainThread on the main thread, so views can be touched directly; a
     * null event.text would make the string switch throw NullPointerException.
     */
    public void onEventMainThread(LabelValue event) {
        switch (event.text) {
            case "event_show_loading_anim": {
                showLoading();
                break;
            }
            case "event_dismiss_loading_anim": {
                mLoadingProgressView.stop();
                mLoadingView.setVisibility(View.GONE);
                break;
            }
            case "event_local_user_info_updated": {
                updateCheckInInfo();
                break;
            }
            // This event is accepted but causes no change on this screen.
            case "event_show_date_invalid_screen": {
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Leaves the previous text in place when no user info is stored yet.
     */
    private void updateCheckInInfo() {
        UserInfo userInfo = PrefHelper.getInstance().getUserInfo();
        if (userInfo != null) {
            int count;
            String pluralText;

            // Update consecutive check in count
            count = userInfo.getSigninDays();
            // getQuantityString picks the plural form for the count; with English rules, 1 gives
            // the "one" form and 0 or 5 give "other".
            pluralText = getResources().getQuantityString(R.plurals.vpn_check_in_day_plural, count);
            mConsecutiveCheckInTextView.setText(String.valueOf(count));
            mConsecutiveCheckInPluralTextView.setText(pluralText);

            // Update longest check in count
            count = userInfo.getLongestSigninDays();
            pluralText = getResources().getQuantityString(R.plurals.vpn_check_in_day_plural, count);
            mLongestCheckInTextView.setText(String.valueOf(count));
            mLongestCheckInPluralTextView.setText(pluralText);
        }
    }

    /**
     * Setting a null click listener still makes the overlay clickable, so it swallows taps meant
     * for the screen beneath while loading.
     */
    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setOnClickListener(null);
        mLoadingProgressView.start();
    }
}
