/*
 * Shows one ride order's details to the driver. onCreate binds the views, then getIntentInfo reads
 * a WholeOrderEntity and a position from the launching Intent and fills the views from the chosen
 * DataBean. The order's status string decides the state label, whether the start or end time is
 * shown, and whether the rating area or the rate button appears. The rate button passes the order
 * id held in the ids field to AboutUserActivity. setIcon fills the two score lines and is reached
 * only for rated or completed orders.
 */
package com.zalnerio.server.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.base.BaseActivity;
import com.zalnerio.server.entitys.WholeOrderEntity;
import com.zalnerio.server.utils.DecimalUtil;

import java.util.List;

/**
 * 功能:订单详情
 */
public class OrderDetailsActivity extends BaseActivity {

    //region 声明控件
    private TextView mOrderNum;//编号
    private TextView mStartDetails;//起点
    private TextView mEndDetails;//终点
    private TextView mTimeDetails;//时间
    private TextView mIncomeDetails;//收益
    private TextView mStateDetails;//状态
    private TextView teRoute;//车型
    TextView te_user, te_me;
    Button btnPing;
    /**
     * Kept as a field so the rate button's click listener can still read the order id after
     * getIntentInfo has returned.
     */
    String ids;//订单id

    /**
     * Holds the comments and scores. getIntentInfo hides it first and shows it only for status "4"
     * with pd "1", or for status "7".
     */
    LinearLayout li_show_ping;

    TextView te_me_score;
    TextView te_user_score;
    //endregion

    TextView user_pay;//乘客支付
    TextView online;//线上收益
    TextView distance;//行程距离
    TextView date;//行程日期

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or each lookup finds no view.
        setContentView(R.layout.activity_order_details);

        //region 初始化控件
        user_pay = findViewById(R.id.user_pay);
        online = findViewById(R.id.online);
        distance = findViewById(R.id.distance);
        date = findViewById(R.id.date);
        mOrderNum = findViewById(R.id.orderNum);
        mStartDetails = findViewById(R.id.startDetails);
        mEndDetails = findViewById(R.id.endDetails);
        mTimeDetails = findViewById(R.id.timeDetails);
        mIncomeDetails = findViewById(R.id.incomeDetails);
        mStateDetails = findViewById(R.id.stateDetails);
        teRoute = findViewById(R.id.teRoute);
        btnPing = findViewById(R.id.btnPin);
        te_me_score = findViewById(R.id.te_me_score);
        te_user_score = findViewById(R.id.te_user_score);
        li_show_ping=findViewById(R.id.li_show_ping);
        te_user=findViewById(R.id.te_uer);
        te_me=findViewById(R.id.te_me);

        //endregion

        //region 获取传递过来的数据
        getIntentInfo();
        //endregion
    }

    /**
     * Must run after the views are bound in onCreate, since it writes into them. The position
     * picks one entry of the entity's data list, so it has to lie within that list's range.
     */
    private void getIntentInfo() {
        Intent intent = getIntent();
        if (intent != null) {
            intent.getAction().trim();
            // Both the position and the whole order list arrive inside a nested Bundle under the
            // key "bundle", not as direct Intent extras.
            Bundle bundle = intent.getBundleExtra("bundle");
            int position = bundle.getInt("position");
            WholeOrderEntity wholeOrderEntity = (WholeOrderEntity) bundle.getSerializable("wholeOrderEntity");
            List<WholeOrderEntity.DataBean> data = wholeOrderEntity.getData();

            WholeOrderEntity.DataBean dataBean = data.get(position);
            String orderNumber = dataBean.getNmber().toString().trim();//订单号
            String endAddress = dataBean.getDown().toString();//终点地址
            String startAddress = dataBean.getAddresses().toString();//起点地址
            String overTime = dataBean.getOvertime().toString().trim();//结束时间
            String income = dataBean.getPrice().toString().trim();//收益
            String orderState = dataBean.getStatus().toString().trim();//订单状态
            String goTime = dataBean.getGotime().toString().trim();//订单时间
            String rid = dataBean.getRid().toString();//车型
            ids = dataBean.getId().toString();//订单id
            String ismeping = dataBean.getPd().toString();//是否已经评价过   "1"表示已评价

            mOrderNum.setText("订单编号：" + orderNumber);//订单编号

            online.setText(dataBean.getLirun());//线上收益
            distance.setText(dataBean.getDistance());//行程
            date.setText(dataBean.getActual_time());//行程日期

            //乘客支付
            user_pay.setText(income);
            // An empty or null lirun is replaced with "0" on the bean so the subtraction below
            // gets a number. The online view was set just before this step, so it still shows the
            // raw value.
            if(dataBean.getLirun()==null||dataBean.getLirun().equals("")){
                dataBean.setLirun("0");
            }
            String split = "  元";
            // The shown income is price minus lirun from DecimalUtil.subtract, followed by two
            // spaces and the unit. With lirun empty it becomes "0", so the number is whatever
            // subtract returns for the price minus 0.
            String iniString = DecimalUtil.subtract(dataBean.getPrice(),dataBean.getLirun()) + split;
            SpannableStringBuilder sb = new SpannableStringBuilder(iniString);
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(10, true);//10表示sp
            // The span starts at the length of the recomputed subtraction result, so it covers
            // only the "  元" suffix and draws it at 10sp while the number keeps the view's size.
            // Both subtract calls must yield the same string for the span to line up.
            sb.setSpan(ass, DecimalUtil.subtract(dataBean.getPrice(),dataBean.getLirun()).length(), iniString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mIncomeDetails.setText(sb);

            mStartDetails.setText(startAddress);//起点
            mEndDetails.setText(endAddress);//终点

            // Only rid "1" and "4" set a label. Any other value leaves teRoute with its layout
            // text.
            if (rid.equals("1")) {
                teRoute.setText("快车");//车型
            } else if (rid.equals("4")) {
                teRoute.setText("专车");//车型
            }
            li_show_ping.setVisibility(View.GONE);
            // Statuses 3, 5, 6 and 9, and status 4 when not yet rated, show the start time, while
            // completed orders show the end time. An unlisted status leaves both views unchanged.
            if (orderState.equals("3")) {
                mStateDetails.setText("正在进行");
                mTimeDetails.setText(goTime);
            } else if (orderState.equals("4")) {//待评价,进行

                mTimeDetails.setText(goTime);//时间
                // The pd flag splits status "4": "0" offers the rate button, and "1" shows the
                // finished view with both comments and scores, the same as status "7".
                if (ismeping.equals("0")) {
                    btnPing.setVisibility(View.VISIBLE);//显示
                    mStateDetails.setText("待评价");
                    mTimeDetails.setText(goTime);

                    btnPing.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the rating screen with only the order id, under the extra
                            // "ids".
                            Intent intent1 = new Intent(OrderDetailsActivity.this, AboutUserActivity.class);
                            intent1.putExtra("ids",ids);
                            startActivity(intent1);
                        }
                    });
                } else if (ismeping.equals("1")) {//已评价
                    mStateDetails.setText("已完成");
                    btnPing.setVisibility(View.GONE);//隐藏

                    li_show_ping.setVisibility(View.VISIBLE);
                    te_user.setText("我对用户的评价："+data.get(position).getComment_u());
                    te_me.setText("用户对我的评价："+data.get(position).getComment_content());

                    mStateDetails.setText("已完成");
                    mTimeDetails.setText(overTime);

                    // comment_score feeds the user-to-me line and score_u the me-to-user line,
                    // matching the two comment labels. Note that setIcon takes the user score
                    // first.
                    String me_score = data.get(position).getComment_score();
                    String user_score = data.get(position).getScore_u();
                    setIcon(user_score, me_score);
                }
            } else if (orderState.equals("5")) {//待收款
                mStateDetails.setText("待收款");
                mTimeDetails.setText(goTime);
            } else if (orderState.equals("6")) {//行程
                mStateDetails.setText("行程中");
                mTimeDetails.setText(goTime);
            } else if (orderState.equals("7")) {//完成
                String me_score = data.get(position).getComment_score();
                String user_score = data.get(position).getScore_u();

                li_show_ping.setVisibility(View.VISIBLE);
                te_user.setText("我对用户的评价："+data.get(position).getComment_u());
                te_me.setText("用户对我的评价："+data.get(position).getComment_content());

                mStateDetails.setText("已完成");
                mTimeDetails.setText(overTime);
                setIcon(user_score, me_score);
            } else if (orderState.equals("9")) {//取消
                mStateDetails.setText("已取消");
                mTimeDetails.setText(goTime);
            }
        }
    }

    /**
     * A null or empty score shows as 0. For example, setIcon("4", null) shows 4 stars on the
     * my-rating-of-the-user line and 0 on the user's-rating-of-me line.
     */
    public void setIcon(String user_score, String me_score) {
        String s = me_score;
        if(s==null||s.equals("")){
            s=0+"";
        }
        String x = user_score;
        if(x==null||x.equals("")){
            x=0+"";
        }
        te_user_score.setText("我对用户的评分："+x+"颗星");
        te_me_score.setText("用户对我的评分："+s+"颗星");
    }
}
