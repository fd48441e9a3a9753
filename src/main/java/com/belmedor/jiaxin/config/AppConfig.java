/*
 * Collects the server base address and the local storage paths; every directory constant is built
 * from ROOT_PATH under the external storage root.
 */
package com.belmedor.jiaxin.config;

import android.os.Environment;

/**
 * 全局配置
 */
public class AppConfig {

    // 后端服务器地址：本机回环，后端替代服务监听于此
    public static final String BASE_URL = "http://127.0.0.1:18080";

    /**
     * 应用根目录，外部存储根目录的直接子目录；LogUtil 只 mkdir 一层，故日志直接写在这里
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jiaxin";

    public static final String SAVE_LOG_PATH = ROOT_PATH;

    /**
     * 发布信息时的拍照目录，放弃发布时整个删除，不能作为其他目录的父目录
     */
    public static final String IMG_PATH = ROOT_PATH + "/img";

    /**
     * These three directories sit beside IMG_PATH rather than inside it, so deleting the photo
     * directory leaves them intact.
     */
    public static final String COMPRESSION_IMG_PATH = ROOT_PATH + "/compression";//压缩后的图片

    public static final String HEAD_IMG_PATH = ROOT_PATH + "/head";//头像

    public static final String PLAYBILL_IMG_PATH = ROOT_PATH + "/playbill";//活动海报
}
