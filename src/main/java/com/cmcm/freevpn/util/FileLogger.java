/*
 * Handles each log(fileName, message) call by resolving the app's external "logs" directory,
 * stamping the message with the time and appending it with CRLF. When the target file is over its
 * limit, it is first renamed with a millisecond suffix and older renamed copies are pruned. A lock
 * file makes sure only one process rotates at a time. Failures never reach the caller; they go to
 * logcat.
 */
package com.cmcm.freevpn.util;

import android.text.TextUtils;
import android.util.Log;

import com.taltezo.essential.EssentialImpl;
import com.drarivik.util.StorageDirs;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Appends timestamped lines to per-name files under the external "logs" dir and rotates a file
 * once it passes the size limit. All file work runs under the instance lock, which also guards the
 * shared SimpleDateFormat.
 */
public final class FileLogger {
    private static class InstanceHolder {
        public static final FileLogger instance = new FileLogger();
    }

    /**
     * 获取实例
     */
    public static synchronized FileLogger getInstance() {
        // The instance is created when InstanceHolder is first loaded, which happens on the first
        // call.
        return InstanceHolder.instance;
    }

    private final static int processId = android.os.Process.myPid();

    public FileLogger() {
        enabled = false;
    }

    private volatile boolean enabled;

    /**
     * "kk" is hour of day, 1 to 24.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("[yyyy-MM-dd kk:mm:ss:SSS] ", Locale.US);

    /**
     * This is synchronized on the singleton, so writers in one process run one at a time. Across
     * processes only the rotation lock file coordinates them.
     */
    public synchronized void log(String fileName, String message) {
        writeToLogDir(fileName, message);
    }

    private synchronized void writeToLogDir(String fileName, String message) {
        // The logs subdirectory is resolved on every call through StorageDirs, using the
        // application object.
        String logDir = StorageDirs.getExternalSubDir(EssentialImpl.getApp(), "logs");
        writeLogFile(logDir, fileName, message);
    }

    private synchronized void writeLogFile(String dirPath, String fileName, String message) {
        String dateString = "";
        FileWriter fileWriter = null;
        try {
            File file_dir = new File(dirPath);
            // If this fails, the writer constructor below throws and the message is only reported
            // to logcat.
            file_dir.mkdir();
            long time = System.currentTimeMillis();
            dateString = dateFormat.format(new Date(time));
            // The stamp pattern ends with a space, so each line reads "[stamp] message" followed
            // by CRLF.
            String writeMessage = dateString + message + "\r\n";
            boolean isAppend = true;

            File file = new File(file_dir.getAbsolutePath() + "/" + fileName);
            // length() is 0 for a missing file, so a new file never triggers rotation.
            final long fileSize = file.length();
            // 2048 * 167 = 342,016 bytes.
            final long maxLogSizePerFile = (1024 * 2) * 167;
            // Rotation starts only once the file is already over the limit, so a file can end up
            // one message past 342,016 bytes.
            if (fileSize > 0 && fileSize > maxLogSizePerFile) {
                // After a successful rotation the main file is gone, so the write starts a fresh
                // file. If another writer holds the rotation lock, this message is dropped.
                if (tryRotate(file_dir, file, fileName)) {
                    isAppend = false;
                } else {
                    return;
                }
            }
            // Append mode keeps earlier lines. After a rotation, false opens the file fresh.
            fileWriter = new FileWriter(file.getAbsolutePath(), isAppend);
            fileWriter.write(writeMessage);
            fileWriter.flush();

        } catch (Exception e) {
            Log.e("FileLog", "FileWriter writeLog exception....");
            e.printStackTrace();
        } finally {
            if (fileWriter != null)
                try {
                    // An error on close is ignored, since the message was already flushed.
                    fileWriter.close();
                } catch (Exception e) {
                }
        }
    }

    /**
     * The lock file makes rotation exclusive across processes writing to the same dir:
     * createNewFile is atomic, and only its creator rotates. A lock file left behind blocks
     * rotation, and with it all writes to that oversized file.
     */
    private synchronized boolean tryRotate(File file_dir, File mainLog, String fileName) {
        boolean result = false;
        File lockFile = new File(file_dir, "lock-" + fileName + ".lock");
        boolean lockAcquired = false;
        // The exists check is only a shortcut. createNewFile decides who wins, because another
        // process may create the file between the two calls.
        if (!lockFile.exists()) {
            try {
                lockAcquired = lockFile.createNewFile();
            } catch (Exception e) {
            }
            if (lockAcquired) {
                // The prefix filter also matches the main log itself, so it counts toward the
                // three.
                File[] backupLogs = file_dir.listFiles(new PrefixFilenameFilter(fileName));
                // Because the main log is counted, three or more matches means at least two
                // renamed copies exist. For example, app.log plus two copies triggers pruning
                // before this rotation adds another.
                if (backupLogs.length >= 3) {
                    deleteOldBackups(backupLogs);
                }
                renameWithTimestamp(mainLog);
                // Deletion is retried once.
                if (!lockFile.delete()) {
                    lockFile.delete();
                }

                // True tells writeLogFile to open the file without append.
                result = true;
            }
        }
        return result;
    }

    /**
     * Sorts with FileNameComparator, keeps the first two entries and deletes the rest.
     */
    private synchronized void deleteOldBackups(File[] backList) {
        if (backList != null && backList.length >= 3) {
            Arrays.sort(backList, new FileNameComparator());
            if (backList.length >= 3) {
                // Indices 0 and 1 survive. The comparator puts the shortest name, the main log,
                // first, and same-length stamped copies follow newest first, so only the newest
                // copy is kept besides the main log.
                for (int i = 2; i < backList.length; i++) {
                    File file = backList[i];
                    if (file != null) {
                        file.delete();
                    }
                }
            }
        }
    }

    private synchronized void renameWithTimestamp(File mainLog) {
        if (mainLog != null && mainLog.exists()) {
            String mainLogFileNameString = mainLog.getName();
            String nameLeft, nameRight;
            // "app.log" becomes "app.<millis>.log". A name without a dot gets ".<millis>"
            // appended.
            int index = mainLogFileNameString.lastIndexOf(".");
            if (index != -1) {
                nameLeft = mainLogFileNameString.substring(0, index);
                nameRight = mainLogFileNameString.substring(index);
            } else {
                nameLeft = mainLogFileNameString;
                nameRight = "";
            }
            // Current epoch millis have 13 digits, so renamed copies share one name length and
            // FileNameComparator orders them by time.
            mainLog.renameTo(new File(mainLog.getParentFile(), nameLeft + "." + System.currentTimeMillis() + nameRight));
        }
    }

    private static final class FileNameComparator implements Comparator {
        public FileNameComparator() {
        }

        /**
         * Nulls and empty names sort first. Otherwise a shorter first name sorts first, and
         * everything else compares in reverse lexical order.
         */
        public int compare(Object object1, Object object2) {
            File file1 = (File) object1;
            File file2 = (File) object2;
            String name1;
            String name2;
            if (file1 == null && file2 == null) {
                return 0;
            } else if (file1 == null) {
                return -1;
            } else if (file2 == null) {
                return 1;
            } else {
                name1 = file1.getName();
                name2 = file2.getName();


                if (TextUtils.isEmpty(name1) && TextUtils.isEmpty(name2)) {
                    return 0;
                } else if (TextUtils.isEmpty(name1)) {
                    return -1;
                } else if (TextUtils.isEmpty(name2)) {
                    return 1;
                } else {
                    // For same-length names the order is reversed lexical. With equal-length
                    // millis in the names, the larger and newer stamp sorts first.
                    return file1.getName().length() < file2.getName().length() ? -1 : file2.getName().compareTo(file1.getName());
                }
            }
        }


    }

    private static final class PrefixFilenameFilter implements FilenameFilter {
        private String prefix = null;

        /**
         * The prefix is the name before its last dot. An empty name leaves it null, and then no
         * file is accepted.
         */
        public PrefixFilenameFilter(String logFileName) {
            if (!TextUtils.isEmpty(logFileName)) {
                int index = logFileName.lastIndexOf(".");
                if (index != -1) {
                    // For example, "app.log" gives the prefix "app", which also matches the
                    // renamed "app.<millis>.log" files.
                    prefix = logFileName.substring(0, index);
                } else {
                    prefix = logFileName;
                }
            }
        }

        public final boolean accept(File file, String fileName) {
            if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(prefix)) {
                // Matching is a plain startsWith, so any name beginning with the prefix is
                // accepted.
                return fileName.startsWith(prefix);
            }
            return false;
        }
    }

}
