/*
 * Read-only holder for a single response code string.
 */
package com.zalnerio.server.entitys;

/**
 * 清空消息结果
 */
public class RegiYZMCG2 {

    private String code;

    public String getCode() {
        return code;
    }
}
