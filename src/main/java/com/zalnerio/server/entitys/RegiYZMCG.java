/*
 * Holds a code and a data value typed Object, left for callers to inspect.
 */
package com.zalnerio.server.entitys;

/**
 * 通用结果，data成功时为字符串（如验证码），失败时为列表
 */
public class RegiYZMCG {

    private String code;
    private Object data;

    public String getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
