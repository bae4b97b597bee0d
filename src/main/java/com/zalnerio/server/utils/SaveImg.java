/*
 * Provides a fallback image file: a white 76 by 56 PNG is written once into the app's cache
 * directory and reused on later calls, and its absolute path is returned either way.
 */
package com.zalnerio.server.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 没有选择图片时使用的默认图片
 */
public class SaveImg {

    /**
     * 生成一张空白的默认图片保存到缓存目录，返回文件路径
     */
    public static String getImg(Context context) {
        File file = new File(context.getCacheDir(), "default_img.png");
        // An existing file is returned without regenerating or checking its contents.
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(76, 56, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (IOException e) {
                // A write failure is only logged, and the path is still returned.
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return file.getAbsolutePath();
    }
}
