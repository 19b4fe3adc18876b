/*
 * Builds Retrofit service proxies for the API host taken from CloudConfig, each backed by its own
 * OkHttp client whose interceptor adds client, locale, time and signature headers to every
 * request. The shorter createService overloads pass null for the token and region, so the matching
 * headers are left off. The token and region are captured when the proxy is built, so a proxy
 * keeps using them after the stored token changes. The request functions in this package build a
 * fresh proxy on each call, so they pick up the latest token.
 */
package com.cmcm.freevpn.cloud;

import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.cloud.api.VpnRegionApi;
import com.cmcm.freevpn.cloud.error.RxErrorHandlingCallAdapterFactory;
import com.cmcm.freevpn.cloud.signing.RequestSigner;
import com.cmcm.freevpn.config.CloudConfig;
import com.cmcm.freevpn.util.DeviceUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseCloudApi {
    private final static Random random = new Random();

    protected final <T> T createService(final Class<T> serviceClass) {
        return createService(serviceClass, null);
    }

    protected final <T> T createService(final Class<T> serviceClass, final String token) {
        return createService(serviceClass, token, null);
    }

    protected final <T> T createService(final Class<T> serviceClass, final String token, final String region) {
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        final HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.NONE;
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        loggingInterceptor.setLevel(level);
        final String baseUrl = CloudConfig.INSTANCE.getApiHost();
        // Adds client, signing and auth headers to every request
        final Interceptor interceptor = new Interceptor() {
            @Override
            public final Response intercept(final Interceptor.Chain chain) throws IOException {
                // Whole epoch seconds, e.g. 12345678 ms becomes "12345"; the same string goes into
                // X-RequestTime and into the signature, so the two always agree.
                final String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
                // The request path relative to the base URL, found by cutting off as many
                // characters as baseUrl has; this relies on every request URL starting with
                // baseUrl, otherwise the wrong part is cut or substring throws.
                final String uri = chain.request().url().toString().substring(baseUrl.length());
                final String mcc = DeviceUtils.getMcc(FreeVPNApplication.getInstance());
                // An empty MCC is sent as "000"; X-Locale is language_country, e.g. "de" and "DE"
                // give "de_DE", English with no country gives "en_US", and another language with
                // no country, e.g. "fr", gives "fr_"; the signature gets the token even when it is
                // null.
                final Request.Builder builder =
                        chain.request().newBuilder().header("X-MCC", TextUtils.isEmpty(mcc) ? "000" : mcc)
                                .header("X-Channel", "CM_VPN_ANDROID".toUpperCase())
                                .header("X-ClientVersion", "10631014")
                                .header("X-RequestTime", timestamp)
                                .header("X-AuthKey", RequestSigner.sign(timestamp, uri, "", token))
                                .header("X-Locale", TextUtils.isEmpty(Locale.getDefault().getCountry()) && "en".equalsIgnoreCase(Locale.getDefault().getLanguage()) ? "en_US" : (Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry()))
                                .header("X-Platform", "Android");
                // Only region calls made by a legacy user carry X-ServerType; no other service
                // sends it.
                if (serviceClass.equals(VpnRegionApi.class)) {
                    if (CloudConfig.isLegacyUser()) {
                        builder.header("X-ServerType", "SS");
                    }
                }
                if (!TextUtils.isEmpty(token)) {
                    builder.header("Authorization", "Bearer " + token);
                }
                if (!TextUtils.isEmpty(region)) {
                    builder.header("X-Region", region);
                }
                final Request build = builder.build();
                final Response proceed = chain.proceed(build);
                random.nextInt(1000);
                // An unsuccessful 401 response is reported as an unauthorized error
                if (!proceed.isSuccessful()) {
                    // Throwing from the interceptor aborts the call, so callers get this
                    // IOException instead of a 401 response; other failing codes come back as
                    // ordinary responses.
                    if (401 == proceed.code()) {
                        throw new CloudError2.UnauthorizedException();
                    }
                }
                return proceed;
            }
        };
        // A new client per proxy, with the interceptor as an application interceptor and 10-second
        // connect and read timeouts.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.interceptors().add(interceptor);
        clientBuilder.connectTimeout(10000, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(10000, TimeUnit.MILLISECONDS);
        final OkHttpClient client = clientBuilder.build();
        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl);
        retrofitBuilder.client(client);
        final Retrofit.Builder converterBuilder = retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        final retrofit2.CallAdapter.Factory callAdapterFactory = RxErrorHandlingCallAdapterFactory.create();
        converterBuilder.addCallAdapterFactory(callAdapterFactory);
        return converterBuilder.build().create(serviceClass);
    }
}
