/*
 * Gson-filled response model with a single boxed field, so an answer without gained_quota yields
 * null rather than 0.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Points gained by one call (check-in, code, ad reward, gift).
 */
public class GainInfo {
    @Expose
    @SerializedName("gained_quota")
    private Integer gainedQuota;

    public Integer getGainedQuota() {
        return gainedQuota;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
