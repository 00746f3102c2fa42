/*
 * Runs Android build and device tools (adb, aapt, zipalign, an apksigner jar, jarsigner and
 * keytool). Each method builds a command string and runs it through MTUtils, with adb commands
 * sent to its Windows or Mac runner by OS, and tool paths come from DirManager. Output comes back
 * as text, while success is read from MTUtils.execResult, shared state left by the last command,
 * so each check must follow its own command directly. apkSign chains validApkSignJar,
 * zipAlignCheck and zipAlign before calling the signer, and the zipalign binary and signer jar are
 * downloaded when they are missing. Several methods set LoggerHelper's outLogInUI flag to true
 * while they work and back to false afterwards.
 */
package com.test.rebuilttool.utils;

import com.test.rebuilttool.logger.LoggerHelper;
import com.test.rebuilttool.manager.DirManager;

import java.io.File;

/**
 * adb 相关命令
 */
public class AdbUtils {
	/**
	 * adb 判断 Android 手机是否已经连接
	 *
	 * @return 是否连接
	 */
	public static boolean isAdbDeviceConneced() {
		// With no device, adb devices prints only its header line ending in "attached" plus one or
		// two newlines. Any device line after the header changes the ending, so the method returns
		// true.
		String devices = execAdbCmd(" devices");
		return !devices.endsWith("attached\n\n") && !devices.endsWith("attached\n");
	}

	/**
	 * 获取 package name
	 */
	public static String getPkgFromApk(String filepath) {
		File file = new File(filepath);
		if (!file.exists()) {
			System.out.println("getPkgFromApk file not exist :" + file.getAbsolutePath());
			return "";
		}
		String result = MTUtils.execCmd(DirManager.getAaptPath() + " dump badging \"" + file.getAbsolutePath() + "\"");
		if (MTUtils.execResult != 0) {
			System.out.println("getPkgFromApk exec result !=0");
			return "";
		}
		// The badging output holds a line like package: name='com.demo.app' versionCode='1'.
		// Adding 15 skips the 14-character marker and the opening quote, and the cut at the next
		// quote leaves com.demo.app.
		int startIndex = result.indexOf("package: name=");
		String sub = result.substring(startIndex + 15);

		return sub.substring(0, sub.indexOf("'"));
	}


	/**
	 * 判断 apk 是否是 debuggable
	 */
	public static boolean isApkDebuggable(String filepath) {
		File file = new File(filepath);
		if (!file.exists()) {
			return false;
		}
		String result = "";
		if (MTUtils.isWinOS()) {
			result = MTUtils.execOnWindows(DirManager.getAaptPath() + " dump badging \"" + file.getAbsolutePath() + "\"");
		} else {
			result = MTUtils.execOnMac(DirManager.getAaptPath() + " dump badging \"" + file.getAbsolutePath() + "\"");
		}
		if (MTUtils.execResult != 0) {
			return false;
		}
		return result.contains("application-debuggable");
	}

	/**
	 * 覆盖安装 apk
	 */
	public static String installRe(String path) {
		// -r replaces an installed copy and keeps its data. -t is added only for debuggable APKs,
		// since adb refuses test-only packages without it.
		String cmdargs = isApkDebuggable(path) ? " install -r -t " : " install -r ";
		return execAdbCmd(cmdargs + "\"" + path + "\"");
	}

	/**
	 * 安装 apk
	 */
	public static String install(String path) {
		String cmdargs = isApkDebuggable(path) ? " install -t " : " install ";
		return execAdbCmd(cmdargs + "\"" + path + "\"");
	}

	/**
	 * 卸载 app
	 */
	public static String uninstall(String pkg) {
		return execAdbCmd("  uninstall " + pkg);
	}


	/**
	 * 显示 android 手机中正在运行的 packagename
	 */
	public static String showRunningpkg() {
		try {
			String cmd = " shell dumpsys window | grep mCurrentFocus";
			String result = execAdbCmd(cmd);
			if ("".equals(result)) {
				return "";
			}
			System.out.println(result);
			// The focus line looks like mCurrentFocus=Window{1a2b u0 com.demo.app/com.demo.Main}.
			// Text after u0 starts with a space, so the cut from index 1 to the first slash gives
			// com.demo.app. A line with no slash throws, is caught, and gives an empty string.
			int startIndex = result.indexOf("u0");
			String sub = result.substring(startIndex + 2);
			String re = sub.substring(1, sub.indexOf("/"));
			System.out.println("\nre" + re);
			return re;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 提取 android 手机中正在运行的 apk 到本地
	 */
	public static String getRunningApkPath() {
		String pkg = showRunningpkg();
		if ("".equals(pkg)) {
			return "";
		}
		String path = execAdbCmd(" shell pm path " + pkg);
		System.out.println("apk path in device:" + path);
		if (path.equals("")) {
			return "";
		}
		// pm path prints one package:<path> line per APK file. Newlines become spaces and the text
		// is split on colons, and the cut after the first .apk drops whatever follows. For
		// example, package:/data/app/x/base.apk and package:/data/app/x/split.apk on two lines
		// give /data/app/x/base.apk.
		path = path.replace("\n", " ");
		String[] paths = path.split(":");
		String destpath = DirManager.getInstance().getBuildDir() + "base.apk";
		File file = new File(destpath);
		// An earlier copy is removed so no stale file sits at destpath. The absolute path is
		// returned whether or not the pull succeeds.
		if (file.exists()) {
			file.delete();
		}
		path = paths[1];
		path = path.substring(0, path.indexOf(".apk") + 4);
		execAdbCmd(" pull " + path + " " + destpath);
		return file.getAbsolutePath();
	}

	/**
	 * 执行 adb 命令
	 */
	public static String execAdbCmd(String cmd) {
		if (!MTUtils.isWinOS()) {
			return MTUtils.execOnMac(DirManager.getLinuxAdbtoolPath() + cmd);
		} else {
			return MTUtils.execOnWindows(DirManager.getWindowsAdbtoolPath() + cmd);
		}
	}

	public static boolean zipAlignCheck(String apkPath) {
		 LoggerHelper.getInstance().outLogInUI = true;
		String destPath = DirManager.getZipAlignPath();
		File file = new File(destPath);
		// The binary is fetched only when missing, and its execute bit is set if the downloaded
		// file lacks it. Failure of either step returns false.
		if (!file.exists()) {
			System.out.println("downloading zipalign...");
			String url = "";
			if (MTUtils.isWinOS()) {
				url = "https://tools.example/rebuilttool/zipalign.exe";
			} else {
				url = "https://tools.example/rebuilttool/zipalign";
			}
			boolean downloadResult = MTNetWorkHelper.httpDownload(url, file.getAbsolutePath());
			if (!downloadResult) {
				System.out.println("download failed!");
				LoggerHelper.getInstance().outLogInUI = false;
				return false;
			}
			System.out.println("download succeed!");

			boolean canExec = file.canExecute();
			System.out.println("zipalign executable:" + canExec);
			if (!canExec) {
				boolean s = file.setExecutable(true);
				System.out.println("result of set zipalign executable true" + s);
			}
			boolean canExecNow = file.canExecute();
			System.out.println("zipalign executable:" + canExecNow);
			if (!canExecNow) {
				System.out.println("zipalign can not execute");
				LoggerHelper.getInstance().outLogInUI = false;
				return false;
			}
		}

		// -c -v 4 only checks 4-byte alignment and changes nothing; exit code 0 means the APK is
		// already aligned.
		String command = DirManager.getZipAlignPath() + " -c -v 4 \"" + apkPath + "\"";
		MTUtils.execCmd(command);
		LoggerHelper.getInstance().outLogInUI = false;
		if (MTUtils.execResult == 0) {
			return true;
		}
		return false;
	}

	public static boolean zipAlign(String apkPath) {
		LoggerHelper.getInstance().outLogInUI = true;
		// zipalign needs separate input and output files, so it writes a .aligned sibling, and -f
		// overwrites a leftover one. The original is then deleted and the aligned file renamed
		// over it, and false comes back if either step fails. The binary must already exist, which
		// zipAlignCheck ensures when it runs first.
		File aligned = new File(apkPath + ".aligned");
		String command = DirManager.getZipAlignPath() + " -f 4 \"" + apkPath + "\" \"" + aligned + "\"";
		MTUtils.execCmd(command);
		LoggerHelper.getInstance().outLogInUI = false;
		if (MTUtils.execResult == 0) {
			return new File(apkPath).delete() && aligned.renameTo(new File(apkPath));
		}
		return false;
	}

	/**
	 * 1、验证 apksign.jar 是否存在
	 * 2 、若不存在，则下载
	 * 3 、若下载失败，则验证失败
	 */
	public static boolean validApkSignJar() {
		String path = DirManager.getApkSignerPath();
		File file = new File(path);
		if (file.exists()) {
			System.out.println("apksigner.jar existed!");
			return true;
		}
		System.out.println("downloading apksigner.jar .....");
		String url = "https://tools.example/rebuilttool/apksigner.jar";
		boolean downloadResult = MTNetWorkHelper.httpDownload(url, file.getAbsolutePath());
		if (!downloadResult) {
			System.out.println("down load apksigner.jar failed");
			return false;
		}
		System.out.println("down load apksigner.jar succeed！");
		return true;
	}

	/**
	 * @param ksPath         keystore 路径
	 * @param inputApkPath   要签名的 apk 路径
	 * @param outputApkPath  签名后的 apk 输出路径
	 * @param alias          密钥别名
	 * @param ksPass         keystore key
	 */
	public static void apkSign(String ksPath, String inputApkPath, String outputApkPath, String alias, String ksPass) {

		/*
		 * apksigner.jar 文件下载
		 */
		LoggerHelper.getInstance().outLogInUI = true;
		boolean jarReady = validApkSignJar();
		if (!jarReady) {
			return;
		}
		/*
		删除文件
		 */
		File destFile = new File(outputApkPath);
		if (destFile.exists()) {
			System.out.println("deleteing exist out file...");
			boolean res = MTUtils.deleteDir(destFile);
			if (!res) {
				System.out.println("delete exist out file failed! path = " + outputApkPath);
				System.out.println("please delete it manually and try again!");
				LoggerHelper.getInstance().outLogInUI = false;
				return;
			}
		}
		// Alignment must come before signing, because aligning afterwards would break an APK
		// Signature Scheme v2 signature. When needed, the input APK is aligned in place.
		if (!zipAlignCheck(inputApkPath)) {
			System.out.println("file not zipaligned ,zipalign ......");
			boolean res = AdbUtils.zipAlign(inputApkPath);
			if (!res) {
				System.out.println("zipalign failed");
				LoggerHelper.getInstance().outLogInUI = false;
				return;
			}
		} else {
			LoggerHelper.getInstance().outLogInUI = true;
			System.out.println("file has zipalign  4-byte ,start sign...");
		}
		LoggerHelper.getInstance().outLogInUI = true;
		try {
			// Each argument is quoted and followed by a space so paths with spaces survive. The
			// keystore password goes in apksigner's pass:<password> form.
			String[] params = { "sign", "--ks", ksPath, "--ks-key-alias", alias, "--ks-pass", "pass:" + ksPass, "-v", "--out", outputApkPath, inputApkPath };
			StringBuilder builder = new StringBuilder();
			for (String s : params) {
				builder.append("\"").append(s).append("\" ");
			}
			String command = "java -jar " + DirManager.getApkSignerPath() + " " + builder.toString();
			MTUtils.execCmd(command );
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("sing failed!!");
		} finally {
			System.out.println(MTUtils.execResult == 0 ? "signed file path :" + outputApkPath : "sing failed!!");
			LoggerHelper.getInstance().outLogInUI = false;
		}
	}

	/**
	 * apk V2 签名验证
	 */
	public static void verifyV2Sign(String apkPath) {
		LoggerHelper.getInstance().outLogInUI = true;
		boolean jarReady = validApkSignJar();
		if (!jarReady) {
			return;
		}
		System.out.println("verifying sign... -------------------------\n\n\n\n");
		try {
			// Success needs both the v1 and v2 true lines, matched as exact text, in the verify -v
			// output.
			String command = "java -jar " + DirManager.getApkSignerPath() + " verify -v \"" + apkPath + "\"";
			String result = MTUtils.execCmd(command);
			String v1True = "Verified using v1 scheme (JAR signing): true";
			String v2True = "Verified using v2 scheme (APK Signature Scheme v2): true";
			boolean v1 = result.contains(v1True);
			boolean v2 = result.contains(v2True);
			System.out.println("Verified using v1 scheme (JAR signing):" + v1);
			System.out.println("Verified using v2 scheme (APK Signature Scheme v2):" + v2);
			if (v1 && v2) {
				System.out.println("verify success!");
				System.out.println("file path = " + apkPath);
			} else {
				System.out.println("verify failed!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LoggerHelper.getInstance().outLogInUI = false;
		}
	}

	public static String resignApk(File apkFile, File keystorefile, String keypass, String keystorePass, String alias) {
		String destpath = "";
		if (apkFile.getName().endsWith(".apk")) {
			// The output sits beside the input with signed inserted before the extension, so
			// game.apk becomes gamesigned.apk. An existing output is deleted so jarsigner writes a
			// fresh file.
			destpath = apkFile.getParent() + File.separator + apkFile.getName().replace(".apk", "signed.apk");
		} else if (apkFile.getName().endsWith(".aab")) {
			destpath = apkFile.getParent() + File.separator + apkFile.getName().replace(".aab", "signed.aab");
		}
		File file = new File(destpath);
		if (file.exists()) {
			file.delete();
		}

		// jarsigner signs with a SHA-256 digest using the key password, store password and alias.
		// The returned text is jarsigner's output, not a status.
		String cmd = "jarsigner -verbose -digestalg SHA-256 -keystore " + keystorefile.getAbsolutePath() + " -keypass " + keypass + " -storepass " + keystorePass + " -signedjar \"" + destpath + "\"  \"" + apkFile.getAbsolutePath() + "\" " + alias;

		return MTUtils.execCmd(cmd);
	}

	public static String signWithAvidlyKeyStore(File apk) {
		return resignApk(apk, new File(DirManager.getAvidlyKeyStorePath()), "123456", "123456", "key");
	}

	public static String checkSign(File rsafile) {
		return MTUtils.execCmd("keytool -printcert -file \"" + rsafile.getAbsolutePath() + "\"");
	}

	public static boolean isAvidlySigned(String result) {
		// Both fingerprint lines from keytool output must appear for a true result; either one
		// alone gives false.
		if (result.contains("SHA1: 7F:DA:5B:68:33:3A:B7:27:36:42:2B:A9:FD:A5:BA:61:10:09:C9:D7") && result.contains("SHA256: 78:6B:55:83:44:E7:54:C7:AA:16:DF:91:A1:9B:BD:E4:49:8E:2D:17:79:71:E0:B9:C3:43:EE:B7:DD:CA:EB:1D")) {
			return true;
		}
		return false;
	}

	public static String getpemCmd(String encryptionKey, String outpath) {
		// Only builds the command, using the same keystore path and alias key as the signing
		// helper above; the caller runs it.
		return "java -jar " + DirManager.getPemJarPath() + " --keystore=" + DirManager.getAvidlyKeyStorePath() + " --alias=key --output=" + outpath + " --encryptionkey=" + encryptionKey;
	}

	public static String clearCache(String pkg) {
		return execAdbCmd(" shell pm clear " + pkg);

	}

	public static boolean isPkgInstalled(String pkg) {
		String res = execAdbCmd(" shell pm list packages");
		System.out.println("isntalled packages :" + res);
		if (MTUtils.execResult != 0) {
			return false;
		}
		if ("".equals(res)) {
			return false;
		}
		// Prefixing a newline lets the first line match, and requiring a trailing newline rules
		// out prefixes. Given package:com.demo.app followed by a newline, com.demo matches nothing
		// while com.demo.app does.
		return ("\n" + res).contains("\npackage:" + pkg + "\n");
	}
}
