/*
 * Binds order entities to orderitem rows showing the departure time, the addresses and down
 * fields, and a status label chosen from the status code. Views are reused through a ViewHolder
 * kept in the tag.
 */
package com.zalnerio.server.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.entitys.WholeOrderEntity;

import java.util.List;

/**
 * 全部订单Adapter
 */
public class WholeOrderAdapter extends BaseAdapter {
    private Context context;
    private List<WholeOrderEntity.DataBean> wholeOrderDataList;

    public WholeOrderAdapter(Context context, List<WholeOrderEntity.DataBean> wholeOrderDataList) {
        this.context = context;
        this.wholeOrderDataList = wholeOrderDataList;
    }

    @Override
    public int getCount() {
        // The list must be non-null; there is no fallback to 0 as in UserRecordAdapter.
        return wholeOrderDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return wholeOrderDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only a new row is inflated and has its views looked up; a recycled one reuses the holder
        // from its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.orderitem, null);
            viewHolder = new ViewHolder();
            viewHolder.start = (TextView) view.findViewById(R.id.start);                 //起始地点
            viewHolder.end = (TextView) view.findViewById(R.id.end);                     //终点，目的地
            viewHolder.startTime = (TextView) view.findViewById(R.id.startTime);        //订单起始时间
            viewHolder.state = (TextView) view.findViewById(R.id.state);             //订单状态
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        // The ListView asks only for positions below getCount, so with a non-null list this check
        // passes whenever getView runs.
        if (wholeOrderDataList.size() > 0) {
            WholeOrderEntity.DataBean wholeOrderData = wholeOrderDataList.get(i);
            wholeOrderData.getRid().toString();
            // getStatus() must be non-null. The trimmed code is compared as a string, so " 4 "
            // still shows the completed label.
            String statusc = wholeOrderData.getStatus().toString().trim();
            // Status 3 to 7 and 9 each have a label. An empty status or any other value, such as
            // "8", shows no state, also in a recycled row.
            viewHolder.state.setText("");
            if (!TextUtils.isEmpty(statusc)) {
                if (statusc.equals("3")) {
                    viewHolder.state.setText("正在进行");
                } else if (statusc.equals("4")) {
                    viewHolder.state.setText("已完成");
                } else if (statusc.equals("5")) {
                    viewHolder.state.setText("待收款");
                } else if (statusc.equals("6")) {
                    viewHolder.state.setText("行程中");
                } else if (statusc.equals("7")) {
                    viewHolder.state.setText("待评价");
                } else if (statusc.equals("9")) {
                    viewHolder.state.setText("已取消");
                }
            }

            // getGotime, getAddresses and getDown must all be non-null; each value is trimmed
            // before display.
            viewHolder.startTime.setText(wholeOrderData.getGotime().toString().trim());
            viewHolder.start.setText(wholeOrderData.getAddresses().toString().trim());
            viewHolder.end.setText(wholeOrderData.getDown().toString().trim());
        }


        return view;
    }

    class ViewHolder {
        TextView start;     //起始地点
        TextView end;       //终点
        TextView startTime; //订单开始时间
        TextView state;    //状态
    }
}
