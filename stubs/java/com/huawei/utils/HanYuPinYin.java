// Stand-in for the Huawei eSDK pinyin converter (HanYuPinYin): Chinese characters through the platform's ICU Han-Latin transliterator (API 29+; else kept as they are), other text unchanged.
package com.huawei.utils;

import android.icu.text.Transliterator;
import android.os.Build;

public final class HanYuPinYin {
    private static Transliterator sHanLatin;

    private HanYuPinYin() {
    }

    /**
     * Pinyin of a name, one '$'-separated token per Chinese character and per run of other
     * characters: "张三丰" gives "zhang$san$feng", "Tom张" gives "Tom$zhang"; null gives "".
     */
    public static String toHanYuPinyin(String text) {
        StringBuilder out = new StringBuilder();
        if (text == null) {
            return "";
        }
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isChinese(c)) {
                token(out, run.toString());
                run.setLength(0);
                token(out, syllable(c));
            } else {
                run.append(c);
            }
        }
        token(out, run.toString());
        return out.toString();
    }

    /** The Chinese characters of the text, in order ("" for null). */
    public static String selectIsoLateChinese(String text) {
        return text == null ? "" : StringUtil.selectChinese(text);
    }

    private static boolean isChinese(char c) {
        return c >= '\u4e00' && c <= '\u9fa5';
    }

    private static void token(StringBuilder out, String token) {
        if (token.isEmpty()) {
            return;
        }
        if (out.length() > 0) {
            out.append('$');
        }
        out.append(token);
    }

    private static synchronized String syllable(char c) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return String.valueOf(c);
        }
        if (sHanLatin == null) {
            sHanLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        String s = sHanLatin.transliterate(String.valueOf(c)).trim();
        return s.isEmpty() ? String.valueOf(c) : s;
    }
}
