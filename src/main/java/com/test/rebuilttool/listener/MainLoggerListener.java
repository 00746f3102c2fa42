/*
 * Three callbacks for reporting an error, a log line and a UI log line.
 */
package com.test.rebuilttool.listener;

public interface MainLoggerListener {

    void showError(String error);

    void updateLog(String str);

    void updateUILog(String str);
}
