/*
 * Tracks one current dialog in a public field and replaces it when the no-internet or
 * connection-drop dialog is shown; each show first dismisses and clears the previous one.
 * updateNetworkDialog shows NoInternetDialog only while NetworkUtil reports no connection.
 * showConnectionDropDialog also writes disconnect timing to PrefHelper and sends a NewsWallEvent.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;

import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.report2.NewsWallEvent;
import com.cmcm.freevpn.ui.CmsAlertDialogBuilder;
import com.cmcm.freevpn.util.NetworkUtil;

public final class DialogManager {
    public CmsAlertDialogBuilder currentDialog;

    /**
     * 无网络时显示NoInternetDialog,有网络时关闭该弹窗
     */
    public final void updateNetworkDialog(Context context) {
        // This runs on both branches, so a network change also closes a connection-drop dialog
        // that is on screen.
        dismissCurrentDialog();
        if (!NetworkUtil.isNetworkConnected(context)) {
            currentDialog = new NoInternetDialog(context);
            currentDialog.show();
            // The event is sent after show(), and only on the offline branch.
            new NewsWallEvent((byte) 2, (byte) 1).send();
        } else {
            dismissNoInternetDialog();
        }
    }

    public final void showConnectionDropDialog(Context context) {
        if (PrefHelper.getInstance().isMainUiLeft()) {
            // 如果在非主界面退出VPN,取消VPN断线弹窗
            return;
        }
        // The new dialog is created only after the early return, so while the main UI flag is set
        // the existing dialog stays untouched.
        dismissCurrentDialog();
        currentDialog = new ConnDropDialog(context);
        currentDialog.show();

        // 时间置0
        PrefHelper.getInstance().setVpnAbnormalDisconnectTime(0);
        // The show time is stored in milliseconds since the epoch, right after the
        // abnormal-disconnect time is reset.
        PrefHelper.getInstance().setVpnAbnormalDisconnectDlgShowTime(System.currentTimeMillis());
        new NewsWallEvent((byte) 3, (byte) 1).send();
    }

    public final void dismissCurrentDialog() {
        if (null != currentDialog) {
            currentDialog.dismiss();
        }
        // The field is cleared even when it was already null, so callers always find it null
        // afterwards.
        currentDialog = null;
    }

    public final void dismissNoInternetDialog() {
        // This dismisses only a NoInternetDialog, and it leaves currentDialog pointing at it.
        if (null != currentDialog && currentDialog instanceof NoInternetDialog) {
            currentDialog.dismiss();
        }
    }
}
