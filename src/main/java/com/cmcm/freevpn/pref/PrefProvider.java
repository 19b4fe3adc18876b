/*
 * Serves PrefStore to other processes through the standard provider calls, storing everything as
 * strings. getType is used as a read: the last path segment of the URI is the key, and the stored
 * value is returned in place of a MIME type. insert writes the key and value columns, query
 * returns a cursor over the projected keys, and delete and update change nothing and return 0.
 */
package com.cmcm.freevpn.pref;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Content provider that serves the app's preferences to other processes.
 */
public class PrefProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.cmcm.freevpn.provider.pref");

    private PrefStore prefStore;

    @Override
    public boolean onCreate() {
        // The store is fetched when the provider is created; until then every call acts as if
        // nothing were stored.
        prefStore = PrefStore.getInstance();
        return true;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        if (null != prefStore) {
            return prefStore.createCursor(projection);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // For a URI ending in "/connect_stats" the key is "connect_stats".
        String prefName = uri.getLastPathSegment();
        String value = null;
        if (null != prefStore) {
            value = prefStore.getString(prefName);
        }
        return value;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Both columns are cast to String, so callers must put string values, as PrefHelper does.
        String key = (String) contentValues.get(PrefStore.PREF_COLUMN_KEY);
        String value = (String) contentValues.get(PrefStore.PREF_COLUMN_VALUE);
        if (null != prefStore) {
            prefStore.putString(key, value);
        }
        // Returns no row URI; callers learn nothing about success from the result.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri,
                      ContentValues contentValues,
                      String selection,
                      String[] selectionArgs) {

        return 0;
    }
}
