/*
 * Lays out the connection history screen as one RecyclerView. Position 0 is a chart of days. When
 * app records exist it is followed by a summary of the selected day, a pretty-printed JSON dump of
 * that day's first connected item, a column header row, and one row per record. The records and
 * selectedDay fields are public and are set from outside, and binding reads them. A day tapped in
 * the chart is passed to the activity's presenter. The activity is held only weakly, and every
 * callback checks that it still exists.
 */
package com.cmcm.freevpn.ui.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.connection.ConnectionManager;
import com.cmcm.freevpn.connection.NetworkConnectedItem;
import com.cmcm.freevpn.ui.ConnectHistoryActivity;
import com.cmcm.freevpn.ui.contract.ConnectHistoryContract;
import com.cmcm.freevpn.ui.view.AutoFitTextView;
import com.cmcm.freevpn.ui.view.ConnectHistoryChartView;
import com.cmcm.freevpn.util.PackageUtils;
import com.cmcm.freevpn.util.DateTimeUtils;
import com.cmcm.freevpn.util.DensityUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ConnectHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    WeakReference<ConnectHistoryActivity> activityRef;
    private List<ConnectHistoryContract.ConnectRecord> dayModels;
    /**
     * When empty, getItemCount reports only the chart row.
     */
    public List<ConnectHistoryContract.AppRecord> records = new ArrayList<>();
    /**
     * May be null; the day summary row then keeps its inflated text, while the totals row reads it
     * without a check.
     */
    public ConnectHistoryContract.ConnectRecord selectedDay;

    public ConnectHistoryAdapter(ConnectHistoryActivity activity,
                                 List<ConnectHistoryContract.ConnectRecord> dayModelList,
                                 RecyclerView view) {
        this.dayModels = dayModelList;
        this.activityRef = new WeakReference<>(activity);
        // Pools for the four fixed view types 0 to 3 are capped at five views each; record rows of
        // type 4 keep the default pool size.
        view.getRecycledViewPool().setMaxRecycledViews(0, 5);
        view.getRecycledViewPool().setMaxRecycledViews(1, 5);
        view.getRecycledViewPool().setMaxRecycledViews(2, 5);
        view.getRecycledViewPool().setMaxRecycledViews(3, 5);
        view.setItemAnimator(null);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Activity activity = activityRef.get();
        // Returns no holder when the activity reference has been cleared.
        if (activity == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
        case 0:
            //chartView
            ConnectHistoryChartView historyChartView = new ConnectHistoryChartView(activity);
            historyChartView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                           ViewGroup.LayoutParams.WRAP_CONTENT));
            historyChartView
                .setOnDaySelectedListener(new ConnectHistoryChartView.DaySelectedListener() {
                    @Override
                    public void onDaySelected(ConnectHistoryContract.ConnectRecord day) {
                        // The weak reference is read again at tap time because the listener lives
                        // as long as the chart view.
                        ConnectHistoryActivity activity = activityRef.get();
                        if (activity != null) {
                            activity.presenter.showRecord(day);
                        }
                    }
                });
            historyChartView.setDayModelList(dayModels);
            if (historyChartView.dayModelList != null && !historyChartView.dayModelList.isEmpty()) {
                historyChartView.setAdapter(historyChartView.chartAdapter);
                historyChartView.requestLayout();
            }
            holder = new ChartViewHolder(historyChartView);
            break;
        case 1:
            View view = LayoutInflater.from(activity).inflate(R.layout.ec, parent, false);
            holder = new DaySummaryViewHolder(view);
            break;
        case 2:
            // Totals row: a full-width auto-fitting text view with a 1dp divider pinned to the
            // bottom of a RelativeLayout.
            RelativeLayout container = new RelativeLayout(activity);
            final AutoFitTextView totalView = new AutoFitTextView(activity, null);
            totalView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                           ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(totalView);

            View divider = new View(activity);
            divider.setBackgroundColor(
                ContextCompat.getColor(activity, R.color.j));
            RelativeLayout.LayoutParams dividerParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                DensityUtils.dpToPx(activity, 1.0F));
            dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            divider.setLayoutParams(dividerParams);
            container.addView(divider);
            holder = new TotalViewHolder(container);
            ((TotalViewHolder) holder).totalView = totalView;
            break;
        case 3:
        // Types 3 and 4 share one row layout; type 3 is bound with fixed column labels.
        case 4: //appRecords
            View recordView = LayoutInflater.from(activity).inflate(R.layout.ea, parent, false);
            holder = new AppRecordViewHolder(recordView);
            break;
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
        case 1:
            DaySummaryViewHolder dayHolder = (DaySummaryViewHolder) holder;
            if (selectedDay != null) {
                String title = selectedDay.getTitle();
                dayHolder.mDayTitle.setText(title);
                dayHolder.mJsonDataView.setText(selectedDay.toString());
            }
            break;
        case 2:
            Calendar calendar = Calendar.getInstance();
            // The window covers the selected day's calendar day: from the start of that day to
            // exactly 24 hours later (86,400,000 ms).
            calendar.setTimeInMillis(selectedDay.getStartTime());
            Calendar startOfDay = DateTimeUtils.getStartOfDay(calendar.getTime());
            long startTime = startOfDay.getTimeInMillis();
            long endTime = startTime + (24L * 60L * 60L * 1000L);
            ArrayList<NetworkConnectedItem> items =
                ConnectionManager.getInstance().getConnectedItems(startTime, endTime);
            // Only the first connected item in the window is printed, as pretty-printed JSON.
            if (items != null && !items.isEmpty()) {
                com.google.gson.GsonBuilder builder =
                    new com.google.gson.GsonBuilder();
                builder.setPrettyPrinting();
                String json = builder.create().toJson(items.get(0));
                ((TotalViewHolder) holder).totalView.setText("" + json);
            }
            break;
        case 3:
            AppRecordViewHolder recordTitleViewHolder = (AppRecordViewHolder) holder;
            recordTitleViewHolder.mDate.setText("DATE");
            recordTitleViewHolder.mTime.setText("TIME");
            recordTitleViewHolder.mDuration.setText("DUR.");
            recordTitleViewHolder.mTraffic.setText("TRANS.");
            break;
        case 4: //appRecords
            // The first four positions are chart, summary, totals and header, so position 4 maps
            // to records[0], position 5 to records[1], and so on.
            int index = position - 4;
            if (index < records.size()) {
                AppRecordViewHolder recordViewHolder = (AppRecordViewHolder) holder;
                ConnectHistoryContract.AppRecord record = records.get(index);
                // Locale.US keeps the digits and separators fixed whatever the device locale is.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.US);
                String dateStr = sdf.format(new Date(record.getStartTime()));
                recordViewHolder.mDate.setText(dateStr);
                // The duration is treated as milliseconds and converted to seconds, which
                // formatElapsedTime expects; for example 75,000 ms gives 75 s and "01:15".
                long duration = record.getDuration() / 1000;
                recordViewHolder.mDuration.setText(DateUtils.formatElapsedTime(duration));
                SimpleDateFormat hourSdf = new SimpleDateFormat("HH:mm", Locale.US);
                String timeStr = hourSdf.format(new Date(record.getStartTime()));
                recordViewHolder.mTime.setText(timeStr);
                long traffic = record.getTraffic();
                String sizeDesc;
                // Negative traffic is printed as the raw number with no unit.
                if (traffic < 0L) {
                    sizeDesc = String.valueOf(traffic);
                } else if (traffic >= 1073741824L) {

                    // Long division builds three decimal digits: each step multiplies the
                    // remainder by 10 and takes the next quotient digit. For example 1,610,612,736
                    // bytes gives 1 with remainder 536,870,912; ten times that divided by
                    // 1,073,741,824 is 5, and the rest is 0, giving "1.500".
                    long rest = traffic % 1073741824L;
                    long rest1 = 10L * rest % 1073741824L;
                    long rest2 = 10L * rest1 % 1073741824L;
                    long size = traffic / 1073741824L;
                    String sizeStr = String.valueOf(size)
                                + "."
                                + String.valueOf(10L * rest / 1073741824L)
                                + String.valueOf(10L * rest1 / 1073741824L)
                                + String.valueOf(10L * rest2 / 1073741824L);
                    BigDecimal biggie = new BigDecimal(sizeStr);
                    // 4 is BigDecimal.ROUND_HALF_UP, so the three truncated digits round to two
                    // places; "1.500" becomes "1.50GB".
                    biggie = biggie.setScale(2, 4);// 保留2位小数，四舍五入
                    sizeDesc = String.format("%sGB", biggie.toString());
                } else if (traffic >= 1048576L) {
                    // The same digit extraction in units of 1,048,576: 1,572,864 bytes gives
                    // "1.500" and then "1.50MB".
                    long rest = traffic % 1048576L;
                    long rest1 = 10L * rest % 1048576L;
                    long rest2 = 10L * rest1 % 1048576L;
                    String size = String.valueOf(traffic / 1048576L)
                                    + "."
                                    + String.valueOf(10L * rest / 1048576L)
                                    + String.valueOf(10L * rest1 / 1048576L)
                                    + String.valueOf(10L * rest2 / 1048576L);
                    BigDecimal biggie = new BigDecimal(size);
                    biggie = biggie.setScale(2, 4);// 保留2位小数，四舍五入
                    sizeDesc = String.format("%sMB", biggie.toString());
                } else if (traffic >= 1024L) {
                    // In units of 1024: 1500 bytes gives 1, then 4760/1024 = 4 (rest 664),
                    // 6640/1024 = 6 (rest 496), 4960/1024 = 4, so "1.464" rounds to "1.46KB".
                    long rest = traffic % 1024L;
                    long rest1 = 10L * rest % 1024L;
                    long rest2 = 10L * rest1 % 1024L;
                    String size = String.valueOf(traffic / 1024L)
                                    + "."
                                    + String.valueOf(10L * rest / 1024L)
                                    + String.valueOf(10L * rest1 / 1024L)
                                    + String.valueOf(10L * rest2 / 1024L);
                    BigDecimal biggie = new BigDecimal(size);
                    biggie = biggie.setScale(2, 4);// 保留2位小数，四舍五入
                    sizeDesc = String.format("%sKB", biggie.toString());
                } else if (traffic == 0) {
                    sizeDesc = "0 KB";
                } else {
                    sizeDesc = "< 1 KB";
                }
                recordViewHolder.mTraffic.setText(sizeDesc);

                String pkgName = record.getPackageName();
                // A record with no package name shows this app's own icon.
                if (!TextUtils.isEmpty(pkgName)) {
                    Drawable drawable = PackageUtils.getAppIcon(pkgName);
                    recordViewHolder.mIcon.setImageDrawable(drawable);
                } else {
                    Drawable drawable = PackageUtils.getAppIcon(
                        FreeVPNApplication.getInstance().getPackageName()
                    );
                    recordViewHolder.mIcon.setImageDrawable(drawable);
                }
                // Made visible only on record rows; the header row does not set this view.
                recordViewHolder.mJsonDataView.setVisibility(View.VISIBLE);
                recordViewHolder.mJsonDataView.setText(record.toString());
            }
            break;
        }
    }

    @Override
    public final int getItemCount() {
        // For example, 3 records give 7 rows: chart, summary, totals, header and three record
        // rows.
        return records.isEmpty() ? 1 : 4 + records.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The type depends only on position: 0 to 3 are the fixed rows and every later position is
        // a record row.
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else if (position == 2) {
            return 2;
        } else if (position == 3) {
            return 3;
        } else {
            return 4;
        }
    }

    private static final class TotalViewHolder extends RecyclerView.ViewHolder {
        AutoFitTextView totalView;

        TotalViewHolder(View view) {
            super(view);
        }
    }

    private static final class ChartViewHolder extends RecyclerView.ViewHolder {

        ChartViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Views are bound by ButterKnife from the inflated summary layout.
     */
    static class DaySummaryViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.vp)
        TextView mDayTitle;
        @BindView(R.id.vo)
        TextView mJsonDataView;

        DaySummaryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Used for both the header row and the record rows, because they inflate the same layout.
     */
    static class AppRecordViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.vk)
        TextView mDate;
        @BindView(R.id.vl)
        TextView mTime;
        @BindView(R.id.vm)
        TextView mDuration;
        @BindView(R.id.vn)
        TextView mTraffic;
        @BindView(R.id.dw)
        ImageView mIcon;
        @BindView(R.id.vo)
        TextView mJsonDataView;

        AppRecordViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
