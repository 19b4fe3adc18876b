/*
 * Opens the "kctrl.dat" ini control file, either from the given directory or, when path is empty,
 * from the app files directory where AssetCopier places it. enabled becomes true only if IniConfig
 * was built without an exception. InfocReporter reads priorities and server URLs from configFile
 * only when enabled is true.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import com.drarivik.util.StorageDirs;

/**
 * 上报配置信息
 */
public final class KInfocConfig {

    public final int version = 2;
    private final String serverUrl = "https://report-host.example/c/";
    private final String fileName = "kctrl.dat";
    IniConfig configFile;
    boolean enabled = false;

    public KInfocConfig(Context context, String path) {
        try {
            if (TextUtils.isEmpty(path) == true) {
                String dirPath = StorageDirs.getFilesDirPath(context);
                if (TextUtils.isEmpty(dirPath) == true) {
                    // An empty files directory leaves configFile null and enabled false.
                    return;
                }
                configFile = new IniConfig(dirPath + File.separatorChar
                        + fileName);
            } else {
                configFile = new IniConfig(path + File.separatorChar
                        + fileName);
            }
            enabled = true;
        } catch (Exception e) {
            enabled = false;
            e.printStackTrace();
        }
    }

}
