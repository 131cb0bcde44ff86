/*
 * Checks a string against a regular expression.
 */
package com.raldalix.common.utils;

import java.util.regex.Pattern;

/**
 * 正则表达式相关的工具类
 */
public class RegexUtils {

    /**
     * 判断源字符串是否符合指定的正则表达式要求
     */
    public static boolean matches(String regex, String source) {
        // A null or empty source returns false without compiling the pattern; otherwise the whole
        // string must match, and the pattern is compiled again on every call.
        return !StringUtils.isEmpty(source) && Pattern.matches(regex, source);
    }
}
