/*
 * RxJava function that ignores its input and sends a check-in for the stored user, emitting the
 * server's GainInfo. The token is read from preferences on each apply, so running it again after a
 * token refresh uses the new token; with no stored token it emits a RuntimeException and sends
 * nothing.
 */
package com.cmcm.freevpn.cloud;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import com.cmcm.freevpn.cloud.api.VpnBusinessApi;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.MissionRequest;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;

import java.util.Date;

public final class CloudRequestFunc implements Function<Object, Observable<GainInfo>> {
    final VpnCloudService service;

    public CloudRequestFunc(final VpnCloudService service) {
        this.service = service;
    }

    @Override
    public final Observable<GainInfo> apply(final Object value) {
        final Token token = PrefHelper.getInstance().getToken();
        // The current date in the device time zone as yyyy-MM-dd, from the service's shared
        // formatter; it goes into the request body.
        final String dateStr = service.dateFormat.format(new Date());
        Observable<GainInfo> info;
        if (token == null) {
            info = Observable.error(new RuntimeException());
        } else {
            MissionRequest request = new MissionRequest();
            request.setRequestDate(dateStr);
            info = service.createService(VpnBusinessApi.class, token.getToken())
                    .checkin(request);
        }
        return info;
    }
}
