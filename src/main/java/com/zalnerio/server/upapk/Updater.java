/*
 * Queues an APK download with the system DownloadManager, using the options from an UpdaterConfig.
 * Updater is a lazily created singleton whose only state is the showLog flag, so showLog(true)
 * stays in effect for later downloads.
 */
package com.zalnerio.server.upapk;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.zalnerio.server.utils.GetLastZF;

/**
 * 用系统DownloadManager下载新版本安装包
 */
public class Updater {
    private static final String TAG = "Updater";
    private static Updater instance;
    private boolean showLog = false;

    private Updater() {
    }

    /**
     * synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized Updater get() {
        if (instance == null) {
            instance = new Updater();
        }
        return instance;
    }

    /**
     * 是否打印下载日志
     */
    public Updater showLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    /**
     * 加入下载队列，保存到应用外部存储的Download目录
     */
    public void download(UpdaterConfig config) {
        Context context = config.getContext();
        // Names the file after the last URL path segment: path /files/app.apk gives app.apk. Only
        // the path is used, so the query string is left out.
        String fileName = GetLastZF.getLatZF(Uri.parse(config.getFileUrl()).getPath(), "/");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(config.getFileUrl()));
        request.setTitle(config.getTitle());
        request.setDescription(config.getDescription());
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        if (config.isCanMediaScanner()) {
            request.allowScanningByMediaScanner();
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; the id is only logged, not kept to track completion.
        long downloadId = downloadManager.enqueue(request);
        if (showLog) {
            Log.d(TAG, "开始下载 id=" + downloadId + " url=" + config.getFileUrl() + " 文件=" + fileName);
        }
    }
}
