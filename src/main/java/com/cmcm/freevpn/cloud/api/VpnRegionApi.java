/*
 * Retrofit interface for region data. The list call takes no parameters, and the config call puts
 * the region id in the path.
 */
package com.cmcm.freevpn.cloud.api;

import com.cmcm.freevpn.cloud.model.OvpnRegionList;
import com.cmcm.freevpn.cloud.model.VPNConfig;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The region list and the VPN profile of one region. A null speed test server id is left out.
 */
public interface VpnRegionApi {
    @GET("/vpn/v1/regions")
    Observable<OvpnRegionList> getRegionList();

    /**
     * region is URL-encoded into the path segment.
     */
    @GET("/vpn/v1/region/{region_id}")
    Observable<VPNConfig> getRegionConfig(@Path("region_id") String region,
            @Query("speed_test_server_id") Integer speedTestServerId);
}
