/*
 * Keeps the app's preferences in a SharedPreferences file named cmvpn_prefs, after a one-time move
 * of the default preferences into it. Until that move is done, reads use the default preferences
 * and the move runs on a worker thread; writes made during the move are queued and replayed once
 * it finishes. Values are written as strings, while reads also accept stored long and int values
 * and turn them into text. PrefProvider and PrefHelper share the one instance and the column names
 * declared here.
 */
package com.cmcm.freevpn.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.AbstractCursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cmcm.freevpn.FreeVPNApplication;
import com.cmcm.freevpn.receiver.WorkerThread;
import com.cmcm.freevpn.util.FileUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PrefStore {
    private static final String tag = PrefStore.class.getSimpleName();
    private static PrefStore instance;

    /**
     * Column names for the key and value in ContentValues passed between PrefHelper and
     * PrefProvider.
     */
    static final String PREF_COLUMN_KEY = "config_key";
    static final String PREF_COLUMN_VALUE = "config_value";

    private SharedPreferences preferences;
    /**
     * While true, putString queues values in pendingWrites instead of writing them.
     */
    private final AtomicBoolean migrating = new AtomicBoolean(false);
    private final Object migrationLock = new Object();
    /**
     * Keyed by preference name, so only the last queued value per key is replayed.
     */
    private final Map<String, String> pendingWrites = new HashMap<>();

    public static synchronized PrefStore getInstance() {
        if (instance == null) {
            instance = new PrefStore();
        }
        return instance;
    }

    private PrefStore() {
        // Before migration the default preferences are used so that reads work at once, while the
        // copy happens off this thread.
        if (!isMigrated()) {
            preferences = PreferenceManager.
                    getDefaultSharedPreferences(FreeVPNApplication.getInstance());
            // After migrating, switches to the migrated file and then replays queued writes;
            // migrating is already false by then, so putString writes them directly.
            WorkerThread.getCommon().post(new Runnable() {
                @Override
                public void run() {
                    migrateFromDefault();
                    if (isMigrated()) {
                        preferences = FreeVPNApplication.getInstance()
                                .getSharedPreferences(MIGRATED_PREF_NAME, Context.MODE_PRIVATE);
                    }
                    // Apply the writes that were queued while migrating
                    for (Map.Entry<String, String> entry : pendingWrites.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        putString(key, value);
                    }
                    pendingWrites.clear();
                }
            });
        } else {
            preferences = FreeVPNApplication.getInstance()
                    .getSharedPreferences(MIGRATED_PREF_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Copies the default shared preferences into cmvpn_prefs and marks them as migrated.
     */
    private void migrateFromDefault() {
        // The lock and the flag together make a second or nested call return without copying
        // again.
        synchronized (migrationLock) {
            if (isMigrated()
                    || migrating.get()) {
                return;
            }
            migrating.set(true);
            // The raw default preference file is copied to cmvpn_prefs.xml, then set to mode 660,
            // read and write for owner and group.
            final String src = FileUtils.getSharedPrefsPath(FreeVPNApplication.getInstance());
            final String xml = getPrefsFilePath();
            FileUtils.copyFile(src, xml);
            FileUtils.chmod(xml, "660");

            // The copy is accepted when both maps have the same size and every default key exists
            // in the copy; values are not compared.
            final boolean compareEachOther;
            SharedPreferences defaultPrefs = PreferenceManager.
                    getDefaultSharedPreferences(FreeVPNApplication.getInstance());
            SharedPreferences migratedPrefs = getLegacyPreferences();
            if (defaultPrefs == null || migratedPrefs == null) {
                compareEachOther = false;
            } else {
                Map<String, ?> dp = defaultPrefs.getAll();
                Map<String, ?> mp = migratedPrefs.getAll();
                if (dp.size() == mp.size()) {
                    boolean result = true;
                    for (String key : dp.keySet()) {
                        if (!mp.containsKey(key)) {
                            result = false;
                            break;
                        }
                    }
                    compareEachOther = result;
                } else {
                    compareEachOther = false;
                }
            }
            // When the keys match, only the migrated flag is added, in a committed, synchronous
            // write.
            if (compareEachOther) {
                // The migrated cmvpn_prefs.xml equals to default sp.
                FreeVPNApplication.getInstance()
                        .getSharedPreferences(MIGRATED_PREF_NAME, Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean(MIGRATED_PREF_KEY, true)
                        .commit();
            } else {
                // Otherwise the target is cleared and rebuilt entry by entry from the default
                // preferences; values of any type other than the five handled, such as string
                // sets, are not copied.
                final SharedPreferences.Editor editor = getLegacyPreferences().edit();
                SharedPreferences oldPref =
                        PreferenceManager.
                                getDefaultSharedPreferences(FreeVPNApplication.getInstance());

                editor.clear();
                Map<String, ?> entries = oldPref.getAll();

                for (Map.Entry<String, ?> entry : entries.entrySet()) {
                    Object v = entry.getValue();
                    String key = entry.getKey();

                    if (v instanceof Boolean) {
                        editor.putBoolean(key, ((Boolean) v));
                    } else if (v instanceof Float) {
                        editor.putFloat(key, ((Float) v));
                    } else if (v instanceof Integer) {
                        editor.putInt(key, ((Integer) v));
                    } else if (v instanceof Long) {
                        editor.putLong(key, ((Long) v));
                    } else if (v instanceof String) {
                        editor.putString(key, ((String) v));
                    }
                }

                // The flag is committed together with the entries, so isMigrated turns true only
                // once those entries are stored.
                editor.putBoolean(MIGRATED_PREF_KEY, true);
                editor.commit();
            }
            migrating.set(false);
        }
    }


    /**
     * One projected key gives a single-column cursor, and any other length gives a multi-column
     * cursor over the same preferences.
     */
    synchronized AbstractCursor createCursor(String[] projection) {
        if (projection.length ==1) {
            return new PrefSingleColumnCursor(projection[0], preferences);
        }
        return new PrefMultiColumnCursor(projection, preferences);
    }


    /**
     * Every value is stored as a String, which is why getString tries the string lookup first.
     */
    public final synchronized void putString(String key, String value) {
        if (migrating.get()) {
            // In data reentrant: the current thread is the thread that data migration;
            // In data concurrent: When another thread is put data when data migration;
            pendingWrites.put(key, value);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // apply writes to disk in the background, while commit, used before API level 9,
            // blocks until the write is done.
            if (Build.VERSION.SDK_INT >= 9) {
                editor.apply();
            } else {
                editor.commit();
            }

            if (TextUtils.isEmpty(key)) {
                throw new IllegalArgumentException("The pref key cannot be empty!");
            }
        }
    }


    /**
     * Tries string, then long, then int, each with MIN_VALUE as a "missing" marker; a stored int 5
     * yields "5", a stored Long.MIN_VALUE reads as null, and stored booleans or floats also give
     * null.
     */
    public final synchronized String getString(String key) {
        String result = null;
        try {
            result = preferences.getString(key, null);
        } catch (ClassCastException e) {

        }

        if (null == result) {
            try {
                long longVal = preferences.getLong(key, Long.MIN_VALUE);
                if (longVal != Long.MIN_VALUE) {
                    result = String.valueOf(longVal);
                }
            } catch (ClassCastException e) {

            }

            if (null == result) {
                try {
                    int intVal = preferences.getInt(key, Integer.MIN_VALUE);
                    if (intVal != Integer.MIN_VALUE) {
                        result = String.valueOf(intVal);
                    }
                } catch (ClassCastException e) {

                }
            }
        }

        return result;
    }

    private static final String MIGRATED_PREF_NAME = "cmvpn_prefs";
    /**
     * Evaluates to "cmvpn_prefs_migrated_from_default".
     */
    private static final String MIGRATED_PREF_KEY =  MIGRATED_PREF_NAME + "_" + "migrated_from_default";

    /**
     * True only when the cmvpn_prefs.xml file exists and it holds the migrated flag set to true.
     */
    private static boolean isMigrated() {
        final boolean migrated;
        if (!FileUtils.fileExists(getPrefsFilePath())) {
            migrated = false;
        } else {
            SharedPreferences preferences = getLegacyPreferences();
            if (preferences == null) {
                migrated = false;
            } else {
                migrated = preferences.getBoolean(MIGRATED_PREF_KEY, false);
            }
        }
        return migrated;
    }

    private static SharedPreferences getLegacyPreferences() {
        return FreeVPNApplication.getInstance().
                        getSharedPreferences(MIGRATED_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The directory string is joined to the file name without a separator, so
     * FileUtils.getSharedPrefsDir must return a path ending in one.
     */
    private static String getPrefsFilePath() {
        final StringBuilder sb = new StringBuilder();
        sb.append(FileUtils.getSharedPrefsDir(FreeVPNApplication.getInstance()));
        sb.append(MIGRATED_PREF_NAME).append(".xml");
        return sb.toString();
    }
}
