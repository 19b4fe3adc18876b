/*
 * Mutable holder of the token pair. The setters let a renewal replace just the access token, or
 * both tokens, in the same object. toString gives JSON that a default Gson can parse back into a
 * Token.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The access token sent as the bearer, and the refresh token that renews it. Stored in PrefHelper
 * as its JSON (toString).
 */
public class Token {
    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
