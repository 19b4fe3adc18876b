package com.cmcm.freevpn.wifi;

/**
 * Listener and callback extend this interface, so they see these enums without qualifying them.
 */
public interface IWifiUI {
    enum WifiScanStatus{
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

    enum ResultType{

        SCAN,
        SPEED,
        SCAN_SPEED,
        SCAN_SPEEDFAILED
    }


    interface WifiUIListener extends IWifiUI{

    }

    interface WifiUICallback extends IWifiUI{

    }

}
