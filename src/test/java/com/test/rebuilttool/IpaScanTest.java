/*
 * Builds small ipa and SKAdNetwork plist files in a temp folder. It checks IosScannerHelper, both
 * directly and through WebScanner.scanIpa, against the test Podfile.lock and iOS keyword file. It
 * also checks WriteExcel's export of that keyword file.
 */
package com.test.rebuilttool;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.test.rebuilttool.utils.MTUtils;
import com.test.rebuilttool.utils.WriteExcel;

import iosScanner.IosScannerHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import webapi.WebScanner;
import webapi.beans.InvalidItemInfo;
import webapi.beans.IosScanResult;
import webapi.beans.NormalSdkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class IpaScanTest {

    static final String RESOURCES = TestKit.BASEDIR + "/src/test/resources/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A plist with the given SKAdNetworkIdentifiers. */
    File skAdNetworkPlist(String name, String... ids) throws Exception {
        // Each id becomes its own dictionary under SKAdNetworkItems, the layout readSkAdNetworkIds
        // walks. The file is written as a binary plist, which PropertyListParser also reads.
        NSArray items = new NSArray(ids.length);
        for (int i = 0; i < ids.length; i++) {
            NSDictionary item = new NSDictionary();
            item.put("SKAdNetworkIdentifier", ids[i]);
            items.setValue(i, item);
        }
        NSDictionary plist = new NSDictionary();
        plist.put("SKAdNetworkItems", items);
        File file = tmp.newFile(name);
        BinaryPropertyListWriter.write(file, plist);
        return file;
    }

    /** An ipa whose app executable holds the AppLovin, Firebase and forbidden tracker class names. */
    File ipa(String appDir) throws Exception {
        NSDictionary info = new NSDictionary();
        info.put("CFBundleIdentifier", "com.demo.game");
        info.put("CFBundleShortVersionString", "3.2.6");
        info.put("CFBundleVersion", "86");
        info.put("CFBundleExecutable", "Demo");
        // Only Info.plist and the executable are zipped under appDir. A path outside Payload gives
        // an ipa with no app for the scanner to find.
        File ipa = tmp.newFile("Demo.ipa");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ipa))) {
            zip.putNextEntry(new ZipEntry(appDir + "Info.plist"));
            // Info.plist is stored as XML, while the SKAdNetwork plists are binary; the scanner
            // must parse both forms.
            zip.write(info.toXMLPropertyList().getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(appDir + "Demo"));
            // The names sit between zero bytes. The scanner reads the file as ISO-8859-1 text, so
            // plain substring search finds them.
            zip.write(new byte[]{(byte) 0xcf, (byte) 0xfa, (byte) 0xed, (byte) 0xfe, 0, 'A', 'L', 'S', 'd', 'k', 0, 'F', 'I', 'R', 'A', 'p', 'p', 0, 'F', 'T', 'T', 'r', 'a', 'c', 'k', 'e', 'r', 0});
        }
        return ipa;
    }

    static NormalSdkInfo sdk(IosScanResult result, String name) {
        // Returns the ad-list item if there is one, else the normal-list item, else null.
        NormalSdkInfo sdk = ApkScanTest.sdk(result.getAdSdkItems(), name);
        return sdk != null ? sdk : ApkScanTest.sdk(result.getNormalSdkItems(), name);
    }

    @Test
    public void scanIpaFindsSdksWithPodVersions() throws Exception {
        String workDir = tmp.getRoot() + "/work";
        IosScanResult result = new WebScanner(workDir).scanIpa(ipa("Payload/Demo.app/").getPath(), RESOURCES + "Podfile.lock",
                RESOURCES + "ios_keywords.json", skAdNetworkPlist("origin.plist", "a.skadnetwork").getPath());

        assertEquals("com.demo.game", result.getBundleId());
        assertEquals("3.2.6", result.getVersionName());
        assertEquals("86", result.getVersionCode());
        // AppLovin is in both the executable and Podfile.lock, so it is valid and carries a
        // version.
        assertTrue(sdk(result, "AppLovin").isVaild());
        assertEquals("11.4.2", sdk(result, "AppLovin").getVer());
        assertEquals("8.9.0", ApkScanTest.sdk(result.getNormalSdkItems(), "Firebase").getVer());
        // UnityAds is only in Podfile.lock, so it is listed as an ad SDK, not valid, with the
        // not-integrated solution.
        NormalSdkInfo unityAds = ApkScanTest.sdk(result.getAdSdkItems(), "UnityAds");
        assertFalse(unityAds.isVaild());
        assertEquals("SDK未接入", unityAds.getSolution());
        // Vungle is in neither source, so it is not listed at all.
        assertNull(sdk(result, "Vungle"));
        // The forbidden tracker comes first because SDK-type invalid items are added during the
        // keyword loop, before any SKAdNetwork items.
        InvalidItemInfo forbidden = result.getInvalidItems().get(0);
        assertEquals("ForbiddenTracker", forbidden.getName());
        assertEquals(InvalidItemInfo.InvalidType.SDK, forbidden.getType());
    }

    @Test
    public void anIpaWithoutAnAppGivesNullAndLogsTheError() throws Exception {
        String workDir = tmp.getRoot() + "/work";
        // Without Payload, scanIpa throws FileNotFoundException, and WebScanner turns that into a
        // null result and a log line.
        assertNull(new WebScanner(workDir).scanIpa(ipa("Other/Demo.app/").getPath(), RESOURCES + "Podfile.lock", RESOURCES + "ios_keywords.json", null));
        assertTrue(MTUtils.readStrFromFile(new File(workDir, "log")).contains("Payload/*.app not found"));
    }

    @Test
    public void skAdNetworkIdsMissingFromTheOriginPlistAreInvalid() throws Exception {
        IosScannerHelper helper = new IosScannerHelper();
        // The setters must come before scanIpa, and isWeb true keeps the keyword path set here.
        helper.setIosKeywordPathForWeb(RESOURCES + "ios_keywords.json");
        helper.setOriginSkIDPath(skAdNetworkPlist("origin.plist", "a.skadnetwork").getPath());
        helper.scanIpa(ipa("Payload/Demo.app/").getPath(), true, tmp.getRoot().getPath());

        // The reference lists a and b but the origin only a, so b is the one OTHER item.
        IosScanResult result = helper.getScanResult(skAdNetworkPlist("reference.plist", "a.skadnetwork", "b.skadnetwork").getPath());
        assertEquals(Collections.singletonList("b.skadnetwork"), result.getInvalidItems().stream()
                .filter(item -> item.getType() == InvalidItemInfo.InvalidType.OTHER).map(InvalidItemInfo::getScanContent).collect(Collectors.toList()));
        // A missing reference plist skips the SKAdNetwork check, leaving only the forbidden
        // tracker item. The state from scanIpa can be read more than once.
        assertEquals(1, helper.getScanResult(tmp.getRoot() + "/none.plist").getInvalidItems().size());
    }

    @Test
    public void writeExcelMainExportsTheIosAdAndNormalSdkCodes() throws Exception {
        // WriteExcel.main reads and writes fixed files in this folder, so the test places the
        // keyword file there and deletes both files in finally.
        File desktop = new File("/Users/devuser/Desktop");
        File keywords = new File(desktop, "default_ios_keyword.json");
        File sheetFile = new File(desktop, "工作簿3.xlsx");
        FileUtils.copyFile(new File(RESOURCES + "ios_keywords.json"), keywords);
        try {
            WriteExcel.main(new String[0]);
            Sheet sheet = new XSSFWorkbook(new FileInputStream(sheetFile)).getSheet("Sheet1");
            // getLastRowNum is zero-based, so 4 means five rows; row 3 must hold UnityAds' code,
            // its name and the ios platform.
            assertEquals(4, sheet.getLastRowNum());
            Row row = sheet.getRow(3);
            assertEquals(603, (int) row.getCell(0).getNumericCellValue());
            assertEquals("UnityAds", row.getCell(1).getStringCellValue());
            assertEquals("ios", row.getCell(2).getStringCellValue());
        } finally {
            keywords.delete();
            sheetFile.delete();
        }
    }
}
