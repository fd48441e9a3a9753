package com.belmedor.jiaxin.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null 转为 "",其他转为字符串
     */
    public static String nullStrToEmpty(Object str) {
        return str == null ? "" : str.toString();
    }
}
