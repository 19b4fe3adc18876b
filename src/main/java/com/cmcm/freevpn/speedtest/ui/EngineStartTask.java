/*
 * Background job that resets the speed engine and starts it with a page callback stamped with a
 * copy of the current test id. It splits the configured duration evenly between download and
 * upload, so 10000 becomes 5000 and 5000. If the test was stopped before this runs, testId is null
 * and the engine is not started.
 */
package com.cmcm.freevpn.speedtest.ui;

import com.cmcm.freevpn.speedtest.c.SpeedTestEngine;

import java.util.UUID;

final class EngineStartTask implements Runnable {
    private SpeedTestEngine engine;
    private final WifiSpeedTestPage page;
    private final int duration;

    EngineStartTask(WifiSpeedTestPage page, SpeedTestEngine engine, int duration) {
        this.page = page;
        this.engine = engine;
        this.duration = duration;
    }

    public final void run() {
        engine.reset();
        WifiSpeedTestPage.VpnSpeedCallback callback = page.new VpnSpeedCallback();
        UUID currentId = page.testId;
        if(null != currentId) {
            callback.testId = UUID.fromString(currentId.toString());
            engine.start(duration / 2, duration / 2, callback);
        }
    }
}
