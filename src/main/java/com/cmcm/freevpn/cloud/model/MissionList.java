/*
 * Gson-filled model of the mission list answer, read only through getters. The quota and time
 * totals are boxed and stay null when the server leaves them out. Each Mission's mid and quota are
 * primitives and default to 0. missions itself is null, not empty, when the key is absent, so
 * check it before iterating.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The missions of a day (mid 1 check-in, 2 invite, others ad credit) with the points each gives,
 * and the user's quota as it stands.
 */
public class MissionList {
    @Expose
    @SerializedName("gained_quota")
    private Integer gainedQuota;

    /**
     * Float, unlike the quota counts, so fractional time values survive parsing.
     */
    @Expose
    @SerializedName("gained_time")
    private Float gainedTime;

    @Expose
    @SerializedName("trial_quota")
    private Integer trialQuota;

    @Expose
    @SerializedName("trial_time")
    private Float trialTime;

    @Expose
    @SerializedName("today_gained_quota")
    private Integer todayGainedQuota;

    @Expose
    @SerializedName("missions")
    private List<Mission> missions;

    public Integer getGainedQuota() {
        return gainedQuota;
    }

    public Float getGainedTime() {
        return gainedTime;
    }

    public Integer getTrialQuota() {
        return trialQuota;
    }

    public Float getTrialTime() {
        return trialTime;
    }

    public Integer getTodayGainedQuota() {
        return todayGainedQuota;
    }

    public List<Mission> getMissions() {
        return missions;
    }

    public static class Mission {
        @Expose
        @SerializedName("mid")
        private int mid;

        @Expose
        @SerializedName("quota")
        private int quota;

        public int getMid() {
            return mid;
        }

        public int getQuota() {
            return quota;
        }
    }
}
