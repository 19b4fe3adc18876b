/*
 * Holds the vocabulary of the Wi-Fi scan and speed test. ScanStatus steps through scanning,
 * connecting, the download and upload tests and their outcomes, while ResultType tags what a
 * finished run covered. The two listener interfaces are empty and only inherit these types.
 */
package com.cmcm.freevpn.wifi;

/**
 * Listener and callback extend this interface, so they see these enums without qualifying them.
 */
public interface WifiScanContract {
    enum ScanStatus{
        DEFAULT,
        SCANNING,
        SCANFINISHED,
        SCANFAILED,
        CONNECTING,
        DOWNLOADSPEEDTESTING,
        SPEEDTESTINGMIDDLE,
        UPLOADSPEEDTESTING,
        SPEEDTESTFINISED,
        SPEEDTESTFAILED,
        DISABLE
    }

    /**
     * Plain int constants, so any int compiles where a result type is expected; only 1 to 4 are
     * defined here.
     */
    final class ResultType{

        public static final int SCAN_ONLY = 1;
        public static final int SPEED_ONLY = 2;
        public static final int FULL = 3;
        public static final int INCOMPLETE = 4;
    }


    interface WifiScanListener extends WifiScanContract{

    }

    interface WifiSpeedListener extends WifiScanContract{

    }

}
