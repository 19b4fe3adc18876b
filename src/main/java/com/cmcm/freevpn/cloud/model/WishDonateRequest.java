/*
 * Collects WishDonate entries, dropping nulls, and toString renders only the list, so the JSON
 * root is a bare array rather than an object.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class WishDonateRequest {
    private List<WishDonate> listWishDonates = new ArrayList<>();

    private static final String TAG = WishDonateRequest.class.getSimpleName();

    public WishDonateRequest() {}

    public void addWishDonate(WishDonate wishDonate) {
        if (wishDonate != null) {
            listWishDonates.add(wishDonate);
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(listWishDonates);
    }
}
