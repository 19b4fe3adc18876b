package com.cmcm.freevpn.connection;

import com.cmcm.freevpn.data.JsonUtils;
import com.cmcm.freevpn.util.DateUtils2;

/**
 * Per-day totals of traffic and connected time.
 */
public class ConnectedDayInfoItem {
    public String _id;

    public long start_time;
    public long totalDownload;
    public long totalUpload;
    public long totalDuration;

    /**
     * Day key derived from start_time, so all items started on the same day share one key.
     */
    public long getDateIntTag() {
        return DateUtils2.toDateKey(start_time);
    }

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
