/*
 * Holds the result bean of one apk scan, fills its native-library and engine fields from the .so
 * files, and serializes the bean with Gson. onStart swaps in a fresh bean; without it, a second
 * scan would append to the first scan's lists.
 */
package com.test.rebuilttool.androidScanner;

import com.google.gson.Gson;
import com.test.rebuilttool.beans.AndroidScanResultBean;
import com.test.rebuilttool.beans.ManifestBean;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 保存一次 apk 扫描的结果
 */
public class AndroidScanHelper {

    private AndroidScanResultBean resultBean = new AndroidScanResultBean();

    public void onStart() {
        resultBean = new AndroidScanResultBean();
    }

    public AndroidScanResultBean getCurrentResultBean() {
        return resultBean;
    }

    public void setManifestBean(ManifestBean manifestBean) {
        resultBean.setManifestBean(manifestBean);
    }

    /**
     * platform 为找到的 abi 目录，soCorrect 为各 abi 目录下 so 文件名是否一致
     */
    public void setSoFiles(List<File> soFiles) {
        // Groups .so names by their parent folder, the abi. TreeMap and TreeSet sort both, so the
        // platform string is ordered and the sets compare by content.
        Map<String, Set<String>> abiSoNames = new TreeMap<>();
        for (File so : soFiles) {
            abiSoNames.computeIfAbsent(so.getParentFile().getName(), k -> new TreeSet<>()).add(so.getName());
        }
        resultBean.setPlatform(String.join(",", abiSoNames.keySet()));
        // True when every abi folder holds the same set of names, or when there are none. For
        // example, arm64-v8a {a.so, b.so} with armeabi-v7a {a.so} gives false.
        resultBean.setSoCorrect(abiSoNames.values().stream().distinct().count() <= 1);
    }

    /**
     * 根据 so 文件名判断游戏引擎
     */
    public void setGameEngine(List<File> soFiles) {
        // The last matching file in list order wins; with no match the engine stays empty.
        String engine = "";
        for (File so : soFiles) {
            String name = so.getName();
            if (name.equals("libunity.so")) {
                engine = "Unity";
            } else if (name.startsWith("libcocos2d")) {
                engine = "Cocos";
            } else if (name.equals("libUE4.so")) {
                engine = "Unreal";
            } else if (name.equals("libflutter.so")) {
                engine = "Flutter";
            }
        }
        resultBean.setGameEngine(engine);
    }

    public String getScanResult() {
        return new Gson().toJson(resultBean);
    }
}
