/*
 * Downloads a URL to a local file with a plain GET; any non-200 status or exception returns false.
 */
package com.test.rebuilttool.utils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class MTNetWorkHelper {

    /**
     * GET 下载 url 到 path，仅 HTTP 200 且文件写入成功时返回 true
     */
    public static boolean httpDownload(String url, String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // HttpURLConnection follows redirects only within the same protocol, so an
            // http-to-https redirect reaches the status check as non-200.
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                System.out.println("download " + url + " response code:" + code);
                return false;
            }
            File file = new File(path);
            try (InputStream in = connection.getInputStream()) {
                // Parent folders are created as needed, and an existing file is overwritten.
                FileUtils.copyInputStreamToFile(in, file);
            }
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
