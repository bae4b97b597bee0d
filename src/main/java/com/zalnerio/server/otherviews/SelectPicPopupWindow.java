/*
 * Builds a photo source menu from layout_select_pic_popup. The camera and album buttons forward
 * clicks to the caller's listener, while the cancel button and taps above the panel dismiss the
 * popup. The window fills the width, wraps its height, takes focus and draws a translucent black
 * backdrop; the caller still has to show it.
 */
package com.zalnerio.server.otherviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalnerio.server.R;

/**
 * 底部弹出的选择图片窗口：拍照（R.id.buttonCamera）、相册（R.id.buttonLocal）、取消
 */
public class SelectPicPopupWindow extends PopupWindow {
    private View mMenuView;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.layout_select_pic_popup, null);
        Button buttonCamera = (Button) mMenuView.findViewById(R.id.buttonCamera);
        Button buttonLocal = (Button) mMenuView.findViewById(R.id.buttonLocal);
        Button buttonCancel = (Button) mMenuView.findViewById(R.id.buttonCancelPic);
        // 取消按钮关闭弹窗
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // 拍照、相册交给调用者处理
        buttonCamera.setOnClickListener(itemsOnClick);
        buttonLocal.setOnClickListener(itemsOnClick);
        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // 点击弹窗内容区域上方时关闭弹窗
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of pop_layoutPic is measured inside mMenuView, the same frame as
                // event.getY(). With the panel top at 900, a release at y 400 dismisses and one at
                // 950 does not.
                int height = mMenuView.findViewById(R.id.pop_layoutPic).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returns true, so the menu view consumes every touch that reaches it; the buttons
                // still handle their own clicks.
                return true;
            }
        });
    }
}
