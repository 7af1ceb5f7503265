// Stand-in for SmartRefreshLayout: pulling the content down past its top starts a refresh and tells the listener.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private final int refreshDistance;
    private boolean refreshEnabled = true;
    private View header;
    private OnRefreshListener listener;
    private RefreshState state = RefreshState.None;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setEnableRefresh(boolean enabled) {
        refreshEnabled = enabled;
    }

    /** The app only turns load-more off and sets no load-more listener, so nothing to do. */
    public void setEnableLoadMore(boolean enabled) {
    }

    /** Shown at the top while pulling and refreshing. */
    public void setRefreshHeader(View refreshHeader) {
        if (header != null) {
            removeView(header);
        }
        header = refreshHeader;
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        listener = refreshListener;
    }

    public void finishRefresh() {
        // Hides the header at once, while SmartRefreshLayout animates the header back after a
        // short delay.
        setState(RefreshState.None);
    }

    public RefreshState getState() {
        return state;
    }

    private void setState(RefreshState newState) {
        state = newState;
        if (header != null) {
            header.setVisibility(newState == RefreshState.None ? GONE : VISIBLE);
        }
    }

    private boolean contentAtTop() {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return content == null || content == header || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return refreshEnabled && state == RefreshState.None && ev.getY() - downY > touchSlop && contentAtTop();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!refreshEnabled || state == RefreshState.Refreshing) {
            return false;
        }
        float pulled = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The header only shows or hides and the content stays put; SmartRefreshLayout
                // drags both with the finger and switches to ReleaseToRefresh past its trigger
                // distance, a state this stub lacks, so the release test measures the pull
                // instead.
                setState(pulled > touchSlop && contentAtTop() ? RefreshState.PullDownToRefresh : RefreshState.None);
                break;
            case MotionEvent.ACTION_UP:
                if (state == RefreshState.PullDownToRefresh && pulled >= refreshDistance) {
                    setState(RefreshState.Refreshing);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else {
                    setState(RefreshState.None);
                }
                break;
            default:
                setState(RefreshState.None);
        }
        return true;
    }
}
