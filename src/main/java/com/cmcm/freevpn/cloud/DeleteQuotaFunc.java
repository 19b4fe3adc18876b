package com.cmcm.freevpn.cloud;

import c.b.d.f_2;
import c.b.k;

import com.cmcm.freevpn.cloud.api.VpnLoginApi;
import com.cmcm.freevpn.cloud.model.QuotaRequest;
import com.cmcm.freevpn.cloud.model.SimpleUserInfo;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;

/**
 * Deletes the given quota using the token stored when applied, and ignores its input. With no
 * token, the result is a RuntimeException and nothing is sent.
 */
public final class DeleteQuotaFunc implements f_2 {
    final VpnCloudService service;

    final Integer quota;

    public DeleteQuotaFunc(final VpnCloudService service, final Integer quota) {
        this.service = service;
        this.quota = quota;

    }


    @Override
    public final Object apply(final Object value) {
        final Token token = PrefHelper.getInstance().getToken();
        k<SimpleUserInfo> info;
        if (token == null) {
            info = k.b(new RuntimeException());
        } else {
            QuotaRequest quotaRequest = new QuotaRequest();
            // quota is sent as given, null included.
            quotaRequest.setQuota(quota);
            info = service.createService(VpnLoginApi.class, token.getToken())
                    .deleteQuota(quotaRequest);
        }
        return info;
    }
}
