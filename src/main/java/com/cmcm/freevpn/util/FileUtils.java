/*
 * File helpers that set permissions, test whether a path exists, copy a file and build
 * shared-preferences paths. Permissions are set either through a hidden platform method reached by
 * reflection or through a chmod shell process. The copy reports numeric status codes, and the
 * shared-preferences directory and file path are built from the Context. Failures inside these
 * helpers are mostly swallowed and reported through return values or fallbacks.
 */
package com.cmcm.freevpn.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * 文件处理
 */
public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * 给指定的文件设置权限
     */
    public static int setFilePermissions(String filePath, int mode) {
        int ret = 0;
        try {
            // Looks up the non-public android.os.FileUtils.setPermissions by reflection and passes
            // -1 for its last two arguments. Any failure, including the method being absent,
            // leaves the result at 0.
            Class<?> fileUtils = Class.forName("android.os.FileUtils");
            Method setPermissions = fileUtils.getMethod("setPermissions", String.class,
                    int.class, int.class, int.class);
            ret = (Integer) setPermissions.invoke(null, filePath, mode, -1, -1);
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * 检查指定路径下文件是否存在
     */
    public static boolean fileExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            return new File(path).exists();
        }
        return false;
    }

    /**
     * 文件拷贝
     * @return 0 成功，-1 失败或源与目标路径相同，-2 源文件不存在
     */
    public static int copyFile(String src, String dst) {

        // Empty or null paths throw, while every other failure here is reported through the return
        // code.
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(dst)) {
            throw new IllegalArgumentException("The params cannot be empty");
        }

        if (src.equals(dst)) {
            return -1;
        }

        boolean srcExists = new File(src).exists();
        if (!srcExists) {
            return -2;
        }

        InputStream is = null;
        OutputStream os = null;

        int copyRet = -1;
        try {
            is = new FileInputStream(src);
            os = new FileOutputStream(dst);

            byte[] buff = new byte[1024];
            int readLen = 0;

            // The loop stops when read returns -1 at end of file. copyRet becomes 0 only after the
            // whole copy and the flush finish, so any exception leaves it at -1.
            while ((readLen = is.read(buff)) > 0) {
                os.write(buff, 0, readLen);
            }

            os.flush();
            copyRet = 0;
        } catch (Exception ex) {
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(os);
        }

        return copyRet;
    }

    public static String getSharedPrefsDir(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("The context cannot be null");
        }
        String dir = "/data/data/com.cmcm.freevpn/shared_prefs/";
        try {
            // Derives the directory from the parent of the app's files directory; if that throws,
            // the hard-coded default set above is returned.
            dir = context.getFilesDir().getParentFile().getAbsolutePath() + File.separator
                    + "shared_prefs" + File.separator;
        } catch (Exception e) {
        }
        return dir;
    }

    public static String getSharedPrefsPath(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("The context cannot be null");
        }
        String path = "";
        String dir = getSharedPrefsDir(context);
        String fileName = "com.cmcm.freevpn_preferences.xml";
        try {
            // The file name is the package name followed by _preferences.xml, appended to the
            // directory from getSharedPrefsDir.
            fileName = context.getPackageName() + "_preferences.xml";
        } catch (Exception e) {
        }
        path = dir + fileName;
        return path;
    }

    public static void chmod(String path, String perms) {
        // Runtime.exec splits this single string on whitespace into separate arguments.
        String cmd = "chmod " + perms + " " + path;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            process.waitFor();
        } catch (IOException e) {

        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption; the process
            // is destroyed in finally either way.
            Thread.currentThread().interrupt();
        } finally {
            ProcessUtils.destroyProcess(process);
        }
    }
}
