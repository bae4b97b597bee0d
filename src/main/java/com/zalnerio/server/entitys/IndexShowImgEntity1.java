/*
 * Read-only holder for a code and a list of entries, each with pic, url and text strings; the list
 * keeps the order in which entries were supplied.
 */
package com.zalnerio.server.entitys;

import java.util.List;

/**
 * 广告轮播图
 */
public class IndexShowImgEntity1 {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String pic;
        private String url;
        private String text;

        public String getPic() {
            return pic;
        }

        public String getUrl() {
            return url;
        }

        public String getText() {
            return text;
        }
    }
}
