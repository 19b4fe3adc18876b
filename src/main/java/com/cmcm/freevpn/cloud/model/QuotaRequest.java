/*
 * A single boxed field that the caller sets before the request; left null, it is dropped when a
 * default Gson writes the body.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the calls that spend points: quota use after a connect, and a donation to a wish.
 */
public class QuotaRequest {
    @Expose
    @SerializedName("quota")
    private Integer quota;

    public Integer getQuota() {
        return quota;
    }

    public void setQuota(Integer quota) {
        this.quota = quota;
    }
}
