/*
 * Request entry set only through its constructor; it has no getters, and Gson writes the fields by
 * reflection.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Points given to one wish, an entry of a batch donation.
 */
public class WishDonate {
    @Expose
    @SerializedName("wish_id")
    private String wishId;

    @Expose
    @SerializedName("quota")
    private Integer quota;

    public WishDonate(String wishId, Integer quota) {
        this.wishId = wishId;
        this.quota = quota;
    }
}
