package com.belmedor.jiaxin.bean;

/**
 * 一级行业
 */
public class BaseKeyValue {

    private String key;

    private String value;

    public BaseKeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
