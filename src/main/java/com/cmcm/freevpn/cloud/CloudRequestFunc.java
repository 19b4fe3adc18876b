package com.cmcm.freevpn.cloud;

import c.b.d.f_2;
import c.b.k;

import com.cmcm.freevpn.cloud.api.VpnBusinessApi;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.MissionRequest;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;

import java.util.Date;

/**
 * Sends a check-in with today's local date as the request date, using the token stored when
 * applied. The input is ignored. With no token nothing is sent and a RuntimeException is returned
 * instead.
 */
public final class CloudRequestFunc implements f_2 {
    final VpnCloudService service;

    public CloudRequestFunc(final VpnCloudService service) {
        this.service = service;
    }

    @Override
    public final Object apply(final Object value) {
        final Token token = PrefHelper.getInstance().getToken();
        final String dateStr = service.dateFormat.format(new Date());
        k<GainInfo> info;
        if (token == null) {
            info = k.b(new RuntimeException());
        } else {
            MissionRequest request = new MissionRequest();
            request.setRequestDate(dateStr);
            info = service.createService(VpnBusinessApi.class, token.getToken())
                    .checkin(request);
        }
        return info;
    }
}
