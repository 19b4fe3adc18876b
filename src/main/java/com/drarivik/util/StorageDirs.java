/*
 * Resolves app-specific directory paths: the external files dir with an optional subfolder, and
 * the internal files and cache dirs. The internal lookups first recreate the folder under the data
 * dir, then ask the Context up to three times, 10 ms apart. They return null if every attempt
 * gives null.
 */
package com.drarivik.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;

public final class StorageDirs {
    /**
     * Returns null when no external path can be found. A subDir "logs" turns ".../files" into
     * ".../files/logs/" with a trailing slash, while an empty subDir returns the base path without
     * one.
     */
    public static String getExternalSubDir(Context context, String subDir) {
        String path = getExternalFilesDirPath(context);
        if (TextUtils.isEmpty(path)) {
            path = null;
        } else if (!TextUtils.isEmpty(subDir)) {
            try {
                path = path + "/" + subDir + "/";
                new File(path).mkdirs();
            } catch (Exception e) {
            }
        }

        return path;
    }

    public static String getFilesDirPath(Context context) {
        String result = null;
        ensureAppDir(context, "files");
        File filesDir = null;
        if (context != null) {
            // Each null result is followed by a 10 ms sleep, so at most about 30 ms are spent
            // waiting.
            for (int i = 0; i < 3; i++) {
                filesDir = context.getFilesDir();
                if (filesDir != null) {
                    break;
                }
                SystemClock.sleep(10L);
            }
        }
        if (filesDir != null) {
            result = filesDir.getAbsolutePath();
        }
        return result;
    }

    public static String getCacheDirPath(Context context) {
        String result = null;
        // Same three-attempt pattern as getFilesDirPath, applied to the cache dir.
        ensureAppDir(context, "cache");
        File cacheDir = null;
        if (context != null) {
            for (int i = 0; i < 3; i++) {
                cacheDir = context.getCacheDir();
                if (cacheDir != null) {
                    break;
                }
                SystemClock.sleep(10L);
            }
        }
        if (cacheDir != null) {
            result = cacheDir.getAbsolutePath();
        }
        return result;
    }

    private static void ensureAppDir(Context context, String kind) {
        if (context != null) {
            ApplicationInfo info = context.getApplicationInfo();
            if (info != null && !TextUtils.isEmpty(info.dataDir)) {
                File dir = new File(info.dataDir + "/" + kind);
                // A plain file with the folder's name would make mkdirs fail, so it is deleted
                // first.
                if (dir.isFile()) {
                    dir.delete();
                }
                dir.mkdirs();
            }
        }

    }

    private static String getExternalFilesDirPath(Context context) {
        String path = null;
        if (context != null) {
            File externalDir = null;
            // getExternalFilesDir exists from API level 8. On older systems, or when it returns
            // null, the path is built under external storage as /android/data/<package>/files/.
            if (context != null && Build.VERSION.SDK_INT >= 8) {
                externalDir = context.getExternalFilesDir((String) null);
            }

            if (externalDir != null) {
                path = externalDir.getAbsolutePath();
            }

            try {
                if (TextUtils.isEmpty(path)) {
                    path = new File(Environment.getExternalStorageDirectory(),
                            "/android/data/" + context.getPackageName() + "/files/").getAbsolutePath();
                }

                // The folder is created whichever way the path was found; exceptions are printed
                // and the path is still returned.
                new File(path + "/").mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return path;
    }
}
