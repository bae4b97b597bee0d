/*
 * Reuses the parent adapter's one-string-per-row display unchanged, only passing the list and
 * context through.
 */
package com.zalnerio.server.adapters;

import android.content.Context;

import java.util.List;

/**
 * 我的邀请的adapter：每行一个邀请码，和二级、三级邀请的显示相同
 */
public class MyYaoAdapter extends MyTwoAdapter {

    public MyYaoAdapter(List<String> listData, Context context) {
        super(listData, context);
    }
}
