/*
 * Checks runtime permissions and requests only the missing ones, then reports through
 * requestPermissionResult once the system answers. mayRequestPermission returns true right away
 * when nothing is missing; otherwise it returns false, and the subclass must wait for the callback
 * before using the guarded feature.
 */
package com.zalnerio.server.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要运行时权限的Activity基类
 */
public abstract class CheckPermissionsActivity extends BaseActivity {
    /**
     * Marks requests made here, so results carrying other request codes are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x100;

    /**
     * 检查权限，全部已授予返回true，否则申请未授予的权限并返回false
     */
    protected boolean mayRequestPermission(String[] permissions) {
        // Before Android 6 permissions are granted at install, so no check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> needRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(permission);
            }
        }
        // For example, asking for two permissions with one already granted requests just the
        // other; an empty array returns true.
        if (needRequest.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this,
                needRequest.toArray(new String[needRequest.size()]), PERMISSION_REQUEST_CODE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, counts as not granted.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            requestPermissionResult(allGranted);
        }
    }

    /**
     * 权限申请结果，allowPermission为true表示全部授予
     */
    public abstract void requestPermissionResult(boolean allowPermission);

    /**
     * 检查sd卡是否可用
     */
    public static boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
