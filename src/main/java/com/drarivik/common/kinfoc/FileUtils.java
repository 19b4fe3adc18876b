/*
 * Recursively deletes a directory tree. deleteDirectory clears the contents through deleteChildren
 * and then removes the directory itself; deleteChildren walks each entry, deleting files and
 * recursing into subdirectories.
 */
package com.drarivik.common.kinfoc;

import java.io.File;

public final class FileUtils {

    public static void deleteDirectory(String dirPath) {
        try {
            deleteChildren(dirPath);
            File dir = new File(dirPath.toString());
            dir.delete();

        } catch (Exception e) {
            // Exceptions, such as one from a null path, are printed and swallowed, so callers get
            // no failure signal.
            e.printStackTrace();
        }
    }

    private static boolean deleteChildren(String dirPath) {
        boolean retVal = false;
        File dir = new File(dirPath);
        // Returns false for a missing path or a plain file; otherwise it is true only if at least
        // one subdirectory was found.
        if (!dir.exists() || !dir.isDirectory()) {
            return retVal;
        }
        String[] tempList = dir.list();

        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (dirPath.endsWith(File.separator)) {
                temp = new File(dirPath + tempList[i]);
            } else {
                temp = new File(dirPath + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                deleteChildren(dirPath + File.separatorChar + tempList[i]);
                deleteDirectory(dirPath + File.separatorChar + tempList[i]);
                retVal = true;
            }
        }
        return retVal;
    }

}
