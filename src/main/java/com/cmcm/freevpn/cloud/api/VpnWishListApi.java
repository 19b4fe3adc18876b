package com.cmcm.freevpn.cloud.api;

import c.z;

import com.cmcm.freevpn.cloud.model.QuotaRequest;
import com.cmcm.freevpn.cloud.model.WishList;
import com.cmcm.freevpn.cloud.model.WishVote;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.d_2;

public interface VpnWishListApi {
    /**
     * Leading slashes make these paths resolve from the host root, so any path segment on the
     * Retrofit base URL is dropped.
     */
    @GET("/vpn/v1/wishlist")
    d_2<WishList> getWishList();

    /**
     * wish_id is substituted into the path and URL-encoded by Retrofit.
     */
    @POST("/vpn/v1/wish/{wish_id}/donate")
    d_2<WishVote> voteForWish(@Path("wish_id") String wishId, @Body QuotaRequest wishDonateQuota);

    @POST("/vpn/v1/wish/batchDonate")
    d_2<WishVote> batchVoteForWishes(@Body z request);
}
