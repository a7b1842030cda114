// Stand-in for WaveSideBar's FirstLetterUtil (com.nanchen.wavesidebar): the upper-case first
// letter of a name, using pinyin4j for Chinese characters; anything else gives "#".
package com.nanchen.wavesidebar;

import net.sourceforge.pinyin4j.PinyinHelper;

public class FirstLetterUtil {

    public static String getFirstLetter(String name) {
        if (name == null) {
            return "#";
        }
        String trimmed = name.trim();
        if (trimmed.isEmpty()) {
            return "#";
        }
        char c = trimmed.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0 && !pinyin[0].isEmpty()) {
            char p = Character.toUpperCase(pinyin[0].charAt(0));
            if (p >= 'A' && p <= 'Z') {
                return String.valueOf(p);
            }
        }
        return "#";
    }
}
