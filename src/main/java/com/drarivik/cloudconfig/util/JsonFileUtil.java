/*
 * Reads a JSON object from a file and writes one back. Reading joins all the file's lines into one
 * string and parses it, returning null on empty content or any error. Writing turns the object
 * into bytes and streams them into a newly created file, reporting success as a boolean.
 */
package com.drarivik.cloudconfig.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 读取或者写入JSON文件的公共方法
 */
public final class JsonFileUtil {

    /*
     * 读取JSON文件
     */
    private static JSONObject readJsonFile(final File file) {
        JSONObject result = null;

        FileReader fileSource = null;
        BufferedReader bufferedSource = null;

        try {
            StringBuffer sb = new StringBuffer();
            fileSource = new FileReader(file);
            bufferedSource = new BufferedReader(fileSource);
            String temp;
            // readLine strips line breaks; JSON needs none between tokens, so the joined text
            // still parses.
            while ((temp = bufferedSource.readLine()) != null) {
                sb.append(temp);
            }
            if (sb.length() > 0) {
                result = new JSONObject(sb.toString());
            }
        } catch (Exception e) {
            // A missing file, a read error or invalid JSON all produce null.
            result = null;
        } finally {
            if (fileSource != null) {
                try {
                    fileSource.close();
                } catch (IOException e) {
                }
            }
            if (bufferedSource != null) {
                try {
                    bufferedSource.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /*
     * 读取JSON文件
     */
    public static JSONObject readJsonFile(final String filePath) {
        JSONObject result = null;

        // A null or empty path returns null without touching the file system.
        if (!TextUtils.isEmpty(filePath)) {
            result = readJsonFile(new File(filePath));
        }
        return result;
    }

    /*
     * 将JSON写入文件
     */
    public static boolean writeJsonFile(final JSONObject configSource, final File file) {
        boolean result = false;

        // getBytes uses the platform default charset; a null configSource throws
        // NullPointerException before any file is touched.
        ByteArrayInputStream is = new ByteArrayInputStream(configSource.toString().getBytes());
        try {
            result = copyStreamToFile(is, file);
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }

        return result;
    }

    private static boolean copyStreamToFile(final InputStream inputStream, final File file) {
        boolean success = false;

        FileOutputStream output;
        try {
            // Any existing file is removed before a new one is created.
            if (file.exists()) {
                file.delete();
            }
            output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int size;
                while ((size = inputStream.read(buffer)) >= 0) {
                    output.write(buffer, 0, size);
                }
            } finally {
                // The flush and fd sync run even if the copy loop throws, pushing written bytes to
                // disk before close; a sync failure is ignored.
                output.flush();
                try {
                    output.getFD().sync();
                } catch (IOException e) {
                }
                output.close();
            }
            // Reached only when the copy, flush and close all succeed; any IOException, including
            // a missing parent directory, returns false.
            success = true;
        } catch (IOException e) {
            success = false;
        }

        return success;
    }
}
