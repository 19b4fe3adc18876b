/*
 * Retrofit interface for three wish-list endpoints, each answered as an RxJava Observable: a GET
 * fetches the list, one POST donates quota to a single wish named in the path, and one POST sends
 * a prebuilt batch body.
 */
package com.cmcm.freevpn.cloud.api;

import com.cmcm.freevpn.cloud.model.QuotaRequest;
import com.cmcm.freevpn.cloud.model.WishList;
import com.cmcm.freevpn.cloud.model.WishVote;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface VpnWishListApi {
    @GET("/vpn/v1/wishlist")
    Observable<WishList> getWishList();

    @POST("/vpn/v1/wish/{wish_id}/donate")
    Observable<WishVote> voteForWish(@Path("wish_id") String wishId, @Body QuotaRequest wishDonateQuota);

    @POST("/vpn/v1/wish/batchDonate")
    Observable<WishVote> batchVoteForWishes(@Body RequestBody request);
}
