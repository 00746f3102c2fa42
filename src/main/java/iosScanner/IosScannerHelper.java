/*
 * Scans an iOS ipa in two calls that must come in order. scanIpa extracts the archive and reads
 * the bundle id and versions from the app's Info.plist. It also marks each keyword entry whose
 * text occurs in the app executable and collects pod versions from a Podfile.lock. getScanResult
 * then turns that state into an IosScanResult. The keyword list, the found names and the pod
 * versions live in fields shared by both calls, so getScanResult needs a prior scanIpa. It also
 * checks SKAdNetwork ids from a reference plist against the plist given to setOriginSkIDPath.
 */
package iosScanner;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.google.gson.Gson;
import com.test.rebuilttool.beans.AdType;
import com.test.rebuilttool.listener.MainLoggerListener;
import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.utils.MTUtils;

import iosScanner.beans.IosScannerBean;
import iosScanner.beans.IosScannerKeywordBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

import webapi.beans.AdSdkInfo;
import webapi.beans.InvalidItemInfo;
import webapi.beans.IosScanResult;
import webapi.beans.NormalSdkInfo;

/**
 * 扫描 ipa：Info.plist、可执行文件中的 SDK 关键字、Podfile.lock 中的版本、SKAdNetwork
 */
public class IosScannerHelper {

    /**
     * Matches a top-level Podfile.lock entry indented by exactly two spaces. For example, "  -
     * AppLovinSDK (11.4.2)" gives group 1 AppLovinSDK and group 2 11.4.2. Dependency lines nested
     * under an entry start with four spaces, so they don't match.
     */
    private static final Pattern POD_LINE = Pattern.compile("^  - (\\S+) \\(([^)]+)\\)");

    private String lockFileName;
    private String originSkIDPath;
    /**
     * Default keyword file in the tool's bin directory. setIosKeywordPathForWeb replaces it, and
     * scanIpa restores it whenever isWeb is false.
     */
    private String keywordPath = DirManager.getInstance().getCurrBinDir() + "default_ios_keywords";
    private MainLoggerListener loggerListener;

    private IosScannerBean scanBean;
    private String bundleId;
    private String versionName;
    private String versionCode;
    /**
     * Names of keyword entries whose text occurred in the executable; scanIpa fills it and
     * getScanResult reads it. Being a set, a name listed twice counts once.
     */
    private final Set<String> foundKeywords = new HashSet<>();
    /**
     * Pod name to version, read from Podfile.lock lines matching POD_LINE.
     */
    private final Map<String, String> podVersions = new HashMap<>();

    public void setLockFileName(String lockFileName) {
        this.lockFileName = lockFileName;
    }

    public void setOriginSkIDPath(String originSkIDPath) {
        this.originSkIDPath = originSkIDPath;
    }

    public void setIosKeywordPathForWeb(String keywordPath) {
        this.keywordPath = keywordPath;
    }

    public void setLoggerListener(MainLoggerListener loggerListener) {
        this.loggerListener = loggerListener;
    }

    /**
     * Logging is optional: when no listener is set, messages are dropped.
     */
    private void log(String str) {
        if (loggerListener != null) {
            loggerListener.updateLog(str);
        }
    }

    public IosScannerBean generateScanBeanFromFile() {
        return new Gson().fromJson(MTUtils.readStrFromFile(new File(keywordPath)), IosScannerBean.class);
    }

    /**
     * @param isWeb 为 true 时使用 setIosKeywordPathForWeb 的关键字文件，否则使用工具目录下的 default_ios_keywords
     */
    public void scanIpa(String ipaPath, boolean isWeb, String workDir) throws Exception {
        // A non-web scan always uses the default file, overriding any path given to
        // setIosKeywordPathForWeb.
        if (!isWeb) {
            keywordPath = DirManager.getInstance().getCurrBinDir() + "default_ios_keywords";
        }
        scanBean = generateScanBeanFromFile();
        File unzipDir = new File(workDir, new File(ipaPath).getName() + "_unzip");
        // Removes any earlier extraction for the same ipa file name, so files from a previous scan
        // can't mix with this one.
        MTUtils.deleteDir(unzipDir);
        log("unzip ipa to " + unzipDir.getAbsolutePath());
        try (ZipFile zip = new ZipFile(ipaPath)) {
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                // Only file entries are written. copyInputStreamToFile creates the parent
                // directories, so directory entries need no handling.
                if (!entry.isDirectory()) {
                    FileUtils.copyInputStreamToFile(zip.getInputStream(entry), new File(unzipDir, entry.getName()));
                }
            }
        }
        // listFiles returns null when Payload is missing, so both null and empty mean the archive
        // holds no app. Only the first .app that listFiles returns is scanned.
        File[] apps = new File(unzipDir, "Payload").listFiles((dir, name) -> name.endsWith(".app"));
        if (apps == null || apps.length == 0) {
            throw new FileNotFoundException("Payload/*.app not found in " + ipaPath);
        }
        NSDictionary info = (NSDictionary) PropertyListParser.parse(new File(apps[0], "Info.plist"));
        bundleId = info.objectForKey("CFBundleIdentifier").toString();
        versionName = info.objectForKey("CFBundleShortVersionString").toString();
        versionCode = info.objectForKey("CFBundleVersion").toString();
        log("bundle id:" + bundleId + " version:" + versionName + "(" + versionCode + ")");

        File executable = new File(apps[0], info.objectForKey("CFBundleExecutable").toString());
        // ISO-8859-1 maps each byte to exactly one char, so the whole binary decodes without loss.
        // An ASCII keyword is then found by plain substring search.
        String binary = new String(Files.readAllBytes(executable.toPath()), StandardCharsets.ISO_8859_1);
        for (IosScannerKeywordBean keyword : scanBean.getList()) {
            // Entries without a keyword are never marked found here, but they can still be
            // reported through their pod version.
            if (keyword.getKeyword() != null && binary.contains(keyword.getKeyword())) {
                foundKeywords.add(keyword.getName());
                log("found " + keyword.getName());
            }
        }
        // A missing lock file only skips versions; every entry then gets a null version.
        if (lockFileName != null && new File(lockFileName).exists()) {
            for (String line : MTUtils.readStrFromFile(new File(lockFileName)).split("\n")) {
                Matcher matcher = POD_LINE.matcher(line);
                if (matcher.find()) {
                    // putIfAbsent keeps the first version listed when a pod name appears more than
                    // once.
                    podVersions.putIfAbsent(matcher.group(1), matcher.group(2));
                }
            }
        } else {
            log("Podfile.lock not exist:" + lockFileName);
        }
    }

    /**
     * @param plistPath SKAdNetworkIdentifier 的参考列表，缺少其中的项记为违规
     */
    public IosScanResult getScanResult(String plistPath) {
        // Built entirely from fields set by scanIpa; scanBean is only assigned there, so scanIpa
        // must run first.
        IosScanResult result = new IosScanResult();
        result.setBundleId(bundleId);
        result.setVersionName(versionName);
        result.setVersionCode(versionCode);
        for (IosScannerKeywordBean keyword : scanBean.getList()) {
            boolean found = foundKeywords.contains(keyword.getName());
            String ver = podVersions.get(keyword.getPodName());
            // INVALID_AD entries become SDK-type invalid items only when their text was found in
            // the binary. A pod version alone never reports them, and they never enter the SDK
            // lists.
            if (keyword.getAdType() == AdType.INVALID_AD) {
                if (found) {
                    InvalidItemInfo item = new InvalidItemInfo();
                    item.setName(keyword.getName());
                    item.setCode(keyword.getCode());
                    item.setType(InvalidItemInfo.InvalidType.SDK);
                    item.setScanContent(keyword.getKeyword());
                    result.getInvalidItems().add(item);
                }
                continue;
            }
            // Other entries are listed if found in the binary or named in Podfile.lock. For
            // example, a pod present only in the lock file is listed with its version, vaild false
            // and the not-integrated solution.
            if (!found && ver == null) {
                continue;
            }
            // VALID_AD entries go to the ad list as AdSdkInfo; every other type goes to the normal
            // list.
            NormalSdkInfo sdkInfo = keyword.getAdType() == AdType.VALID_AD ? new AdSdkInfo() : new NormalSdkInfo();
            sdkInfo.setAdName(keyword.getName());
            sdkInfo.setCode(keyword.getCode());
            sdkInfo.setVer(ver);
            sdkInfo.setVaild(found);
            if (!found) {
                sdkInfo.setSolution("SDK未接入");
            }
            if (sdkInfo instanceof AdSdkInfo) {
                result.getAdSdkItems().add((AdSdkInfo) sdkInfo);
            } else {
                result.getNormalSdkItems().add(sdkInfo);
            }
        }
        // null means the reference path is unset or its file is missing, and the SKAdNetwork check
        // is skipped. An existing but unreadable file gives an empty or partial set instead.
        Set<String> required = readSkAdNetworkIds(plistPath);
        if (required == null) {
            log("SKAdNetwork plist not exist, skip SKAdNetwork check:" + plistPath);
            return result;
        }
        Set<String> origin = readSkAdNetworkIds(originSkIDPath);
        // Each reference id absent from the origin plist becomes one OTHER item. For example,
        // reference {a, b} against origin {a} reports only b. When there is no origin file, every
        // reference id is reported.
        for (String id : required) {
            if (origin == null || !origin.contains(id)) {
                InvalidItemInfo item = new InvalidItemInfo();
                item.setName("SKAdNetworkIdentifier");
                item.setType(InvalidItemInfo.InvalidType.OTHER);
                item.setScanContent(id);
                item.setScanFile(originSkIDPath);
                result.getInvalidItems().add(item);
            }
        }
        return result;
    }

    /**
     * plist 中 SKAdNetworkItems 的 SKAdNetworkIdentifier，文件不存在时返回 null
     */
    private Set<String> readSkAdNetworkIds(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        // The linked set keeps plist order and drops repeated ids, so reported items follow the
        // reference file's order.
        Set<String> ids = new LinkedHashSet<>();
        try {
            NSObject items = ((NSDictionary) PropertyListParser.parse(new File(path))).objectForKey("SKAdNetworkItems");
            // A plist without SKAdNetworkItems yields an empty set rather than null.
            for (NSObject item : items == null ? new NSObject[0] : ((NSArray) items).getArray()) {
                ids.add(((NSDictionary) item).objectForKey("SKAdNetworkIdentifier").toString());
            }
        } catch (Exception e) {
            log("read SKAdNetwork plist failed:" + path + " " + e);
        }
        return ids;
    }
}
