/*
 * Checks form strings by anchored regexes: 6 to 18 ASCII letters or digits for passwords, whole
 * numbers 1 to 120 for ages; null fails both.
 */
package com.zalnerio.server.utils;

/**
 * 正则校验工具
 */
public class RegExp {

    /**
     * 密码：6-18位字母或数字
     */
    public static boolean checkPassword(String password) {
        return password != null && password.matches("^[A-Za-z0-9]{6,18}$");
    }

    /**
     * 年龄：1-120的整数
     */
    public static boolean checkAge(String age) {
        return age != null && age.matches("^([1-9]\\d?|1[01]\\d|120)$");
    }
}
