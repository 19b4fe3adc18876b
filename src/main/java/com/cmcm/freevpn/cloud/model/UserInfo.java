/*
 * Gson model that adds the sign-in record to the fields it inherits from UserInfoV1WithoutSignin.
 * The streak counters are primitives and read 0 when absent, while the date string and the point
 * list stay null.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user with the daily sign-in (check-in) record: the current streak, the longest streak, the
 * day of the last sign-in (yyyy-MM-dd) and the points each day of a streak gives.
 */
public class UserInfo extends UserInfoV1WithoutSignin {
    @Expose
    @SerializedName("signin_days")
    private int signinDays;

    @Expose
    @SerializedName("longest_signin_days")
    private int longestSigninDays;

    @Expose
    @SerializedName("last_signin_date")
    private String lastSigninDate;

    @Expose
    @SerializedName("signin_points")
    private List<Integer> signinPoints;

    public int getSigninDays() {
        return signinDays;
    }

    /**
     * The only setter here, so the current streak is the one field that code may change after Gson
     * has filled the object.
     */
    public void setSigninDays(int signinDays) {
        this.signinDays = signinDays;
    }

    public int getLongestSigninDays() {
        return longestSigninDays;
    }

    public String getLastSigninDate() {
        return lastSigninDate;
    }

    public List<Integer> getSigninPoints() {
        return signinPoints;
    }
}
