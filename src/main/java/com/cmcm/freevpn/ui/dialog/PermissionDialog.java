/*
 * Shows VPN permission prompts whose header style depends on type: 0 is the welcome style, 1 the
 * warning style, and 2 and 4 the request style. The main button gets one of three listeners,
 * picked by type and entryFrm. Each listener dismisses at once and posts its reporting plus the
 * permission request or app-list launch to a Handler. Showing the dialog sends a conversion event.
 * The back key reports and, for types other than 2 and 4, opens AppListSettingActivity with the
 * finish-self action.
 */
package com.cmcm.freevpn.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.R;
import com.cmcm.freevpn.permission.UsageAccessHelper;
import com.cmcm.freevpn.report2.AutoConnectPageEvent;
import com.cmcm.freevpn.report2.PermConversionEvent;
import com.cmcm.freevpn.ui.AppListSettingActivity;
import com.cmcm.freevpn.util.ActivityUtils;

/**
 * <b>用途：</b>VPN 链接过程中遇到的各种权限提示框
 */
public class PermissionDialog extends BaseVpnDialog {

    private static final String TAG = PermissionDialog.class.getSimpleName();

    private Context context;
    /**
     * Decides the header style, the button text and listener, and which AutoConnectPageEvent is
     * sent.
     */
    private int type;
    /**
     * Set to 2 in the constructor; the listeners read it when clicked, after it is set.
     */
    private int source;

    /**
     * 权限修复按钮点击回调
     */
    private View.OnClickListener positiveListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // new Handler() uses the clicking thread's looper, so the posted work runs after
            // dismiss() below returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (type == 0) {
                        new AutoConnectPageEvent((byte) 2, (byte) 4, "", (short) -1).send();
                    } else if (type == 1) {
                        new AutoConnectPageEvent((byte) 3, (byte) 4, "", (short) -1).send();
                    }
                    new PermConversionEvent(source, (byte) 2, (byte) 0).send();
                    // The dialog type is passed on to choose which permission flow to start.
                    UsageAccessHelper.handlePermissionRequest(type);
                }
            });
            dismiss();
        }
    };

    /**
     * 打开 App List 页面的按钮点击回调
     */
    private View.OnClickListener appListListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (type == 0) {
                        new AutoConnectPageEvent((byte) 2, (byte) 4, "", (short) -1).send();
                    } else if (type == 1) {
                        new AutoConnectPageEvent((byte) 3, (byte) 4, "", (short) -1).send();
                    }
                    Intent intent = new Intent();
                    intent.setClass(FreeVPNApplication.getInstance(), AppListSettingActivity.class);
                    // NEW_TASK is needed because the activity starts from the application context,
                    // not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Same as appListListener except for this entry action.
                    intent.putExtra(AppListSettingActivity.getEntryFromKey(), AppListSettingActivity.getVpnPermAction());
                    ActivityUtils.startActivitySafely(FreeVPNApplication.getInstance(), intent);
                }
            });
            dismiss();
        }
    };

    /**
     * 打开 App List 页面（列表动画）的按钮点击回调
     */
    private View.OnClickListener appListShowListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (type == 0) {
                        new AutoConnectPageEvent((byte) 2, (byte) 4, "", (short) -1).send();
                    } else if (type == 1) {
                        new AutoConnectPageEvent((byte) 3, (byte) 4, "", (short) -1).send();
                    }
                    Intent intent = new Intent();
                    intent.setClass(FreeVPNApplication.getInstance(), AppListSettingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Uses the show-list-animation action instead of the VPN-permission action.
                    intent.putExtra(AppListSettingActivity.getEntryFromKey(), AppListSettingActivity.getShowListAnimAction());
                    ActivityUtils.startActivitySafely(FreeVPNApplication.getInstance(), intent);
                }
            });
            dismiss();
        }
    };

    public PermissionDialog(Context context, int type, int entryFrm) {
        super(context);
        this.context = context;
        this.type = type;

        setWhiteBackground();
        // Any type outside 0, 1, 2 and 4 skips header styling and keeps the base dialog's
        // defaults.
        switch (type) {
            //欢迎样式弹框
            case 0:
                setIconText(R.string.iconfont_vpn_walk_01).applyIconStyle().setHeaderHeight(220).setIconColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.symbol_text_black)).setHeaderColor(ContextCompat.getColor(this.context, R.color.vpn_text_connected_title)).setTitleText(R.string.vpn_ac_welcome_title).setSubtitleText(R.string.vpn_ac_welcome_subtitle);
                break;
            //权限警告弹框
            case 1:
                setIconText(R.string.iconfont_icon_caution).setHeaderHeight(150).setIconColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.symbol_text_white)).setHeaderColor(ContextCompat.getColor(this.context, R.color.wifi_security_level_low)).setTitleText(R.string.vpn_ac_perm_warning_title).setSubtitleText(R.string.vpn_ac_perm_warning_subtitle);
                break;
            //请求权限弹框
            case 2:
            // Types 2 and 4 share the request style.
            case 4:
                setIconText(R.string.iconfont_vpn_walk_01).applyIconStyle().setHeaderHeight(220).setIconColor(ContextCompat.getColor(FreeVPNApplication.getInstance(), R.color.symbol_text_black)).setHeaderColor(ContextCompat.getColor(this.context, R.color.vpn_text_connected_title)).setTitleText(R.string.vpn_ask_perm_title).setSubtitleText(R.string.vpn_ask_perm_text);
                break;
        }

        String text;
        // positiveListener is the fallback whenever no branch below picks another listener.
        View.OnClickListener onClickListener = positiveListener;
        switch (type) {
            case 0:
                text = context.getResources().getString(R.string.vpn_button_turn_on);
                // For type 0, entryFrm 4 opens the app list and 5 opens it with the list
                // animation; 3 and any other value keep positiveListener.
                if (entryFrm == 3) {
                    onClickListener = positiveListener;
                } else if (entryFrm == 4) {
                    onClickListener = appListListener;
                } else if (entryFrm == 5) {
                    onClickListener = appListShowListener;
                }
                break;
            case 1:
                text = context.getResources().getString(R.string.vpn_button_fix);
                // For type 1, only entryFrm 4 opens the app list; any other value requests the
                // permission.
                if (entryFrm == 4) {
                    onClickListener = appListListener;
                } else {
                    onClickListener = positiveListener;
                }
                break;
            case 2:
            case 4:
                text = context.getResources().getString(R.string.vpn_ask_perm_cta);
                // For types 2 and 4, the listener is positiveListener for every entryFrm.
                if (entryFrm == 3) {
                    onClickListener = positiveListener;
                }
                break;
            // Other types, e.g. 3, get the fix caption and positiveListener.
            default:
                text = context.getResources().getString(R.string.vpn_button_fix);
                onClickListener = positiveListener;
                break;
        }

        setGoBackButton(text, onClickListener);
        hideContinueButton();
        // entryFrm is not stored; only this fixed source reaches the conversion events.
        source = 2;
        // Matches getPriority's 700.
        priority = 700;

        //注册显示监听器
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialog) {
                new PermConversionEvent(source, (byte) 1, (byte) 0).send();
            }
        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Non-back keys are consumed and ignored.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                if (PermissionDialog.this.type == 0) {
                    new AutoConnectPageEvent((byte) 2, (byte) 2, "", (short) -1).send();
                } else if (PermissionDialog.this.type == 1) {
                    new AutoConnectPageEvent((byte) 3, (byte) 2, "", (short) -1).send();
                }
                // For example, type 1 with back reports (3, 2), opens the app list with the
                // finish-self action, then dismisses.
                if (PermissionDialog.this.type != 2 && PermissionDialog.this.type != 4) {
                    Intent intent = new Intent();
                    intent.setClass(FreeVPNApplication.getInstance(), AppListSettingActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(AppListSettingActivity.getEntryFromKey(), AppListSettingActivity.getFinishSelfAction());
                    ActivityUtils.startActivitySafely(FreeVPNApplication.getInstance(), intent);
                }
                dismiss();
                // Back is also consumed after handling.
                return true;
            }
        });
    }

    @Override
    public final int getPriority() {
        return 700;
    }
}
