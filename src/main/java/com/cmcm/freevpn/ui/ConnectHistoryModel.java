/*
 * loadDays reads every session from ConnectionManager, buckets them in a LinkedHashMap keyed by
 * the session's date tag, and returns the buckets in the order each day was first seen.
 */
package com.cmcm.freevpn.ui;

import com.cmcm.freevpn.connection.ConnectedDayInfoItem;
import com.cmcm.freevpn.connection.ConnectedItem;
import com.cmcm.freevpn.connection.ConnectionManager;
import com.cmcm.freevpn.ui.contract.ConnectHistoryContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The VPN sessions that ConnectionProvider keeps, read through ConnectionManager and grouped into
 * one record per day, oldest day first.
 */
public class ConnectHistoryModel {

    public List<ConnectHistoryContract.ConnectRecord> loadDays() {
        LinkedHashMap<Long, ConnectedDayInfoItem> days = new LinkedHashMap<>();
        // The range 0 to Long.MAX_VALUE asks for every stored session; with none the result is an
        // empty list.
        for (ConnectedItem session : ConnectionManager.getInstance().getConnectedSessions(0, Long.MAX_VALUE)) {
            ConnectedDayInfoItem day = days.get(session.getDateIntTag());
            if (day == null) {
                day = new ConnectedDayInfoItem();
                day._id = String.valueOf(session.getDateIntTag());
                // The day's id and start time come from its first session; later sessions of that
                // day only add to the totals and the record list.
                day.start_time = session.startTime;
                days.put(session.getDateIntTag(), day);
            }
            // For example, two sessions on one day with download 100 and 50 give totalDownload
            // 150.
            day.totalDownload += session.download;
            day.totalUpload += session.upload;
            day.totalDuration += session.duration;
            day.records.add(session);
        }
        return new ArrayList<ConnectHistoryContract.ConnectRecord>(days.values());
    }
}
