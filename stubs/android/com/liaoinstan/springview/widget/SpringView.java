// Stand-in for the SpringView pull-to-refresh container: a pull-down calls onRefresh until onFinishFreshAndLoad.
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

// A drag down past the header's trigger calls onRefresh and holds the header open until
// onFinishFreshAndLoad; a drag up calls onLoadmore and springs back.
public class SpringView extends FrameLayout {

    public enum Type {FOLLOW}

    public enum Give {BOTH}

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private OnFreshListener listener;
    private View header;
    private Give give = Give.BOTH;
    private final int slop;
    private final int trigger;
    private float downY;
    // How far the content is moved: > 0 pulled down, < 0 pulled up.
    private float offset;
    private boolean refreshing;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = (int) (64 * getResources().getDisplayMetrics().density);
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(View header) {
        if (this.header != null) removeView(this.header);
        this.header = header;
        header.setVisibility(INVISIBLE);
        addView(header, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setGive(Give give) {
        this.give = give;
    }

    // FOLLOW, the only type here: the header moves down together with the content.
    public void setType(Type type) {
    }

    public void onFinishFreshAndLoad() {
        refreshing = false;
        moveTo(0);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) return getChildAt(i);
        }
        return null;
    }

    private void moveTo(float y) {
        offset = y;
        View c = content();
        if (c != null) c.setTranslationY(y);
        if (header != null) {
            header.setVisibility(y > 0 ? VISIBLE : INVISIBLE);
            header.setTranslationY(Math.min(y, trigger) - header.getHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing) {
            float dy = ev.getY() - downY;
            View c = content();
            if (c != null && (dy > slop && !c.canScrollVertically(-1)
                    || dy < -slop && give == Give.BOTH && !c.canScrollVertically(1))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) moveTo((ev.getY() - downY) / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (refreshing) return true;
                if (offset >= trigger) {
                    refreshing = true;
                    moveTo(trigger);
                    if (listener != null) listener.onRefresh();
                } else {
                    // A pull-up past the trigger calls onLoadmore but springs back at once, with
                    // no footer held open until onFinishFreshAndLoad as in the library.
                    boolean loadMore = offset <= -trigger;
                    moveTo(0);
                    if (loadMore && listener != null) listener.onLoadmore();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
