/*
 * RxJava function that ignores its input and sends a gift of the fixed amount given at
 * construction, emitting the server's GainInfo. The token is read from preferences on each apply,
 * so a refreshed token is picked up; with no stored token it emits a RuntimeException and no
 * request is made.
 */
package com.cmcm.freevpn.cloud;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import com.cmcm.freevpn.cloud.api.VpnBusinessApi;
import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;

public final class GiftFunc implements Function<Object, Observable<GainInfo>> {
    final VpnCloudService service;
    final int amount;

    public GiftFunc(final VpnCloudService service, final int amount) {
        this.service = service;
        this.amount = amount;
    }

    @Override
    public final Observable<GainInfo> apply(final Object value) {
        final Token token = PrefHelper.getInstance().getToken();
        Observable<GainInfo> info;
        if (token == null) {
            info = Observable.error(new RuntimeException());
        } else {
            info = service.createService(VpnBusinessApi.class, token.getToken())
                    .gift(amount);
        }
        return info;
    }
}
