/*
 * Binds message entities to msg_item rows for a ListView, reusing each row's views through a
 * ViewHolder kept in the view tag. Each row shows the message's push time and content, both
 * trimmed. The list is held by reference, so changes to it appear once the owner calls
 * notifyDataSetChanged.
 */
package com.zalnerio.server.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnerio.server.R;
import com.zalnerio.server.entitys.MyMsgQREntity;

import java.util.List;

/*
* 消息列表
* */

public class MsgAdapter extends BaseAdapter {
    private List<MyMsgQREntity.DataBean> listData;
    private Context context;

    public MsgAdapter(List<MyMsgQREntity.DataBean> listData, Context context) {
        this.listData = listData;
        this.context = context;
    }

    /**
     * Leaves listData and context null. getCount then reports 0, so no row is built from this
     * instance.
     */
    public MsgAdapter() {

    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount, this has no null check, so it needs the list from the other
        // constructor.
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled row already carries its holder in its tag; only a new row is inflated and has
        // its views looked up.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.msg_item, null);
            viewHolder = new ViewHolder();
            viewHolder.msgportrait = (ImageView) view.findViewById(R.id.msgportrait);
            viewHolder.msg = (TextView) view.findViewById(R.id.msg);        //信息
            viewHolder.msgtime = (TextView) view.findViewById(R.id.msgtime);//时间
            viewHolder.msgDetails = (TextView) view.findViewById(R.id.msgDetails);//信息详情

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Log.e("listData", "listData=" + listData.size());
        MyMsgQREntity.DataBean dataBean = listData.get(i);
        // Both getters must return non-null values, because toString() is called on them directly.
        String msgtime = dataBean.getPropellingtime().toString().trim();
        String msgDetails = dataBean.getContent().toString().trim();

        viewHolder.msgtime.setText(msgtime);        //时间
        viewHolder.msgDetails.setText(msgDetails);  //信息详情
        return view;
    }

    class ViewHolder {
        ImageView msgportrait;//头像
        TextView msg;          //信息
        TextView msgtime;      //时间
        TextView msgDetails;  //信息详情
    }
}
