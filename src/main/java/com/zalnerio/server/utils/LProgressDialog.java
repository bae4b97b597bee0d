/*
 * Keeps at most one progress dialog in a static field. show closes any current dialog, then
 * creates and shows a new, non-cancelable one with the given message; dismiss closes it and clears
 * the field.
 */
package com.zalnerio.server.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalnerio.server.R;

/**
 * 加载进度对话框，同一时间只显示一个
 */
public class LProgressDialog {
    private static Dialog mDialog;

    /**
     * 显示进度框
     *
     * @param msg 提示文字
     */
    public static void show(Context context, String msg) {
        dismiss();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_lprogress_dialog, null);
        TextView teMsg = (TextView) view.findViewById(R.id.teLProgressMsg);
        teMsg.setText(msg);
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        // Not cancelable, so the back key cannot close it; callers must call dismiss when their
        // work ends.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * 关闭进度框
     */
    public static void dismiss() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }
}
