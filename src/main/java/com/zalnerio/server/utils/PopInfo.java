/*
 * Shows a message and a confirm button over the whole window, on a translucent black backdrop, as
 * soon as it is constructed. Confirming never dismisses it by itself; the listener receives only
 * the clicked view, so a caller that wants it closed must keep the PopInfo and call dismiss.
 */
package com.zalnerio.server.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnerio.server.R;

/**
 * 提示信息弹窗：显示一条信息和一个确定按钮（R.id.teOk），
 * 点击确定交给调用者的监听处理（通常是关闭弹窗）
 */
public class PopInfo extends PopupWindow {

    /**
     * 创建并立即显示在parent所在的界面中间
     *
     * @param parent  依附的布局
     * @param msg     提示信息
     * @param onClick 确定按钮的监听
     */
    public PopInfo(Context context, View parent, String msg, View.OnClickListener onClick) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pop_info, null);
        TextView tePopMsg = (TextView) view.findViewById(R.id.tePopMsg);
        TextView teOk = (TextView) view.findViewById(R.id.teOk);
        tePopMsg.setText(msg);
        teOk.setOnClickListener(onClick);
        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        // parent only supplies the window token and must already be attached when the constructor
        // runs.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
