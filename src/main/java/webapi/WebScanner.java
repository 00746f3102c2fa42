/*
 * Wraps APK, AAB and IPA scans behind one object whose work directory is set in the constructor;
 * all log output goes to a WebLogger there, including anything printed to System.out and
 * System.err. For Android, scanApk and scanAab decode the package with ApkDecoder into a folder
 * named after the input file. They then run scanKeyword to fill the shared AndroidScanHelper, and
 * analysisResult turns the helper's AndroidScanResultBean into an AndroidScanResult of ad SDKs,
 * normal SDKs and invalid items. For iOS, scanIpa hands the whole job to IosScannerHelper. Each
 * Android scan reassigns androidScanHelper and androidKeywordPath, so one instance cannot run two
 * Android scans at the same time without them overwriting each other.
 */
package webapi;

import brut.androlib.ApkDecoder;

import com.google.gson.Gson;
import com.test.rebuilttool.androidScanner.Anaysis;
import com.test.rebuilttool.androidScanner.AndroidAdConst;
import com.test.rebuilttool.androidScanner.AndroidScanHelper;
import com.test.rebuilttool.androidScanner.ApkScannerHelper;
import com.test.rebuilttool.beans.AndroidScanKeyWord;
import com.test.rebuilttool.beans.AndroidScanResultBean;
import com.test.rebuilttool.beans.ManifestBean;
import com.test.rebuilttool.listener.MainLoggerListener;
import com.test.rebuilttool.utils.BundleToolUtils;
import com.test.rebuilttool.utils.MTUtils;

import iosScanner.IosScannerHelper;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import webapi.beans.AdSdkInfo;
import webapi.beans.AndroidPackageInfo;
import webapi.beans.AndroidScanResult;
import webapi.beans.InvalidItemInfo;
import webapi.beans.IosScanResult;
import webapi.beans.NormalSdkInfo;

public class WebScanner {

    /**
     * Holds the flag last passed to setUseConsleLog; the logger receives its own copy of the same
     * value.
     */
    private boolean useConsleLog;
    /**
     * Created in the constructor under the name "log" in the work directory; updateLog, the
     * MainLoggerListener and the redirected System streams all write through it.
     */
    private WebLogger webLogger;

    /**
     * Replaced with a new helper at the start of each Android scan; scanKeyword fills it and
     * analysisResult reads its result bean, so both must use the same instance within one scan.
     */
    private AndroidScanHelper androidScanHelper;

    /**
     * Always ends in File.separator, so child paths are built by plain concatenation, e.g.
     * "/work/" plus "game.apk" gives the decode folder "/work/game.apk".
     */
    private String tmpsDir;

    /**
     * Set from the keywordPath argument of scanApk or scanAab and read later by scanKeyword when
     * it builds the keyword list.
     */
    private String androidKeywordPath;

    private String iosKeywordPath;

    /**
     * Replaces the JVM-wide System.out and System.err with streams that forward to the given
     * logger, so library output such as printStackTrace lands in the scan log. Because the streams
     * are global, each new WebScanner takes them over from any earlier instance.
     */
    private static void redirectSystemStreams(WebLogger webLogger) {
        OutputStream out = new OutputStream() {
            @Override
            public void write(int b) {
                // Each single byte is logged as its own one-character string.
                webLogger.log(String.valueOf((char) b));
            }
            @Override
            public void write(byte[] b, int off, int len) {
                // Bulk writes decode the slice with the platform default charset and log it as one
                // string.
                webLogger.log(new String(b, off, len));
            }

            @Override
            public void write(byte[] b) {
                // Delegates so that full-array writes take the same slice path as partial ones.
                write(b, 0, b.length);
            }
        };
        // Autoflush is on, so each println is pushed to the logger right away instead of waiting
        // for a buffer to fill.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(out, true));
    }

    /**
     * Starts one IPA scan and one APK scan on two threads at once, each with its own work
     * directory, and prints the JSON results. Both scanners are built inside their threads, so
     * whichever constructor runs last owns System.out and System.err for both threads.
     */
    private static void test(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebScanner webScanner=new WebScanner("/Users/dev/Desktop/webscannerDir/LiSi");
                String ipaPath="/Users/dev/Downloads/Development_FreeTime_3.2.6_86_IOS.ipa";
                IosScanResult iosScanResult=webScanner.scanIpa(ipaPath,"/Users/dev/Downloads/Podfile(1).lock","/Users/dev/Desktop/default_ios_keyword.json","/Users/dev/Desktop/webscannerDir/Info.plist");
                String result = new Gson().toJson(iosScanResult);
                System.out.println("---------------------------------");
                System.out.println(result);
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                WebScanner webScanner=new WebScanner("/Users/dev/Desktop/webscannerDir/ZhangSan");
                String apkpath="/Users/dev/Downloads/测试包/com.bingo.tour.party.crazy.free-Production-4.apk";
                String androidKeywordPath="/Users/dev/Desktop/default_android_keyword.json";
                AndroidScanResult androidScanResult=webScanner.scanApk(apkpath, androidKeywordPath);
                String result = new Gson().toJson(androidScanResult);
                System.out.println("test_result"+result);
            }
        }).start();
    }

    /**
     * Only starts the two scans in test; the JVM keeps running until both non-daemon threads
     * finish.
     */
    public static void main(String[] args){
        test();
    }

    /**
     * Works only after construction, because it forwards the flag to webLogger, which the
     * constructor creates.
     */
    public void setUseConsleLog(boolean useConsleLog){
        this.useConsleLog=useConsleLog;
        webLogger.setUseLogcat(useConsleLog);
    }

    /**
     * Normalises the path to end with a separator, creates the directory tree when it is missing,
     * then builds the logger and redirects the System streams to it. For example "work/User"
     * becomes "work/User/".
     */
    public WebScanner(String userWorkDir){
        if(!userWorkDir.endsWith(File.separator)){
            userWorkDir=userWorkDir+File.separator;
        }
        File dir=new File(userWorkDir);
        if(!dir.exists()||!dir.isDirectory()){
            dir.mkdirs();
        }
        // The logger must exist before redirectSystemStreams, which captures this instance for the
        // new streams.
        webLogger=new WebLogger("log",userWorkDir);
        redirectSystemStreams(webLogger);
        tmpsDir=userWorkDir;
    }

    private void updateLog(String log){
        webLogger.log(log);
    }

    /**
     * Returns null when decodeApk fails, as scanIpa does, so no keyword scan runs against
     * whatever is already at destDirPath.
     */
    public AndroidScanResult scanApk(String apkFilePath, String keywordPath) {
        updateLog("scan apk start，path:"+apkFilePath);
        File file = new File(apkFilePath);
        // The decode folder is the work directory plus the input file name, so rescanning a file
        // with the same name reuses, and first deletes, the same folder.
        String destDirPath=tmpsDir+file.getName();
        this.androidKeywordPath=keywordPath;
        // A new helper for each scan; decodeApk, scanKeyword and analysisResult must run in this
        // order against it.
        androidScanHelper = new AndroidScanHelper();
        if(!decodeApk(apkFilePath,destDirPath)){
            return null;
        }
        scanKeyword(destDirPath);
        updateLog("scan apk end");
        updateLog("analysisResult start...");
        // The result bean is read only after scanKeyword has filled the helper.
        AndroidScanResult result = analysisResult(androidScanHelper.getCurrentResultBean());
        // The same JSON a caller would get by serialising the result is also written to the log.
        String jstr = new Gson().toJson(result);
        webLogger.log(jstr);
        return result;
    }

    /**
     * Converts the bundle to an APK through BundleToolUtils, using the given keystore and
     * bundletool jar, then follows the same decode, scan and analysis path as scanApk. The decode
     * folder is named after the .aab file, not the extracted APK.
     */
    public AndroidScanResult scanAab(String aabFilePath, String keywordPath,String keystorePath,String bundleJarPath) {
        updateLog("scan aab start");
        File file=new File(aabFilePath);
        String destDirPath=tmpsDir+file.getName();
        this.androidKeywordPath=keywordPath;
        androidScanHelper=new AndroidScanHelper();
        // If no file exists at the returned path, or the path lacks the .apk suffix, decodeApk
        // logs the reason and this method returns null.
        String apkFilePath=BundleToolUtils.getApkPathFromAab(aabFilePath,tmpsDir,keystorePath,bundleJarPath);
        if(!decodeApk(apkFilePath,destDirPath)){
            return null;
        }
        scanKeyword(destDirPath);
        updateLog("scan aab end");
        AndroidScanResult result=analysisResult(androidScanHelper.getCurrentResultBean());
        String jstr = new Gson().toJson(result);
        webLogger.log(jstr);
        return result;
    }

    /**
     * Listener handed to IosScannerHelper: only updateLog reaches the web logger, while showError
     * and updateUILog messages are dropped.
     */
    private MainLoggerListener mainLoggerListener=new MainLoggerListener() {
        @Override
        public void showError(String error) {
        }

        @Override
        public void updateLog(String str) {
            webLogger.log(str);
        }

        @Override
        public void updateUILog(String str) {
        }
    };

    /**
     * Configures IosScannerHelper with the Podfile lock, plist and keyword paths plus the log
     * listener, then scans into the work directory. Any exception from the scan is printed, which
     * the redirected streams send into the log, and turns into a null result.
     */
    public IosScanResult scanIpa(String ipaPath, String lockFilePath, String keywordpath, String plistPath){
        updateLog("scan ipa start");
        IosScannerHelper helper=new IosScannerHelper();
        helper.setLockFileName(lockFilePath);
        helper.setOriginSkIDPath(plistPath);
        helper.setIosKeywordPathForWeb(keywordpath);
        helper.setLoggerListener(mainLoggerListener);
        try{
            helper.scanIpa(ipaPath,true, tmpsDir);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        updateLog("scan ipa end");
        IosScanResult result=helper.getScanResult("/Users/dev/Desktop/webscannerDir/Info.plist");
        String jstr = new Gson().toJson(result);
        updateLog(jstr);
        return result;
    }

    /**
     * Checks that the file exists and ends in .apk, clears any old decode output, then runs
     * ApkDecoder, returning false on any failure so that callers stop before scanning.
     */
    private boolean decodeApk(String apkFilePath,String destDirPath) {
        File apkFile=new File(apkFilePath);
        if(!apkFile.exists()){
            updateLog("apkFile not exist,file path ="+apkFilePath);
            return false;
        }
        // The suffix check is case-sensitive, so a name such as "app.APK" is rejected.
        if(!apkFilePath.endsWith(".apk")){
            updateLog( "not apk file");
            return false;
        }
        File destFile=new File(destDirPath);
        boolean cleanOldFilesFinished=true;
        // Old output is removed first so that files left from an earlier decode under the same
        // name cannot show up in this scan.
        if(destFile.exists()){
            System.out.println("删除旧文件......");
            updateLog("deleteDir existed ... " + destFile);
            cleanOldFilesFinished=MTUtils.deleteDir(destFile);
        }
        ApkDecoder apkDecoder = new ApkDecoder();
        try{
            // A failed delete is raised inside the try so that it shares the decode failure's
            // logging and false return.
            if(!cleanOldFilesFinished){
                throw new RuntimeException("删除旧文件失败...");
            }
            updateLog("反编译......");
            updateLog("decode start... ");
            apkDecoder.setOutDir(destFile);
            apkDecoder.setApkFile(apkFile);
            // The decode-sources setting changes what the decoder writes into destDirPath, and
            // every later scanning step reads that output.
            apkDecoder.setDecodeSources(ApkDecoder.DECODE_SOURCES_SMALI_ONLY_MAIN_CLASSES);
            apkDecoder.decode();
        }catch (Exception e){
            e.printStackTrace();
            updateLog("反编译失败");
            return false;
        }
        updateLog("反编译完成");
        return true;
    }

    /**
     * 扫描关键字
     * @param destPath
     * @return
     */
    private String scanKeyword(String destPath){
        androidScanHelper.onStart();

        updateLog( "扫描apktool.yml.....");
        ApkScannerHelper.readYmlInfo(destPath, androidScanHelper);

        updateLog("扫描Manifest......");
        ManifestBean manifestBean = ApkScannerHelper.checkManifest(destPath);
        // pkg is only logged here; analysisResult reads the package name again from the manifest
        // bean stored on the helper.
        String pkg = manifestBean.getPkgName();
        androidScanHelper.setManifestBean(manifestBean);
        updateLog("pkg name :"+pkg);

        updateLog("扫描So文件......");
        androidScanHelper.setSoFiles(ApkScannerHelper.checkSoFile(destPath));
        androidScanHelper.setGameEngine(ApkScannerHelper.checkSoFile(destPath));
        updateLog("扫描主聚合......");
        ApkScannerHelper.scanMainNet(destPath,androidScanHelper);

        updateLog("生成扫描项......");
        // Built from androidKeywordPath, so scanApk or scanAab must set that field before this
        // runs.
        List<AndroidScanKeyWord> scanKeyWords = ApkScannerHelper.generateAndroidKeywordList(androidKeywordPath);

        updateLog("扫描关键字......");
        ApkScannerHelper.scan(scanKeyWords, destPath, androidScanHelper);
        return androidScanHelper.getScanResult();
    }

    /**
     * An entry is valid only when its key class exists and checkAdSdk returns an empty string. An
     * empty string from the check means there is no problem. A non-empty string is kept as the
     * solution text.
     */
    private void addNormalSdkInfo(AndroidScanResultBean.SdkInfo info, List<NormalSdkInfo> normalSdkList, AndroidScanResultBean resultBean){
        NormalSdkInfo normalSdkInfo=new NormalSdkInfo();
        normalSdkInfo.setAdName(info.getName());
        normalSdkInfo.setVer(info.getVerName());
        normalSdkInfo.setCode(info.getCode());
        String checkResult=checkAdSdk(resultBean,info.getName(),info.getVerName());
        normalSdkInfo.setVaild(info.isKeyClassExisted()&&"".equals(checkResult));
        if(!normalSdkInfo.isVaild()){
            // analysisResult calls this only for entries whose key class exists, so from there the
            // solution is always the checkAdSdk message.
            if(!info.isKeyClassExisted()){
                normalSdkInfo.setSolution("SDK未接入");
            }else{
                normalSdkInfo.setSolution(checkResult);
            }
        }
        normalSdkList.add(normalSdkInfo);
    }

    /**
     * Maps the main mediation network name to a fixed numeric code; any other name, including an
     * empty one, gives 0, and a null argument throws because equals is called on it.
     */
    private int getMainCodeFromStr(String str){
        if(str.equals(AndroidAdConst.MS_NET)){
            return 111218;
        }else if(str.equals(AndroidAdConst.MAX_NET)){
            return 112321;
        }else if(str.equals(AndroidAdConst.IronSource_NET)){
            return 112320;
        }
        else if(str.equals(AndroidAdConst.MOPUB_NET)){
            return 112319;
        }
        return 0;
    }

    /**
     * 解析结果
     * @param resultBean 扫描结果
     * @return 扫描结果对象
     */
    private AndroidScanResult analysisResult(AndroidScanResultBean resultBean) {
        AndroidScanResult androidScanResult=new AndroidScanResult();

        AndroidPackageInfo androidPackageInfo=new AndroidPackageInfo();
        androidPackageInfo.setFileName(resultBean.getApkFileName());

        // The engine falls back in order: the detected game engine, the engine name derived from
        // the activity name, the platform, then the main activity name. Each step runs only when
        // the previous value is null or empty.
        String engine=resultBean.getGameEngine();
        if(engine==null||"".equals(engine)){
            engine=resultBean.getManifestBean().getEngineNameFromActivityName();
        }
        if(engine==null||"".equals(engine)){
            engine=resultBean.getPlatform();
        }
        if(engine==null||"".equals(engine)){
            engine=resultBean.getManifestBean().getMainActivityName();
        }

        androidPackageInfo.setGameEngaine(engine);
        androidPackageInfo.setMinSdkVersion(resultBean.getMinSdkVersion());
        androidPackageInfo.setVersionCode(resultBean.getVersionCode());
        androidPackageInfo.setVersionName(resultBean.getVersionName());
        androidPackageInfo.setTargetSdkVersion(resultBean.getTargetSdkVersion());
        androidPackageInfo.setSoCorrect(resultBean.isSoCorrect());
        androidPackageInfo.setPackageName(resultBean.getManifestBean().getPkgName());
        androidScanResult.setPackageInfo(androidPackageInfo);
        androidPackageInfo.setPlatform("Android");
        androidPackageInfo.setPermissions(resultBean.getManifestBean().getPermissions());

        String mainNet=resultBean.getMainIntergration();
        // For example, a main mediation equal to MAX_NET gives code 112321, and an unknown or
        // empty value gives 0.
        androidPackageInfo.setMainIntergrationCode(getMainCodeFromStr(mainNet));

        List<AdSdkInfo> adSdkInfoList=new ArrayList<>();
        List<NormalSdkInfo> normalSdkList=new ArrayList<>();

        // The trace SDK entry is added only when its main key class was found; the TASDK rules in
        // checkNormalSdk decide validity, and any non-empty message becomes the solution.
        if(resultBean.getTraceSDK().isMainKeyClassExisted()){
            NormalSdkInfo traceSdk=new NormalSdkInfo();
            traceSdk.setAdName("TASDK");
            traceSdk.setCode(221315);
            traceSdk.setVer(resultBean.getTraceSDK().getVerName());
            String str=checkNormalSdk(resultBean,traceSdk.getAdName(),traceSdk.getVer());
            traceSdk.setVaild("".equals(str));
            if(!traceSdk.isVaild()){
                traceSdk.setSolution(str);
            }
            normalSdkList.add(traceSdk);
        }

        // Entries without a key class are skipped entirely. Non-ad SDKs go to the normal list
        // through addNormalSdkInfo, and the rest become ad entries checked by checkAdSdk.
        for(AndroidScanResultBean.SdkInfo info:resultBean.getValidSdkInfoList()){
            if(!info.isKeyClassExisted()){
                continue;
            }
            if(!info.isAdSdk()){
                addNormalSdkInfo(info,normalSdkList,resultBean);
                continue;
            }
            AdSdkInfo adSdkInfo=new AdSdkInfo();
            adSdkInfo.setCode(info.getCode());
            adSdkInfo.setAdName(info.getName());
            adSdkInfo.setVer(info.getVerName());
            String checkResult=checkAdSdk(resultBean,info.getName(),info.getVerName());
            adSdkInfo.setVaild(info.isKeyClassExisted()&&"".equals(checkResult));
            if(!adSdkInfo.isVaild()){
                if(!info.isKeyClassExisted()){
                    adSdkInfo.setSolution("SDK未接入");
                }else{
                    adSdkInfo.setSolution(checkResult);
                }
            }
            // Admob and applovin ad entries also carry the manifest value that checkAdSdk tested,
            // so the caller can see the key, or its absence, next to the verdict.
            if("admob".equals(info.getName())){
                Map<String,String> keys=new HashMap<>();
                keys.put("admob-app-id",resultBean.getManifestBean().getAdmobAppId());
                adSdkInfo.setExtraKeys(keys);
            }
            if("applovin".equals(info.getName())){
                Map<String,String> keys=new HashMap<>();
                keys.put("applovin sdk key",resultBean.getManifestBean().getApplovinKey());
                adSdkInfo.setExtraKeys(keys);
            }
            adSdkInfoList.add(adSdkInfo);
        }

        List<InvalidItemInfo> invalidItemInfoList=new ArrayList<>();

        // Invalid SDKs are reported only when their key class was found, and the SDK description
        // is reported as the scanned file.
        for(AndroidScanResultBean.SdkInfo info:resultBean.getInvalidSdkInfoList()){
            if(!info.isKeyClassExisted()){
                continue;
            }
            InvalidItemInfo invalidItemInfo=new InvalidItemInfo();
            invalidItemInfo.setName(info.getName());
            invalidItemInfo.setType(InvalidItemInfo.InvalidType.SDK);
            invalidItemInfo.setScanFile(info.getDescription());
            invalidItemInfo.setCode(info.getCode());
            invalidItemInfoList.add(invalidItemInfo);
        }

        // Content matches become invalid items only when they carry a real invalid type and the
        // content was actually found.
        for(AndroidScanResultBean.SearchContentResult info:resultBean.getSearchContentResults()){
            if(info.getInvalidType()==null||info.getInvalidType()==InvalidItemInfo.InvalidType.NON_INVALID_ITEM){
                continue;
            }
            if(!info.isContentExisted()){
                continue;
            }
            InvalidItemInfo invalidItemInfo=new InvalidItemInfo();
            invalidItemInfo.setName(info.getDescripton());
            invalidItemInfo.setType(info.getInvalidType());
            invalidItemInfo.setCode(info.getCode());
            invalidItemInfo.setScanContent(info.getContent_line());
            invalidItemInfo.setScanFile(info.getFileAbsoultePath());
            invalidItemInfoList.add(invalidItemInfo);
        }

        // Only found files count. Files without a real invalid type are treated as normal SDKs
        // named after the file and checked by checkNormalSdk, while files with an invalid type are
        // reported as invalid items.
        for(AndroidScanResultBean.SearcFileResult info:resultBean.getSearcFileResults()){
            if (!info.isFileExisted()){
                continue;
            }
            if(info.getInvalidType()==null||info.getInvalidType()==InvalidItemInfo.InvalidType.NON_INVALID_ITEM){
                NormalSdkInfo sdkInfo=new NormalSdkInfo();
                sdkInfo.setAdName(info.getFileName());
                sdkInfo.setCode(info.getCode());
                sdkInfo.setVer(info.getVersion());
                // For example, a file named GoogleBillLib whose version fails the 3.0.0 comparison
                // gets the billing upgrade message and is marked invalid, while a name with no
                // rule passes with an empty string.
                String s=checkNormalSdk(resultBean,sdkInfo.getAdName(),sdkInfo.getVer());
                if (!info.isFileExisted()) {
                    sdkInfo.setVaild(false);
                }else if(!"".equals(s)){
                    sdkInfo.setVaild(false);
                    sdkInfo.setSolution(s);
                }else{
                    sdkInfo.setVaild(true);
                }
                normalSdkList.add(sdkInfo);
                continue;
            }

            InvalidItemInfo invalidItemInfo=new InvalidItemInfo();
            invalidItemInfo.setName(info.getFileName());
            invalidItemInfo.setCode(info.getCode());
            invalidItemInfo.setType(info.getInvalidType());
            invalidItemInfo.setScanFile(info.getFileAbsoultePath());
            invalidItemInfoList.add(invalidItemInfo);
        }

        // A failed native library alignment check adds one more invalid item of type OTHER with a
        // fixed code.
        if(!resultBean.isSoCorrect()){
            InvalidItemInfo invalidItemInfo=new InvalidItemInfo();
            invalidItemInfo.setName("apk so对齐");
            invalidItemInfo.setType(InvalidItemInfo.InvalidType.OTHER);
            invalidItemInfo.setCode(471172);
            invalidItemInfoList.add(invalidItemInfo);
        }

        androidScanResult.setAdSdkItems(adSdkInfoList);
        androidScanResult.setInvalidItems(invalidItemInfoList);
        androidScanResult.setNormalSdkItems(normalSdkList);

        updateLog("生成androidScanResult 完成");

        updateLog("apk 扫描结束------------------------------------");

        return androidScanResult;
    }

    /**
     * Returns an empty string when the SDK passes and a message otherwise; only GoogleBillLib and
     * TASDK have rules, and any other name passes.
     */
    private String checkNormalSdk(AndroidScanResultBean resultBean,String sdkName,String verName){
        if("GoogleBillLib".equals(sdkName)){
            boolean b=Anaysis.compareVersion("3.0.0",verName);
            if(b){
                return "";
            }else{
                return "谷歌支付结算库版本低于3.0.0!请按文档更新https://developer.android.com/google/play/billing/integrate";
            }
        }
        if("TASDK".equals(sdkName)){
            boolean hasSetAfId=false;
            boolean hasSetCustomerId=false;
            // Scans every content match for the two expected calls; each flag is set only when
            // both the match description and the matched smali line fit.
            for(AndroidScanResultBean.SearchContentResult sdkInfo:resultBean.getSearchContentResults()){
                if("setCustomerID".equals(sdkInfo.getDescripton())){
                    String line=sdkInfo.getContent_line();
                    if(line.contains("Lcom/appsflyer/AppsFlyerLib;->setCustomerUserId")){
                        hasSetCustomerId=true;
                    }
                }
                if("setAFId".equals(sdkInfo.getDescripton())){
                    String line=sdkInfo.getContent_line();
                    if(line.contains("Lcom/aly/sdk/ALYAnalysis;->setAFId")){
                        hasSetAfId=true;
                    }
                }
            }
            boolean isSdkVerValid=Anaysis.compareVersion("4.0.0.6",verName);
            StringBuilder stringBuilder=new StringBuilder();
            stringBuilder.append(isSdkVerValid?"":"统计包版本过低");
            // When either call is missing, the setup note is appended after any version message;
            // when both are present, only the version message is returned, which is empty if the
            // version check passed.
            if(!hasSetAfId||!hasSetCustomerId){
                String url="http://docs.example/docs/show/417";
                stringBuilder.append("缺少与AppsFlyerSDK互传的设置，请参考文档补全"+url);
                stringBuilder.append("如已经添加，请忽略");
                return stringBuilder.toString();
            }
            return stringBuilder.toString();
        }
        return "";
    }


    /**
     * Same contract as checkNormalSdk, where an empty string means pass. Only facebook, vungle,
     * admob and applovin have rules, and names are matched exactly and case-sensitively.
     */
    private String checkAdSdk(AndroidScanResultBean resultBean,String sdkName,String verName){
        if("facebook".equals(sdkName)){
            boolean b=resultBean.getManifestBean().isNetWorkSecurityConfigured();
            String url="https://developers.facebook.com/docs/audience-network/android-network-security-config/";
            return b?"":"Facebook NetWorkSecurityConfig 没有配置，请参考下面的链接进行配置 "+url;
        }
        if("vungle".equals(sdkName)){
            boolean b=false;
            // The vungle version bar depends on the main mediation: 6.5 under MOPUB_NET or MS_NET,
            // and 6.5.3 for any other network.
            if(AndroidAdConst.MOPUB_NET.equals(resultBean.getMainIntergration())
                    ||AndroidAdConst.MS_NET.equals(resultBean.getMainIntergration())){
                b=Anaysis.compareVersion("6.5",verName);
            }else{
                b=Anaysis.compareVersion("6.5.3",verName);
            }
            return b?"":"vungle 版本过低请升级";
        }
        if("admob".equals(sdkName)){
            String appid=resultBean.getManifestBean().getAdmobAppId();
            // Null and empty app ids are both treated as missing.
            return appid==null||"".equals(appid)?"请在Manifest中添加Admob app id":"";
        }
        if("applovin".equals(sdkName)){
            String appid=resultBean.getManifestBean().getApplovinKey();
            return appid==null||"".equals(appid)?"请在Manifest中添加applovin sdk key":"";
        }
        return "";
    }

}
