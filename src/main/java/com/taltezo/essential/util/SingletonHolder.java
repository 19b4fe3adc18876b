package com.taltezo.essential.util;

/** Lazily created single instance: LazyValue under the name some callers use. */
public abstract class SingletonHolder<T> extends LazyValue<T> {
}
