/*
 * Holds an account's quota, time and invite data, which Gson maps from the snake_case keys in the
 * annotations. Totals are not stored. getTotalQuota() and getTotalTime() add the trial and gained
 * parts, and setTotalQuota() stores a total back as the gained part. toString() renders the object
 * as JSON.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfoV1WithoutSignin {

    @Expose
    @SerializedName("gained_quota")
    private Integer gainedQuota;

    @Expose
    @SerializedName("gained_time")
    private Float gainedTime;

    @Expose
    @SerializedName("invite_code")
    private String inviteCode;

    @Expose
    @SerializedName("invited_user")
    private Integer invitedUser;

    @Expose
    @SerializedName("invited_user_gained")
    private Integer invitedUserGained;

    @Expose
    @SerializedName("register_time")
    private String registerTime;

    @Expose
    @SerializedName("trial_quota")
    private Integer trialQuota;

    @Expose
    @SerializedName("trial_time")
    private Float trialTime;

    @Expose
    @SerializedName("uid")
    private String uid;

    /**
     * Both parts are auto-unboxed, so both must be non-null or a NullPointerException is thrown;
     * for example, trial 100 and gained 50 give 150.
     */
    public Integer getTotalQuota() {
        return trialQuota + gainedQuota;
    }

    public Float getTotalTime() {
        // The same rule applies as for the quota: both times must be non-null before adding.
        return gainedTime + trialTime;
    }

    public Integer getGainedQuota() {
        return gainedQuota;
    }

    public void setGainedQuota(Integer gainedQuota) {
        this.gainedQuota = gainedQuota;
    }

    public void setTotalQuota(Integer totalQuota) {
        // Only gainedQuota changes, so trialQuota must already be set; for example, trial 100 and
        // total 250 store gained 150, and getTotalQuota() then returns 250.
        this.gainedQuota = totalQuota - trialQuota;
    }

    public Float getGainedTime() {
        return gainedTime;
    }

    public void setGainedTime(Float gainedTime) {
        this.gainedTime = gainedTime;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public Integer getInvitedUser() {
        return invitedUser;
    }

    public void setInvitedUser(Integer invitedUser) {
        this.invitedUser = invitedUser;
    }

    public Integer getInvitedUserGained() {
        return invitedUserGained;
    }

    public void setInvitedUserGained(Integer invitedUserGained) {
        this.invitedUserGained = invitedUserGained;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public Integer getTrialQuota() {
        return trialQuota;
    }

    public void setTrialQuota(Integer trialQuota) {
        this.trialQuota = trialQuota;
    }

    public Float getTrialTime() {
        return trialTime;
    }

    public void setTrialTime(Float trialTime) {
        this.trialTime = trialTime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // A plain Gson instance writes each field under its serialized name and leaves out null
        // fields.
        return new Gson().toJson(this);
    }

}
