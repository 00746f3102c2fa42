/*
 * Builds an Android App Bundle from the same sources as the test apk and checks that
 * WebScanner.scanAab reports the same findings. It also checks that a failed bundletool conversion
 * is logged and yields null.
 */
package com.test.rebuilttool;

import com.test.rebuilttool.utils.MTUtils;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import webapi.WebScanner;
import webapi.beans.AndroidScanResult;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AabScanTest {

    static final String BUNDLETOOL = TestKit.BASEDIR + "/stubs/bundletool/target/bundletool.jar";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void tools() throws Exception {
        TestKit.linkTools();
    }

    /** A bundle of the same content as TestKit.apk: aapt2 in proto format, a base module, build-bundle. */
    File aab() throws Exception {
        // Resources are linked in proto format, which bundletool requires for module input. They
        // are then zipped with the other content into a base module.
        File dir = TestKit.writeSources(tmp.newFolder("src"));
        TestKit.run("aapt2 compile --dir " + dir + "/res -o " + dir + "/res.zip");
        TestKit.run("aapt2 link --proto-format -o " + dir + "/proto.apk -I " + TestKit.FRAMEWORK
                + " --manifest " + dir + "/AndroidManifest.xml " + dir + "/res.zip");
        TestKit.zip(new File(dir, "proto.apk"), TestKit.content(dir, true), true, new File(dir, "base.zip"));
        File aab = new File(dir, "game.aab");
        TestKit.run("java -jar " + BUNDLETOOL + " build-bundle --modules=" + dir + "/base.zip --output=" + aab);
        return aab;
    }

    String keystore(String password) {
        // The key store file is named after its password, so each password gets its own file in
        // the temp folder.
        String path = tmp.getRoot() + "/" + password + ".keystore";
        TestKit.run("keytool -genkeypair -keystore " + path + " -storepass " + password + " -keypass " + password
                + " -alias key -keyalg RSA -dname CN=Test -validity 365");
        return path;
    }

    @Test
    public void scanAabFindsWhatTheApkHolds() throws Exception {
        String workDir = tmp.getRoot() + "/work";
        AndroidScanResult result = new WebScanner(workDir).scanAab(aab().getPath(), ApkScanTest.KEYWORDS, keystore("123456"), BUNDLETOOL);
        ApkScanTest.assertGameFindings(result);
        // The scan leaves the converted apk in the work directory as game.apk.
        assertTrue(new File(workDir, "game.apk").exists());
    }

    @Test
    public void aWrongKeyStorePasswordIsALoggedFailure() throws Exception {
        String workDir = tmp.getRoot() + "/work";
        // This key store has password 654321 instead of 123456. The scan returns null, and the
        // work directory log records the build-apks failure.
        assertNull(new WebScanner(workDir).scanAab(aab().getPath(), ApkScanTest.KEYWORDS, keystore("654321"), BUNDLETOOL));
        assertTrue(MTUtils.readStrFromFile(new File(workDir, "log")).contains("bundletool build-apks failed"));
    }
}
