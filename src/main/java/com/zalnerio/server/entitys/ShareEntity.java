/*
 * Read-only holder with no code field: one nested entry carrying four strings, url, title,
 * describe and logourl, each returned as supplied.
 */
package com.zalnerio.server.entitys;

/**
 * 分享内容
 */
public class ShareEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;
        private String title;
        private String describe;
        private String logourl;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getDescribe() {
            return describe;
        }

        public String getLogourl() {
            return logourl;
        }
    }
}
