/*
 * Binds transaction records to item_user_record rows showing the content, a signed balance and the
 * time. Rows are reused through a ViewHolder stored in the view tag. A null list counts as zero
 * rows, which the transaction screen relies on when the reply holds no data.
 */
package com.zalnerio.server.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.entitys.UserTranslatinRecord;

import java.util.List;

/**
 * 交易记录的adapter
 */
public class UserRecordAdapter extends BaseAdapter {

    private List<UserTranslatinRecord.DataBean> listData;
    private Context context;

    public UserRecordAdapter(List<UserTranslatinRecord.DataBean> listData, Context context) {
        this.listData = listData;
        this.context = context;
    }

    /**
     * Leaves listData null, so getCount gives 0 and getView is not reached.
     */
    public UserRecordAdapter() {

    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount, this has no null check.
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
            view = LayoutInflater.from(context).inflate(R.layout.item_user_record, null);
            viewHolder = new ViewHolder();

            viewHolder.contentMain = (TextView) view.findViewById(R.id.contentMain);	   		//订单号
            viewHolder.blanceMain = (TextView) view.findViewById(R.id.blanceMain);	        //价格
            viewHolder.timeMain = (TextView) view.findViewById(R.id.timeMain);			     //时间
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        UserTranslatinRecord.DataBean dataBean = listData.get(i);
        viewHolder.contentMain.setText(dataBean.getContent());//订单号
        // For example, ad "1" with balance 12.5 shows "+12.5", while "2" or any other value shows
        // "-12.5". getAd() must be non-null.
        if (listData.get(i).getAd().equals("1")) {//1,收益，2,支出
            viewHolder.blanceMain.setText("+" + dataBean.getBalance());//价格
        } else {
            viewHolder.blanceMain.setText("-" + dataBean.getBalance());
        }
        viewHolder.timeMain.setText(dataBean.getTime());
        return view;
    }

    class ViewHolder {
        TextView contentMain;   //订单号
        TextView blanceMain;   //价格
        TextView timeMain;     //时间
    }
}
