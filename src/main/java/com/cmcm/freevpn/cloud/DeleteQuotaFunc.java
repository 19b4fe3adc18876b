/*
 * RxJava function that ignores its input and asks the login API to delete the given quota,
 * emitting the resulting SimpleUserInfo. The token is read from preferences on each apply, so a
 * later run picks up a refreshed token; with no stored token it emits a RuntimeException without a
 * request.
 */
package com.cmcm.freevpn.cloud;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import com.cmcm.freevpn.cloud.api.VpnLoginApi;
import com.cmcm.freevpn.cloud.model.QuotaRequest;
import com.cmcm.freevpn.cloud.model.SimpleUserInfo;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.pref.PrefHelper;

public final class DeleteQuotaFunc implements Function<Object, Observable<SimpleUserInfo>> {
    final VpnCloudService service;

    final Integer quota;

    public DeleteQuotaFunc(final VpnCloudService service, final Integer quota) {
        this.service = service;
        this.quota = quota;

    }


    @Override
    public final Observable<SimpleUserInfo> apply(final Object value) {
        final Token token = PrefHelper.getInstance().getToken();
        Observable<SimpleUserInfo> info;
        if (token == null) {
            info = Observable.error(new RuntimeException());
        } else {
            QuotaRequest quotaRequest = new QuotaRequest();
            // The quota is passed on unchanged, including null, with no range check here.
            quotaRequest.setQuota(quota);
            info = service.createService(VpnLoginApi.class, token.getToken())
                    .deleteQuota(quotaRequest);
        }
        return info;
    }
}
