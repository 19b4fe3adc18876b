/*
 * Views and presenters talk only through these interfaces: start fills the view via
 * onHistoryLoaded, and showRecord appears on both sides so a choice can pass from view to
 * presenter and back to the view. ConnectRecord and AppRecord are read-only getters.
 */
package com.cmcm.freevpn.ui.contract;

import java.util.List;

/**
 * The connection history screen: one record per day, each holding the VPN sessions of that day.
 */
public interface ConnectHistoryContract {

    interface ConnectHistoryView {
        void onHistoryLoaded(List<ConnectRecord> days);

        void showRecord(ConnectRecord day);
    }

    interface ConnectHistoryPresenter {
        void start();

        void showRecord(ConnectRecord day);
    }

    /** One day of connections. */
    interface ConnectRecord {
        String getTitle();

        long getStartTime();

        /** The day as yyyyMMdd. */
        long getDay();

        /** Bytes down plus up over the day. */
        long getBytes();

        List<AppRecord> getRecords();
    }

    /** One VPN session and the app it was started for. */
    interface AppRecord {
        long getStartTime();

        long getDuration();

        long getTraffic();

        String getPackageName();
    }
}
