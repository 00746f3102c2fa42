/*
 * Holds the manifest versions that Gson fills by field name, so androidVesion, iOSVersion and
 * mainJarVersion must match the JSON keys exactly as spelled.
 */
package update;

public class VersionBean {

    private int androidVesion;

    private int iOSVersion;

    private String mainJarVersion;

    public int getAndroidVesion() {
        return androidVesion;
    }

    public void setAndroidVesion(int androidVesion) {
        this.androidVesion = androidVesion;
    }

    public int getiOSVersion() {
        return iOSVersion;
    }

    public void setiOSVersion(int iOSVersion) {
        this.iOSVersion = iOSVersion;
    }

    public String getMainJarVersion() {
        return mainJarVersion;
    }
}
