/*
 * Plain holder for one contact list row: the displayed name, the sort letter that PinyinComparator
 * orders by, and the raw row data map.
 */
package com.bririto.core.util.tongXunLu;

import java.util.Map;

/** 通讯录的一行：姓名、首字母和行数据 */
public class SortModel {
    private String name;
    /**
     * Compared as a string by PinyinComparator; the value "#" puts the row after every lettered
     * row.
     */
    private String sortLetters;
    private Map<String, Object> map;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
