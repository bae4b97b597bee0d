/*
 * Binds pushed order entities to mappassengerinformationitem rows, showing the order's addresses
 * and down fields and its go time. The route code decides the branch. Each bind also records the
 * row's id, account and position in instance fields, so these describe the row bound last, not one
 * the user chose.
 */
package com.zalnerio.server.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.entitys.PushOrdersEntity;

import java.util.List;

/**
 * 乘客信息Adapter
 */
public class PassengerInformationAdapter extends BaseAdapter {

    private List<PushOrdersEntity.DataBean> pushOrdersEntityDataBeanList;
    private Context context;
    /**
     * Shared by all rows and reassigned on each getView, so it refers only to the row currently
     * being bound.
     */
    private ViewHolder viewHolder;
    private String id;
    private String account;


    /**
     * Index of the last row passed to getView. The ListView binds rows in its own order, so this
     * is not a selection.
     */
    int positionCur;

    public PassengerInformationAdapter(List<PushOrdersEntity.DataBean> pushOrdersEntityDataBeanList, Context context) {
        this.pushOrdersEntityDataBeanList = pushOrdersEntityDataBeanList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // There is no null check here, so the list passed to the constructor must be non-null.
        return pushOrdersEntityDataBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return pushOrdersEntityDataBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.mappassengerinformationitem, null);
            viewHolder = new ViewHolder();
            viewHolder.mapPortrait = (ImageView) view.findViewById(R.id.mapPortrait);
            viewHolder.mapStart = (TextView) view.findViewById(R.id.mapStart);//开始位置
            viewHolder.mapEnd = (TextView) view.findViewById(R.id.mapEnd);//结束位置
            viewHolder.mapStartTime = (TextView) view.findViewById(R.id.mapStartTime);//开始时间
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        positionCur = i;
        PushOrdersEntity.DataBean dataBean = pushOrdersEntityDataBeanList.get(i);
        // Every getter used here must return non-null, because toString() is called on each
        // result.
        String city = dataBean.getDown().toString().trim();
        String destnation = dataBean.getAddresses().toString().trim();
        String gotime = dataBean.getGotime().toString().trim();
        id = dataBean.getId().toString().trim();
        String adress = dataBean.getAddresses().toString().trim();
        String down = dataBean.getDown().toString().trim();
        String rid = dataBean.getRoutes().toString().trim(); //顺风车传1; 专车传2 ; 周边车传4;

        // For example, rid "2" puts addresses in mapStart and down in mapEnd, and "1" and "4" do
        // the same. Any other code leaves the texts of a recycled row as they were and keeps
        // account from the previous bind.
        if (rid.equals("2")) {//专车
            account = dataBean.getAccount().toString().trim();
            viewHolder.mapStart.setText(destnation);
            viewHolder.mapEnd.setText(city);
            viewHolder.mapStartTime.setText(gotime);
        } else if (rid.equals("1")) {//顺风车
            account = dataBean.getAccount().toString().trim();
            id = dataBean.getId().toString().trim();//id
            viewHolder.mapStart.setText(adress);
            viewHolder.mapEnd.setText(down);
            viewHolder.mapStartTime.setText(gotime);
        } else if (rid.equals("4")) {//周边车
            account = dataBean.getAccount().toString().trim();
            id = dataBean.getId().toString().trim();//id
            viewHolder.mapStart.setText(adress);
            viewHolder.mapEnd.setText(down);
            viewHolder.mapStartTime.setText(gotime);
        }

        return view;
    }

    class ViewHolder {
        ImageView mapPortrait;
        TextView mapStart;          //开始
        TextView mapEnd;       //结束
        TextView mapStartTime;  //开始时间
    }
}
