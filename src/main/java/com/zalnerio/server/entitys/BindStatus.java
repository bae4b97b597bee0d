/*
 * Read-only holder for a response code and one nested entry with three strings: bank_account,
 * kaihuhang and xingming.
 */
package com.zalnerio.server.entitys;

/**
 * 银行卡绑定状态
 */
public class BindStatus {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String bank_account;
        private String kaihuhang;
        private String xingming;

        public String getBank_account() {
            return bank_account;
        }

        public String getKaihuhang() {
            return kaihuhang;
        }

        public String getXingming() {
            return xingming;
        }
    }
}
