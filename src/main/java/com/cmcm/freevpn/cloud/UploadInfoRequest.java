/*
 * RxJava function that ignores its input and fetches upload info from the speed-test API for the
 * region given at construction. The region travels as the X-Region header, which is left off when
 * it is null or empty. With no stored token it emits a RuntimeException and makes no request.
 */
package com.cmcm.freevpn.cloud;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import com.cmcm.freevpn.cloud.api.VpnSpeedTestApi;
import com.cmcm.freevpn.cloud.model.UploadInfo;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;

public final class UploadInfoRequest implements Function<Object, Observable<UploadInfo>> {
    final VpnCloudService service;

    final String region;

    public UploadInfoRequest(final VpnCloudService service, final String region) {
        this.service = service;
        this.region = region;
    }

    @Override
    public final Observable<UploadInfo> apply(final Object value) {
        final Token token = PrefHelper.getInstance().getToken();
        return token == null ? Observable.error(new RuntimeException())
                : service.createService(VpnSpeedTestApi.class, token.getToken(), region)
                        .getUploadInfo();
    }
}
