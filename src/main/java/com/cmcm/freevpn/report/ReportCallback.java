/*
 * Callback pair that reports, per report type and parameter string, whether a report succeeded or
 * failed.
 */
package com.cmcm.freevpn.report;

public interface ReportCallback {
    void onReport(final String type, final String params);

    void onReportFailed(final String type, final String params);
}
