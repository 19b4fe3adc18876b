package com.cmcm.freevpn.speedtest.callback;

/**
 * 侦听实时测速时的接口。
 */
public interface SpeedTestListener {

    /**
     * 开始测试。
     */
    void onTestStarted();

    /**
     * 报告进度。
     *
     * @param progressPercent 当前进度。
     * @param speedMbps       当前速度。
     */
    void onProgressChanged(float progressPercent, float speedMbps);

    /**
     * 结束测试。
     */
    void onTestFinished();

    /**
     * 状态文本变更。
     *
     * @param message 当前状态文本。
     */
    void setTestStatusMessage(String message);

    /**
     * 上报速度值。
     *
     * @param avgSpeed 上报速度。
     * @param maxSpeed 最大速度值。
     */
    void onRatesUpdated(float avgSpeed, float maxSpeed);

    /**
     * 上报ping操作的结果。
     *
     * @param averageLatencyMs 平均延迟时间。
     */
    void setPingLatency(final float averageLatencyMs);

    /**
     * 上报实时速度。
     *
     * @param realTimeMbps 实时速度。
     */
    void setRealTimeSpeed(float realTimeMbps);

}
