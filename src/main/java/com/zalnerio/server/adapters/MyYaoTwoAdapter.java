/*
 * Adapts a list of beans to the string-row adapter by extracting each invitation code up front, so
 * rows show codes in the beans' order.
 */
package com.zalnerio.server.adapters;

import android.content.Context;

import com.zalnerio.server.entitys.MyYaoTwo;

import java.util.ArrayList;
import java.util.List;

/**
 * 下级邀请的adapter：每行一个邀请码，和二级、三级邀请的显示相同
 */
public class MyYaoTwoAdapter extends MyTwoAdapter {

    public MyYaoTwoAdapter(List<MyYaoTwo.DataBean> listData, Context context) {
        super(codes(listData), context);
    }

    /**
     * Must be static because it runs inside the super call; a null list becomes empty, and a null
     * code stays in as an entry.
     */
    private static List<String> codes(List<MyYaoTwo.DataBean> listData) {
        List<String> codes = new ArrayList<>();
        if (listData != null) {
            for (MyYaoTwo.DataBean bean : listData) {
                codes.add(bean.getInvitation_code());
            }
        }
        return codes;
    }
}
