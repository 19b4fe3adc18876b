package com.cmcm.freevpn.cloud;

import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.cloud.api.VpnRegionApi;
import com.cmcm.freevpn.cloud.error.RxErrorHandlingCallAdapterFactory;
import com.cmcm.freevpn.cloud.signing.RequestSigner;
import com.cmcm.freevpn.config.CloudConfig;
import com.cmcm.freevpn.util.DeviceUtils;

import e.aa;
import e.ac;
import e.e_2;
import e.u;
import e.x;

import g.p;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class BaseCloudApi {
    private final static Random random = new Random();

    protected final <T> T createService(final Class<T> serviceClass) {
        return createService(serviceClass, null);
    }

    protected final <T> T createService(final Class<T> serviceClass, final String token) {
        return createService(serviceClass, token, null);
    }

    /**
     * A new client and service are built on every call, with token and region fixed into the
     * headers. A service made before a token refresh keeps sending the old token.
     */
    protected final <T> T createService(final Class<T> serviceClass, final String token, final String region) {
        final e.b.a_2 loggingInterceptor = new e.b.a_2();
        final int level = e.b.a_2.a_3.a;
        // A level of 0 is rejected before it is set on the logging interceptor.
        if (level == 0) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        loggingInterceptor.a = level;
        final String baseUrl = CloudConfig.INSTANCE.getApiHost();
        // Adds client, signing and auth headers to every request
        final u interceptor = new u() {
            @Override
            public final ac a(final u.a_2 chain) throws IOException {
                // Seconds since the epoch. The same value is sent as X-RequestTime and used for
                // signing.
                final String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
                // The signed URI is the request URL without the API host prefix. With a
                // 20-character host, the first 20 characters are dropped. A URL shorter than the
                // host throws StringIndexOutOfBoundsException.
                final String uri = chain.a().a.toString().substring(baseUrl.length());
                final String mcc = DeviceUtils.getMcc(FreeVPNApplication.getInstance());
                // An empty MCC is sent as "000". An English locale with no country is sent as
                // "en_US". Any other locale becomes language_country, so a non-English locale with
                // no country ends in "_".
                final aa.a_2 builder =
                        chain.a().a().b("X-MCC", TextUtils.isEmpty(mcc) ? "000" : mcc)
                                .b("X-Channel", "CM_VPN_ANDROID".toUpperCase())
                                .b("X-ClientVersion", "10631014")
                                .b("X-RequestTime", timestamp)
                                .b("X-AuthKey", RequestSigner.sign(timestamp, uri, "", token))
                                .b("X-Locale", TextUtils.isEmpty(Locale.getDefault().getCountry()) && "en".equalsIgnoreCase(Locale.getDefault().getLanguage()) ? "en_US" : (Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry()))
                                .b("X-Platform", "Android");
                // Only region requests from legacy users carry X-ServerType SS.
                if (serviceClass.equals(VpnRegionApi.class)) {
                    if (CloudConfig.isLegacyUser()) {
                        builder.b("X-ServerType", "SS");
                    }
                }
                if (!TextUtils.isEmpty(token)) {
                    builder.b("Authorization", "Bearer " + token);
                }
                if (!TextUtils.isEmpty(region)) {
                    builder.b("X-Region", region);
                }
                final aa build = builder.a();
                final ac proceed = chain.a(build);
                random.nextInt(1000);
                // An unsuccessful 401 response is reported as an unauthorized error
                if (!proceed.a()) {
                    if (401 == proceed.c) {
                        throw new CloudError2.UnauthorizedException();
                    }
                }
                // Unsuccessful responses other than 401 are returned unchanged.
                return proceed;
            }
        };
        final x.a_2 clientBuilder = new x.a_2();
        clientBuilder.e_4.add(interceptor);
        clientBuilder.x_2 = x.a_2.a("timeout", TimeUnit.MILLISECONDS);
        clientBuilder.y = x.a_2.a("timeout", TimeUnit.MILLISECONDS);
        final x client = new x(clientBuilder);
        final g.n.a_2 retrofitBuilder = new g.n.a_2().a(baseUrl);
        retrofitBuilder.a = p.a((e_2.a_2) p.a(client, "client == null"), "factory == null");
        final g.n.a_2 converterBuilder = retrofitBuilder.a(g.b.a.a_2.a());
        final g.c_2.a_2 callAdapterFactory = RxErrorHandlingCallAdapterFactory.create();
        converterBuilder.b.add(p.a(callAdapterFactory, "factory == null"));
        return converterBuilder.a().a(serviceClass);
    }
}
