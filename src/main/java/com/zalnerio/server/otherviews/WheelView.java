/*
 * Shows a vertical list of strings as a picker wheel. setItems pads the list with offset blank
 * rows above and below, and when layout params exist it sizes the view to 2*offset+1 rows, so the
 * selected item sits in the middle row. After a finger lifts, scrollerTask polls every 50 ms until
 * scrolling stops, then rounds to the nearest row, snaps to it and reports the choice through
 * OnWheelViewListener. All rows share one height, measured from the first row created.
 */
package com.zalnerio.server.otherviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直滚动的一列文字，停止滚动后对齐到最近的一项并回调选中项
 */
public class WheelView extends ScrollView {

    /**
     * 选中回调
     */
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private LinearLayout views;
    private List<String> items = new ArrayList<>();
    /** 选中项上下各留的空行数 */
    private int offset = 1;
    /** 选中项在items中的下标 */
    private int seletedIndex = 0;
    /**
     * Pixel height of one row, measured once from the first TextView built; scroll positions
     * divide by it to get indexes.
     */
    private int itemHeight = 0;
    /**
     * Scroll position from the previous poll; an unchanged value means scrolling has stopped.
     */
    private int lastScrollY;
    private OnWheelViewListener onWheelViewListener;

    /** 滚动停止检测：50毫秒内位置不变即认为停止 */
    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            if (lastScrollY != getScrollY()) {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
                return;
            }
            // No rows have been created yet, so no index can be computed.
            if (itemHeight == 0) {
                return;
            }
            // Because of the blank rows, scrollY index*itemHeight centres item index. With
            // itemHeight 100, scrollY 260 rounds to 3, then is clamped to the last item.
            int index = Math.round((float) getScrollY() / itemHeight);
            index = Math.max(0, Math.min(index, items.size() - 1));
            seletedIndex = index;
            smoothScrollTo(0, index * itemHeight);
            onSeletedCallBack();
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    /**
     * 设置选中项上下的空行数
     */
    public void setOffset(int offset) {
        // Read only when setItems builds the rows, so set it before calling setItems.
        this.offset = offset;
    }

    /**
     * 设置数据，布局完成后滚到选中项并回调
     */
    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(createView(""));
        }
        for (String item : items) {
            views.addView(createView(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createView(""));
        }
        // 控件高度为显示的行数乘以行高
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            // With offset 1 and itemHeight 100 the view becomes 300 px tall: one row above the
            // selection and one below.
            lp.height = itemHeight * (offset * 2 + 1);
            setLayoutParams(lp);
        }
        setSeletion(seletedIndex);
    }

    /**
     * 设置选中项下标
     */
    public void setSeletion(final int position) {
        seletedIndex = position;
        // Posted so the scroll runs after the new rows are laid out; the callback then reports the
        // item.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, seletedIndex * itemHeight);
                onSeletedCallBack();
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setTextColor(Color.BLACK);
        tv.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        tv.setPadding(padding, padding, padding, padding);
        tv.setText(item);
        if (itemHeight == 0) {
            tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = tv.getMeasuredHeight();
        }
        return tv;
    }

    private void onSeletedCallBack() {
        // Out-of-range indexes, such as a selection set before any items, are skipped without a
        // callback.
        if (onWheelViewListener != null && seletedIndex >= 0 && seletedIndex < items.size()) {
            onWheelViewListener.onSelected(seletedIndex, items.get(seletedIndex));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Each lift restarts stop detection from the current position, and polling continues
            // until the fling settles.
            lastScrollY = getScrollY();
            removeCallbacks(scrollerTask);
            postDelayed(scrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }
}
