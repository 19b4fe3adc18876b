/*
 * Gson-filled model with one list, which is null rather than empty when the answer has no
 * upload_urls.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Where the speed test of a region uploads its sample.
 */
public class UploadInfo {
    @Expose
    @SerializedName("upload_urls")
    private List<String> uploadUrls;

    public List<String> getUploadUrls() {
        return uploadUrls;
    }
}
