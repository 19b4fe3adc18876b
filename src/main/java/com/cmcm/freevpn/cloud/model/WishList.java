/*
 * Gson model of the wish-list response, holding the minimum donation quota and the list of Wish
 * entries; toString writes it back out as JSON.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WishList {
    @Expose
    @SerializedName("min_donate_quota")
    private Integer minDonateQuota;
    @Expose
    @SerializedName("wishlist")
    private List<Wish> wishlist = null;

    public Integer getMinDonateQuota() {
        return minDonateQuota;
    }

    public void setMinDonateQuota(Integer minDonateQuota) {
        this.minDonateQuota = minDonateQuota;
    }

    public List<Wish> getWishlist() {
        return wishlist;
    }

    public void setWishlist(List<Wish> wishlist) {
        this.wishlist = wishlist;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
