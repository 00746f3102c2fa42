/*
 * Builds the shared test inputs: it links the external Android build tools into the working
 * directory, runs shell commands that must exit with 0, and assembles a small unsigned game APK.
 * The path to the APK runs through four steps. writeSources puts the manifest and a strings
 * resource on disk, and aapt packs them into base.ap_. content assembles the SMALI classes into
 * classes.dex and adds native libraries and a version asset. zip copies the packed entries and
 * then appends those files. zip can also lay the entries out as a bundle module.
 */
package com.test.rebuilttool;

import com.test.rebuilttool.utils.MTUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.jf.smali.Smali;
import org.jf.smali.SmaliOptions;

import static org.junit.Assert.assertEquals;

/**
 * Test inputs: the tool folder (the working directory) and a game APK built from text with aapt and smali.
 */
public class TestKit {

    /**
     * Passed to aapt as -I, so android: attributes in MANIFEST resolve against the platform
     * resources.
     */
    public static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Falls back to the working directory when the basedir property is unset; it locates stubs/adb
     * and the files under target/.
     */
    public static final String BASEDIR = System.getProperty("basedir", System.getProperty("user.dir"));

    static final String MANIFEST = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.demo.game\""
            + " android:versionCode=\"7\" android:versionName=\"1.2.3\">\n"
            + "<uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"30\"/>\n"
            + "<uses-permission android:name=\"android.permission.INTERNET\"/>\n"
            + "<application android:label=\"@string/app_name\">\n"
            + "<meta-data android:name=\"com.google.android.gms.ads.APPLICATION_ID\" android:value=\"ca-app-pub-1~2\"/>\n"
            + "<activity android:name=\"com.unity3d.player.UnityPlayerActivity\"><intent-filter>\n"
            + "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>\n"
            + "</intent-filter></activity></application></manifest>\n";

    /**
     * Each element is the rest of a ".class public" line: a class descriptor, optionally followed
     * by members; content appends the .super line. Boot's calls name classes not defined here,
     * which smali accepts as plain references.
     */
    static final String[] SMALI = {
            "Lcom/applovin/sdk/AppLovinSdk;\n.field public static final VERSION:Ljava/lang/String; = \"11.4.2\"",
            "Lcom/applovin/mediation/MaxAdFormat;",
            "Lcom/facebook/ads/AudienceNetworkAds;",
            "Lcom/google/android/gms/ads/MobileAds;",
            "Lcom/google/firebase/FirebaseApp;",
            "Lcom/forbidden/Tracker;",
            "Lcom/aly/sdk/ALYAnalysis;\n.field public static final VERSION:Ljava/lang/String; = \"4.0.0.1\"",
            "Lcom/demo/game/Boot;\n.method public static init()V\n.registers 2\nconst-string v0, \"id\"\n"
                    + "invoke-static {v0}, Lcom/aly/sdk/ALYAnalysis;->setAFId(Ljava/lang/String;)V\n"
                    + "invoke-static {v0}, Lcom/appsflyer/AppsFlyerLib;->setCustomerUserId(Ljava/lang/String;)V\n"
                    + "invoke-virtual {v1}, Landroid/telephony/TelephonyManager;->getDeviceId()Ljava/lang/String;\n"
                    + "return-void\n.end method",
    };

    /** Links the Debian tools and stubs/adb into the tool folder. */
    public static void linkTools() throws IOException {
        // Pairs of link name and target; only adb points inside the project, at a script under
        // BASEDIR.
        String[][] tools = {{"aapt", "/usr/bin/aapt"}, {"aapt2", "/usr/bin/aapt2"}, {"zipalign", "/usr/bin/zipalign"},
                {"apksigner.jar", "/usr/share/java/apksigner.jar"}, {"adb", BASEDIR + "/stubs/adb"}};
        for (String[] tool : tools) {
            // Links go in user.dir, the tool folder, not in BASEDIR.
            Path link = Paths.get(System.getProperty("user.dir"), tool[0]);
            if (!Files.exists(link)) {
                // Files.exists follows links, so a dangling link counts as missing; it must be
                // removed here or createSymbolicLink fails because the name is taken.
                Files.deleteIfExists(link);
                Files.createSymbolicLink(link, Paths.get(tool[1]));
            }
        }
    }

    public static String run(String cmd) {
        String out = MTUtils.execCmd(cmd);
        // The failure message carries the command and its output; execResult is a static field, so
        // it must be read right after this execCmd call.
        assertEquals(cmd + "\n" + out, 0, MTUtils.execResult);
        return out;
    }

    /** The files of the game beside its manifest and resources: dex, .so files and a version file. */
    public static Map<String, byte[]> content(File dir, boolean sameSo) throws IOException {
        File smaliDir = new File(dir, "smali");
        for (int i = 0; i < SMALI.length; i++) {
            // SMALI[0], for example, becomes smali/0.smali starting ".class public
            // Lcom/applovin/sdk/AppLovinSdk;", then the VERSION field, then the .super line.
            FileUtils.writeStringToFile(new File(smaliDir, i + ".smali"), ".class public " + SMALI[i]
                    + "\n.super Ljava/lang/Object;\n", StandardCharsets.UTF_8);
        }
        SmaliOptions options = new SmaliOptions();
        options.outputDexFile = new File(dir, "classes.dex").getPath();
        // Given a directory, smali assembles every .smali file under it into the single
        // outputDexFile.
        Smali.assemble(options, smaliDir.getPath());
        // A TreeMap writes entries in key order: assets/billing.version, classes.dex,
        // lib/arm64-v8a/libmain.so, lib/arm64-v8a/libunity.so, lib/armeabi-v7a/libunity.so.
        Map<String, byte[]> files = new TreeMap<>();
        files.put("classes.dex", Files.readAllBytes(new File(options.outputDexFile).toPath()));
        files.put("lib/armeabi-v7a/libunity.so", new byte[]{1});
        files.put("lib/arm64-v8a/libunity.so", new byte[]{2});
        // With sameSo both ABIs hold the same library names; otherwise arm64-v8a gains libmain.so,
        // which armeabi-v7a lacks.
        if (!sameSo) {
            files.put("lib/arm64-v8a/libmain.so", new byte[]{3});
        }
        files.put("assets/billing.version", "2.0.0\n".getBytes(StandardCharsets.UTF_8));
        return files;
    }

    static File writeSources(File dir) throws IOException {
        FileUtils.writeStringToFile(new File(dir, "AndroidManifest.xml"), MANIFEST, StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(dir, "res/values/strings.xml"),
                "<resources><string name=\"app_name\">Demo</string></resources>", StandardCharsets.UTF_8);
        return dir;
    }

    /** An unsigned game APK: aapt packs the manifest and resources, the content goes in beside them. */
    public static File apk(File dir, String name, boolean sameSo, String aaptFlags) throws IOException {
        writeSources(dir);
        File base = new File(dir, "base.ap_");
        // aaptFlags is inserted verbatim, so callers pass extra aapt options or ""; -f lets a
        // rerun overwrite base.ap_.
        run("aapt package -f " + aaptFlags + " -M " + dir + "/AndroidManifest.xml -S " + dir + "/res -I " + FRAMEWORK + " -F " + base);
        File apk = new File(dir, name);
        // Plain names are kept here, and the result is neither aligned nor signed.
        zip(base, content(dir, sameSo), false, apk);
        return apk;
    }

    /** Copies the entries of in and adds files; for a bundle module the manifest and dex go to manifest/ and dex/. */
    static void zip(File in, Map<String, byte[]> files, boolean module, File out) throws IOException {
        // out is overwritten. A name that occurs both in the archive and in files makes
        // putNextEntry throw a duplicate-entry ZipException.
        try (ZipFile zip = new ZipFile(in); ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out))) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                // A fresh entry carries over only the name, so the copy is re-deflated rather than
                // taking the source's sizes and method.
                zos.putNextEntry(new ZipEntry(module ? moduleName(entry.getName()) : entry.getName()));
                IOUtils.copy(zip.getInputStream(entry), zos);
            }
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                ZipEntry entry = new ZipEntry(module ? moduleName(file.getKey()) : file.getKey());
                if (entry.getName().endsWith(".so")) {
                    // stored as games ship them, and so unaligned
                    CRC32 crc = new CRC32();
                    crc.update(file.getValue());
                    // ZipOutputStream requires a STORED entry's size and CRC before putNextEntry,
                    // otherwise it throws.
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(file.getValue().length);
                    entry.setCrc(crc.getValue());
                }
                zos.putNextEntry(entry);
                zos.write(file.getValue());
            }
        }
    }

    private static String moduleName(String name) {
        // The anchored patterns rename only top-level names, so AndroidManifest.xml becomes
        // manifest/AndroidManifest.xml while lib/ entries keep their paths.
        return name.replaceFirst("^AndroidManifest.xml$", "manifest/AndroidManifest.xml").replaceFirst("^classes.dex$", "dex/classes.dex");
    }
}
