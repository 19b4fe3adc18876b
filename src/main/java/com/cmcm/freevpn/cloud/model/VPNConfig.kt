/*
 * Carries one VPN server configuration mapped from JSON by Gson through the serialized names. It
 * also holds two request fields and a creation timestamp taken from the clock. isValid treats the
 * object as usable for one hour after it was constructed, and toString prints every field.
 */
package com.cmcm.freevpn.cloud.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VPNConfig {
    @SerializedName("id")
    @Expose
    var id: String = ""

    @SerializedName("ovpn")
    @Expose
    var ovpn: String = ""

    @SerializedName("pwd")
    @Expose
    var pwd: String = ""

    @SerializedName("region")
    @Expose
    var region: String? = null

    // The setter ignores the assigned value
    @SerializedName("ip")
    @Expose
    var remoteIp: String? = null
        set(ip) {
        }

    @SerializedName("download_limit")
    @Expose
    var downloadLimit: Double? = null

    @SerializedName("upload_limit")
    @Expose
    var uploadLimit: Double? = null

    @SerializedName("ss_profile")
    @Expose
    var shadowsocksUrl: String? = null

    var requestRegionId: String? = null
    var requestPlanType: Int = 0

    @SerializedName("udp_relay")
    @Expose
    var dnsRelay: Int? = 0

    /**
     * Set from the system clock when the instance is constructed.
     */
    val createTime: Long = System.currentTimeMillis()

    /**
     * The comparison is strict against 3,600,000 ms: 59 minutes after creation it is true, exactly
     * 60 minutes after it is false.
     */
    val isValid: Boolean
        get() = System.currentTimeMillis() - createTime < (60 * 60 * 1000).toLong()

    override fun toString(): String {
        return "VPNConfig{" +
                "id='" + id + '\'' +
                ", ovpn='" + ovpn + '\'' +
                ", pwd='" + pwd + '\'' +
                ", region='" + region + '\'' +
                ", remoteIp='" + remoteIp + '\'' +
                ", downloadLimit=" + downloadLimit +
                ", uploadLimit=" + uploadLimit +
                ", shadowsocksUrl='" + shadowsocksUrl + '\'' +
                ", requestRegionId='" + requestRegionId + '\'' +
                ", requestPlanType=" + requestPlanType +
                ", dnsRelay=" + dnsRelay +
                '}'
    }
}
