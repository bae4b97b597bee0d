/*
 * Read-only pair of strings: code and a plain string data value.
 */
package com.zalnerio.server.entitys;

/**
 * 司机余额
 */
public class CurrentMoney {

    private String code;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
