/*
 * Read-only holder for a code and a flat list of strings.
 */
package com.zalnerio.server.entitys;

import java.util.List;

/**
 * 我的二级、三级邀请码
 */
public class MyTwoEntity {

    private String code;
    private List<String> data;

    public String getCode() {
        return code;
    }

    public List<String> getData() {
        return data;
    }
}
