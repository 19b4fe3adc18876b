/*
 * Retrofit interface for the account endpoints. Each call returns a cold Observable that sends its
 * request when subscribed.
 */
package com.cmcm.freevpn.cloud.api;

import com.cmcm.freevpn.cloud.model.LoginInfo;
import com.cmcm.freevpn.cloud.model.QuotaRequest;
import com.cmcm.freevpn.cloud.model.SimpleUserInfo;
import com.cmcm.freevpn.cloud.model.Token;
import com.cmcm.freevpn.cloud.model.UserInfo;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Account calls. The login needs no token; the refresh sends the old token as the bearer and the
 * refresh token in the body.
 */
public interface VpnLoginApi {
    /**
     * Sent as an application/x-www-form-urlencoded body with a single uuid field, not as JSON.
     */
    @FormUrlEncoded
    @POST("/vpn/v1/login/uuid")
    Observable<LoginInfo> loginUUId(@Field("uuid") String uuid);

    @POST("/vpn/v1/token/refresh")
    Observable<Token> refreshToken(@Body Token token);

    /**
     * uid is URL-encoded into the path; this GET sends no body.
     */
    @GET("/vpn/v1/user/{uid}")
    Observable<UserInfo> getUser(@Path("uid") String uid);

    /**
     * Unlike the login, this request object is serialized by the body converter.
     */
    @POST("/vpn/v1/user/quota/delete")
    Observable<SimpleUserInfo> deleteQuota(@Body QuotaRequest request);
}
