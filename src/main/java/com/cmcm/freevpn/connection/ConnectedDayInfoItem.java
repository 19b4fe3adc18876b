/*
 * Summarises one day of connections for the history screen: the day's start time, total download,
 * upload and duration, and its sessions. The contract's record accessors read straight from these
 * public fields.
 */
package com.cmcm.freevpn.connection;

import com.cmcm.freevpn.data.JsonUtils;
import com.cmcm.freevpn.ui.contract.ConnectHistoryContract;
import com.cmcm.freevpn.util.DateUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConnectedDayInfoItem implements ConnectHistoryContract.ConnectRecord {
    public String _id;

    public long start_time;
    public long totalDownload;
    public long totalUpload;
    public long totalDuration;

    public long getDateIntTag() {
        return DateUtils2.toDateKey(start_time);
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    /** The sessions of the day, oldest first. */
    public List<ConnectHistoryContract.AppRecord> records = new ArrayList<>();

    @Override
    public String getTitle() {
        // Two-digit month and day separated by a slash, using the default locale and time zone.
        return new SimpleDateFormat("MM/dd", Locale.getDefault()).format(new Date(start_time));
    }

    @Override
    public long getStartTime() {
        return start_time;
    }

    @Override
    public long getDay() {
        return getDateIntTag();
    }

    @Override
    public long getBytes() {
        // Traffic for the day counts both directions.
        return totalDownload + totalUpload;
    }

    @Override
    public List<ConnectHistoryContract.AppRecord> getRecords() {
        return records;
    }
}
