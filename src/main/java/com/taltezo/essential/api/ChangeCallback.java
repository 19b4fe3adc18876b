/*
 * Single-method callback with no arguments and no result, named onChanged.
 */
package com.taltezo.essential.api;

public interface ChangeCallback {
    void onChanged();
}
