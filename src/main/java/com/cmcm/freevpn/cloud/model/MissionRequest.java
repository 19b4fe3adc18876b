/*
 * Request body filled through setters; a field left null is omitted when a default Gson writes it,
 * so a call without a multiple sends only request_date.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the point calls: the device's local date (yyyy-MM-dd) and, for ad rewards, the multiple.
 */
public class MissionRequest {
    @Expose
    @SerializedName("request_date")
    private String requestDate;

    @Expose
    @SerializedName("multiple")
    private Integer multiple;

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public void setMultiple(Integer multiple) {
        this.multiple = multiple;
    }
}
