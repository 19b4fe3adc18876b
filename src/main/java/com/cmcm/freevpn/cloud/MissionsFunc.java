/*
 * RxJava function that ignores its input and fetches the mission list for the current date,
 * formatted as yyyy-MM-dd by the service's shared formatter in the device time zone. The token is
 * read on each apply, so a refreshed token is used; without a stored token it emits a
 * RuntimeException and sends nothing.
 */
package com.cmcm.freevpn.cloud;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import com.cmcm.freevpn.cloud.api.VpnBusinessApi;
import com.cmcm.freevpn.cloud.model.MissionList;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;

import java.util.Date;

public final class MissionsFunc implements Function<Object, Observable<MissionList>> {
    final VpnCloudService service;

    public MissionsFunc(final VpnCloudService service) {
        this.service = service;
    }

    @Override
    public final Observable<MissionList> apply(final Object value) {
        final Token token = PrefHelper.getInstance().getToken();
        final String dateStr = service.dateFormat.format(new Date());
        Observable<MissionList> info;
        if (token == null) {
            info = Observable.error(new RuntimeException());
        } else {
            info = service.createService(VpnBusinessApi.class, token.getToken())
                    .getMissions(dateStr);
        }
        return info;
    }
}
