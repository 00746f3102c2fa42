/*
 * One entry from the keyword JSON, filled by Gson. ApkScannerHelper.scan checks which of keyClass,
 * content or fileName is set to pick the kind of check.
 */
package com.test.rebuilttool.beans;

import webapi.beans.InvalidItemInfo;

/**
 * android 扫描关键字，keyClass、content、fileName 三者取其一
 */
public class AndroidScanKeyWord {

    private String name;
    private int code;
    /**
     * Decides which result list a keyClass entry goes into; VALID_AD also sets adSdk.
     */
    private AdType adType;
    /**
     * Copied unchanged into the content and file results.
     */
    private InvalidItemInfo.InvalidType invalidType;
    /** smali 类路径，如 com/applovin/sdk/AppLovinSdk */
    private String keyClass;
    /** keyClass 中保存版本号的 static String 字段 */
    private String verField;
    /** 在 smali 文件中搜索的文本 */
    private String content;
    /** 在反编译目录中搜索的文件名，首行为版本号 */
    private String fileName;

    public String getName() { return name; }
    public int getCode() { return code; }
    public AdType getAdType() { return adType; }
    public InvalidItemInfo.InvalidType getInvalidType() { return invalidType; }
    public String getKeyClass() { return keyClass; }
    public String getVerField() { return verField; }
    public String getContent() { return content; }
    public String getFileName() { return fileName; }
}
