package com.belmedor.jiaxin.utils;

import java.util.Random;

/**
 * 随机数
 */
public class RandomUtils {

    private static final Random RANDOM = new Random();

    /**
     * 随机取数组中的一个元素
     */
    public static int getRandom(int[] array) {
        return array[RANDOM.nextInt(array.length)];
    }

    /**
     * 从source中随机取length个字符
     */
    public static String getRandom(String source, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(source.charAt(RANDOM.nextInt(source.length())));
        }
        return sb.toString();
    }
}
