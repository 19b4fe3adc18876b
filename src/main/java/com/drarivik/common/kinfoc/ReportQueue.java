/*
 * Holds name/data report pairs in memory in a process-wide singleton and later passes them to
 * KInfocClient.reportInternal on a background thread. enqueue adds items while the queue is
 * enabled. flush starts a thread that takes items from the end of the list, at most 200 per flush.
 * Once pollLast finds the list empty, enabled turns false, so later enqueue calls are ignored;
 * disable does the same directly.
 */
package com.drarivik.common.kinfoc;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class ReportQueue {
    private static ReportQueue instance = null;

    private List<PendingReport> pending = null;

    private boolean enabled = true;

    private final class PendingReport {
        public String name;
        public String data;

        public PendingReport(String name, String data) {
            this.name = name;
            this.data = data;
        }
    }

    static void reportItem(PendingReport item) {
        if (item != null && !TextUtils.isEmpty(item.name) && !TextUtils.isEmpty(item.data)) {
            KInfocClient client = KInfocClient.getInstance();
            String name = item.name;
            String data = item.data;
            // A polled item reaches the client only when its dataSender is set; otherwise it is
            // dropped.
            if (client.dataSender != null && data != null) {
                client.reportInternal(name, data, false);
            }
        }
    }

    private ReportQueue() {
    }

    public static synchronized ReportQueue getInstance() {
        if (instance == null) {
            instance = new ReportQueue();
        }
        return instance;
    }

    public synchronized void enqueue(String name, String data) {
        if (!enabled) {
            return;
        }

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(data)) {
            return;
        }

        if (pending == null) {
            pending = new ArrayList<PendingReport>();
        }

        PendingReport item = new PendingReport(name, data);
        pending.add(item);
    }

    public synchronized void disable() {
        enabled = false;
    }

    public synchronized void flush() {
        if (pending == null || pending.isEmpty()) {
            return;
        }

        new Thread() {

            @Override
            public void run() {
                // At most 200 items go out per flush; any beyond that stay queued for a later
                // flush.
                final int MaxPollCount = 200;
                int i = 0;
                for (i = 0; i < MaxPollCount; ++i) {
                    PendingReport pollItem = pollLast();
                    if (pollItem == null) {
                        break;
                    }

                    reportItem(pollItem);
                }
            }

        }.start();
    }

    /**
     * This is synchronized with enqueue, so the worker and producers never change the list at the
     * same time. It removes the last element, so items leave in reverse order of enqueueing.
     */
    private synchronized PendingReport pollLast() {
        PendingReport item = null;
        if (pending == null) {
            enabled = false;
            return item;
        }

        int count = pending.size();
        if (count <= 0) {
            enabled = false;
            return item;
        }

        --count;
        item = pending.remove(count);

        return item;
    }
}
