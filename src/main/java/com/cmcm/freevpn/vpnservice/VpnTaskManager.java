/*
 * Listens for the VPN service's task broadcasts and turns each COMMAND value into an EventBus
 * event. Registration happens in the constructor. getInstance gives a shared instance, but the
 * constructor is public, and each new instance registers its own receiver.
 */
package com.cmcm.freevpn.vpnservice;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.data.CounterState;
import com.cmcm.freevpn.data.Dimension;
import com.cmcm.freevpn.data.JsonUtils;
import com.cmcm.freevpn.data.KeyValueItem;
import com.cmcm.freevpn.data.NetworkStats;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.receiver.CmsBaseReceiver;
import com.cmcm.freevpn.util.DebugLog;

import de.greenrobot.event.EventBus;

/**
 * VPN任务管理，接收VPN服务的任务广播并分发事件
 */
public final class VpnTaskManager {
    private static VpnTaskManager instance;

    public synchronized static VpnTaskManager getInstance() {
        if (instance == null) {
            instance = new VpnTaskManager();
        }
        return instance;
    }

    TaskReceiver receiver = new TaskReceiver();

    /**
     * On Android 13 (TIRAMISU) and later the receiver is registered as not exported, so broadcasts
     * from other apps are not delivered. Any registration exception is swallowed, which leaves the
     * receiver unregistered.
     */
    public VpnTaskManager() {
        try {
            IntentFilter taskFilter = new IntentFilter();
            taskFilter.addAction("VPN_SERVICE_TASK_intl");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                FreeVPNApplication.getInstance().registerReceiver(receiver, taskFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                FreeVPNApplication.getInstance().registerReceiver(receiver, taskFilter);
            }
        } catch (Exception e) {

        }
    }

    private final class TaskReceiver extends CmsBaseReceiver {

        @Override
        public final void preReceive(Context context, Intent intent) {

            // Ignores intents whose action differs from the registered one.
            if (intent == null || intent.getAction() == null || !intent.getAction().equals("VPN_SERVICE_TASK_intl")) {
                return;
            }

            // A missing COMMAND extra reads as 0 and falls to the default branch.
            int task = intent.getIntExtra("COMMAND", 0);
            switch (task) {
                case 1:
                case 2:
                    // A Dimension is built only when some subscriber wants it. Its width carries
                    // the command, and for command 2 its height carries discountQuota; for
                    // example, COMMAND=2 with discountQuota=30 gives width 2 and height 30.
                    if (EventBus.getDefault().hasSubscriberForEvent(Dimension.class)) {
                        Dimension connection = new Dimension();
                        if (task == 1) {
                            connection.width = 1;
                        } else if (task == 2) {
                            connection.width = 2;
                            connection.height = intent.getIntExtra("discountQuota", 0);
                        }
                        EventBus.getDefault().post(connection);
                    }
                    break;
                case 3:
                    // Records the current time as an abnormal disconnect, then posts an empty
                    // CounterState.
                    PrefHelper.getInstance().setVpnAbnormalDisconnectTime(System.currentTimeMillis());
                    CounterState state = new CounterState();
                    EventBus.getDefault().post(state);
                    break;
                case 5:
                    // The event_gson extra is parsed into NetworkStats and the result is posted as
                    // is.
                    String stats = intent.getStringExtra("event_gson");
                    DebugLog.flush();
                    new JsonUtils();
                    NetworkStats statitics = JsonUtils.fromJson(stats, NetworkStats.class);
                    EventBus.getDefault().post(statitics);
                    break;
                case 6:
                    // Posts the discountQuota extra (0 if absent) as value and the server extra as
                    // key.
                    KeyValueItem networkState = new KeyValueItem();
                    networkState.value = intent.getIntExtra("discountQuota", 0);
                    networkState.key = intent.getStringExtra("server");
                    EventBus.getDefault().post(networkState);
                    break;
                // Command 4 and any other value are ignored.
                default:
                    break;
            }
        }
    }
}
