/*
 * Thread-safe lazy holder; create runs again on each get while it returns null.
 */
package com.taltezo.essential.util;

public abstract class LazyValue<T> {
    private T value;

    public final T get() {
        synchronized (this) {
            if (value == null) {
                value = create();
            }
            return value;
        }
    }

    protected abstract T create();
}
