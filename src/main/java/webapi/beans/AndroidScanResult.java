/*
 * Full result of an apk or aab scan: package info, ad and normal SDK lists, and invalid items.
 */
package webapi.beans;

import java.util.List;

/**
 * apk 扫描结果
 */
public class AndroidScanResult {

    private AndroidPackageInfo packageInfo;
    /**
     * Unlike IosScanResult, these lists start null and are set whole by the scanner rather than
     * added to.
     */
    private List<AdSdkInfo> adSdkItems;
    private List<NormalSdkInfo> normalSdkItems;
    private List<InvalidItemInfo> invalidItems;

    public AndroidPackageInfo getPackageInfo() { return packageInfo; }
    public void setPackageInfo(AndroidPackageInfo packageInfo) { this.packageInfo = packageInfo; }
    public List<AdSdkInfo> getAdSdkItems() { return adSdkItems; }
    public void setAdSdkItems(List<AdSdkInfo> adSdkItems) { this.adSdkItems = adSdkItems; }
    public List<NormalSdkInfo> getNormalSdkItems() { return normalSdkItems; }
    public void setNormalSdkItems(List<NormalSdkInfo> normalSdkItems) { this.normalSdkItems = normalSdkItems; }
    public List<InvalidItemInfo> getInvalidItems() { return invalidItems; }
    public void setInvalidItems(List<InvalidItemInfo> invalidItems) { this.invalidItems = invalidItems; }
}
