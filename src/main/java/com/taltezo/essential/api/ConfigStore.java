/*
 * Key-value store contract; int, long and string writes, with reads where only the boolean, long
 * and string getters take a fallback.
 */
package com.taltezo.essential.api;

public interface ConfigStore {

    void setInt(String key, int ivalue);

    void setLong(String key, long ivalue);

    void setString(String key, String ivalue);

    int getInt(String key);

    boolean getBoolean(String key, boolean defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);
}
