/*
 * Read-only holder with no code field: a list of entries, each carrying content, balance, the ad
 * flag and time, all as strings.
 */
package com.zalnerio.server.entitys;

import java.util.List;

/**
 * 交易记录，ad：1收益，2支出
 */
public class UserTranslatinRecord {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String content;
        private String balance;
        private String ad;
        private String time;

        public String getContent() {
            return content;
        }

        public String getBalance() {
            return balance;
        }

        public String getAd() {
            return ad;
        }

        public String getTime() {
            return time;
        }
    }
}
