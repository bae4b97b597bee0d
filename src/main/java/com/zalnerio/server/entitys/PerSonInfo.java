/*
 * Read-only holder for a single response code string.
 */
package com.zalnerio.server.entitys;

/**
 * 收车、出车结果
 */
public class PerSonInfo {

    private String code;

    public String getCode() {
        return code;
    }
}
