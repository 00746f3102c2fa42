/*
 * Holds the values checkManifest pulls from a decoded AndroidManifest.xml; any field it cannot
 * read keeps its default.
 */
package com.test.rebuilttool.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * AndroidManifest.xml 中的扫描项
 */
public class ManifestBean {

    private String pkgName;
    /**
     * Starts empty and is filled through the getter in document order, with duplicates kept.
     */
    private List<String> permissions = new ArrayList<>();
    /**
     * Launcher activity, with a leading dot expanded by the package name; null when no
     * MAIN/LAUNCHER filter is found.
     */
    private String mainActivityName;
    /**
     * Engine guessed from the launcher activity's package prefix: empty if neither prefix matches,
     * null if there is no launcher activity.
     */
    private String engineNameFromActivityName;
    private String admobAppId;
    private String applovinKey;
    /**
     * Reflects only whether the application element has a networkSecurityConfig attribute, not
     * what the config contains.
     */
    private boolean netWorkSecurityConfigured;

    public String getPkgName() { return pkgName; }
    public void setPkgName(String pkgName) { this.pkgName = pkgName; }
    public List<String> getPermissions() { return permissions; }
    public String getMainActivityName() { return mainActivityName; }
    public void setMainActivityName(String mainActivityName) { this.mainActivityName = mainActivityName; }
    public String getEngineNameFromActivityName() { return engineNameFromActivityName; }
    public void setEngineNameFromActivityName(String engineNameFromActivityName) { this.engineNameFromActivityName = engineNameFromActivityName; }
    public String getAdmobAppId() { return admobAppId; }
    public void setAdmobAppId(String admobAppId) { this.admobAppId = admobAppId; }
    public String getApplovinKey() { return applovinKey; }
    public void setApplovinKey(String applovinKey) { this.applovinKey = applovinKey; }
    public boolean isNetWorkSecurityConfigured() { return netWorkSecurityConfigured; }
    public void setNetWorkSecurityConfigured(boolean netWorkSecurityConfigured) { this.netWorkSecurityConfigured = netWorkSecurityConfigured; }
}
