/*
 * Second sign-up step: it gathers personal and vehicle details plus a registration type, saves the
 * text fields to the "RecruitmentDriver1" preferences, and moves on to ReginPhotoActivity.
 * onCreate keeps the phone and hashed-password extras from the previous step. onClick records the
 * type as "1" or "4" and highlights the chosen option. btnNext reads and saves the fields, then
 * starts the next screen for result with request code 110 only if CanJump accepts the form.
 */
package com.zalnerio.server.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;

public class ReginNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPutName;
    private EditText mPutIDNumber;
    private EditText mPutCarBrand;
    private EditText mPutCarNumber;
    private EditText mPutCarColor;
    private EditText mPutXingShiZhengJianHao;
    private EditText mPutJiaShiZhengHao;
    private TextView teChooseFast;
    private TextView teChooseOnly;
    String getName;
    String getIDNumber;
    String getCarBrand;
    String getCarNumber;
    String getCarCorlor;
    String getJiaShiZheng;
    String getXingShiZheng;
   /**
    * Stays null until one of the two type options is tapped, and CanJump rejects the form while it
    * is empty.
    */
   private String ChooseWho;
    private String phone;
    private String mPass;
    private String mYaoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruitment_driver);

        teChooseOnly = (TextView)findViewById(R.id.teChooseOnly);
        teChooseFast = (TextView)findViewById(R.id.teChooseFast);
         mPutName = (EditText)findViewById(R.id.putName);
         mPutIDNumber = (EditText) findViewById(R.id.putIDNumber);
         mPutCarBrand = (EditText) findViewById(R.id.putCarBrand);
         mPutCarNumber = (EditText)findViewById(R.id.putCarNumber);
         mPutCarColor = (EditText)findViewById(R.id.putCarColor);
         mPutJiaShiZhengHao = (EditText)findViewById(R.id.putJiaShiZhengHao);
         mPutXingShiZhengJianHao = (EditText)findViewById(R.id.putXingShiZhengJianHao);

        teChooseOnly.setOnClickListener(this);
        teChooseFast.setOnClickListener(this);
        phone = getIntent().getStringExtra("phone");
        mPass = getIntent().getStringExtra("mPass");
        mYaoText = getIntent().getStringExtra("yao");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.teChooseFast:
                ChooseWho = "1";
                // The chosen option gets the loginBtn colour and the other gets loginText, so only
                // one option looks selected.
                teChooseFast.setBackgroundColor(getResources().getColor(R.color.loginBtn));
                teChooseOnly.setBackgroundColor(getResources().getColor(R.color.loginText));
                break;
            case R.id.teChooseOnly:
                ChooseWho = "4";
                teChooseOnly.setBackgroundColor(getResources().getColor(R.color.loginBtn));
                teChooseFast.setBackgroundColor(getResources().getColor(R.color.loginText));
                break;
        }
    }

    public void btnNext(View view) {
        getName = mPutName.getText().toString().trim();
        getIDNumber = mPutIDNumber.getText().toString().trim();
        getCarBrand = mPutCarBrand.getText().toString().trim();
        getCarNumber = mPutCarNumber.getText().toString().trim();
        getCarCorlor = mPutCarColor.getText().toString().trim();
        getJiaShiZheng = mPutJiaShiZhengHao.getText().toString().trim();
        getXingShiZheng = mPutXingShiZhengJianHao.getText().toString().trim();

        // The preferences are written before validation, so even a rejected form overwrites the
        // stored values.
        SharedPreferences sp =   getSharedPreferences("RecruitmentDriver1", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("getName",getName);
        editor.putString("getIDNumber",getIDNumber);
        editor.putString("getCarBrand",getCarBrand);
        editor.putString("getCarNumber",getCarNumber);
        editor.putString("getCarCorlor",getCarCorlor);
        editor.putString("getJiaShiZheng",getJiaShiZheng);
        editor.putString("getXingShiZheng",getXingShiZheng);

        // commit writes synchronously, so the values are stored before the next screen starts.
        editor.commit();
        Intent intent = new Intent(ReginNameActivity.this,ReginPhotoActivity.class);
        // The phone, hash and type travel as extras, while the text details travel only through
        // the preferences file.
        intent.putExtra("phone",phone);
        intent.putExtra("mPass",mPass);
        intent.putExtra("choosewho",ChooseWho);
        if (CanJump()){
            startActivityForResult(intent,110);
        }
    }
    /**
     * Checks run in order and only the first failure is toasted. For example, with a type chosen,
     * a name filled and a 15-character ID number, it shows the correct-ID message and returns
     * false. Brand, colour and both licence fields are never required.
     */
    private boolean CanJump(){
        if (TextUtils.isEmpty(ChooseWho)){
            showToast("请选择注册类型");

        }else if (TextUtils.isEmpty(getName)){
            showToast("请输入名字");
        }else if (TextUtils.isEmpty(getIDNumber)){
            showToast("请填写身份证号");
        }else if (getIDNumber.length()<16){
            showToast("请填写正确的身份证号");
        }
        else if (TextUtils.isEmpty(getCarNumber)){
            showToast("请填写车牌号");

        }
        else {
            return true;
        }
        return false;
    }
}
