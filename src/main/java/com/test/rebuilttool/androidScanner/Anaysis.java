/*
 * Decides whether a scanned version string meets a required minimum by comparing dot-separated
 * numeric segments from left to right.
 */
package com.test.rebuilttool.androidScanner;

public class Anaysis {

    /**
     * 比较版本号
     *
     * @param required 要求的最低版本
     * @param found    扫描到的版本
     * @return found >= required 时返回 true，found 为空时返回 false
     */
    public static boolean compareVersion(String required, String found) {
        if (found == null || "".equals(found.trim())) {
            return false;
        }
        String[] req = required.trim().split("\\.");
        String[] cur = found.trim().split("\\.");
        // Missing segments count as 0, so "1.2.0" meets "1.2". The first unequal segment decides:
        // required 1.2 against found 1.10 compares 2 with 10 and returns true.
        for (int i = 0; i < Math.max(req.length, cur.length); i++) {
            long r = i < req.length ? number(req[i]) : 0;
            long c = i < cur.length ? number(cur[i]) : 0;
            if (r != c) {
                return c > r;
            }
        }
        return true;
    }

    /** 取一段版本号开头的数字，如 "3-beta" 为 3 */
    private static long number(String part) {
        String digits = part.replaceAll("^(\\d*).*$", "$1");
        return "".equals(digits) ? 0 : Long.parseLong(digits);
    }
}
