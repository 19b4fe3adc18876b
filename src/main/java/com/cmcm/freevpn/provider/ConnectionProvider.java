/*
 * Content provider backed by a SQLite file with two tables, connected_info and
 * network_connected_info. A UriMatcher turns each incoming URI into a code; code 100 selects
 * network_connected_info and any other code selects connected_info. The inner helper creates both
 * tables on first open and caches one readable and one writable handle in the provider's fields,
 * and query, insert, delete and update all use those handles. Errors inside these operations are
 * logged only in debug mode, so callers get null or zero instead of an exception. The one
 * exception is an unmatched URI, which throws in query, delete and update.
 */
package com.cmcm.freevpn.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.taltezo.essential.util.DebugLog;

public class ConnectionProvider extends ContentProvider {
    /**
     * With NO_MATCH, match returns -1 for an unregistered URI, and the methods below test for -1.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Set in onCreate; every data method dereferences it, so none can run before onCreate.
     */
    private ConnectionDbHelper dbHelper;
    /**
     * These are filled lazily by the helper's getReadableDb and getWritableDb and are never
     * cleared, so every later call reuses the first handle opened.
     */
    private SQLiteDatabase readDatabase;
    private SQLiteDatabase writeDatabase;

    /**
     * A non-static inner class so its accessors can store handles in the enclosing provider's
     * fields; they call the provider's dbHelper, which is this same object once onCreate has run.
     */
    private final class ConnectionDbHelper extends SQLiteOpenHelper {
        /**
         * _ID is a TEXT primary key, so insert's replace conflict policy overwrites the row with
         * an equal id instead of adding a second one.
         */
        private static final String CREATE_TABLE_CONNECTED_INFO = "CREATE TABLE IF NOT EXISTS connected_info(_ID TEXT PRIMARY KEY, region_id TEXT, duration INTEGER, download INTEGER, upload INTEGER, wifi_ssid TEXT, source_app TEXT, start_time INTEGER )";
        private static final String CREATE_TABLE_NETWORK_CONNECTED_INFO = "CREATE TABLE IF NOT EXISTS network_connected_info(_ID TEXT PRIMARY KEY, net_ssid TEXT, net_start INTEGER, net_duration INTEGER, net_pass INTEGER )";
        private static final String DB_NAME = "connection.db";
        /**
         * Raising this number runs onUpgrade, which only logs and changes no tables.
         */
        private static final int DB_VERSION = 1;
        private Context context;

        public ConnectionDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        // Opens the writable database once, retrying a single time on SQLException
        public final SQLiteDatabase getWritableDb() {
            // If the retry also fails, or the first attempt throws anything other than
            // SQLException, the field stays null and null is returned; each caller checks for
            // that.
            if (ConnectionProvider.this.writeDatabase == null) {
                try {
                    ConnectionProvider.this.writeDatabase = ConnectionProvider.this.dbHelper.getWritableDatabase();
                } catch (SQLException e) {
                    try {
                        ConnectionProvider.this.writeDatabase = ConnectionProvider.this.dbHelper.getWritableDatabase();
                    } catch (Throwable th) {
                    }
                } catch (Throwable th) {
                }
            }
            return ConnectionProvider.this.writeDatabase;
        }

        // Opens the readable database once, retrying a single time on SQLException
        public final SQLiteDatabase getReadableDb() {
            // Uses the same open-once-with-one-retry pattern as getWritableDb; a null result makes
            // query return null.
            if (ConnectionProvider.this.readDatabase == null) {
                try {
                    ConnectionProvider.this.readDatabase = ConnectionProvider.this.dbHelper.getReadableDatabase();
                } catch (SQLException e) {
                    try {
                        ConnectionProvider.this.readDatabase = ConnectionProvider.this.dbHelper.getReadableDatabase();
                    } catch (Throwable th) {
                    }
                } catch (Throwable th) {
                }
            }
            return ConnectionProvider.this.readDatabase;
        }

        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (DebugLog.debug) {
                new StringBuilder("oldVersion:").append(oldVersion).append(", newVersion:").append(newVersion);
                DebugLog.log();
            }
        }

        public final void onCreate(SQLiteDatabase db) {
            try {
                // Both CREATE statements share one transaction, so if either fails the transaction
                // rolls back and neither table exists; the exception is printed, not rethrown.
                db.beginTransaction();
                db.execSQL(CREATE_TABLE_CONNECTED_INFO);
                db.execSQL(CREATE_TABLE_NETWORK_CONNECTED_INFO);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    static {
        // Codes 0, 1 and 2 all resolve to connected_info in the methods below; only 100 selects
        // network_connected_info.
        uriMatcher.addURI("com.cmcm.freevpn.provider.connection_provider", "connected_info", 0);
        uriMatcher.addURI("com.cmcm.freevpn.provider.connection_provider", "connected_info_session", 1);
        uriMatcher.addURI("com.cmcm.freevpn.provider.connection_provider", "connected_info_region", 2);
        uriMatcher.addURI("com.cmcm.freevpn.provider.connection_provider", "network_info", 100);
    }

    public boolean onCreate() {
        // Constructing the helper does not open the database; the first query or write opens it
        // through the cached accessors.
        this.dbHelper = new ConnectionDbHelper(getContext());
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        // Returns null if the database cannot be opened, is closed, or db.query throws. An unknown
        // URI throws IllegalArgumentException before any query runs.
        SQLiteDatabase db = this.dbHelper.getReadableDb();
        if (db != null) {
            if (db.isOpen()) {
                int match = uriMatcher.match(uri);
                if (match == -1) {
                    throw new IllegalArgumentException("unknown URL");
                }
                try {
                    String str;
                    if (match == 100) {
                        str = "network_connected_info";
                    } else {
                        str = "connected_info";
                    }
                    c = db.query(str, projection, selection, selectionArgs, null, null, sortOrder);
                    if (!(getContext() == null || getContext().getContentResolver() == null)) {
                        // Registers the request URI on the cursor, so a
                        // ContentResolver.notifyChange on that URI marks the cursor's data as
                        // changed.
                        c.setNotificationUri(getContext().getContentResolver(), uri);
                    }
                } catch (Exception e) {
                    if (DebugLog.debug) {
                        new StringBuilder("query exception:").append(e);
                        DebugLog.log();
                    }
                }
            }
        }
        return c;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        Uri uri2 = null;
        int match = uriMatcher.match(uri);
        SQLiteDatabase db = this.dbHelper.getWritableDb();
        if (db != null) {
            try {
                String str;
                // Unlike the other methods, insert does not reject -1, so any URI that is not code
                // 100 writes to connected_info.
                if (match == 100) {
                    str = "network_connected_info";
                } else {
                    str = "connected_info";
                }
                // 5 is SQLiteDatabase.CONFLICT_REPLACE, so a row with an existing _ID is replaced.
                // A row id of -1 means failure and null is returned; otherwise the caller gets
                // back the same URI it passed in, not a row-specific one.
                if (db.insertWithOnConflict(str, null, values, 5) == -1) {
                    uri = null;
                }
                uri2 = uri;
            } catch (Exception e) {
                if (DebugLog.debug) {
                    new StringBuilder("insert uri exception ").append(uri).append(", ").append(e);
                    DebugLog.log();
                }
            }
        }
        return uri2;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        // Returns 0 when the database is unavailable or closed, or when the delete throws. A null
        // selection deletes every row of the chosen table.
        SQLiteDatabase db = this.dbHelper.getWritableDb();
        if (db != null) {
            if (db.isOpen()) {
                int match = uriMatcher.match(uri);
                if (match == -1) {
                    throw new IllegalArgumentException("Unkown URL");
                }
                if (DebugLog.debug) {
                    new StringBuilder("delete uri where ").append(selection).append(", match=").append(match);
                    DebugLog.log();
                }
                try {
                    String str;
                    if (match == 100) {
                        str = "network_connected_info";
                    } else {
                        str = "connected_info";
                    }
                    count = db.delete(str, selection, selectionArgs);
                    if (DebugLog.debug) {
                        DebugLog.log();
                    }
                } catch (Exception e) {
                    if (DebugLog.debug) {
                        new StringBuilder("delete uri exception ").append(uri).append(", ").append(e);
                        DebugLog.log();
                    }
                }
            }
        }
        return count;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDb();
        // getWritableDb has just stored its result in writeDatabase, so this is a null check on
        // db; a missing or closed database returns 0 before the URI is matched.
        if (this.writeDatabase == null || !db.isOpen()) {
            return 0;
        }
        int match = uriMatcher.match(uri);
        if (match == -1) {
            throw new IllegalArgumentException("Unkown URL");
        }
        int update;
        try {
            String str;
            if (match == 100) {
                str = "network_connected_info";
            } else {
                str = "connected_info";
            }
            // Returns the number of rows changed; an exception also yields 0, so callers cannot
            // tell a failure from a selection that matched nothing.
            update = db.update(str, values, selection, selectionArgs);
        } catch (Exception e) {
            if (DebugLog.debug) {
                new StringBuilder("update uri exception ").append(uri).append(", ").append(e);
                DebugLog.log();
            }
            update = 0;
        }
        return update;
    }
}
