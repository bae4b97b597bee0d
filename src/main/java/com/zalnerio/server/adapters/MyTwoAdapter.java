/*
 * Backs a list view where each row shows one string from the given list in a single TextView.
 * getView inflates item_my_two only when no recycled row is offered, caches the TextView in a
 * ViewHolder stored as the row's tag, and reads that holder back on reuse, so each later bind is
 * just a setText.
 */
package com.zalnerio.server.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnerio.server.R;

import java.util.List;

/**
 * 我的二级、三级邀请的adapter
 */
public class MyTwoAdapter extends BaseAdapter {

    private List<String> listData;
    private Context context;

    public MyTwoAdapter(List<String> listData, Context context) {
        this.listData = listData;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the view never asks getView for one.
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
            view = LayoutInflater.from(context).inflate(R.layout.item_my_two, null);
            viewHolder = new ViewHolder();
            viewHolder.teMyTwo = (TextView) view.findViewById(R.id.teMyTwo);   //邀请码
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.teMyTwo.setText(listData.get(i));
        return view;
    }

    class ViewHolder {
        TextView teMyTwo;   //邀请码
    }
}
