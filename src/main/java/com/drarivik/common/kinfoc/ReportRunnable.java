/*
 * Runs the timed daily report when executed, in the same way as the reporter's timer thread.
 */
package com.drarivik.common.kinfoc;

public final class ReportRunnable implements Runnable {

    @Override
    public void run() {
        InfocReporter.report(Boolean.valueOf(true), false);
    }
}
