/*
 * Gson target for the keyword JSON file: a config version number and the list of keywords.
 */
package com.test.rebuilttool.beans;

import java.util.List;

/**
 * android 关键字文件
 */
public class AndroidScanKewordList {

    private int configVer;
    private List<AndroidScanKeyWord> list;

    public int getConfigVer() { return configVer; }
    public List<AndroidScanKeyWord> getList() { return list; }
}
