/*
 * Appends each line to a file at dir + name, optionally echoing it to the console stream captured
 * at class load.
 */
package webapi;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * 把日志逐行追加到 dir + name 文件
 */
public class WebLogger {

    /** 重定向之前的控制台，System.out 之后会被重定向到 logger 自身 */
    private static final PrintStream console = System.out;

    private final File logFile;
    private boolean useLogcat;

    public WebLogger(String name, String dir) {
        // dir and name are joined with no separator, so dir must end with one.
        logFile = new File(dir + name);
    }

    public void setUseLogcat(boolean useLogcat) {
        this.useLogcat = useLogcat;
    }

    /**
     * synchronized so lines from concurrent callers don't interleave. Each call opens the file,
     * appends and closes it, creating the file if absent.
     */
    public synchronized void log(String line) {
        if (useLogcat) {
            console.println(line);
        }
        try {
            Files.write(logFile.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            console.println("write log failed:" + e);
        }
    }
}
