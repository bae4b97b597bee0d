/*
 * Read-only holder for a response code and a list of entries, each carrying one driver_about
 * string.
 */
package com.zalnerio.server.entitys;

import java.util.List;

/**
 * 关于我们
 */
public class AboutUsEntity {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String driver_about;

        public String getDriver_about() {
            return driver_about;
        }
    }
}
