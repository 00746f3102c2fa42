/*
 * Runs commands through the platform shell, reads files as UTF-8 and deletes paths. exec stores
 * the exit code in the static execResult, which callers such as BundleToolUtils read right after
 * execCmd returns.
 */
package com.test.rebuilttool.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;

public class MTUtils {

    /** 最近一次命令的退出码 */
    public static int execResult;

    public static boolean isWinOS() {
        // Based on the os.name system property; for example, "Windows 10" gives true.
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    public static String execCmd(String cmd) {
        return isWinOS() ? execOnWindows(cmd) : execOnMac(cmd);
    }

    public static String execOnMac(String cmd) {
        // The whole command string goes to sh -c, so quoting and pipes inside it are handled by
        // the shell.
        return exec("/bin/sh", "-c", cmd);
    }

    public static String execOnWindows(String cmd) {
        return exec("cmd", "/c", cmd);
    }

    /**
     * 执行命令，stderr 并入 stdout，逐行打印，返回全部输出
     */
    private static String exec(String... cmd) {
        StringBuilder builder = new StringBuilder();
        execResult = -1;
        try {
            // Merging stderr into stdout lets one reader drain both, so the process cannot block
            // on a full stderr pipe.
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            // Closing stdin lets a command that reads input see end of input instead of waiting.
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
                builder.append(line).append("\n");
            }
            // waitFor runs only after output ends, so the returned text is complete.
            execResult = process.waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * 删除文件或目录，删除后不存在则返回 true
     */
    public static boolean deleteDir(File file) {
        FileUtils.deleteQuietly(file);
        return !file.exists();
    }

    public static String readStrFromFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            // Read errors are printed and give an empty string, so callers cannot tell a missing
            // file from an empty one.
            return "";
        }
    }
}
