/*
 * Provides a read-only property delegate whose value comes from CloudConfigReader on every read,
 * from the section given or cm_vpn by default.
 */
package com.cmcm.freevpn.delegate

import com.taltezo.essential.cloud.CloudConfigReader
import kotlin.reflect.KProperty

/**
 * Reads a cloud config value of the same type as the default value
 */
class ConfigProperty<T>(
    private val from: String,
    private val key: String,
    private val default: T
) {

    /**
     * Shorthand that reads from the cm_vpn section.
     */
    constructor(key: String, default: T) : this("cm_vpn", key, default)

    /**
     * The reader is chosen by the runtime type of default, so a Float, null or other default
     * returns default without consulting the config.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return when (default) {
            is String -> CloudConfigReader.getString(from, key, default as String) as T
            is Int -> CloudConfigReader.getInt(from, key, default as Int) as T
            is Long -> CloudConfigReader.getLong(from, key, default as Long) as T
            is Boolean -> CloudConfigReader.getBoolean(from, key, default as Boolean) as T
            else -> default
        }
    }
}
