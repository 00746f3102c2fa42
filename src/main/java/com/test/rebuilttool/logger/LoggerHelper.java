/*
 * Single shared holder of a logging flag, created when the class loads.
 */
package com.test.rebuilttool.logger;

/**
 * 日志开关：outLogInUI 为 true 时日志同时显示在界面上
 */
public class LoggerHelper {

    private static final LoggerHelper instance = new LoggerHelper();

    public boolean outLogInUI;

    public static LoggerHelper getInstance() {
        return instance;
    }
}
