/*
 * Holds one row of SDK codes: code, name, OS, type, level, description and url. Only code, name
 * and os can be read back through getters; type, level, description and url have setters only.
 */
package com.test.rebuilttool.beans;

/**
 * excel 中的一行 SDK code
 */
public class Employee {

    private int code;
    private String name;
    private String os;
    private String type;
    private int level;
    private String description;
    private String url;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getOs() { return os; }
    public void setOs(String os) { this.os = os; }
    public void setType(String type) { this.type = type; }
    public void setLevel(int level) { this.level = level; }
    public void setDescription(String description) { this.description = description; }
    public void setUrl(String url) { this.url = url; }
}
