/*
 * Names the main mediation networks and gives each one a smali class path whose presence marks
 * that network as the app's main integration.
 */
package com.test.rebuilttool.androidScanner;

/**
 * 主聚合名称及其 key class
 */
public class AndroidAdConst {

    public static final String MAX_NET = "MAX";
    public static final String IronSource_NET = "IronSource";
    public static final String MOPUB_NET = "MoPub";
    public static final String MS_NET = "MS";

    /** 按顺序检查，第一个 key class 存在的即为主聚合 */
    public static final String[][] MAIN_NET_KEY_CLASSES = {
            {MAX_NET, "com/applovin/mediation/MaxAdFormat"},
            {IronSource_NET, "com/ironsource/mediationsdk/IronSource"},
            {MOPUB_NET, "com/mopub/common/MoPub"},
            {MS_NET, "com/aly/sdk/ALYSdk"},
    };
}
