/*
 * Backs the essential library's key-value ConfigStore with the PrefHelper singleton, fetching the
 * instance on every call and passing keys, values and defaults straight through.
 */
package com.cmcm.freevpn.bridge;

import com.cmcm.freevpn.pref.PrefHelper;
import com.taltezo.essential.api.ConfigStore;

public final class ConfigStoreAdapter implements ConfigStore {
  final EssentialHolder holder;

  public ConfigStoreAdapter(final EssentialHolder holder) {
    this.holder = holder;
  }

  @Override public void setString(final String key, final String value) {
    // Strings are saved through writeValue, unlike the typed put methods used for ints and longs.
    PrefHelper.getInstance().writeValue(key, value);
  }

  @Override public String getString(final String key, final String defaultVal) {
    return PrefHelper.getInstance().getString(key, defaultVal);
  }

  @Override public void setInt(final String key, final int value) {
    PrefHelper.getInstance().putInt(key, value);
  }

  @Override public int getInt(final String key) {
    // The only getter without a caller-supplied default: a missing key reads as 0.
    return PrefHelper.getInstance().getInt(key, 0);
  }

  @Override public boolean getBoolean(final String key, final boolean defaultVal) {
    return PrefHelper.getInstance().getBoolean(key, defaultVal);
  }

  @Override public void setLong(final String key, final long value) {
    PrefHelper.getInstance().putLong(key, value);
  }

  @Override public long getLong(final String key, final long defaultVal) {
    return PrefHelper.getInstance().getLong(key, defaultVal);
  }
}
