/*
 * Singleton facade over quota values and plan listeners. It forwards each call to one of two
 * backends, chosen once from isPaid: VpnServiceManager when false, or UserPlanService's quota
 * manager and plan registry when true. isPaid is set in the constructor from
 * ProcessNameHelper.checkServiceProcess, so the backend depends on the process that first calls
 * getInstance. applyMissionList and applyGainInfo write quota data from the server through the
 * same routing.
 */
package com.cmcm.freevpn.vpnstate;

import android.content.Context;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.ProcessNameHelper;
import com.cmcm.freevpn.accountplan.UserPlanService;
import com.cmcm.freevpn.accountplan.quota.PlanListenerRegistry;
import com.cmcm.freevpn.accountplan.quota.QuotaManager;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.MissionList;
import com.cmcm.freevpn.cloud.model.UserInfo;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.vpnservice.VpnServiceManager;
import com.cmcm.freevpn.vpnservice.listener.SessionEventListener;

public final class AccountPlanManager implements QuotaManager, PlanListenerRegistry {
    private static AccountPlanManager instance;
    /**
     * Static but written by the constructor; it is fixed after the first getInstance call because
     * the singleton is built once per process.
     */
    private static boolean isPaid;

    private Context context;

    /**
     * Synchronized lazy creation, so concurrent first callers share one instance and one isPaid
     * value.
     */
    public static synchronized AccountPlanManager getInstance() {
        if (instance == null) {
            instance = new AccountPlanManager();
        }
        return instance;
    }

    private AccountPlanManager() {
        context = FreeVPNApplication.getInstance();
        isPaid = ProcessNameHelper.checkServiceProcess();
    }

    @Override
    public final int getCurrentPlan() {
        if (!isPaid) {
            // Each quota getter and setter below uses this same branch on isPaid.
            return VpnServiceManager.getInstance().getCurrentPlan();
        } else {
            return UserPlanService.getQuotaManager().getCurrentPlan();
        }
    }

    @Override
    public final void setTotalQuota(int totalQuota) {
        if (!isPaid) {
            VpnServiceManager.getInstance().setTotalQuota(totalQuota);
        } else {
            UserPlanService.getQuotaManager().setTotalQuota(totalQuota);
        }
    }

    @Override
    public final int getTotalQuota() {
        if (!isPaid) {
            return VpnServiceManager.getInstance().getTotalQuota();
        } else {
            return UserPlanService.getQuotaManager().getTotalQuota();
        }
    }

    @Override
    public final void setTodayGainedQuota(int addedQuota) {
        if (!isPaid) {
            VpnServiceManager.getInstance().setTodayGainedQuota(addedQuota);
        } else {
            UserPlanService.getQuotaManager().setTodayGainedQuota(addedQuota);
        }
    }

    @Override
    public final int getTodayGainedQuota() {
        if (!isPaid) {
            return VpnServiceManager.getInstance().getTodayGainedQuota();
        } else {
            return UserPlanService.getQuotaManager().getTodayGainedQuota();
        }
    }

    @Override
    public final void addListener(SessionEventListener listener) {
        // On this side, listeners are registered as VpnServiceManager lifecycle callbacks.
        if (!isPaid) {
            VpnServiceManager.getInstance().addLifecycleCallback(listener);
        } else {
            UserPlanService.getPlanRegistry().addListener(listener);
        }
    }

    @Override
    public final void removeListener(SessionEventListener listener) {
        if (!isPaid) {
            VpnServiceManager.getInstance().removeLifecycleCallback(listener);
        } else {
            UserPlanService.getPlanRegistry().removeListener(listener);
        }
    }

    public static synchronized void applyMissionList(MissionList missionList) {
        // Without stored user info, nothing is applied. missionList and its today-gained value
        // must be non-null.
        UserInfo userInfo = PrefHelper.getInstance().getUserInfo();
        if (userInfo != null) {
            userInfo.setGainedQuota(missionList.getGainedQuota());
            userInfo.setGainedTime(missionList.getGainedTime());
            userInfo.setTrialQuota(missionList.getTrialQuota());
            userInfo.setTrialTime(missionList.getTrialTime());
            // The user info is saved before the totals are pushed because the total quota is read
            // back from the updated userInfo. Reordering would push the old total.
            PrefHelper.getInstance().setUserInfo(userInfo);
            getInstance().setTotalQuota(userInfo.getTotalQuota());
            getInstance().setTodayGainedQuota(missionList.getTodayGainedQuota().intValue());
        }
    }

    public static synchronized void applyGainInfo(GainInfo gainInfo) {
        if (gainInfo != null) {
            // Adds the same gained amount to both totals by read-modify-write. For example, total
            // 500, today 100 and gained 50 give 550 and 150. Both static methods lock the class,
            // so they cannot interleave with each other.
            int updatedQuota = getInstance().getTotalQuota() + gainInfo.getGainedQuota().intValue();
            int updateTodayQuota = getInstance().getTodayGainedQuota() + gainInfo.getGainedQuota().intValue();
            getInstance().setTotalQuota(updatedQuota);
            getInstance().setTodayGainedQuota(updateTodayQuota);
        }
    }
}
