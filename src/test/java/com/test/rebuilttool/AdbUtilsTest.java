/*
 * Exercises AdbUtils against the linked tools: device calls through adb, aapt manifest reads,
 * zipalign checks, signing and certificate checks.
 */
package com.test.rebuilttool;

import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.utils.AdbUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdbUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void tools() throws Exception {
        TestKit.linkTools();
    }

    File apk(String aaptFlags) throws Exception {
        // Builds a fresh game apk in its own temp folder; aaptFlags go to the build, e.g.
        // --debug-mode makes it debuggable.
        return TestKit.apk(tmp.newFolder(), "game.apk", true, aaptFlags);
    }

    String keystore(String path) {
        // Generates an RSA key with alias key and password 123456 at the given path, the values
        // the signing calls below rely on.
        TestKit.run("keytool -genkeypair -keystore " + path + " -storepass 123456 -keypass 123456 -alias key -keyalg RSA -dname CN=Test -validity 365");
        return path;
    }

    @Test
    public void deviceCallsGoThroughAdb() throws Exception {
        File apk = apk("");
        assertTrue(AdbUtils.isAdbDeviceConneced());
        assertTrue(AdbUtils.install(apk.getPath()).contains("Success"));
        assertTrue(AdbUtils.isPkgInstalled("com.demo.game"));
        assertEquals("com.demo.game", AdbUtils.showRunningpkg());
        // getRunningApkPath must give a local file whose bytes equal those of the installed apk.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(AdbUtils.getRunningApkPath()).toPath()));
        assertTrue(AdbUtils.clearCache("com.demo.game").contains("Success"));
        assertTrue(AdbUtils.installRe(apk.getPath()).contains("Success"));
        assertTrue(AdbUtils.uninstall("com.demo.game").contains("Success"));
        assertFalse(AdbUtils.isPkgInstalled("com.demo.game"));
    }

    @Test
    public void aaptReadsPackageAndDebuggable() throws Exception {
        File plain = apk("");
        assertEquals("com.demo.game", AdbUtils.getPkgFromApk(plain.getPath()));
        assertFalse(AdbUtils.isApkDebuggable(plain.getPath()));
        assertTrue(AdbUtils.isApkDebuggable(apk("--debug-mode").getPath()));
    }

    @Test
    public void anUnalignedApkIsAlignedSignedAndVerified() throws Exception {
        File apk = apk("");
        String out = tmp.getRoot() + "/signed.apk";
        // The freshly built apk fails the alignment check, while apkSign's output passes it.
        assertFalse(AdbUtils.zipAlignCheck(apk.getPath()));
        AdbUtils.apkSign(keystore(tmp.getRoot() + "/release.keystore"), apk.getPath(), out, "key", "123456");
        assertTrue(AdbUtils.zipAlignCheck(out));

        // verifyV2Sign reports by printing, so System.out is captured and then restored in
        // finally, even if verification throws.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            AdbUtils.verifyV2Sign(out);
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString().contains("verify success!"));
    }

    @Test
    public void jarsignerSignsWithTheToolKeyStore() throws Exception {
        File apk = apk("");
        // The key store is written at the path DirManager gives for the tool key store. It is
        // deleted in finally so it doesn't outlive the test.
        File keystore = new File(keystore(DirManager.getAvidlyKeyStorePath()));
        try {
            AdbUtils.signWithAvidlyKeyStore(apk);
            File rsa = tmp.newFile("KEY.RSA");
            // Signed output lands beside the input as gamesigned.apk. jarsigner names the
            // signature block after the upper-cased alias, hence META-INF/KEY.RSA.
            try (ZipFile signed = new ZipFile(new File(apk.getParent(), "gamesigned.apk"))) {
                FileUtils.copyInputStreamToFile(signed.getInputStream(signed.getEntry("META-INF/KEY.RSA")), rsa);
            }
            // checkSign returns certificate text. Its owner is CN=Test, which the tool's
            // own-signature check must reject.
            String cert = AdbUtils.checkSign(rsa);
            assertTrue(cert.contains("Owner: CN=Test"));
            assertFalse(AdbUtils.isAvidlySigned(cert));
            // getpemCmd must build a command naming the key store path and the alias.
            assertTrue(AdbUtils.getpemCmd("k", "out.pem").contains("--keystore=" + keystore.getPath() + " --alias=key"));
        } finally {
            keystore.delete();
        }
    }
}
