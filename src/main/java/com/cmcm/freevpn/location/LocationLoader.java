package com.cmcm.freevpn.location;

import com.cmcm.freevpn.util.DebugLog;

import d.n;

import g.m;

final class LocationLoader implements LocationSource {

    @Override
    public final void requestLocation(final d.c.a.b_2<? super LocationInfo, n> callback) {
        // Every request ends in exactly one callback call: the response body on success, null on
        // failure.
        new g.n.a_2()
                .a("https://api.vpnservice.example")
                .a(g.b.a.a_2.a())
                .a()
                .a(LocationApi.class)
                .getClientInfo()
                .a(new g.d_2<LocationInfo>() {
                    @Override
                    public final void a(g.b_2<LocationInfo> call, m<LocationInfo> response) {
                        DebugLog.flush();
                        callback.a(response.b);
                    }

                    @Override
                    public final void a(g.b_2<LocationInfo> call, Throwable error) {
                        // The built message is discarded; the error text reaches neither the log
                        // nor the callback.
                        new StringBuilder("error: ").append(error.getMessage());
                        DebugLog.flush();
                        // A failed request reports null, so callers must handle a missing
                        // location.
                        callback.a(null);
                    }
                });
    }

    public interface LocationApi {

        @g.c.f_2(a = "/client-info")
        g.b_2<LocationInfo> getClientInfo();
    }
}
