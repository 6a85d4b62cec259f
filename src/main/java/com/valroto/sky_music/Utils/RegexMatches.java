/*
 * Static checks on input: whether a string is an email address, and whether a character is an
 * ASCII Latin letter.
 */
package com.valroto.sky_music.Utils;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegexMatches {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * 是否为邮箱
     */
    public static boolean checkEmail(String email) {
        // Null gives false instead of throwing.
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 是否为英文字母（字母连在一起成词，不单独分隔）
     */
    public static boolean checkLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
}
