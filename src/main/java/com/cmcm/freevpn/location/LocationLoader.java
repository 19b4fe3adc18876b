/*
 * Implements LocationSource by fetching the client's location from a remote endpoint. Each request
 * builds a fresh Retrofit client, with its base URL read from cloud config or a built-in default.
 * It issues a GET to /client-info and has Gson decode the body into LocationInfo. The result
 * reaches the caller asynchronously through the callback: the decoded body on a response, or null
 * on failure.
 */
package com.cmcm.freevpn.location;

import com.cmcm.freevpn.util.DebugLog;
import com.taltezo.essential.cloud.CloudConfigReader;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

final class LocationLoader implements LocationSource {

    @Override
    public final void requestLocation(final Function1<? super LocationInfo, Unit> callback) {
        new Retrofit.Builder()
                .baseUrl(CloudConfigReader.getString("cm_vpn", "location_api_host", "https://api.vpnservice.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(LocationApi.class)
                .getClientInfo()
                .enqueue(new Callback<LocationInfo>() {
                    @Override
                    public final void onResponse(Call<LocationInfo> call, Response<LocationInfo> response) {
                        DebugLog.flush();
                        // Retrofit gives a null body for non-2xx responses, so the callback can
                        // receive null here as well as from onFailure.
                        callback.invoke(response.body());
                    }

                    @Override
                    public final void onFailure(Call<LocationInfo> call, Throwable error) {
                        new StringBuilder("error: ").append(error.getMessage());
                        DebugLog.flush();
                        // Network and conversion failures both arrive here, so callers must treat
                        // null as "no location".
                        callback.invoke(null);
                    }
                });
    }

    public interface LocationApi {

        /**
         * The leading slash makes Retrofit resolve the path from the host root, dropping any path
         * part of the base URL.
         */
        @GET("/client-info")
        Call<LocationInfo> getClientInfo();
    }
}
