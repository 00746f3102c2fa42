// The web service's part: scans one .apk, .aab or .ipa with WebScanner and prints the result as JSON.
// Run it from the tool folder (scanAab calls its aapt2):
//   java -cp <classes and dependencies> examples/ScanExample.java <work dir> <file.apk> <keyword file>
//   ... <work dir> <file.aab> <keyword file> <key store> <bundletool jar>
//   ... <work dir> <file.ipa> <keyword file> <Podfile.lock> <Info.plist>
import com.google.gson.GsonBuilder;

import java.io.PrintStream;

import webapi.WebScanner;

public class ScanExample {

    public static void main(String[] args) {
        PrintStream console = System.out; // WebScanner sends System.out to its log file
        WebScanner scanner = new WebScanner(args[0]);
        String file = args[1];
        Object result;
        if (file.endsWith(".aab")) {
            result = scanner.scanAab(file, args[2], args[3], args[4]);
        } else if (file.endsWith(".ipa")) {
            result = scanner.scanIpa(file, args[3], args[2], args[4]);
        } else {
            result = scanner.scanApk(file, args[2]);
        }
        console.println(new GsonBuilder().setPrettyPrinting().create().toJson(result));
    }
}
