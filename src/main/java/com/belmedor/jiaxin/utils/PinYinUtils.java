package com.belmedor.jiaxin.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音
 */
public class PinYinUtils {

    /**
     * 汉字转拼音首字母(大写),其他字符不变;空串返回"#"
     */
    public static String converterToFirstSpell(String chines) {
        if (chines == null || chines.length() == 0) {
            return "#";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : chines.toCharArray()) {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0].charAt(0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString().toUpperCase();
    }
}
