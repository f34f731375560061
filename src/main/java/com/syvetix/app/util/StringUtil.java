/*
 * Offers a null-or-empty test and a decoder that turns backslash-u escapes back into characters
 * while leaving all other text unchanged.
 */
package com.syvetix.app.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * Matches a literal backslash, the letter u and exactly four hex digits; group 1 holds the
     * digits.
     */
    private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    /**
     * null 或 "" 为空；空白字符不算空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 把 \\uXXXX 转义还原为字符，其它内容（如 \" 和 \n）原样保留。
     * 例："\\u6837\\u5f0f" -> "样式"
     */
    public static String unicodeToString(String str) {
        Matcher matcher = UNICODE.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            char ch = (char) Integer.parseInt(matcher.group(1), 16);
            // quoteReplacement is needed because a decoded '$' or backslash would otherwise be
            // read by appendReplacement as a group reference or an escape.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(ch)));
        }
        // Copies whatever follows the last match, or the whole input when nothing matched.
        matcher.appendTail(sb);
        return sb.toString();
    }
}
