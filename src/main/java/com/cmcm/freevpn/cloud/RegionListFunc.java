/*
 * RxJava function that ignores its input and fetches the region list with the stored token,
 * emitting an OvpnRegionList. As a VpnRegionApi call it also carries X-ServerType for legacy
 * users. The token is read on each apply; with none stored it emits a RuntimeException without a
 * request.
 */
package com.cmcm.freevpn.cloud;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import com.cmcm.freevpn.cloud.api.VpnRegionApi;
import com.cmcm.freevpn.cloud.model.OvpnRegionList;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;

public final class RegionListFunc implements Function<Object, Observable<OvpnRegionList>> {
    final VpnCloudService service;

    public RegionListFunc(final VpnCloudService service) {
        this.service = service;
    }

    @Override
    public final Observable<OvpnRegionList> apply(final Object value) {
        final Token token = PrefHelper.getInstance().getToken();
        Observable<OvpnRegionList> info;
        if (token == null) {
            info = Observable.error(new RuntimeException());
        } else {
            info = service.createService(VpnRegionApi.class, token.getToken())
                    .getRegionList();
        }
        return info;
    }
}
