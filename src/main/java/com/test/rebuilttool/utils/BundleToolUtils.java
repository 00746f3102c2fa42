/*
 * Turns an .aab into a single universal .apk by running bundletool as a separate java process,
 * then extracting universal.apk from the resulting .apks zip into workDir. A failure at either
 * step returns an empty string.
 */
package com.test.rebuilttool.utils;

import com.test.rebuilttool.manager.DirManager;

import java.io.File;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

public class BundleToolUtils {

    /**
     * 用 bundletool 把 aab 转成 universal apk，签名与 signWithAvidlyKeyStore 相同（密码 123456，别名 key）
     *
     * @return workDir 下的 apk 路径，失败时返回 ""
     */
    public static String getApkPathFromAab(String aabPath, String workDir, String keystorePath, String bundleToolJarPath) {
        String name = new File(aabPath).getName().replaceAll("\\.aab$", "");
        // workDir is joined as-is, so it must end with a separator: workDir /w/ and game.aab give
        // /w/game.apks and /w/game.apk.
        String apksPath = workDir + name + ".apks";
        String apkPath = workDir + name + ".apk";
        // aapt2 is expected in the working directory, the same folder DirManager resolves tools
        // from.
        String cmd = "java -jar \"" + bundleToolJarPath + "\" build-apks --mode=universal --bundle=\"" + aabPath
                + "\" --output=\"" + apksPath + "\" --overwrite --ks=\"" + keystorePath
                + "\" --ks-pass=pass:123456 --ks-key-alias=key --key-pass=pass:123456 --aapt2=\""
                + DirManager.getInstance().getCurrBinDir() + "aapt2\"";
        MTUtils.execCmd(cmd);
        // execResult holds the exit code of the command just run; -1 means the command could not
        // be started.
        if (MTUtils.execResult != 0) {
            System.out.println("bundletool build-apks failed");
            return "";
        }
        try (ZipFile apks = new ZipFile(apksPath)) {
            // A missing universal.apk entry gives null and lands in the catch.
            FileUtils.copyInputStreamToFile(apks.getInputStream(apks.getEntry("universal.apk")), new File(apkPath));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return apkPath;
    }
}
