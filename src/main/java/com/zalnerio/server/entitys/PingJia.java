/*
 * Read-only holder for a single response code string.
 */
package com.zalnerio.server.entitys;

/**
 * 评价、修改银行卡结果
 */
public class PingJia {

    private String code;

    public String getCode() {
        return code;
    }
}
