/*
 * Builds a bottom popup that offers a customer-service phone number. The constructor inflates the
 * dialog layout and shows callPhoneCur on the number button when it is non-empty. It gives that
 * button the caller's listener and makes the cancel button dismiss the popup. It also sets full
 * width, wrap height, focus, the bottom animation and a dimmed backdrop. A touch listener on the
 * whole content view closes the popup when a finger lifts above the inner panel.
 */
package com.zalnerio.server.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalnerio.server.R;

public class KehuPopupWindow extends PopupWindow {
    private Button btnKefu;
    private Button btn_cancelKefu;
    private View mMenuViewKefu;
    private String callPhoneCur;

    public KehuPopupWindow(Activity context, View.OnClickListener itemsOnClick,String callPhoneCur) {
        super(context);
        this.callPhoneCur = callPhoneCur;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuViewKefu = inflater.inflate(R.layout.alert_dialog_kefuphone, null);
        btnKefu = (Button) mMenuViewKefu.findViewById(R.id.btnKefu);
        // An empty or null number keeps whatever text the layout gives the button.
        if(!TextUtils.isEmpty(callPhoneCur)){
            btnKefu.setText(callPhoneCur);
            Log.e("callPhoneCur", "callPhoneCurKehuPopupWindow=" + callPhoneCur);
        }
        btn_cancelKefu = (Button) mMenuViewKefu.findViewById(R.id.btn_cancelKefu);
        btn_cancelKefu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // The caller's listener decides what tapping the number does. This class only closes
        // itself on cancel or on a tap above the panel.
        btnKefu.setOnClickListener(itemsOnClick);
        this.setContentView(mMenuViewKefu);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // 0xb0000000 is black with alpha 0xb0 (176 of 255), which gives a see-through dark
        // backdrop behind the panel.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        // 点击弹窗内容区域上方时关闭弹窗
        mMenuViewKefu.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getTop is the panel's offset inside the root view. If it is 300px, lifting at
                // y=120 dismisses the popup and lifting at y=400 does not. Returning true consumes
                // every touch on the content view, including downs and moves.
                int height = mMenuViewKefu.findViewById(R.id.pop_layoutKefu).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
}
