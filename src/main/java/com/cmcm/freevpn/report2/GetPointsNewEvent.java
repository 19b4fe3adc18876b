/*
 * GetPointsNewEvent reports points and check-in results under cmvpn_get_points_new. The public
 * constructor covers plain actions, and the private one covers a successful check-in with a
 * consecutive-day count. The three static helpers pick the action code, build the event and send
 * it.
 */
package com.cmcm.freevpn.report2;

import android.os.Bundle;

public class GetPointsNewEvent extends ReportEvent {
    private static final String TAG = GetPointsNewEvent.class.getSimpleName();
    // 入口
    private byte iface;
    // 行为
    private byte action;
    // 本次获得积分
    private int points = -1;
    private byte checkFail = -1;
    private int checkSuccess = -1;
    // 连续签到天数
    private short consecutiveDays = -1;
    // 版本号
    private short version = 1;

    /**
     * @param iface     入口
     * @param action    行为
     * @param points    本次获得积分
     * @param checkFail 签到失败值
     */
    public GetPointsNewEvent(byte iface, byte action, int points, byte checkFail) {
        // This path always resets checkSuccess to -1 and leaves consecutiveDays at -1.
        this.iface = iface;
        this.action = action;
        this.points = points;
        this.checkFail = checkFail;
        this.checkSuccess = -1;
    }

    /**
     * The action is forced to 1 and checkFail to -1, so this form reports only successful check-in
     * data.
     */
    private GetPointsNewEvent(byte iface, int points, int checkSuccess, short consecutiveDays) {
        this.iface = iface;
        action = 0x01;
        this.points = points;
        checkFail = -1;
        this.checkSuccess = checkSuccess;
        this.consecutiveDays = consecutiveDays;
    }

    public static void sendPointsNew(byte iface, int points) {
        // Action 1 with checkFail -1 records a plain points gain.
        new GetPointsNewEvent(iface, (byte) 0x01, points, (byte) -1).send();
    }

    public static void sendPointsNewWithCheck(byte iface, byte checkFail) {
        // Action 2 with points -1 records a check result carried by checkFail.
        new GetPointsNewEvent(iface, (byte) 0x02, -1, checkFail).send();
    }

    public static void sendPointsNewFull(byte iface, int points, int checkSuccess, int consecutiveDays) {
        // The int is narrowed to a short, so values above 32767 wrap around; for example, 40000
        // becomes -25536.
        new GetPointsNewEvent(iface, points, checkSuccess, (short) consecutiveDays).send();
    }

    @Override
    public final String getEventName() {
        return "cmvpn_get_points_new";
    }

    @Override
    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putByte("interface", iface);
        bundle.putByte("action", action);
        bundle.putInt("points", points);
        bundle.putByte("check_fail", checkFail);
        bundle.putInt("check_success", checkSuccess);
        bundle.putShort("consecutive_days", consecutiveDays);
        // The version is written as an int, although the field is a short.
        bundle.putInt("ver", version);
        return bundle;
    }

    public final void send() {
        super.report(1);
    }
}
