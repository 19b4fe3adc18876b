package com.taltezo.essential.base;

/**
 * ConfigCache under the name the report code uses; the one shared instance is a ConfigStore.
 */
public final class ConfigStore extends ConfigCache {

	public static ConfigStore getInstance() {
		return (ConfigStore) ConfigCache.getInstance();
	}

	/** Returns whether the value reached the store (false until a store is set). */
	public synchronized final boolean putBoolean(String key, boolean value) {
		if (state == null) {
			return false;
		}
		state.setString(key, String.valueOf(value));
		return true;
	}
}
