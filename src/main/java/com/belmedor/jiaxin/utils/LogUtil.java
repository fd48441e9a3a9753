/*
 * Provides log methods i, d, e, v and w that do nothing with their arguments. Only s writes
 * anything, appending a timestamped record to a file under AppConfig.SAVE_LOG_PATH. The file name
 * also carries the current time string from TimeUtils.
 */
package com.belmedor.jiaxin.utils;

import com.belmedor.jiaxin.config.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * log统一管理类
 */
public class LogUtil {

    /**
     * Empty body: the tag and message are discarded, as in d, e, v and w below.
     */
    public static void i(String tag, String msg) {
    }

    public static void d(String tag, String text) {
    }

    public static void e(String tag, String msg) {
    }

    public static void v(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    /**
     * 保存log到指定文件
     *
     * @param title
     * @param msg
     */
    public static void s(String title, String msg) {
        saveLog(title, msg);
    }

    /**
     * 保存log到日志目录下
     *
     * @param title
     * @param msg
     */
    private static void saveLog(String title, String msg) {
        // Nothing is written when the log directory is missing and cannot be created.
        File dir = getLogFileDir();
        if (dir == null) {
            return;
        }

        // Calls that produce the same time string share one file. A different string starts a new
        // file.
        File f = new File(dir, "log_" + TimeUtils.getCurrentTimeInString() + ".log");

        // If createNewFile fails, the error is printed and the RandomAccessFile opened next in rw
        // mode tries to create the file itself.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(f, "rw");
            // 追加到文件末尾
            raf.seek(f.length());
            StringBuffer sb = new StringBuffer();
            // Each record is the time string, a newline, then title, a tab and msg, ending in
            // CRLF. getBytes uses the platform default charset.
            sb.append(TimeUtils.getCurrentTimeInString()).append("\n")
                    .append(title).append("\t").append(msg)
                    .append("\r\n");
            raf.write(sb.toString().getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private static File getLogFileDir() {
        File file = new File(AppConfig.SAVE_LOG_PATH);
        if (!file.exists()) {
            // mkdir creates only the last path element. If the parent is missing, it returns
            // false, and the method returns null.
            if (!file.mkdir()) {
                file = null;
            }
        }
        return file;
    }

}
