package com.cmcm.freevpn.data;

/**
 * Public mutable stats record. Numbers start at zero, title starts null, and extra starts as an
 * empty string.
 */
public class NetworkStats {

    public String title;
    public int code;
    public long timeMillis;
    public boolean flagged;

    public float ratio = 0.0f;
    public float scale = 0.0f;

    public int count;
    public int level;
    public long duration;
    public long startBytes = 0;
    public long endBytes = 0;
    public float speed = 0.0f;
    public float latency = 0.0f;
    public long rxBytes = 0;
    public long txBytes = 0;

    public String extra = "";

    // A VPN session's summary, as ConnectionInfoManager sends it (COMMAND 5): the state entered (7 or
    // 8), connected time and duration in ms, byte totals, and speeds in bytes per second.
    public int state;
    public String tag;
    public boolean userInitiated;
    public int connectedTime;
    public String regionId;
    public long downBytes;
    public long upBytes;
    public float maxDownSpeed;
    public long downBytesSum;
    public long downDurationSum;
    public float maxUpSpeed;
    public long upBytesSum;
    public long upDurationSum;
    public float avgDownSpeed;
    public float avgUpSpeed;
}
