/*
 * Read-only holder for a code and a list of string lists, nested two levels deep.
 */
package com.zalnerio.server.entitys;

import java.util.List;

/**
 * 我的邀请，data[0]为邀请码列表
 */
public class MyYao {

    private String code;
    private List<List<String>> data;

    public String getCode() {
        return code;
    }

    public List<List<String>> getData() {
        return data;
    }
}
