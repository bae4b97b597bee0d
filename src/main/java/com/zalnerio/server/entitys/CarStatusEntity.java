/*
 * Read-only holder for a response code and a single nested status string.
 */
package com.zalnerio.server.entitys;

/**
 * 出车状态查询
 */
public class CarStatusEntity {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
