/*
 * The private constructor forbids instances; callers use the inherited static makeText overloads.
 */
package com.cmcm.freevpn.toast;

/**
 * The older name of {@link ToastCompat}; its makeText is ToastCompat's.
 */
public final class AppToast extends ToastCompat {
    private AppToast() {
    }
}
