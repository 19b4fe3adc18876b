/*
 * Runs on the page handler with the connectivity scan outcome. Any scan finding ends the test as
 * failed at stage 10. An empty or null result, including one from an interrupted scan, notifies
 * the listener and schedules RevealTask one second later to go on to the speed test.
 */
package com.cmcm.freevpn.speedtest.ui;

import com.cmcm.freevpn.net.ProtectScanResults;

final class ScanResultTask implements Runnable {
    private final WifiSpeedTestPage page;
    private final ProtectScanResults results;

    ScanResultTask(WifiSpeedTestPage page, ProtectScanResults results) {
        this.page = page;
        this.results = results;
    }

    @Override
    public final void run() {
        if (results != null && results.hasAnyItem()) {

            if (page.testListener != null) {
                page.testListener.onTestFinished(false, 10, WifiSpeedTestPage.STATE_FAILED);
            }
        } else {

            if (page.testListener != null) {
                page.testListener.onScanEmpty();
            }
            page.handler.postDelayed(new RevealTask(page), 1000L);
        }
        page.updateStageResult(1);
    }
}
