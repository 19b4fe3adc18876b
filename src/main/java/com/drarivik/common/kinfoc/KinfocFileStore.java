package com.drarivik.common.kinfoc;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.util.StorageDirs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

import lombok.SneakyThrows;

/*
 * 报表缓存文件读写
 */
public final class KinfocFileStore {

    private Context context = null;

    /**
     * 构造方法
     */
    public KinfocFileStore(final Context c) {
        context = c;
    }

    /**
     * 写文件
     *
     * @param dirName 目录名称
     * @param fileName 文件名称
     * @param data 写入文件的数据
     */
    public boolean writeFile(String dirName, String fileName, byte[] data) throws IOException {
        // Returns false when the cache path is empty or the file lock is held elsewhere. Lock
        // errors are swallowed by the catch. The directory is not created here. Opening the stream
        // does not truncate the file; it is truncated only after the lock is acquired.
        boolean result = false;

        String cacheDirPath = StorageDirs.getCacheDirPath(context);
        if (!TextUtils.isEmpty(cacheDirPath)) {
            File targetDir = new File(cacheDirPath + File.separatorChar + dirName);
            File targetFile = new File(targetDir, fileName);

            FileOutputStream outStream = new FileOutputStream(targetFile, true);
            FileLock lock = null;
            try {
                lock = outStream.getChannel().tryLock();
                if (lock != null) {
                    outStream.getChannel().truncate(0);
                    outStream.write(data);
                    result = true;
                }
            } catch (Throwable e) {
            } finally {
                if (lock != null) {
                    lock.release();
                }
                outStream.close();
            }
        }

        return result;
    }


    @SneakyThrows
    public static byte[] readFile(final File f) {
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(f);

            int numToRead = inStream.available();
            final int maxSize = 1024;
            if (numToRead > maxSize) { // read buffer size is capped
                numToRead = maxSize;
            }
            if (numToRead <= 0) {
                return null;
            }

            byte[] buffer = new byte[numToRead];
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            int count;
            while ((count = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, count);
            }

            return outStream.toByteArray();
        } finally {
            if (inStream != null) {
                inStream.close();
            }
        }
    }
}
