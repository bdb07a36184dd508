/*
 * Turns Chinese text into toneless lowercase pinyin through pinyin4j, one character at a time. A
 * single shared instance holds the output format, which is configured once in the private
 * constructor. PinyinComparator calls getSelling to order names that share a first letter.
 */
package com.bririto.core.util.tongXunLu;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/** 汉字转拼音 */
public class CharacterParser {

    private static CharacterParser instance = new CharacterParser();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    /**
     * Output is toneless and lowercase, and ü is written as v.
     */
    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return instance;
    }

    /** 每个汉字换成小写拼音，其他字符不变 */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        for (char c : chs.toCharArray()) {
            String[] pinyin = null;
            try {
                // Returns null for characters with no pinyin, such as letters and digits, and one
                // reading per pronunciation for polyphonic characters. Only the first reading is
                // used, so "张三a" gives "zhangsana".
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                // 无法转换的字符保留原样
            }
            if (pinyin != null && pinyin.length > 0) {
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
