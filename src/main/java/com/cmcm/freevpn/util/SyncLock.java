/*
 * A one-value enum; its single constant, also exposed as LOCK, serves as a seed value.
 */
package com.cmcm.freevpn.util;

/**
 * The token that starts the cloud request chains (Observable.just(SyncLock.LOCK).flatMap(...)).
 */
public enum SyncLock {
    INSTANCE;

    public static final SyncLock LOCK = INSTANCE;
}
