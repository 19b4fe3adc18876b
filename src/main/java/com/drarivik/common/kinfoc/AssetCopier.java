/*
 * Copies two data files bundled in the app's assets into the app's files directory, and skips any
 * copy whose target already holds the same content. copyConfigFiles finds the target directory
 * through StorageDirs and calls copyAsset once per file. It reports success only when both copies
 * succeed. copyAsset compares MD5 hashes of the existing target file and the asset stream before
 * it decides to rewrite, so repeated calls leave unchanged files alone.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.drarivik.util.Md5Util;
import com.drarivik.util.StorageDirs;

/**
 * Assets文件复制器
 */
public final class AssetCopier {

    /**
     * Assets文件是否已复制。
     */
    public static boolean copied = false;

    /**
     * 将Assets中的配置文件复制到目标目录。
     * 
     * @param context
     *            Context对象。
     * 
     * @return 配置文件是否复制成功。
     */
    public static boolean copyConfigFiles(Context context) {
        // The result stays false on a null context or an empty directory path, so callers see
        // those cases as a failed copy rather than an exception.
        boolean result = false;
        if (context != null) {
            String dirPath = StorageDirs.getFilesDirPath(context);
            if (!TextUtils.isEmpty(dirPath)) {

                // Both copies run before the combined check, so a failed first copy does not stop
                // the second from being attempted.
                boolean res1 = copyAsset(context, "kfmt.dat", dirPath
                        + File.separatorChar + "kfmt.dat");
                boolean res2 = copyAsset(context, "kctrl.dat", dirPath
                        + File.separatorChar + "kctrl.dat");
                if (res1 && res2) {
                    result = true;
                }

            }
        }
        return result;
    }

    /**
     * 将Assets中的指定文件复制到目标路径，目标文件与Assets中内容一致时不复制
     */
    private static boolean copyAsset(Context context, String assetName,
            String targetPath) {
        boolean result = false;
        if (context != null){
            // This starts as true so that only an exception in the block below turns it false; a
            // copy skipped because the hashes match counts as success.
            result = true;
            AssetManager assetMgr = null;
            FileOutputStream out = null;
            InputStream ins = null;
            InputStream srcStream = null;
           try {
               assetMgr = context.getAssets();
               boolean needCopy = true; 
               //check if Path exists
               File fileDir = new File(targetPath);
               // A directory sitting at the target path is removed so that the FileOutputStream
               // below can create a file there; an existing regular file is hashed instead.
               if (fileDir.exists()) {
                   if (!fileDir.isFile()) {
                       FileUtils.deleteDirectory(targetPath);
                   } else {
                       //check Hash
                       String destHash = Md5Util.hashFile(fileDir);
                       try {
                            // This stream is used only for hashing and is closed in finally; the
                            // copy below opens the asset again because hashing reads this stream.
                            srcStream = assetMgr.open(assetName);
                       } catch (IOException e) {
                       }
                       String srcHash = Md5Util.hashStream(srcStream);
                       if (destHash.equals(srcHash)) {
                           needCopy = false;
                       } else {
                           // The content differs, so the old file is deleted and needCopy stays
                           // true to rewrite it.
                           fileDir.delete();
                       }
                   }
               }
               
               if (needCopy) {
                   ins = assetMgr.open(assetName);
                   out = new FileOutputStream(targetPath);
                   // The asset is copied in 4 KB chunks; the loop ends when read returns 0 or -1
                   // at end of stream.
                   byte buff[] = new byte[4 * 1024];
                   int read = 0;
                   while (ins != null && (read = ins.read(buff)) > 0) {
                       out.write(buff, 0, read);
                   }
                   out.flush();
               }
           } catch (Exception e) {
               // Any failure reports false, such as a missing asset name, a hash error or a write
               // error.
               result = false;
           } finally{
               // Each stream is closed on its own with its close error swallowed, so a failing
               // close does not stop the others.
               if (out != null) {
                   try {
                       out.close();
                   } catch (IOException e) {
                   }
               }
               
               if (ins != null) {
                   try {
                    ins.close();
                   } catch (IOException e) {
                   }
               }
               
               if (srcStream != null) {
                   try {
                       srcStream.close();
                   } catch (IOException e) {
                   }
               }
           }
        }
     return result;     
    }
    

}
