/*
 * Orders contact rows: rows whose sort letter is "#" go after all others, other rows compare by
 * their letter text, and ties fall back to the full pinyin of the names. The pinyin is recomputed
 * on every comparison through CharacterParser.
 */
package com.bririto.core.util.tongXunLu;

import java.util.Comparator;

/** 按首字母 A-Z 排序，"#" 排在最后，同字母按拼音排序 */
public class PinyinComparator implements Comparator<SortModel> {

    public int compare(SortModel o1, SortModel o2) {
        boolean other1 = "#".equals(o1.getSortLetters());
        boolean other2 = "#".equals(o2.getSortLetters());
        // When exactly one side is "#", that side sorts after the other; "#" against "A" returns
        // 1.
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        int c = o1.getSortLetters().compareTo(o2.getSortLetters());
        if (c != 0) {
            return c;
        }
        CharacterParser parser = CharacterParser.getInstance();
        return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
    }
}
