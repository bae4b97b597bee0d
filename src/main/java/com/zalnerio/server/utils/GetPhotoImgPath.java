/*
 * Turns the Uri returned by an image picker into a file path. A file Uri gives its path, a media
 * document Uri is first rewritten to a MediaStore image Uri, and a content Uri is resolved by
 * reading its _data column. Any other case yields null.
 */
package com.zalnerio.server.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 从相册返回的Intent中取得图片的文件路径
 */
public class GetPhotoImgPath {

    /**
     * file类型的Uri直接取路径，content类型的Uri查询媒体库的_data列，取不到时返回null
     */
    public static String getPath(Intent data, Context context, Activity activity) {
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Android 4.4 起相册可能返回文档Uri，如 content://com.android.providers.media.documents/document/image:12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // Takes the part after the first ':' of the document id, so "image:12" gives row id
            // 12; an id without ':' would throw.
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    Long.parseLong(id));
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                // finally closes the cursor even when the path is returned from inside the try.
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
