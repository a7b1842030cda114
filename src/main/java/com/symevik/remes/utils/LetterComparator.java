/*
 * Orders friend entries by the uppercased first letter of their index. Anything outside A to Z,
 * including null data or an empty index, is grouped as "#" and placed after all letters.
 */
package com.symevik.remes.utils;

import com.symevik.remes.ui.friend.bean.FriendBean;

import java.util.Comparator;

/**
 * 按首字母（FriendData.index）排序，非字母的 "#" 排在最后
 */
public class LetterComparator implements Comparator<FriendBean.FriendData> {

    @Override
    public int compare(FriendBean.FriendData a, FriendBean.FriendData b) {
        String l = letterOf(a);
        String r = letterOf(b);
        boolean lHash = "#".equals(l);
        boolean rHash = "#".equals(r);
        if (lHash && rHash) {
            return 0;
        }
        if (lHash) {
            return 1;
        }
        if (rHash) {
            return -1;
        }
        // Both sides are single letters A to Z here, so this is plain alphabetical order.
        return l.compareTo(r);
    }

    private static String letterOf(FriendBean.FriendData data) {
        if (data == null || data.index == null || data.index.isEmpty()) {
            return "#";
        }
        // Example: index "alice" gives "A", while "3x" or "张" gives "#".
        String first = data.index.substring(0, 1).toUpperCase();
        char c = first.charAt(0);
        return c >= 'A' && c <= 'Z' ? first : "#";
    }
}
