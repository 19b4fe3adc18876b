/*
 * Carries the gained and trial quota values that Gson maps from the gained_quota and trial_quota
 * keys, with plain accessors and a JSON toString().
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WishVote {

    @Expose
    @SerializedName("gained_quota")
    private Integer gainedQuota;

    @Expose
    @SerializedName("trial_quota")
    private Integer trialQuota;

    public Integer getTrialQuota() {
        return trialQuota;
    }

    public void setTrialQuota(Integer trialQuota) {
        this.trialQuota = trialQuota;
    }

    public Integer getGainedQuota() {
        return gainedQuota;
    }

    public void setGainedQuota(Integer gainedQuota) {
        this.gainedQuota = gainedQuota;
    }

    @Override
    public String toString() {
        // Quotas that are null are left out of this JSON.
        return new Gson().toJson(this);
    }

}
