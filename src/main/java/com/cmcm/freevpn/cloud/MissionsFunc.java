package com.cmcm.freevpn.cloud;

import c.b.d.f_2;
import c.b.k;

import com.cmcm.freevpn.cloud.api.VpnBusinessApi;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;

import java.util.Date;

/**
 * Fetches missions for the device's current local date, formatted yyyy-MM-dd by the service's
 * shared formatter. The input is ignored, and with no stored token the result is a
 * RuntimeException.
 */
public final class MissionsFunc implements f_2 {
    final VpnCloudService service;

    public MissionsFunc(final VpnCloudService service) {
        this.service = service;
    }

    @Override
    public final Object apply(final Object value) {
        final Token token = PrefHelper.getInstance().getToken();
        final String dateStr = service.dateFormat.format(new Date());
        k info;
        if (token == null) {
            info = k.b(new RuntimeException());
        } else {
            info = service.createService(VpnBusinessApi.class, token.getToken())
                    .getMissions(dateStr);
        }
        return info;
    }
}
