/*
 * Both hooks default to false, so an implementer overrides only the event it wants to handle
 * itself.
 */
package com.cmcm.freevpn.ui.dialog;

/**
 * Hooks of a BaseVpnDialog: onAction when its header is tapped, onDismissRequest on Back. Each
 * returns true when it handled the event itself.
 */
public interface DialogCallback {
    default boolean onAction() {
        return false;
    }

    default boolean onDismissRequest() {
        return false;
    }
}
