/*
 * Callback contract for sending one ReportRecord to a URL and learning whether the send succeeded
 * or failed.
 */
package com.drarivik.common.kinfoc;

public interface InfocListeners {
    void send(ReportRecord record, String url, Listener listener);

    interface Listener {
        public void onSuccess(ReportRecord record);
        public void onFailure(ReportRecord record);
    }
}
