/*
 * Result of an ipa scan, filled by IosScannerHelper.getScanResult.
 */
package webapi.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * ipa 扫描结果
 */
public class IosScanResult {

    private String bundleId;
    private String versionName;
    private String versionCode;
    /**
     * The lists start empty and have no setters, so the scanner adds to them through the getters
     * and callers never see null.
     */
    private List<AdSdkInfo> adSdkItems = new ArrayList<>();
    private List<NormalSdkInfo> normalSdkItems = new ArrayList<>();
    private List<InvalidItemInfo> invalidItems = new ArrayList<>();

    public String getBundleId() { return bundleId; }
    public void setBundleId(String bundleId) { this.bundleId = bundleId; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public String getVersionCode() { return versionCode; }
    public void setVersionCode(String versionCode) { this.versionCode = versionCode; }
    public List<AdSdkInfo> getAdSdkItems() { return adSdkItems; }
    public List<NormalSdkInfo> getNormalSdkItems() { return normalSdkItems; }
    public List<InvalidItemInfo> getInvalidItems() { return invalidItems; }
}
