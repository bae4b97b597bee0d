/*
 * Read-only holder for a single response code string.
 */
package com.zalnerio.server.entitys;

/**
 * 乘客上车结果
 */
public class Sounds {

    private String code;

    public String getCode() {
        return code;
    }
}
