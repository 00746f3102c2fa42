/*
 * One violation found by a scan. type says what kind it is, and scanContent holds the matched text
 * or id.
 */
package webapi.beans;

/**
 * 违规项
 */
public class InvalidItemInfo {

    /**
     * The iOS scanner uses SDK for matched keyword entries and OTHER for missing SKAdNetwork ids.
     * The Android tests expect KEYWORD for matched code lines.
     */
    public enum InvalidType {
        SDK, KEYWORD, OTHER, NON_INVALID_ITEM
    }

    private String name;
    private InvalidType type;
    private int code;
    private String scanFile;
    private String scanContent;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public InvalidType getType() { return type; }
    public void setType(InvalidType type) { this.type = type; }
    public void setCode(int code) { this.code = code; }
    public void setScanFile(String scanFile) { this.scanFile = scanFile; }
    public String getScanContent() { return scanContent; }
    public void setScanContent(String scanContent) { this.scanContent = scanContent; }
}
