package com.cmcm.freevpn.cloud;

import c.b.d.f_2;
import c.b.k;

import com.cmcm.freevpn.cloud.api.VpnRegionApi;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;

/**
 * Goes through VpnRegionApi, so legacy users also send X-ServerType SS. A missing stored token
 * gives a RuntimeException.
 */
public final class RegionListFunc implements f_2 {
    final VpnCloudService service;

    public RegionListFunc(final VpnCloudService service) {
        this.service = service;
    }

    @Override
    public final Object apply(final Object value) {
        final Token token = PrefHelper.getInstance().getToken();
        k info;
        if (token == null) {
            info = k.b(new RuntimeException());
        } else {
            info = service.createService(VpnRegionApi.class, token.getToken())
                    .getRegionList();
        }
        return info;
    }
}
