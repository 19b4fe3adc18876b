/*
 * Gson model of the region list answer that also serves as its own storage format. toString writes
 * the object with a default Gson, and the same class reads that JSON back, so the stored value
 * survives a round trip. The region list is null, not empty, when its key is missing.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The regions the user may connect to and the one the server recommends. Stored in PrefHelper as
 * its JSON (toString).
 */
public class OvpnRegionList {
    /**
     * Stored as the server sends it; nothing here checks that it matches an entry of the list.
     */
    @Expose
    @SerializedName("rec_region")
    private String recRegion;

    @Expose
    @SerializedName("region")
    private List<Region> region;

    public String getRecRegion() {
        return recRegion;
    }

    public List<Region> getRegion() {
        return region;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * quality is the region's ping rank, quota the points a connect costs, and the free counts the
     * connects a day that cost nothing for new and for loyal users.
     */
    public static class Region {
        @Expose
        @SerializedName("id")
        private String id;

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("phone_country_code")
        private String phoneCountryCode;

        @Expose
        @SerializedName("iso_code")
        private String isoCode;

        /**
         * Region's int fields default to 0 when the server omits them, so a missing quota reads as
         * a connect costing no points.
         */
        @Expose
        @SerializedName("quality")
        private int quality;

        @Expose
        @SerializedName("quota")
        private int quota;

        @Expose
        @SerializedName("free_count_new")
        private int freeCountNew;

        @Expose
        @SerializedName("free_count_loyal")
        private int freeCountLoyal;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhoneCountryCode() {
            return phoneCountryCode;
        }

        public String getIsoCode() {
            return isoCode;
        }

        public int getQuality() {
            return quality;
        }

        public int getQuota() {
            return quota;
        }

        public int getFreeCountNew() {
            return freeCountNew;
        }

        public int getFreeCountLoyal() {
            return freeCountLoyal;
        }
    }
}
