/*
 * Lets the user rate with one to five stars and an optional comment, then posts both for the
 * record whose id arrives in the "ids" extra. A star tap sets comment_score and lights that many
 * stars, counting from the first. The submit button reads the trimmed comment and calls
 * sendPinJia, which posts id, score_u and comment_u to Constant.USERPINGJIA. On a "200" reply it
 * shows a toast, calls jumpActivity with MainActivity and finishes. The ib_re button and the back
 * key also call jumpActivity with MainActivity.
 */
package com.zalnerio.server.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.PingJia;
import com.zalnerio.server.interfaces.Constant;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class AboutUserActivity extends BaseActivity implements View.OnClickListener {


    Button btnUp;
    EditText edSuggest;
    /**
     * Starts at "1", so submitting without tapping a star sends score 1.
     */
    String comment_score = "1";
    /**
     * Null until submit is pressed, when it is read from edSuggest.
     */
    String comment_content;
    ImageView imFive;
    ImageView imFour;
    ImageView imThree;
    ImageView imTwo;
    ImageView imOne;
    ImageButton ib_re;
    /**
     * Null when the starting intent has no "ids" extra.
     */
    String ids;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_driver);
        ids = getIntent().getStringExtra("ids");

        btnUp = (Button) findViewById(R.id.btnUp);
        edSuggest = (EditText) findViewById(R.id.edSuggest);
        imFive = (ImageView) findViewById(R.id.imFive);
        imFour = (ImageView) findViewById(R.id.imFour);
        imThree = (ImageView) findViewById(R.id.imThree);
        imTwo = (ImageView) findViewById(R.id.imTwo);
        imOne = (ImageView) findViewById(R.id.imOne);

        ib_re = (ImageButton) findViewById(R.id.ib_re);
        // All seven views share this listener, and onClick dispatches on the view id.
        ib_re.setOnClickListener(this);
        imOne.setOnClickListener(this);
        imTwo.setOnClickListener(this);
        imThree.setOnClickListener(this);
        imFour.setOnClickListener(this);
        imFive.setOnClickListener(this);
        btnUp.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Only a star clears the stars before showing its score; submit and back keep them.
        if (v != btnUp && v != ib_re) {
            imOne.setImageResource(R.mipmap.starwhite);
            imTwo.setImageResource(R.mipmap.starwhite);
            imThree.setImageResource(R.mipmap.starwhite);
            imFour.setImageResource(R.mipmap.starwhite);
            imFive.setImageResource(R.mipmap.starwhite);
        }
        // Tapping the third star sets score "3" and lights stars one to three, while four and five
        // stay white from the reset above.
        switch (v.getId()) {


            case R.id.ib_re:
                // This activity is not finished here, unlike on the successful submit path.
                jumpActivity(MainActivity.class);
                break;
            case R.id.imOne:
                comment_score = "1";
                imOne.setImageResource(R.mipmap.starye);

                break;

            case R.id.imTwo:
                comment_score = "2";
                imOne.setImageResource(R.mipmap.starye);
                imTwo.setImageResource(R.mipmap.starye);

                break;
            case R.id.imThree:
                comment_score = "3";
                imOne.setImageResource(R.mipmap.starye);
                imTwo.setImageResource(R.mipmap.starye);
                imThree.setImageResource(R.mipmap.starye);

                break;
            case R.id.imFour:
                comment_score = "4";
                imOne.setImageResource(R.mipmap.starye);
                imTwo.setImageResource(R.mipmap.starye);
                imThree.setImageResource(R.mipmap.starye);
                imFour.setImageResource(R.mipmap.starye);

                break;
            case R.id.imFive:
                comment_score = "5";
                imOne.setImageResource(R.mipmap.starye);
                imTwo.setImageResource(R.mipmap.starye);
                imThree.setImageResource(R.mipmap.starye);
                imFour.setImageResource(R.mipmap.starye);
                imFive.setImageResource(R.mipmap.starye);
                break;


            case R.id.btnUp:

                // Trimmed, so text of only spaces is sent as an empty comment.
                comment_content = edSuggest.getText().toString().trim();
                sendPinJia();
                break;


        }
    }

    public void sendPinJia() {
        // An empty score falls back to "5" and a missing comment to "", so every form field has a
        // value.
        if (TextUtils.isEmpty(comment_score)) {
            comment_score = "5";
        }
        if (TextUtils.isEmpty(comment_content)) {
            comment_content = "";
        }
        // The three values are sent as form parameters of a POST.
        OkHttpUtils.post().
                url(Constant.USERPINGJIA)
                .addParams("id", ids)
                .addParams("score_u", comment_score)
                .addParams("comment_u", comment_content)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast("连接不上服务器!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("tag", "司机端发送的评价内容" + response);
                        PingJia pingJia = new Gson().fromJson(response, PingJia.class);
                        String code = pingJia.getCode();
                        // The code is compared as a string; any other code gives no message and
                        // leaves the user on this screen.
                        if (code.equals("200")) {
                            showToast("评价成功");
                            jumpActivity(MainActivity.class);
                            // finish() follows jumpActivity only on this path, so this screen
                            // closes after a successful rating.
                            finish();
                        }
                    }
                });
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs before jumpActivity is called with MainActivity.
        super.onBackPressed();
        jumpActivity(MainActivity.class);
    }
}
