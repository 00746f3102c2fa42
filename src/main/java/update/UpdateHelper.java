/*
 * Fetches update files from one fixed server into the current bin directory and reads version
 * numbers from them. Every download first deletes any existing target file, then downloads, then
 * checks that the file exists. updateOnlineConfig adds a safer swap: it downloads to a "_new"
 * file, checks the version inside keyword files, renames the old file to a timestamped backup,
 * copies the new file into place, then deletes the backup and the "_new" file. Version readers
 * parse either the manifest text through VersionBean or a keyword file through its own bean.
 */
package update;

import com.google.gson.Gson;
import com.test.rebuilttool.beans.AndroidScanKewordList;
import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.utils.MTNetWorkHelper;
import com.test.rebuilttool.utils.MTUtils;

import iosScanner.beans.IosScannerBean;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 检查更新
 */
public class UpdateHelper {

    /**
     * Each URL ends in the same file name used for the local copy, so one name string serves both
     * download and storage.
     */
    private final static String androidKeywordUrl = "https://updates.example/keywords" +
            "/default_android_keyword.json";
    private final static String iOSKeywordUrl = "https://updates.example/keywords" +
            "/default_ios_keywords";
    private final static String mainJarUrl = "https://updates.example/keywords" +
            "/RebuiltTool.jar";
    private final static String beautyeyeJarUrl = "https://updates.example/keywords" +
            "/beautyeye_lnf.jar";

    /**
     * Replaces the look-and-feel jar without keeping a backup. An existing copy that cannot be
     * deleted makes the method return false before any download starts.
     */
    public static boolean loadSwingJar() {

        String fileName = DirManager.getInstance().getCurrBinDir() + "beautyeye_lnf.jar";
        File file = new File(fileName);
        if (file.exists()) {
            boolean re = MTUtils.deleteDir(file);
            if (!re) {
                System.out.println("delete file failed!");
                System.out.println("file path:" + file.getAbsolutePath());
                return false;
            }
        }
        boolean re = MTNetWorkHelper.httpDownload(beautyeyeJarUrl, fileName);
        if (!re) {
            System.out.println("download file failed!");
            return false;
        }

        // A download reported as successful still fails the method if no file ended up at the
        // path.
        if (!file.exists()) {
            System.out.println("download file not exist!");
            return false;
        }
        return true;
    }

    /**
     * 更新服务器文件到本地
     *
     * @param type 1 android flag 2 iOS flag 3 main jar flag
     */
    public static boolean updateOnlineConfig(int type) {
        // Any type other than 1, 2 or 3 leaves both url and typeStr empty.
        String url = "";
        String typeStr = "";
        switch (type) {
            case 1:
                url = androidKeywordUrl;
                typeStr = "default_android_keyword.json";
                break;
            case 2:
                url = iOSKeywordUrl;
                typeStr = "default_ios_keywords";
                break;
            case 3:
                url = mainJarUrl;
                typeStr = "RebuiltTool.jar";
                break;
        }

        // Downloading to a separate "_new" file leaves the current file untouched until the new
        // one is complete, so type 1 writes default_android_keyword.json_new.
        String fileName = DirManager.getInstance().getCurrBinDir() + typeStr +
                "_new";
        File file = new File(fileName);
        if (file.exists()) {
            boolean re = MTUtils.deleteDir(file);
            if (!re) {
                System.out.println("delete file failed!");
                System.out.println("file path:" + file.getAbsolutePath());
                return false;
            }
        }
        boolean re = MTNetWorkHelper.httpDownload(url, fileName);
        if (!re) {
            System.out.println("download file failed!");
            return false;
        }

        if (!file.exists()) {
            System.out.println("download file not exist!");
            return false;
        }
        //3 is main jar ,don't need to check keyword version
        if (type != 3) {
            int ver;
            if (type == 1) {//android keywords
                ver = getAndroidKeywordVersion(file);
            } else {//ios keywords
                ver = getiOSVersion(file);
            }
            // The version readers also return 0 for a missing file or a null parse, so any value
            // of zero or below rejects the download before the old file is touched.
            if (ver <= 0) {
                System.out.println("parse new keyword file failed!");
                return false;
            }
        }
        String oldfileName = DirManager.getInstance().getCurrBinDir() + typeStr;
        File oldfile = new File(oldfileName);

        // The millisecond count is appended with no separator, giving typeStr followed directly by
        // digits.
        String backupName = DirManager.getInstance().getCurrBinDir() + typeStr + System
                .currentTimeMillis();

        if (oldfile.exists()) {
            // A failed rename is only logged, and the copy below still overwrites the old name.
            boolean reOld = oldfile.renameTo(new File(backupName));
            System.out.println("backup old file " + (reOld?"success":"failed"));
        }
        try {
            FileUtils.copyFile(file, new File(oldfileName));
        } catch (IOException e) {
            System.out.println("copy keyword file failed!");
            try{
                System.out.println("restoring old keyword file");
                // After a failed copy, the backup is copied back to the original name. The method
                // returns false whether or not this restore works.
                FileUtils.copyFile(new File(backupName),new File(oldfileName));
            }catch (IOException ex) {
                System.out.println("restoring old keyword file failed");
                ex.printStackTrace();
                return false;
            }
            e.printStackTrace();
            return false;
        }
        // Neither delete result changes the true return value; the outcome of the second is only
        // printed.
        MTUtils.deleteDir(new File(backupName));
        boolean reDelete = MTUtils.deleteDir(file);
        System.out.println("delete file :" + (reDelete ? "succeed" : "failed"));

        System.out.println("file path :" + file.getAbsolutePath());
        return true;
    }

    /**
     * Opens the link in the default browser only when the desktop reports BROWSE support, and
     * otherwise does nothing. The two caught exception types are printed, not rethrown.
     */
    public static void openUrlLink(String url) {
        try {
            java.net.URI uri= java.net.URI.create(url);

            // 获取当前系统桌面扩展
            Desktop dp=Desktop.getDesktop();

            // 判断系统桌面是否支持要执行的功能
            if(dp.isSupported(Desktop.Action.BROWSE))

            {
                dp.browse(uri);// 获取系统默认浏览器打开链接
            }
        }
        // 此为uri为空时抛出异常
        catch (NullPointerException e)

        {
            e.printStackTrace();

        }

        // 此为无法获取系统默认浏览器
        catch (IOException e)

        {
            e.printStackTrace();
        }

    }

    /**
     * Returns the text of the downloaded version manifest. An empty string means the delete,
     * download or existence check failed, and the manifest parsers below turn that into 0 or "".
     */
    public static String getOnlineConfigVerContent() {

        String fileName = DirManager.getInstance().getCurrBinDir() + "version-new2" +
                ".json";
        File file = new File(fileName);
        if (file.exists()) {
            boolean re = MTUtils.deleteDir(file);
            if (!re) {
                System.out.println("delete file failed!");
                System.out.println("file pat:" + file.getAbsolutePath());
                return "";
            }
        }
        String url = "https://updates.example/keywords" +
                "/version-new2.json";
        boolean re = MTNetWorkHelper.httpDownload(url, fileName);
        if (!re) {
            System.out.println("download file failed!");
            return "";
        }

        if (!file.exists()) {
            System.out.println("download file not exist!");
            return "";
        }

        return MTUtils.readStrFromFile(file);
    }

    /**
     * 获取android关键字的版本号
     */
    public static int getAndroidKeywordVersion(String content) {
        // This guard covers the empty string that getOnlineConfigVerContent returns on failure.
        if (content == null || "".equals(content)) {
            return 0;
        }
        Gson g = new Gson();
        // Parses the manifest, not the keyword file itself. The File overload reads configVer from
        // the keyword list instead.
        VersionBean versionBean = g.fromJson(content, VersionBean.class);
        if (versionBean == null) {
            return 0;
        }

        return versionBean.getAndroidVesion();
    }

    /**
     * 获取main jar 的版本号
     */
    public static String getMainJarVersion(String content) {
        if (content == null || "".equals(content)) {
            return "";
        }
        Gson g = new Gson();
        VersionBean versionBean = g.fromJson(content, VersionBean.class);
        if (versionBean == null) {
            return "";
        }

        return versionBean.getMainJarVersion();
    }

    /**
     * Reads the configVer stored inside an Android keyword file, which updateOnlineConfig uses to
     * validate a fresh download. Returns 0 when the file is missing or parses to null.
     */
    public static int getAndroidKeywordVersion(File keywordFile) {
        if (!keywordFile.exists()) {
            return 0;
        }
        String content = MTUtils.readStrFromFile(keywordFile);

        Gson g = new Gson();
        AndroidScanKewordList androidScanKewordList = g.fromJson(content,
                AndroidScanKewordList.class);
        if (androidScanKewordList == null) {
            return 0;
        }
        return androidScanKewordList.getConfigVer();
    }

    /**
     * Reads the iOS version from manifest text, returning 0 for empty input or a null parse.
     */
    public static int getiOSKeywordVersion(String content) {
        if (content == null || "".equals(content)) {
            return 0;
        }
        Gson g = new Gson();
        VersionBean versionBean = g.fromJson(content, VersionBean.class);
        if (versionBean == null) {
            return 0;
        }

        return versionBean.getiOSVersion();
    }

    /**
     * Reads the configVer stored inside an iOS keyword file through IosScannerBean, returning 0
     * when the file is missing or parses to null.
     */
    public static int getiOSVersion(File keywordFile) {
        if (!keywordFile.exists()) {
            return 0;
        }
        String content = MTUtils.readStrFromFile(keywordFile);

        Gson g = new Gson();
        IosScannerBean iosScannerBean = g.fromJson(content,
                IosScannerBean.class);
        if (iosScannerBean == null) {
            return 0;
        }
        return iosScannerBean.getConfigVer();
    }

    /**
     * Returns the running build's version as a fixed string. getMainJarVersion(String) reads the
     * manifest's counterpart value.
     */
    public static String getMainJarVersion() {
        return "2.1.15";
    }


}
