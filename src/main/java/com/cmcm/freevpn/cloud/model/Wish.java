/*
 * Gson-filled, read-only model of one wish entry. target and progress are longs, so totals beyond
 * the int range still parse. Missing numbers read as 0 and missing strings as null.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One wish of the wish wall: a feature users donate points to. type 0 is open for votes, -1
 * coming soon, 1 done, 2 released in an app version from min_version on.
 */
public class Wish {
    /**
     * An int here, while WishDonate takes the id as a String, so a donation passes id 7 as "7".
     */
    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("type")
    private int type;

    @Expose
    @SerializedName("min_version")
    private int minVersion;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("subtitle")
    private String subtitle;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    @Expose
    @SerializedName("target")
    private long target;

    @Expose
    @SerializedName("progress")
    private long progress;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getTarget() {
        return target;
    }

    public long getProgress() {
        return progress;
    }
}
