/*
 * Read-only pair of strings, code and msg, with getters only.
 */
package com.zalnerio.server.entitys;

/**
 * 推广二维码，msg为二维码图片地址
 */
public class CodeEntity {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
