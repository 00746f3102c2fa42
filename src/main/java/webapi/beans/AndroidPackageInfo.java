/*
 * Holds an apk's manifest data and the scanner's package-level findings; scanners fill it through
 * setters and results are read through getters.
 */
package webapi.beans;

import java.util.List;

/**
 * apk 包信息
 */
public class AndroidPackageInfo {

    /**
     * fileName and platform have setters only in this class.
     */
    private String fileName;
    private String packageName;
    private String platform;
    private String gameEngaine;
    /**
     * Kept as strings, e.g. "21" and "30" for the tests' game apk.
     */
    private String minSdkVersion;
    private String targetSdkVersion;
    private String versionCode;
    private String versionName;
    /**
     * False when the native libraries differ across ABIs; the test apk built that way also gets
     * the "apk so对齐" invalid item.
     */
    private boolean soCorrect;
    private int mainIntergrationCode;
    /**
     * Permission names as written in the manifest, e.g. android.permission.INTERNET.
     */
    private List<String> permissions;

    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setPlatform(String platform) { this.platform = platform; }
    public String getGameEngaine() { return gameEngaine; }
    public void setGameEngaine(String gameEngaine) { this.gameEngaine = gameEngaine; }
    public String getMinSdkVersion() { return minSdkVersion; }
    public void setMinSdkVersion(String minSdkVersion) { this.minSdkVersion = minSdkVersion; }
    public String getTargetSdkVersion() { return targetSdkVersion; }
    public void setTargetSdkVersion(String targetSdkVersion) { this.targetSdkVersion = targetSdkVersion; }
    public String getVersionCode() { return versionCode; }
    public void setVersionCode(String versionCode) { this.versionCode = versionCode; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public boolean isSoCorrect() { return soCorrect; }
    public void setSoCorrect(boolean soCorrect) { this.soCorrect = soCorrect; }
    public int getMainIntergrationCode() { return mainIntergrationCode; }
    public void setMainIntergrationCode(int mainIntergrationCode) { this.mainIntergrationCode = mainIntergrationCode; }
    public List<String> getPermissions() { return permissions; }
    public void setPermissions(List<String> permissions) { this.permissions = permissions; }
}
