/*
 * Provides a read-write property delegate backed by PrefHelper. Every read and write goes straight
 * to preferences with no local copy, so two delegates with the same key share one stored value.
 */
package com.cmcm.freevpn.delegate

import com.cmcm.freevpn.pref.PrefHelper
import kotlin.reflect.KProperty

/**
 * Reads and writes a preference of the same type as the default value
 */
class PrefProperty<T>(private val key: String, private val default: T) {
    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = with(PrefHelper.getInstance()) {
        // The getter is chosen by the runtime type of default; a null default or an unsupported
        // type returns default without reading.
        when (default) {
            is String -> getString(key, default as String) as T
            is Int -> getInt(key, default as Int) as T
            is Long -> getLong(key, default as Long) as T
            is Boolean -> getBoolean(key, default as Boolean) as T
            is Float -> getFloat(key, default as Float) as T
            else -> default
        }
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T): Unit = with(PrefHelper.getInstance()) {
        // The putter is chosen by the value's own type, not the default's. A null or unsupported
        // value is dropped without writing, and a value of another supported type is stored under
        // the same key.
        when (value) {
            is String -> putString(key, value as String)
            is Int -> putInt(key, value as Int)
            is Long -> putLong(key, value as Long)
            is Boolean -> putBoolean(key, value as Boolean)
            is Float -> putFloat(key, value as Float)
        }
    }
}
