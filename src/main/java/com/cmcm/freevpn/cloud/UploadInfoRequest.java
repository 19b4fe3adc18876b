package com.cmcm.freevpn.cloud;

import c.b.d.f_2;
import c.b.k;

import com.cmcm.freevpn.cloud.api.VpnSpeedTestApi;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;

/**
 * Reads the stored token when applied and ignores its input. The region goes out as the X-Region
 * header and is omitted when null or empty.
 */
public final class UploadInfoRequest implements f_2 {
    final VpnCloudService service;

    final String region;

    public UploadInfoRequest(final VpnCloudService service, final String region) {
        this.service = service;
        this.region = region;
    }

    @Override
    public final Object apply(final Object value) {
        final Token token = PrefHelper.getInstance().getToken();
        return token == null ? k.b(new RuntimeException())
                : service.createService(VpnSpeedTestApi.class, token.getToken(), region)
                        .getUploadInfo();
    }
}
