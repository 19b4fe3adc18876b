/*
 * Process-wide cache in front of the ConfigStore set by EssentialImpl.setStore. Every getter and
 * setter is synchronized, forwards to that store, and records the value it writes or reads in an
 * in-memory map. While no store is set, setters do nothing and getters return the caller's
 * default, or 0 for getInt.
 */
package com.taltezo.essential.base;

import com.taltezo.essential.util.LazyValue;

public class ConfigCache {

	private static LazyValue<ConfigCache> INSTANCE =
			new LazyValue<ConfigCache>() {
				
				@Override
				protected final ConfigCache create() {
					return new ConfigStore();
				}
			};

	/**
	 * Public so that EssentialImpl.setStore can assign it; null turns every read and write into a
	 * no-op.
	 */
	public com.taltezo.essential.api.ConfigStore state;

	private final boolean ready;

	/**
	 * Holds the last value written or read for each key; a key seen again overwrites its entry.
	 */
	private android.support.v4.util.ArrayMap<String, Object> cache;

	public ConfigCache() {
		ready = true;
		cache = new android.support.v4.util.ArrayMap<String, Object>();
	}

	public static ConfigCache getInstance() {
		return INSTANCE.get();
	}

	public synchronized final void putString(String key, String value) {
		if (state != null) {
			state.setString(key, value);
			cache.put(key, value);
		}
	}

	/**
	 * The second argument is the default, returned unchanged while no store is set.
	 */
	public synchronized final String getString(String key, String value) {
		if (state != null) {
			value = state.getString(key, value);
			cache.put(key, value);
		}
		return value;
	}

	public synchronized final void putInt(String key, int value) {
		if (state != null) {
			state.setInt(key, value);
			cache.put(key, value);
		}
	}

	public synchronized final int getInt(String key) {
		int value;
		if (state == null) {
			value = 0;
		} else {
			value = state.getInt(key);
			cache.put(key, value);
		}
		return value;
	}

	public synchronized final void putLong(String key, long value) {
		if (state != null) {
			state.setLong(key, value);
			cache.put(key, value);
		}
	}

	public synchronized final long getLong(String key, long value) {
		if (state != null) {
			value = state.getLong(key, value);
			cache.put(key, value);
		}
		return value;
	}

	public synchronized final boolean getBoolean(
			String key,
			boolean value) {
		if (state != null) {
			value = state.getBoolean(key, value);
			cache.put(key, value);
		}
		return value;
	}
}
