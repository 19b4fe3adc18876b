/*
 * Declares one Retrofit GET call; Retrofit generates its implementation, and the returned
 * Observable emits a single UploadInfo or fails.
 */
package com.cmcm.freevpn.cloud.api;

import com.cmcm.freevpn.cloud.model.UploadInfo;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * Upload URLs for the speed test of the region sent as X-Region.
 */
public interface VpnSpeedTestApi {
    @GET("/vpn/v1/speedtest/upload_info")
    Observable<UploadInfo> getUploadInfo();
}
