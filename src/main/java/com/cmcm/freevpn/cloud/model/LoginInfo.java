/*
 * Gson-filled model of the login answer. Callers take the two tokens from it, and toString renders
 * the whole object, user included, as JSON through a default Gson.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a login by device UUID: the tokens, the user, and whether the account was just made.
 */
public class LoginInfo {
    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * Primitive, so an answer without new_user reads as false.
     */
    @Expose
    @SerializedName("new_user")
    private boolean newUser;

    @Expose
    @SerializedName("user")
    private UserInfo userInfo;

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public boolean getNewUser() {
        return newUser;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
