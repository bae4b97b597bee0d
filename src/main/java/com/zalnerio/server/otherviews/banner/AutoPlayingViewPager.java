/*
 * Overlays a single-line caption on a ViewPager of network images and turns one page every
 * PLAY_DELAY ms while playing. initialize copies the list, and build installs the adapter and
 * shows the first title. startPlaying schedules mPlayTask on a main-thread Handler, and the task
 * reschedules itself until stopPlaying removes it. The caption follows onPageSelected, and an
 * image click reports its position and ad link to the listener.
 */
package com.zalnerio.server.otherviews.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的广告图：ViewPager显示网络图片，底部显示标题，每隔几秒翻到下一页，点击回调广告链接
 * 用法：initialize(list).build(); setOnPageItemClickListener(...); startPlaying();
 */
public class AutoPlayingViewPager extends FrameLayout {
    /** 自动翻页间隔（毫秒） */
    private static final int PLAY_DELAY = 3000;

    /**
     * 点击某一页的回调
     */
    public interface OnPageItemClickListener {
        void onPageItemClick(int position, String adLink);
    }

    private ViewPager mViewPager;
    private TextView mTitle;
    /**
     * Replaced wholesale by initialize; the adapter reads it at call time, so build must follow
     * initialize.
     */
    private List<AutoPlayInfo> mInfoList = new ArrayList<>();
    private OnPageItemClickListener mOnPageItemClickListener;
    /**
     * Bound to the main looper, so mPlayTask always turns pages on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mPlayTask = new Runnable() {
        @Override
        public void run() {
            if (mInfoList.size() > 1) {
                // Wraps to the first page: with 3 slides, page 2 goes to (2+1)%3 = 0. With one
                // slide or none, the task only waits.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mInfoList.size());
            }
            // Rescheduled every time, so the loop runs until stopPlaying removes the pending task.
            mHandler.postDelayed(this, PLAY_DELAY);
        }
    };

    public AutoPlayingViewPager(Context context) {
        super(context);
        init(context);
    }

    public AutoPlayingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setBackgroundColor(0x66000000);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitle.setSingleLine(true);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        mTitle.setPadding(padding, padding, padding, padding);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        // 翻页时更新标题
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position indexes mInfoList directly, because the adapter exposes exactly one
                // page per slide.
                mTitle.setText(mInfoList.get(position).getTitle());
            }
        });
    }

    /**
     * 设置轮播数据
     */
    public AutoPlayingViewPager initialize(List<AutoPlayInfo> infoList) {
        mInfoList = new ArrayList<>(infoList);
        return this;
    }

    /**
     * 按数据生成页面
     */
    public void build() {
        mViewPager.setAdapter(new BannerAdapter());
        if (!mInfoList.isEmpty()) {
            // Shows slide 0 and its caption; an empty list leaves the pager without pages and the
            // caption unchanged.
            mViewPager.setCurrentItem(0);
            mTitle.setText(mInfoList.get(0).getTitle());
        }
    }

    public void setOnPageItemClickListener(OnPageItemClickListener listener) {
        mOnPageItemClickListener = listener;
    }

    /**
     * 开始自动轮播
     */
    public void startPlaying() {
        // Removing first keeps a single pending task, so repeated calls restart the 3 s wait
        // instead of stacking.
        mHandler.removeCallbacks(mPlayTask);
        mHandler.postDelayed(mPlayTask, PLAY_DELAY);
    }

    /**
     * 停止自动轮播
     */
    public void stopPlaying() {
        mHandler.removeCallbacks(mPlayTask);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mInfoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page is a new ImageView into which Glide loads the URL asynchronously.
            final AutoPlayInfo info = mInfoList.get(position);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(info.getImageUrl()).into(imageView);
            // position and info are captured at creation, so the click reports the slide this page
            // was built for.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnPageItemClickListener != null) {
                        mOnPageItemClickListener.onPageItemClick(position, info.getAdLinks());
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // isViewFromObject matches by identity, so the view from instantiateItem is the one
            // removed here.
            container.removeView((View) object);
        }
    }
}
