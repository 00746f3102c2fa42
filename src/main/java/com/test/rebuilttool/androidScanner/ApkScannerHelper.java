/*
 * Reads an apktool output folder and writes what it finds into the helper's current result bean:
 * package fields from apktool.yml, .so files, the main mediation network and keyword hits, while
 * the manifest parse returns its own bean. Each keyword is handled by its keyClass, content or
 * fileName field, checked in that order. Class lookups search every folder whose name starts with
 * smali, and all content keywords share one pass over the .smali files. The methods read the bean
 * through getCurrentResultBean, so they write into whichever bean the helper holds when they run.
 */
package com.test.rebuilttool.androidScanner;

import com.google.gson.Gson;
import com.test.rebuilttool.beans.AdType;
import com.test.rebuilttool.beans.AndroidScanKewordList;
import com.test.rebuilttool.beans.AndroidScanKeyWord;
import com.test.rebuilttool.beans.AndroidScanResultBean;
import com.test.rebuilttool.beans.ManifestBean;
import com.test.rebuilttool.utils.MTUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 扫描 apktool 反编译后的目录
 */
public class ApkScannerHelper {

    /**
     * 读取 apktool.yml 中的包信息
     */
    public static void readYmlInfo(String destPath, AndroidScanHelper helper) {
        AndroidScanResultBean bean = helper.getCurrentResultBean();
        File yml = new File(destPath, "apktool.yml");
        if (!yml.exists()) {
            System.out.println("apktool.yml not exist:" + yml.getAbsolutePath());
            return;
        }
        // This is a line-based parse, not YAML: indented keys match too because each line is
        // trimmed first, and unknown keys are ignored. For example, "  versionCode: '42'" gives
        // the key versionCode and the value 42.
        for (String line : MTUtils.readStrFromFile(yml).split("\n")) {
            // The limit of 2 splits only at the first colon, so a value such as a:b stays whole. A
            // line with no colon gets an empty value.
            String[] keyValue = line.trim().split(":\\s*", 2);
            String value = keyValue.length < 2 ? "" : keyValue[1].replace("'", "").trim();
            switch (keyValue[0]) {
                case "apkFileName":
                    bean.setApkFileName(value);
                    break;
                case "minSdkVersion":
                    bean.setMinSdkVersion(value);
                    break;
                case "targetSdkVersion":
                    bean.setTargetSdkVersion(value);
                    break;
                case "versionCode":
                    bean.setVersionCode(value);
                    break;
                case "versionName":
                    bean.setVersionName(value);
                    break;
            }
        }
    }

    /**
     * 解析 AndroidManifest.xml，文件不存在或无法解析时返回空的 ManifestBean
     */
    public static ManifestBean checkManifest(String destPath) {
        ManifestBean bean = new ManifestBean();
        try {
            // A missing or unparsable file lands in the catch; fields set before the failure are
            // kept and the rest keep their defaults.
            Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(destPath, "AndroidManifest.xml")).getDocumentElement();
            // The factory is not namespace-aware, so names like android:name are looked up as
            // literal attribute names; a missing attribute reads as an empty string.
            String pkg = manifest.getAttribute("package");
            bean.setPkgName(pkg);
            // getElementsByTagName searches all descendants, so tags match anywhere in the tree,
            // for example meta-data under application or under an activity.
            for (Element permission : elements(manifest, "uses-permission")) {
                bean.getPermissions().add(permission.getAttribute("android:name"));
            }
            for (Element metaData : elements(manifest, "meta-data")) {
                String name = metaData.getAttribute("android:name");
                if ("com.google.android.gms.ads.APPLICATION_ID".equals(name)) {
                    bean.setAdmobAppId(metaData.getAttribute("android:value"));
                } else if ("applovin.sdk.key".equals(name)) {
                    bean.setApplovinKey(metaData.getAttribute("android:value"));
                }
            }
            // If there is more than one application element, the last one decides.
            for (Element application : elements(manifest, "application")) {
                bean.setNetWorkSecurityConfigured(application.hasAttribute("android:networkSecurityConfig"));
            }
            // The activity is the filter's parent element. A name starting with a dot gets the
            // package prefixed: package com.a with .Main gives com.a.Main. If several filters
            // match, the last one wins.
            for (Element filter : elements(manifest, "intent-filter")) {
                if (hasName(filter, "action", "android.intent.action.MAIN") && hasName(filter, "category", "android.intent.category.LAUNCHER")) {
                    String activity = ((Element) filter.getParentNode()).getAttribute("android:name");
                    activity = activity.startsWith(".") ? pkg + activity : activity;
                    bean.setMainActivityName(activity);
                    bean.setEngineNameFromActivityName(activity.startsWith("com.unity3d.") ? "Unity" : activity.startsWith("org.cocos2dx.") ? "Cocos" : "");
                }
            }
        } catch (Exception e) {
            System.out.println("check manifest failed:" + e);
        }
        return bean;
    }

    /**
     * Wraps the NodeList so callers can use for-each; the casts hold because a tag-name lookup
     * returns elements.
     */
    private static List<Element> elements(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    /**
     * True if any descendant of the given tag inside parent carries the given android:name.
     */
    private static boolean hasName(Element parent, String tag, String name) {
        for (Element element : elements(parent, tag)) {
            if (name.equals(element.getAttribute("android:name"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * lib/<abi>/ 下的 so 文件
     */
    public static List<File> checkSoFile(String destPath) {
        List<File> soFiles = new ArrayList<>();
        // Only direct subfolders of lib count as abis. A missing lib folder gives null, which is
        // treated as empty.
        File[] abis = new File(destPath, "lib").listFiles(File::isDirectory);
        for (File abi : abis == null ? new File[0] : abis) {
            for (File so : abi.listFiles((dir, name) -> name.endsWith(".so"))) {
                soFiles.add(so);
            }
        }
        return soFiles;
    }

    /**
     * 主聚合为第一个 key class 存在的聚合，没有则保持 ""
     */
    public static void scanMainNet(String destPath, AndroidScanHelper helper) {
        // Rows are tried in table order; with no hit, mainIntergration keeps its default empty
        // string.
        for (String[] net : AndroidAdConst.MAIN_NET_KEY_CLASSES) {
            if (findSmali(destPath, net[1]) != null) {
                helper.getCurrentResultBean().setMainIntergration(net[0]);
                return;
            }
        }
    }

    /**
     * 在 smali、smali_classes2 …… 目录中查找类
     */
    private static File findSmali(String destPath, String keyClass) {
        // Matches smali, smali_classes2 and so on, and returns the first folder that holds the
        // class in listFiles order, which the platform does not fix.
        File[] smaliDirs = new File(destPath).listFiles((dir, name) -> name.startsWith("smali"));
        for (File smaliDir : smaliDirs == null ? new File[0] : smaliDirs) {
            // keyClass is a slash path without a suffix: com/x/Y is looked up as <smali
            // folder>/com/x/Y.smali.
            File smali = new File(smaliDir, keyClass + ".smali");
            if (smali.exists()) {
                return smali;
            }
        }
        return null;
    }

    public static List<AndroidScanKeyWord> generateAndroidKeywordList(String keywordPath) {
        // A missing or empty file reads as "" and Gson gives null, so the method returns an empty
        // list instead of failing.
        AndroidScanKewordList list = new Gson().fromJson(MTUtils.readStrFromFile(new File(keywordPath)), AndroidScanKewordList.class);
        return list == null || list.getList() == null ? new ArrayList<>() : list.getList();
    }

    /**
     * 按关键字扫描反编译目录，结果写入 helper 的结果对象
     */
    public static void scan(List<AndroidScanKeyWord> keyWords, String destPath, AndroidScanHelper helper) {
        AndroidScanResultBean bean = helper.getCurrentResultBean();
        File dir = new File(destPath);
        // Files are listed once, up front, for the fileName keywords and the content pass; a
        // destPath that is not a folder gives no files.
        Collection<File> files = dir.isDirectory() ? FileUtils.listFiles(dir, null, true) : new ArrayList<>();
        Map<AndroidScanResultBean.SearchContentResult, String> contents = new LinkedHashMap<>();
        for (AndroidScanKeyWord keyWord : keyWords) {
            // keyClass is checked before content and fileName, so a keyword that sets more than
            // one is handled only as a class keyword.
            if (keyWord.getKeyClass() != null) {
                File smali = findSmali(destPath, keyWord.getKeyClass());
                // The version is the value of the named static String field, or empty when the
                // class is missing or no field is named.
                String ver = smali == null || keyWord.getVerField() == null ? "" : fieldValue(smali, keyWord.getVerField());
                // The keyword named TASDK fills the TraceSDK part instead of adding an SdkInfo
                // entry.
                if ("TASDK".equals(keyWord.getName())) {
                    bean.getTraceSDK().setMainKeyClassExisted(smali != null);
                    bean.getTraceSDK().setVerName(ver);
                    continue;
                }
                AndroidScanResultBean.SdkInfo info = new AndroidScanResultBean.SdkInfo();
                info.setName(keyWord.getName());
                info.setCode(keyWord.getCode());
                info.setVerName(ver);
                info.setKeyClassExisted(smali != null);
                // adSdk is true only for VALID_AD. INVALID_AD entries go to the invalid list;
                // every other type, including null, goes to the valid list.
                info.setAdSdk(keyWord.getAdType() == AdType.VALID_AD);
                info.setDescription(smali == null ? keyWord.getKeyClass() : smali.getAbsolutePath());
                (keyWord.getAdType() == AdType.INVALID_AD ? bean.getInvalidSdkInfoList() : bean.getValidSdkInfoList()).add(info);
            } else if (keyWord.getContent() != null) {
                AndroidScanResultBean.SearchContentResult result = new AndroidScanResultBean.SearchContentResult();
                result.setDescripton(keyWord.getName());
                result.setCode(keyWord.getCode());
                result.setInvalidType(keyWord.getInvalidType());
                // The result object is the map key, and SearchContentResult does not override
                // equals, so two keywords with the same text still get separate results.
                contents.put(result, keyWord.getContent());
                bean.getSearchContentResults().add(result);
            } else if (keyWord.getFileName() != null) {
                AndroidScanResultBean.SearcFileResult result = new AndroidScanResultBean.SearcFileResult();
                result.setFileName(keyWord.getName());
                result.setCode(keyWord.getCode());
                result.setInvalidType(keyWord.getInvalidType());
                // Only the first file with a matching name is recorded. Its trimmed first line is
                // the version: a file starting with 1.4.2 gives 1.4.2.
                for (File file : files) {
                    if (!result.isFileExisted() && file.getName().equals(keyWord.getFileName())) {
                        result.setFileExisted(true);
                        result.setVersion(MTUtils.readStrFromFile(file).split("\n")[0].trim());
                        result.setFileAbsoultePath(file.getAbsolutePath());
                    }
                }
                bean.getSearcFileResults().add(result);
            }
        }
        // 所有 content 关键字在一次遍历 smali 文件中完成
        for (File file : files) {
            // Non-smali files are skipped, and when there are no content keywords no file is read.
            if (contents.isEmpty() || !file.getName().endsWith(".smali")) {
                continue;
            }
            // Matching is a plain substring test, not a regex. Each result keeps its first hit in
            // file-list order, and later lines never overwrite it.
            for (String line : MTUtils.readStrFromFile(file).split("\n")) {
                for (AndroidScanResultBean.SearchContentResult result : contents.keySet()) {
                    if (!result.isContentExisted() && line.contains(contents.get(result))) {
                        result.setContentExisted(true);
                        result.setContent_line(line.trim());
                        result.setFileAbsoultePath(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * smali 中 static String 字段的值
     */
    private static String fieldValue(File smali, String field) {
        // Matches a line like .field public static final VERSION:Ljava/lang/String; = "1.2.3" and
        // returns 1.2.3. The field name is quoted, so regex characters in it match literally. A
        // field with no = "..." on its .field line gives an empty string.
        Matcher matcher = Pattern.compile("\\.field [^\\n]*\\b" + Pattern.quote(field) + ":Ljava/lang/String; = \"([^\"]*)\"").matcher(MTUtils.readStrFromFile(smali));
        return matcher.find() ? matcher.group(1) : "";
    }
}
