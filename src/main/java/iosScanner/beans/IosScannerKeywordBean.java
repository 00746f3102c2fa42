/*
 * One keyword entry filled by Gson. name identifies it in results, and adType decides whether a
 * hit becomes an invalid item, an ad SDK or a normal SDK.
 */
package iosScanner.beans;

import com.test.rebuilttool.beans.AdType;

/**
 * iOS 扫描关键字
 */
public class IosScannerKeywordBean {

    private String name;
    private int code;
    private AdType adType;
    /** 在 app 可执行文件中搜索的文本 */
    private String keyword;
    /** Podfile.lock 中的 pod 名，用来取版本号 */
    private String podName;

    public String getName() { return name; }
    public int getCode() { return code; }
    public AdType getAdType() { return adType; }
    public String getKeyword() { return keyword; }
    public String getPodName() { return podName; }
}
