/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry
 * here serves. It sends nothing anywhere: it keeps the events the app logs (with their parameters)
 * while collection is switched on, so that a run or a test can see them.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<Bundle> events = Collections.synchronizedList(new ArrayList<Bundle>());
    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Keeps the event (its parameters plus "event_name") while collection is enabled. */
    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Bundle event = params == null ? new Bundle() : new Bundle(params);
            event.putString("event_name", name);
            events.add(event);
        }
    }

    /**
     * User properties are dropped here; the real library attaches them to later events.
     */
    public void setUserProperty(String name, String value) {
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** The events kept so far, oldest first. */
    public List<Bundle> getLoggedEvents() {
        return new ArrayList<Bundle>(events);
    }
}
