/*
 * Read-only holder for a code and a list of entries, each carrying one fxfl string.
 */
package com.zalnerio.server.entitys;

import java.util.List;

/**
 * 今日返利
 */
public class UserToday {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String fxfl;

        public String getFxfl() {
            return fxfl;
        }
    }
}
