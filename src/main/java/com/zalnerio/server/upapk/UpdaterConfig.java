/*
 * Collects the notification title, description, download URL and media-scan flag that
 * Updater.download reads. Instances come only from Builder, which writes straight into one config
 * object.
 */
package com.zalnerio.server.upapk;

import android.content.Context;

/**
 * 下载新版本安装包的配置，用Builder创建
 */
public class UpdaterConfig {
    private Context context;
    private String title;
    private String description;
    private String fileUrl;
    private boolean canMediaScanner;

    private UpdaterConfig() {
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public boolean isCanMediaScanner() {
        return canMediaScanner;
    }

    public static class Builder {
        private UpdaterConfig config = new UpdaterConfig();

        public Builder(Context context) {
            // Keeps the application context instead of the given one, so the config never refers
            // to an Activity passed in.
            config.context = context.getApplicationContext();
        }

        /** 通知栏标题 */
        public Builder setTitle(String title) {
            config.title = title;
            return this;
        }

        /** 通知栏描述 */
        public Builder setDescription(String description) {
            config.description = description;
            return this;
        }

        /** 安装包下载地址 */
        public Builder setFileUrl(String fileUrl) {
            config.fileUrl = fileUrl;
            return this;
        }

        /** 下载完成后是否允许媒体扫描 */
        public Builder setCanMediaScanner(boolean canMediaScanner) {
            config.canMediaScanner = canMediaScanner;
            return this;
        }

        public UpdaterConfig build() {
            // Returns the same object each time, so setter calls after build also change configs
            // already returned.
            return config;
        }
    }
}
