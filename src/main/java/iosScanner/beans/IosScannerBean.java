/*
 * Gson target for the iOS keyword JSON; list is what IosScannerHelper iterates.
 */
package iosScanner.beans;

import java.util.List;

/**
 * iOS 关键字文件
 */
public class IosScannerBean {

    private int configVer;
    private List<IosScannerKeywordBean> list;

    public int getConfigVer() { return configVer; }
    public List<IosScannerKeywordBean> getList() { return list; }
}
