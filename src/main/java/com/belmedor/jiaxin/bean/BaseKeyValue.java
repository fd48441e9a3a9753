/*
 * Holds a single display value, set once in the constructor and read through getValue.
 */
package com.belmedor.jiaxin.bean;

/**
 * 一级行业
 */
public class BaseKeyValue {

    private String value;

    public BaseKeyValue(String key, String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
