/*
 * Read-only holder for a code and a list of entries, each carrying one driver_agreement string.
 */
package com.zalnerio.server.entitys;

import java.util.List;

/**
 * 法律声明
 */
public class ShengMingEntity {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String driver_agreement;

        public String getDriver_agreement() {
            return driver_agreement;
        }
    }
}
