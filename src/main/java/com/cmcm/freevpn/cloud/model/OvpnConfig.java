/*
 * Gson model of one VPN server configuration whose annotated fields map to fixed JSON keys, plus
 * two public request fields with no JSON mapping; toString renders the whole object as JSON.
 */
package com.cmcm.freevpn.cloud.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OvpnConfig {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("ovpn")
    private String ovpn;
    @Expose
    @SerializedName("pwd")
    private String pwd;
    @Expose
    @SerializedName("region")
    private String region;
    /**
     * The JSON key is "ip" while the field and accessors say remoteIp, so only the SerializedName
     * value decides what Gson reads and writes.
     */
    @Expose
    @SerializedName("ip")
    private String remoteIp;
    /**
     * Boxed Double, so a response without this key leaves it null and unboxing it would throw
     * NullPointerException.
     */
    @Expose
    @SerializedName("download_limit")
    private Double downloadLimit;
    @Expose
    @SerializedName("upload_limit")
    private Double uploadLimit;
    /**
     * Has no Expose or SerializedName, yet the default Gson in toString still writes it, because
     * that Gson ignores Expose.
     */
    public String requestRegionId;
    public int requestPlanType;
    public static final String MODE_NORMAL = "normal";
    public static final String MODE_VIP = "vip";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOvpn() {
        return ovpn;
    }

    public void setOvpn(String ovpn) {
        this.ovpn = ovpn;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public void setRemoteIp(String remoteIp) {

    }

    public Double getDownloadLimit() {
        return downloadLimit;
    }

    public void setDownloadLimit(Double downloadLimit) {
        this.downloadLimit = downloadLimit;
    }

    public Double getUploadLimit() {
        return uploadLimit;
    }

    public void setUploadLimit(Double uploadLimit) {
        this.uploadLimit = uploadLimit;
    }

    @Deprecated
    public boolean isVipMode() {
        return false;
    }

    @Override
    public String toString() {
        // A new default Gson is built on every call; it skips static and transient fields and
        // writes all others, exposed or not.
        return new Gson().toJson(this);
    }
}
