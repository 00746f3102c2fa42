/*
 * Builds paths to helper tools and to a build folder, all under the JVM's working directory, so
 * the tools resolve only when the program is started from the tool folder. Names take the .exe
 * form where MTUtils reports Windows.
 */
package com.test.rebuilttool.manager;

import com.test.rebuilttool.utils.MTUtils;

import java.io.File;

/**
 * 工具目录管理：工具目录即工作目录
 */
public class DirManager {

    private static final DirManager instance = new DirManager();

    public static DirManager getInstance() {
        return instance;
    }

    public String getCurrBinDir() {
        // user.dir is the working directory of the process; the trailing separator lets callers
        // append names directly.
        return System.getProperty("user.dir") + File.separator;
    }

    public String getBuildDir() {
        File dir = new File(getCurrBinDir() + "build" + File.separator);
        // The folder is created if missing, each time this is called.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Joins a file name to the working directory without checking that the file exists.
     */
    private static String tool(String name) {
        return instance.getCurrBinDir() + name;
    }

    public static String getAaptPath() {
        return tool(MTUtils.isWinOS() ? "aapt.exe" : "aapt");
    }

    public static String getLinuxAdbtoolPath() {
        return tool("adb");
    }

    public static String getWindowsAdbtoolPath() {
        return tool("adb.exe");
    }

    public static String getZipAlignPath() {
        return tool(MTUtils.isWinOS() ? "zipalign.exe" : "zipalign");
    }

    public static String getApkSignerPath() {
        return tool("apksigner.jar");
    }

    public static String getAvidlyKeyStorePath() {
        return tool("avidly.keystore");
    }

    public static String getPemJarPath() {
        return tool("pepk.jar");
    }
}
