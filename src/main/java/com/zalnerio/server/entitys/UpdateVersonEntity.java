/*
 * Read-only holder for a code and a list of entries, each with version_id, upgrade_point, apk_url
 * and is_upload as strings; numeric-looking values stay strings and must be parsed by callers
 * before comparing.
 */
package com.zalnerio.server.entitys;

import java.util.List;

/**
 * 版本更新
 */
public class UpdateVersonEntity {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String version_id;
        private String upgrade_point;
        private String apk_url;
        private String is_upload;

        public String getVersion_id() {
            return version_id;
        }

        public String getUpgrade_point() {
            return upgrade_point;
        }

        public String getApk_url() {
            return apk_url;
        }

        public String getIs_upload() {
            return is_upload;
        }
    }
}
