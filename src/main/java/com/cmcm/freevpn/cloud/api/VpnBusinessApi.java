/*
 * Retrofit builds the implementation. Each Observable is cold: it makes a new HTTP request per
 * subscription and emits the parsed body once.
 */
package com.cmcm.freevpn.cloud.api;

import com.cmcm.freevpn.cloud.model.GainInfo;
import com.cmcm.freevpn.cloud.model.MissionList;
import com.cmcm.freevpn.cloud.model.MissionRequest;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Point calls: daily check-in, invite or promotion code, ad reward, the day's missions, gifts.
 */
public interface VpnBusinessApi {
    /**
     * The paths begin with a slash, so Retrofit resolves them from the base URL's host root and
     * drops any path the base URL has.
     */
    @POST("/vpn/v1/mission/checkin")
    Observable<GainInfo> checkin(@Body MissionRequest request);

    /**
     * code is URL-encoded into the path segment before sending.
     */
    @POST("/vpn/v1/mission/registration/{code}")
    Observable<GainInfo> registration(@Body MissionRequest request, @Path("code") String code);

    @POST("/vpn/v1/mission/ad")
    Observable<GainInfo> ad(@Body MissionRequest request);

    @GET("/vpn/v1/missions")
    Observable<MissionList> getMissions(@Query("date") String date);

    @POST("/vpn/v1/gift/{gift_id}")
    Observable<GainInfo> gift(@Path("gift_id") int giftId);
}
