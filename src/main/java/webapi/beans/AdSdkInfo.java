/*
 * A NormalSdkInfo for ad SDKs plus named extra keys, such as an app id read from the app.
 */
package webapi.beans;

import java.util.Map;

/**
 * 广告 SDK 接入信息
 */
public class AdSdkInfo extends NormalSdkInfo {

    private Map<String, String> extraKeys;

    public Map<String, String> getExtraKeys() { return extraKeys; }
    public void setExtraKeys(Map<String, String> extraKeys) { this.extraKeys = extraKeys; }
}
