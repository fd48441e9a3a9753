package com.belmedor.jiaxin.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * 默认格式,也用于日志文件名,所以不含空格和冒号
     */
    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd_HH-mm-ss";

    /**
     * 当前时间(毫秒)
     */
    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    public static String getCurrentTimeInString() {
        return getCurrentTimeInString(new SimpleDateFormat(DEFAULT_DATE_FORMAT));
    }

    public static String getCurrentTimeInString(SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date(getCurrentTimeInLong()));
    }
}
