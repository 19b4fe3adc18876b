/*
 * Narrows ConfigCache's shared instance to ConfigStore with a cast, which succeeds only if that
 * instance was created as a ConfigStore.
 */
package com.taltezo.essential.base;

/**
 * ConfigCache under the name the report code uses; the one shared instance is a ConfigStore.
 */
public final class ConfigStore extends ConfigCache {

	public static ConfigStore getInstance() {
		return (ConfigStore) ConfigCache.getInstance();
	}
}
