/*
 * Supplies the API host and the Easy Connect switches. The host is fixed once, when the object is
 * first used: MCC "424" selects the regional host, and any other or missing MCC selects the
 * default. getApiHost still lets a cloud key override it, and both switches are read from cloud
 * config on every access.
 */
package com.cmcm.freevpn.config

import com.cmcm.freevpn.FreeVPNApplication
import com.cmcm.freevpn.pref.PrefHelper
import com.cmcm.freevpn.util.DeviceUtils
import com.taltezo.essential.cloud.CloudConfigReader

/**
 * Cloud Config
 *
 * 此类用于管理云配置项
 */
object CloudConfig {

    /** 默认地址 */
    private var defaultHost:String = "https://api.vpn-service.example"

    /** get MCC */
    private val region: String? = DeviceUtils.getMcc(FreeVPNApplication.getInstance())

    /** 国家码对应的连接地址，目前支持：阿拉伯，默认地址 */
    private val apiHost: String =
        when (region) {
            "424" -> {
                "https://uae.vpn-service.example"
            }
            else -> {
                defaultHost
            }
        }

    /** 服务器地址key */
    private var hostKey:String = "cloud_production_api_host"

    /** 旧用户 */
    @JvmStatic
    fun isLegacyUser(): Boolean = !PrefHelper.getInstance().isUseOpenvpn
                && PrefHelper.getInstance().isShadowsocksEnabled


    /** Easy Connect的强制开关 */
    val isEasyConnectForced: Boolean
        get() = CloudConfigReader.getBoolean("cm_vpn", "force_enable_easy_connect", true)

    /** 针对所有用户EasyConnect的强制开关 */
    val isEasyConnectForcedForAllUsers: Boolean
        get() = CloudConfigReader.getBoolean("cm_vpn", "force_enable_easy_connect_all_user", false)

    /**
     * 返回服务请求地址
     */
    fun getApiHost():String {
        // The cloud value under cloud_production_api_host wins; the MCC-based host is only the
        // fallback.
        return CloudConfigReader.getString("cm_vpn", hostKey, apiHost)
    }

}
