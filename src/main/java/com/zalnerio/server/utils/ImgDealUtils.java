/*
 * Decodes an image file at reduced size by setting a sample rate from its bounds.
 */
package com.zalnerio.server.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片处理：按尺寸压缩
 */
public class ImgDealUtils {

    /**
     * 按采样率缩小图片，使高接近maxHeight、宽接近maxWidth（采样率按2的幂取整）；文件无法解码时返回null
     *
     * @param path      图片路径
     * @param maxHeight 最大高度，如800
     * @param maxWidth  最大宽度，如480
     */
    public static Bitmap reSizeBitmap(String path, float maxHeight, float maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 先只读尺寸
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Non-positive bounds mean the file could not be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // 缩放比例取高、宽中较大的一个，向上取整
        int be = (int) Math.ceil(Math.max(options.outHeight / maxHeight, options.outWidth / maxWidth));
        options.inSampleSize = Math.max(be, 1);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
