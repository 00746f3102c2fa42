/*
 * One detected SDK. For iOS, vaild is whether its text was in the executable, ver comes from
 * Podfile.lock and may be null, and solution says what to fix.
 */
package webapi.beans;

/**
 * 普通 SDK 接入信息
 */
public class NormalSdkInfo {

    private String adName;
    private String ver;
    private int code;
    private boolean vaild;
    private String solution;

    public String getAdName() { return adName; }
    public void setAdName(String adName) { this.adName = adName; }
    public String getVer() { return ver; }
    public void setVer(String ver) { this.ver = ver; }
    public void setCode(int code) { this.code = code; }
    public boolean isVaild() { return vaild; }
    public void setVaild(boolean vaild) { this.vaild = vaild; }
    public String getSolution() { return solution; }
    public void setSolution(String solution) { this.solution = solution; }
}
