/*
 * Collects everything one apk scan finds and is serialized with Gson as the scan result. Package
 * fields come from apktool.yml, manifestBean from the manifest parse, platform, soCorrect and
 * gameEngine from the .so files, and the lists and nested objects from the keyword scan. The lists
 * have no setters; the scanner adds to the returned lists directly.
 */
package com.test.rebuilttool.beans;

import java.util.ArrayList;
import java.util.List;

import webapi.beans.InvalidItemInfo;

/**
 * apk 扫描的原始结果
 */
public class AndroidScanResultBean {

    /**
     * These five stay null when apktool.yml is missing or lacks the key; values are strings with
     * quotes removed, so '21' becomes 21.
     */
    private String apkFileName;
    private String minSdkVersion;
    private String targetSdkVersion;
    private String versionCode;
    private String versionName;
    /**
     * Starts as an empty bean, so serialization has an object even if setManifestBean is never
     * called.
     */
    private ManifestBean manifestBean = new ManifestBean();
    /**
     * Comma-joined, sorted abi folder names, for example arm64-v8a,armeabi-v7a; empty when there
     * is no lib folder.
     */
    private String platform = "";
    /**
     * Defaults to true and stays true when there are no .so files at all.
     */
    private boolean soCorrect = true;
    /**
     * Set from .so names, apart from manifestBean's engine guess based on the launcher activity.
     */
    private String gameEngine = "";
    /**
     * Network label of the first key class found, otherwise empty.
     */
    private String mainIntergration = "";
    /**
     * Filled only by the keyword named TASDK; without that keyword, both fields keep their
     * defaults of false and null.
     */
    private TraceSDK traceSDK = new TraceSDK();
    /**
     * Holds entries for every keyClass keyword not typed INVALID_AD, whether or not the class was
     * found.
     */
    private List<SdkInfo> validSdkInfoList = new ArrayList<>();
    private List<SdkInfo> invalidSdkInfoList = new ArrayList<>();
    /**
     * One entry per content keyword, in keyword order, whether or not the text was found.
     */
    private List<SearchContentResult> searchContentResults = new ArrayList<>();
    /**
     * One entry per fileName keyword, in keyword order, whether or not the file was found.
     */
    private List<SearcFileResult> searcFileResults = new ArrayList<>();

    public String getApkFileName() { return apkFileName; }
    public void setApkFileName(String apkFileName) { this.apkFileName = apkFileName; }
    public String getMinSdkVersion() { return minSdkVersion; }
    public void setMinSdkVersion(String minSdkVersion) { this.minSdkVersion = minSdkVersion; }
    public String getTargetSdkVersion() { return targetSdkVersion; }
    public void setTargetSdkVersion(String targetSdkVersion) { this.targetSdkVersion = targetSdkVersion; }
    public String getVersionCode() { return versionCode; }
    public void setVersionCode(String versionCode) { this.versionCode = versionCode; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public ManifestBean getManifestBean() { return manifestBean; }
    public void setManifestBean(ManifestBean manifestBean) { this.manifestBean = manifestBean; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public boolean isSoCorrect() { return soCorrect; }
    public void setSoCorrect(boolean soCorrect) { this.soCorrect = soCorrect; }
    public String getGameEngine() { return gameEngine; }
    public void setGameEngine(String gameEngine) { this.gameEngine = gameEngine; }
    public String getMainIntergration() { return mainIntergration; }
    public void setMainIntergration(String mainIntergration) { this.mainIntergration = mainIntergration; }
    public TraceSDK getTraceSDK() { return traceSDK; }
    public List<SdkInfo> getValidSdkInfoList() { return validSdkInfoList; }
    public List<SdkInfo> getInvalidSdkInfoList() { return invalidSdkInfoList; }
    public List<SearchContentResult> getSearchContentResults() { return searchContentResults; }
    public List<SearcFileResult> getSearcFileResults() { return searcFileResults; }

    /** 统计 SDK（TASDK） */
    public static class TraceSDK {
        /**
         * True when the TASDK key class exists in a smali folder.
         */
        private boolean mainKeyClassExisted;
        private String verName;

        public boolean isMainKeyClassExisted() { return mainKeyClassExisted; }
        public void setMainKeyClassExisted(boolean mainKeyClassExisted) { this.mainKeyClassExisted = mainKeyClassExisted; }
        public String getVerName() { return verName; }
        public void setVerName(String verName) { this.verName = verName; }
    }

    /** keyClass 扫描结果 */
    public static class SdkInfo {
        private String name;
        private int code;
        /**
         * Empty when the class is missing, or when no version field is named or matched.
         */
        private String verName;
        /**
         * Entries are recorded even when the class is missing, so this flag, not list membership,
         * tells whether the SDK is present.
         */
        private boolean keyClassExisted;
        private boolean adSdk;
        /**
         * Absolute path of the found smali file, or the searched class path when it is missing.
         */
        private String description;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getCode() { return code; }
        public void setCode(int code) { this.code = code; }
        public String getVerName() { return verName; }
        public void setVerName(String verName) { this.verName = verName; }
        public boolean isKeyClassExisted() { return keyClassExisted; }
        public void setKeyClassExisted(boolean keyClassExisted) { this.keyClassExisted = keyClassExisted; }
        public boolean isAdSdk() { return adSdk; }
        public void setAdSdk(boolean adSdk) { this.adSdk = adSdk; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
    }

    /** content 扫描结果 */
    public static class SearchContentResult {
        /**
         * Holds the keyword's name.
         */
        private String descripton;
        private int code;
        private InvalidItemInfo.InvalidType invalidType;
        /**
         * Set on the first line found to contain the search text; later matches do not overwrite
         * it.
         */
        private boolean contentExisted;
        /**
         * Starts empty and gets the trimmed matching line; fileAbsoultePath stays null until a
         * match.
         */
        private String content_line = "";
        private String fileAbsoultePath;

        public String getDescripton() { return descripton; }
        public void setDescripton(String descripton) { this.descripton = descripton; }
        public int getCode() { return code; }
        public void setCode(int code) { this.code = code; }
        public InvalidItemInfo.InvalidType getInvalidType() { return invalidType; }
        public void setInvalidType(InvalidItemInfo.InvalidType invalidType) { this.invalidType = invalidType; }
        public boolean isContentExisted() { return contentExisted; }
        public void setContentExisted(boolean contentExisted) { this.contentExisted = contentExisted; }
        public String getContent_line() { return content_line; }
        public void setContent_line(String content_line) { this.content_line = content_line; }
        public String getFileAbsoultePath() { return fileAbsoultePath; }
        public void setFileAbsoultePath(String fileAbsoultePath) { this.fileAbsoultePath = fileAbsoultePath; }
    }

    /** fileName 扫描结果 */
    public static class SearcFileResult {
        /**
         * Holds the keyword's name, not the file name searched for.
         */
        private String fileName;
        private int code;
        private InvalidItemInfo.InvalidType invalidType;
        private boolean fileExisted;
        /**
         * Trimmed first line of the first matching file; null when no file is found.
         */
        private String version;
        private String fileAbsoultePath;

        public String getFileName() { return fileName; }
        public void setFileName(String fileName) { this.fileName = fileName; }
        public int getCode() { return code; }
        public void setCode(int code) { this.code = code; }
        public InvalidItemInfo.InvalidType getInvalidType() { return invalidType; }
        public void setInvalidType(InvalidItemInfo.InvalidType invalidType) { this.invalidType = invalidType; }
        public boolean isFileExisted() { return fileExisted; }
        public void setFileExisted(boolean fileExisted) { this.fileExisted = fileExisted; }
        public String getVersion() { return version; }
        public void setVersion(String version) { this.version = version; }
        public String getFileAbsoultePath() { return fileAbsoultePath; }
        public void setFileAbsoultePath(String fileAbsoultePath) { this.fileAbsoultePath = fileAbsoultePath; }
    }
}
