/*
 * Returns the text after the last separator; separators may be several characters long, so "a::b"
 * with "::" gives "b".
 */
package com.zalnerio.server.utils;

/**
 * 截取字符串最后一个分隔符之后的部分，如从路径中取文件名
 */
public class GetLastZF {

    /**
     * 例："/sdcard/Image/a.png" 与 "/" 得到 "a.png"；没有分隔符时返回原串
     */
    public static String getLatZF(String str, String split) {
        int index = str.lastIndexOf(split);
        return index < 0 ? str : str.substring(index + split.length());
    }
}
