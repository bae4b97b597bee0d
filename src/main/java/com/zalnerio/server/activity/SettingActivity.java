/*
 * Settings screen with links to the password-change and about pages, plus a logout confirmation
 * dialog. btnTuiChu builds a custom dialog sized as a fraction of the screen. Cancel just
 * dismisses it. Confirm sends an "exit_app" broadcast, opens LoginActivity and dismisses the
 * dialog.
 */
package com.zalnerio.server.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;

public class SettingActivity extends BaseActivity {


    /**
     * Kept as a field so the button listeners created in btnTuiChu can dismiss it. They read it at
     * click time, after create has assigned it.
     */
    private AlertDialog dialogSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
    }

    public void goModifyPassword(View view) {
        startActivity(new Intent(SettingActivity.this,
                ChangePasswordActivity.class));
    }

    public void goAboutInfo(View view) {
        startActivity(new Intent(SettingActivity.this,
                AboutUsActivity.class));
    }

    public void btnTuiChu(View view) {

        AlertDialog.Builder builderset = new AlertDialog.Builder(this);
        View viewset = LayoutInflater.from(this).inflate(R.layout.setdialog_layout,null);
        builderset.setView(viewset);
        TextView cacelset = viewset.findViewById(R.id.btnCacelset);
        cacelset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSet.dismiss();
            }
        });
        TextView btnOkset = viewset.findViewById(R.id.btnOKset);
        btnOkset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The "exit_app" action reaches any receiver registered for it. The login screen
                // is started after the broadcast is sent.
                intent.setAction("exit_app");
                sendBroadcast(intent);

                Intent intent11 = new Intent(SettingActivity.this,LoginActivity.class);
                startActivity(intent11);
                dialogSet.dismiss();
            }
        });
        dialogSet = builderset.create();
        // A touch outside the dialog closes it just like the cancel button does.
        dialogSet.setCanceledOnTouchOutside(true);
        dialogSet.show();

        // The size is applied after show(). For example, a 1920×1080 display gives a height of 412
        // and a width of 810 pixels.
        WindowManager mset = this.getWindowManager();
        Display dset = mset.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams pset = dialogSet.getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        pset.height = (int) (dset.getHeight() * 0.215); // 高度设置为屏幕的0.215

        pset.width = (int) (dset.getWidth() * 0.75); // 宽度设置为屏幕的0.75
        dialogSet.getWindow().setBackgroundDrawableResource(R.drawable.shapedingdan);

        dialogSet.getWindow().setAttributes(pset);
    }
}
