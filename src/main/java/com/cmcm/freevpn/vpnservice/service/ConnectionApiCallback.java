/*
 * Turns the UserInfoListener push into a quota-only callback. Subclasses implement onResult, and
 * the final onUserInfoChanged updates the account before calling it.
 */
package com.cmcm.freevpn.vpnservice.service;

import com.cmcm.freevpn.cloud.model.SimpleUserInfo;
import com.cmcm.freevpn.vpnservice.listener.UserInfoListener;
import com.cmcm.freevpn.vpnstate.AccountPlanManager;

/**
 * Answer of the quota deduction made after a premium connect. The user's total quota it carries
 * becomes the account's quota, then reaches onResult. A failed or superseded request (null) ends
 * here.
 */
public abstract class ConnectionApiCallback implements UserInfoListener {

    /**
     * @param quota  the user's total quota after the deduction
     * @param server the server the answer names; the deduction answer names none, so null
     */
    public abstract void onResult(int quota, String server);

    @Override
    public final void onUserInfoChanged(SimpleUserInfo userInfo, boolean replace) {
        // The replace flag is ignored. An answer without a total quota is dropped like a null one,
        // so onResult never runs with a guessed value.
        if (userInfo != null && userInfo.getTotalQuota() != null) {
            // The account is updated first, so onResult already sees the new quota through
            // AccountPlanManager.
            AccountPlanManager.getInstance().setTotalQuota(userInfo.getTotalQuota());
            onResult(userInfo.getTotalQuota(), null);
        }
    }
}
