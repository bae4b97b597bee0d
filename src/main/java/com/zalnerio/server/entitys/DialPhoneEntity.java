/*
 * Read-only holder for a code and a list of entries whose call value is typed Object, so callers
 * convert it themselves.
 */
package com.zalnerio.server.entitys;

import java.util.List;

/**
 * 客服电话
 */
public class DialPhoneEntity {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private Object call;

        public Object getCall() {
            return call;
        }
    }
}
