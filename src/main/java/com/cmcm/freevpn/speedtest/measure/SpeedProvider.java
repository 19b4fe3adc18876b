/*
 * Reports the peak and average speed measured over a test.
 */
package com.cmcm.freevpn.speedtest.measure;

public interface SpeedProvider {

    /**
     * 获取测试期间的最大速度。
     */
    int getMaxSpeed();

    /**
     * 获取测试期间的平均速度。
     */
    int getAverageSpeed();

}
