package com.zalnerio.server.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.entitys.MyYaoTwo;

import java.util.List;

/**
 * 下级邀请的adapter
 */
public class MyYaoTwoAdapter extends BaseAdapter {

    private List<MyYaoTwo.DataBean> listData;
    private Context context;

    public MyYaoTwoAdapter(List<MyYaoTwo.DataBean> listData, Context context) {
        this.listData = listData;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_my_yao_two, null);
            viewHolder = new ViewHolder();
            viewHolder.teMyYaoTwo = (TextView) view.findViewById(R.id.teMyYaoTwo);   //邀请码
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.teMyYaoTwo.setText(listData.get(i).getInvitation_code());
        return view;
    }

    class ViewHolder {
        TextView teMyYaoTwo;   //邀请码
    }
}
