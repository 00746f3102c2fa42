/*
 * Checks UpdateHelper against an HTTPS server process that is started once for the class and
 * serves a temporary folder. Each test places files with serve before calling UpdateHelper, then
 * reads the results back from the tool's bin directory with toolFile. The apksigner test deletes
 * the linked jar and relinks the tools afterwards, so later tests still find them.
 */
package com.test.rebuilttool;

import com.test.rebuilttool.manager.DirManager;
import com.test.rebuilttool.utils.AdbUtils;
import com.test.rebuilttool.utils.MTUtils;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import update.UpdateHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** UpdateHelper against stubs/UpdateServer, which the pom's argLine points the update hosts at. */
public class UpdateHelperTest {

    /**
     * As a class rule the folder exists before startServer runs and outlives every test.
     */
    @ClassRule
    public static TemporaryFolder served = new TemporaryFolder();

    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server gets the served folder and a key store path under target; its output and
        // errors go to update-server.log.
        server = new ProcessBuilder("java", TestKit.BASEDIR + "/stubs/UpdateServer.java", served.getRoot().getPath(),
                TestKit.BASEDIR + "/target/update-server.p12").redirectErrorStream(true)
                .redirectOutput(new File(TestKit.BASEDIR + "/target/update-server.log")).start();
        // A successful connect means the server is listening. It polls every 500 ms and gives up
        // after 121 attempts, about a minute, or once the process has died, rethrowing the last
        // connection error.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                if (i == 120 || !server.isAlive()) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    static void serve(String path, String content) throws Exception {
        FileUtils.writeStringToFile(new File(served.getRoot(), path), content, StandardCharsets.UTF_8);
    }

    static String toolFile(String name) {
        // The name is appended directly, so getCurrBinDir must end with a separator.
        return MTUtils.readStrFromFile(new File(DirManager.getInstance().getCurrBinDir() + name));
    }

    @Test
    public void updateOnlineConfigReplacesOrRefusesTheToolFiles() throws Exception {
        serve("keywords/default_android_keyword.json", "{\"configVer\": 4, \"list\": []}");
        serve("keywords/default_ios_keywords", "{\"list\": []}");
        serve("keywords/RebuiltTool.jar", "jar");
        serve("rebuilttool/apksigner.jar", "apksigner");
        // A known old value lets the refused update below be seen to leave the file untouched.
        FileUtils.writeStringToFile(new File(DirManager.getInstance().getCurrBinDir() + "default_ios_keywords"), "old", StandardCharsets.UTF_8);

        assertTrue(UpdateHelper.updateOnlineConfig(1));
        assertEquals("{\"configVer\": 4, \"list\": []}", toolFile("default_android_keyword.json"));
        // Argument 2 is expected to return false and leave the iOS keyword file as written above.
        assertFalse(UpdateHelper.updateOnlineConfig(2));
        assertEquals("old", toolFile("default_ios_keywords"));
        assertTrue(UpdateHelper.updateOnlineConfig(3));
        assertEquals("jar", toolFile("RebuiltTool.jar"));
        // The served RebuiltTool.jar holds the text "jar", not a real archive, so loading it is
        // expected to fail.
        assertFalse(UpdateHelper.loadSwingJar());

        File apksigner = new File(DirManager.getApkSignerPath());
        // With the link gone, validApkSignJar must fetch rebuilttool/apksigner.jar; finally
        // removes that copy and relinks the real one.
        apksigner.delete();
        try {
            assertTrue(AdbUtils.validApkSignJar());
            assertEquals("apksigner", toolFile("apksigner.jar"));
        } finally {
            apksigner.delete();
            TestKit.linkTools();
        }
    }

    @Test
    public void versionsAreReadFromTheOnlineVersionFile() throws Exception {
        // The key androidVesion is spelled as the version file has it.
        serve("keywords/version-new2.json", "{\"androidVesion\": 12, \"iOSVersion\": 9, \"mainJarVersion\": \"2.1.16\"}");
        String content = UpdateHelper.getOnlineConfigVerContent();
        assertEquals(12, UpdateHelper.getAndroidKeywordVersion(content));
        assertEquals(9, UpdateHelper.getiOSKeywordVersion(content));
        assertEquals("2.1.16", UpdateHelper.getMainJarVersion(content));

        new File(served.getRoot(), "keywords/version-new2.json").delete();
        // Once the file is removed the server answers 404, which is expected to come back as "".
        assertEquals("", UpdateHelper.getOnlineConfigVerContent());
    }
}
