/*
 * Read-only holder for a code and one entry with playzfb and playwx typed Object; callers must
 * convert them before comparing, since the value may not be a String.
 */
package com.zalnerio.server.entitys;

/**
 * 支付宝、微信绑定状态，"0"表示未绑定
 */
public class GetBindAccountData {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private Object playzfb;
        private Object playwx;

        public Object getPlayzfb() {
            return playzfb;
        }

        public Object getPlaywx() {
            return playwx;
        }
    }
}
