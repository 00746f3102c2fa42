/*
 * Scans generated apks with WebScanner.scanApk and checks package data, SDK findings, invalid
 * items, the work-directory log and Anaysis.compareVersion. assertGameFindings is shared with
 * AabScanTest, so apk and bundle scans of the same content must agree.
 */
package com.test.rebuilttool;

import com.test.rebuilttool.androidScanner.Anaysis;
import com.test.rebuilttool.utils.MTUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import webapi.WebScanner;
import webapi.beans.AdSdkInfo;
import webapi.beans.AndroidPackageInfo;
import webapi.beans.AndroidScanResult;
import webapi.beans.InvalidItemInfo;
import webapi.beans.NormalSdkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ApkScanTest {

    /**
     * Android keyword file, shared with AabScanTest.
     */
    static final String KEYWORDS = TestKit.BASEDIR + "/src/test/resources/android_keywords.json";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void tools() throws Exception {
        TestKit.linkTools();
    }

    static <T extends NormalSdkInfo> T sdk(List<T> items, String name) {
        // Returns the first item whose adName equals name, or null. Calling equals on name lets
        // items with a null adName pass without error.
        return items.stream().filter(item -> name.equals(item.getAdName())).findFirst().orElse(null);
    }

    static List<String> invalidNames(AndroidScanResult result) {
        return result.getInvalidItems().stream().map(InvalidItemInfo::getName).collect(Collectors.toList());
    }

    /** The findings that the APK and the bundle built from the same content share. */
    static void assertGameFindings(AndroidScanResult result) {
        AndroidPackageInfo info = result.getPackageInfo();
        assertEquals("com.demo.game", info.getPackageName());
        assertEquals("1.2.3", info.getVersionName());
        assertEquals("7", info.getVersionCode());
        assertEquals("21", info.getMinSdkVersion());
        assertEquals("30", info.getTargetSdkVersion());
        assertEquals(Arrays.asList("android.permission.INTERNET"), info.getPermissions());
        assertEquals("Unity", info.getGameEngaine());
        assertEquals(112321, info.getMainIntergrationCode());

        AdSdkInfo applovin = sdk(result.getAdSdkItems(), "applovin");
        assertEquals("11.4.2", applovin.getVer());
        assertEquals("请在Manifest中添加applovin sdk key", applovin.getSolution());
        assertTrue(sdk(result.getAdSdkItems(), "facebook").getSolution().startsWith("Facebook NetWorkSecurityConfig 没有配置"));
        AdSdkInfo admob = sdk(result.getAdSdkItems(), "admob");
        assertTrue(admob.isVaild());
        assertEquals("ca-app-pub-1~2", admob.getExtraKeys().get("admob-app-id"));
        // vungle must be absent from the ad list, unlike applovin, facebook and admob.
        assertNull(sdk(result.getAdSdkItems(), "vungle"));

        assertTrue(sdk(result.getNormalSdkItems(), "firebase").isVaild());
        // TASDK is outdated while both link calls are in place: the version message alone fails it
        assertEquals("统计包版本过低", sdk(result.getNormalSdkItems(), "TASDK").getSolution());
        NormalSdkInfo billing = sdk(result.getNormalSdkItems(), "GoogleBillLib");
        assertEquals("2.0.0", billing.getVer());
        assertTrue(billing.getSolution().startsWith("谷歌支付结算库版本低于3.0.0"));

        assertTrue(invalidNames(result).containsAll(Arrays.asList("ForbiddenTracker", "IMEI")));
        // Invalid items are matched by name, and setAFId must not be among them.
        assertFalse(invalidNames(result).contains("setAFId"));
        InvalidItemInfo imei = result.getInvalidItems().get(invalidNames(result).indexOf("IMEI"));
        assertEquals(InvalidItemInfo.InvalidType.KEYWORD, imei.getType());
        // The scanContent of a KEYWORD item holds the matched smali line.
        assertTrue(imei.getScanContent().startsWith("invoke-virtual {v1}, Landroid/telephony/TelephonyManager;->getDeviceId"));
    }

    @Test
    public void scanApkReportsPackageAndSdks() throws Exception {
        File apk = TestKit.apk(tmp.newFolder("src"), "game.apk", true, "");
        // The work directory sits two levels under a fresh temp root, so the scan must create the
        // missing folders before writing its log.
        String workDir = tmp.getRoot() + "/new/work";
        AndroidScanResult result = new WebScanner(workDir).scanApk(apk.getPath(), KEYWORDS);

        assertGameFindings(result);
        // With true, TestKit.apk builds native libraries that pass the so check; the next test
        // passes false to get libraries that differ across ABIs.
        assertTrue(result.getPackageInfo().isSoCorrect());
        assertFalse(invalidNames(result).contains("apk so对齐"));
        // A byte written to System.out after the scan lands in the work-directory log as its own
        // line, so the scan leaves System.out routed there. The first log line is the scan-start
        // message.
        System.out.write('A');
        List<String> log = Arrays.asList(MTUtils.readStrFromFile(new File(workDir, "log")).split("\n"));
        assertTrue(log.contains("A"));
        assertTrue(log.get(0).startsWith("scan apk start"));
    }

    @Test
    public void soFilesThatDifferAcrossAbisAreAnInvalidItem() throws Exception {
        File apk = TestKit.apk(tmp.newFolder("src"), "game.apk", false, "");
        AndroidScanResult result = new WebScanner(tmp.getRoot() + "/work").scanApk(apk.getPath(), KEYWORDS);
        assertFalse(result.getPackageInfo().isSoCorrect());
        assertTrue(invalidNames(result).contains("apk so对齐"));
    }

    @Test
    public void aFileThatIsNotAnApkIsLoggedAndGivesNull() throws Exception {
        // An empty file with a zip name is not an apk, so scanApk returns null and logs why.
        File notApk = tmp.newFile("game.zip");
        String workDir = tmp.getRoot() + "/work";
        assertNull(new WebScanner(workDir).scanApk(notApk.getPath(), KEYWORDS));
        assertTrue(MTUtils.readStrFromFile(new File(workDir, "log")).contains("not apk file"));
    }

    @Test
    public void compareVersionComparesNumbersPartByPart() {
        assertTrue(Anaysis.compareVersion("3.0.0", "3.0.0"));
        assertTrue(Anaysis.compareVersion("4.0.0.6", "4.0.0.10"));
        assertTrue(Anaysis.compareVersion("6.5", "6.5.0"));
        assertFalse(Anaysis.compareVersion("6.5.3", "6.5"));
        assertFalse(Anaysis.compareVersion("3.0.0", "2.9.9"));
        assertFalse(Anaysis.compareVersion("3.0.0", null));
        assertFalse(Anaysis.compareVersion("3.0.0", ""));
    }
}
