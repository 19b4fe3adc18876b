package com.cmcm.freevpn.ui.view;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import com.cmcm.freevpn.permission.UsageAccessHelper;
import com.cmcm.freevpn.pref.PrefHelper;
import com.cmcm.freevpn.util.autoconnect.AutoConnectController;

/**
 * In mode 0, only 4 is passed. Otherwise 0, 2 and 3 may each be passed in that order, with no
 * early return, and 1 is always passed last.
 */
final class VpnStatusPresenter$2 implements SingleOnSubscribe<Integer> {
    final VpnStatusPresenter presenter;

    VpnStatusPresenter$2(VpnStatusPresenter vpnstatuspresenter)
    {
        presenter = vpnstatuspresenter;
    }

    @Override
    public final void subscribe(SingleEmitter<Integer> observableemitter)
    {
        if (presenter.mode == 0)
            observableemitter.onSuccess(Integer.valueOf(4));
        else
        {
            boolean flag;
            if (presenter.mode == 0) {
                AutoConnectController.getInstance();
                flag = AutoConnectController.hasSavedServers();
            } else
                flag = !PrefHelper.getInstance().getByPassVpnList().isEmpty();
            // An empty saved list passes 0 but still goes on to check the switch.
            if (!flag)
                observableemitter.onSuccess(Integer.valueOf(0));
            if (presenter.mode == 0 ? !PrefHelper.getInstance().getBoolean("auto_connect_switch", false) : !PrefHelper.getInstance().getBoolean("bypass_vpn_switch", false))
                observableemitter.onSuccess(Integer.valueOf(2));
            boolean flag1;
            // Both usage access and prior VPN consent are needed for this flag to be true.
            if (UsageAccessHelper.hasUsageAccess() && VpnStatusPresenter.isVpnPrepared())
                flag1 = true;
            else
                flag1 = false;
            if (presenter.mode == 0 && !flag1)
                observableemitter.onSuccess(Integer.valueOf(3));
            observableemitter.onSuccess(Integer.valueOf(1));
        }
    }
}
