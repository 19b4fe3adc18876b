package com.cmcm.freevpn.cloud;

import c.b.d.f_2;
import c.b.k;

import com.cmcm.freevpn.cloud.api.VpnBusinessApi;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;

/**
 * Sends amount to the gift endpoint with the token read at apply time. amount is not checked, and
 * a missing token gives a RuntimeException.
 */
public final class GiftFunc implements f_2 {
    final VpnCloudService service;
    final int amount;

    public GiftFunc(final VpnCloudService service, final int amount) {
        this.service = service;
        this.amount = amount;
    }

    @Override
    public final Object apply(final Object value) {
        final Token token = PrefHelper.getInstance().getToken();
        k info;
        if (token == null) {
            info = k.b(new RuntimeException());
        } else {
            info = service.createService(VpnBusinessApi.class, token.getToken())
                    .gift(amount);
        }
        return info;
    }
}
