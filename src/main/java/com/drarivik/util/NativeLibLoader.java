/*
 * Loads a native library either by name through the system loader, or by copying it out of the
 * APK's lib/armeabi/ entries into a directory under the app data dir and loading it by absolute
 * path. prepare calls extractLibs, which, under a lock shared by all instances, saves the app
 * versionCode to ConfigStore. It extracts when forced, or when the main or any pending library in
 * the installed lib dir is missing or differs in size from ReportTimeUtil.getReportTime. The state
 * code that prepare returns selects the directory that extractAndLoad or loadLibrary loads from,
 * and loadedPath records the last successful load.
 */
package com.drarivik.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.taltezo.essential.EssentialImpl;
import com.taltezo.essential.base.ConfigFacade;
import com.taltezo.essential.base.ConfigStore;
import com.drarivik.common.kinfoc.ReportTimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class NativeLibLoader {
    /**
     * Static, so the version check and the extraction are serialized across all instances.
     */
    private static Object LOCK = new Object();
    /**
     * Extra library base names extracted alongside the main one; this class only creates the list
     * empty.
     */
    private List<String> pendingLibs;
    private String libBaseName;
    private String mappedLibName;
    /**
     * Holds the base name or absolute path of the last successful load and stays null until one
     * succeeds.
     */
    public String loadedPath;
    private Context context;
    /**
     * Opened from apkPath on a version update or on the first extraction, then reused by later
     * extractEntry calls.
     */
    public ZipFile apkFile;
    private String apkPath;
    private String appVersion;
    private String libDirPrimary;
    private String libDirSecondary;
    private String cacheLibDir;
    /**
     * Entry names whose uncompressed APK sizes are written to ConfigStore when the app version
     * changes.
     */
    private String[] libNames = { "libkinfoc.so", "libprocutil.so"};

    /**
     * EssentialImpl.getApp must return a context here, because its resource path and data dir are
     * read without a null check.
     */
    public NativeLibLoader(String libName) {
        context = EssentialImpl.getApp();
        apkPath = context.getPackageResourcePath();

        libDirPrimary = ensureTrailingSlash(context.getApplicationInfo().dataDir) + "files/lib/";

        // When ConfigFacade.isEnabled is true, both directories are files/lib/; otherwise the
        // secondary directory is files/lib_m/.
        if (ConfigFacade.isEnabled()) {
            libDirSecondary = ensureTrailingSlash(context.getApplicationInfo().dataDir) + "files/lib/";
        } else if (!ConfigFacade.isEnabled()) {
            libDirSecondary = ensureTrailingSlash(context.getApplicationInfo().dataDir) + "files/lib_m/";
        } else {
            libDirSecondary = ensureTrailingSlash(context.getApplicationInfo().dataDir) + "files/lib_s/";
        }

        libBaseName = libName;
        // For "foo" on Android this gives "libfoo.so".
        mappedLibName = System.mapLibraryName(libBaseName);
        // The app data dir's lib/ folder, which needsExtract checks and from which state 1 loads.
        cacheLibDir = ensureTrailingSlash(context.getApplicationInfo().dataDir) + "lib/";
        // Only the primary dir is created up front; extractEntry creates any other destination
        // when it writes there.
        ensureDir(libDirPrimary);
        pendingLibs = new ArrayList();
    }

    /**
     * Null or empty input gives "/"; "/data/x" becomes "/data/x/", and a path that already ends
     * with the separator is returned unchanged.
     */
    private static String ensureTrailingSlash(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return File.separator;
        }
        if (dir.charAt(dir.length() - 1) != File.separatorChar) {
            return dir + File.separatorChar;
        }
        return dir;
    }

    /**
     * prepare(true) forces extraction, so extractLibs yields 2, which prepare may renumber to 3,
     * or -1, and state 1 cannot occur. Zip and IO failures are swallowed and make the result
     * false.
     */
    public final boolean extractAndLoad() {
        boolean loaded = false;
        try {
            switch (prepare(true)) {
                case 2:
                    loaded = loadFromPrimaryDir();
                    break;
                case 3:
                    loaded = loadFromSecondaryDir();
                    break;
            }
        } catch (ZipException ze) {
        } catch (IOException ioe) {
        }
        return loaded;
    }

    /**
     * Uses the default library search path, and an UnsatisfiedLinkError makes the result false.
     */
    public final boolean loadSystemLibrary() {
        boolean loaded = false;
        if (!TextUtils.isEmpty(libBaseName)) {
            try {
                System.loadLibrary(libBaseName);
                loadedPath = libBaseName;
                loaded = true;
            } catch (UnsatisfiedLinkError le) {
            }
        }
        return loaded;
    }

    /**
     * Without forcing, state 1 loads straight from cacheLibDir when no file there needs
     * re-extracting.
     */
    public final boolean loadLibrary() {
        boolean loaded = false;
        try {
            switch (prepare(false)) {
                case 1:
                    if (!TextUtils.isEmpty(cacheLibDir) && !TextUtils.isEmpty(mappedLibName)) {
                        loaded = loadLibraryFile(cacheLibDir + mappedLibName);
                    }
                    break;
                case 2:
                    loaded = loadFromPrimaryDir();
                    break;
                case 3:
                    loaded = loadFromSecondaryDir();
                    break;
            }
        } catch (ZipException ze) {
        } catch (IOException ioe) {
        }
        return loaded;
    }

    // Returns 1 when the installed libraries can be used as they are, 2 after extracting
    // into dstDir, -1 on missing arguments.
    private int extractLibs(boolean forceUpdate, String libFileName, String dstDir, List<String> extraLibs) throws IOException {
        int code = -1;
        if (!TextUtils.isEmpty(libFileName)) {
            if (!TextUtils.isEmpty(dstDir)) {
                boolean versionUpdated = false;

                // Holding LOCK keeps the version record and the file writes of one call from
                // interleaving with another thread's.
                synchronized (LOCK) {
                    // On a version mismatch, each libNames entry's APK size is stored under its
                    // name and the current versionCode is saved as so_version, so later calls in
                    // the same version skip this block.
                    if (!isVersionUpToDate()) {
                        // New app version: remember the bundled library sizes from the APK
                        ZipFile zip = new ZipFile(new File(apkPath));
                        for (String name : libNames) {
                            ZipEntry entry = zip.getEntry(getEntryPath(name));
                            long fileSize = entry.getSize();
                            ConfigStore.getInstance().putLong(name, fileSize);
                        }
                        apkFile = zip;
                        String version = appVersion;
                        ConfigStore.getInstance().putString("so_version", version);
                        versionUpdated = true;
                    }

                    // The sizes are checked in cacheLibDir, not dstDir. Once extraction starts,
                    // versionUpdated makes every file be overwritten even if its size already
                    // matches.
                    if (forceUpdate || needsExtract(libFileName) || anyNeedsExtract(extraLibs)) {
                        extractIfNeeded(versionUpdated, libFileName, dstDir);
                        extractAll(versionUpdated, extraLibs, dstDir);
                        code = 2;
                    } else {
                        code = 1;
                    }
                }
            } else {
                return -1;
            }
        } else {
            return -1;
        }
        return code;
    }

    /**
     * Writes the file when it is absent from dstDir, when forced, or when its length differs from
     * the value ReportTimeUtil.getReportTime gives for the name.
     */
    private void extractIfNeeded(boolean forceUpdate, String libFileName, String dstDir) throws IOException {
        File dstFile = new File(joinPath(libFileName, dstDir));
        if (!dstFile.exists() || forceUpdate || dstFile.length() != ReportTimeUtil.getReportTime(libFileName)) {
            extractEntry(libFileName, dstDir);
        }
    }

    /**
     * Entries are base names mapped through mapLibraryName before extraction; a null or empty list
     * or an empty dstDir does nothing.
     */
    private void extractAll(boolean forceUpdate, List<String> entries, String dstDir) throws IOException {
        if (entries != null && !entries.isEmpty() && !TextUtils.isEmpty(dstDir)) {
            for (String entry : entries) {
                String mapped = System.mapLibraryName(entry);
                if (!TextUtils.isEmpty(mapped)) {
                    extractIfNeeded(forceUpdate, mapped, dstDir);
                }
            }
        }
    }

    // 1: use the installed lib dir, 2: use the primary dir, 3: use the secondary dir, -1: nothing.
    private int prepare(boolean forceUpdate) throws IOException {
        int state;
        // When enabled, extraction targets the primary dir and a 2 stays 2. Otherwise it targets
        // the secondary dir, and 2 is renumbered to 3 so that callers load from there.
        if (ConfigFacade.isEnabled()) {
            if (!ConfigFacade.isEnabled()) {
                state = -1;
            } else {
                state = extractLibs(forceUpdate, mappedLibName, libDirPrimary, pendingLibs);
            }
        } else {
            state = extractLibs(forceUpdate, mappedLibName, libDirSecondary, pendingLibs);
            if (2 == state) {
                state = 3;
            }
        }
        return state;
    }

    /**
     * The file must exist first; on success loadedPath becomes the full path.
     */
    private boolean loadLibraryFile(String absolutePath) {
        if (!TextUtils.isEmpty(absolutePath) && new File(absolutePath).exists()) {
            try {
                System.load(absolutePath);
                loadedPath = absolutePath;
                return true;
            } catch (UnsatisfiedLinkError le) {
            }
        }
        return false;
    }

    private boolean loadFromPrimaryDir() {
        boolean loaded = false;
        if (!TextUtils.isEmpty(mappedLibName)) {
            loaded = loadLibraryFile(libDirPrimary + mappedLibName);
        }
        return loaded;
    }

    private boolean loadFromSecondaryDir() {
        boolean loaded = false;
        if (!TextUtils.isEmpty(mappedLibName)) {
            loaded = loadLibraryFile(libDirSecondary + mappedLibName);
        }
        return loaded;
    }

    /**
     * A missing file, or one of 1000 bytes where 1200 are expected, means extraction is needed.
     */
    private boolean needsExtract(String mappedName) {
        long expectedSize = ReportTimeUtil.getReportTime(mappedName);
        File file = new File(cacheLibDir + mappedName);
        return !file.exists() || file.length() != expectedSize;
    }

    private boolean anyNeedsExtract(List<String> entries) {
        if (entries != null && !entries.isEmpty()) {
            for (String entry : entries) {
                String mapped = System.mapLibraryName(entry);
                if (!TextUtils.isEmpty(mapped) && needsExtract(mapped)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the armeabi ABI folder of the APK is read.
     */
    private static String getEntryPath(String libFileName) {
        return "lib/armeabi/" + libFileName;
    }

    /**
     * Deletes any existing output file, then copies the entry in 1024-byte chunks until read
     * returns -1. IOExceptions propagate to the caller, and the result is true whenever both
     * arguments are non-empty and the copy finishes.
     */
    private boolean extractEntry(String entryFileName, String dstDir) throws IOException {
        boolean extracted = false;
        if (!TextUtils.isEmpty(entryFileName) && !TextUtils.isEmpty(dstDir)) {
            ensureDir(dstDir);
            String outFile = joinPath(entryFileName, dstDir);
            if (apkFile == null) {
                apkFile = new ZipFile(new File(apkPath));
            }
            File outFileObj = new File(outFile);
            if (outFileObj.exists()) {
                outFileObj.delete();
            }
            // Starting at 1 makes the loop read at least once.
            int len = 1;
            byte[] buf = new byte[1024];
            ZipEntry entry = apkFile.getEntry(getEntryPath(entryFileName));
            OutputStream out = new FileOutputStream(outFileObj);
            InputStream in = apkFile.getInputStream(entry);
            while (len > 0) {
                len = in.read(buf);
                if (len > 0) {
                    out.write(buf, 0, len);
                }
            }
            in.close();
            out.close();
            return true;
        }
        return extracted;
    }

    /**
     * The file name comes first and the directory second, so ("libx.so", "/a/lib") gives
     * "/a/lib/libx.so".
     */
    private static String joinPath(String fileName, String dir) {
        String sep = "/";
        String dirWithSep = dir;
        if (!dir.endsWith(sep)) {
            dirWithSep = dir + sep;
        }
        return dirWithSep + fileName;
    }

    /**
     * Failures of mkdirs are ignored, so a missing directory only shows up later when writing
     * fails.
     */
    private static void ensureDir(String dir) {
        if (!TextUtils.isEmpty(dir)) {
            try {
                new File(dir).mkdirs();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Compares the current versionCode, as a string, with the saved so_version, and stores it in
     * appVersion for extractLibs to save. A failed package lookup returns false.
     */
    private boolean isVersionUpToDate() {
        boolean upToDate = false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = "" + pkgInfo.versionCode;
            String savedVersion = ConfigStore.getInstance().getString("so_version", "");
            upToDate = appVersion.equals(savedVersion);
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (SecurityException se) {
        }
        return upToDate;
    }
}
