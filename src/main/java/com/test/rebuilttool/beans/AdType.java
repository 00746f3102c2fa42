package com.test.rebuilttool.beans;

public enum AdType {
    /** 广告 SDK */
    VALID_AD,
    /** 普通 SDK */
    NOT_AD,
    /** 禁止接入的 SDK */
    INVALID_AD
}
