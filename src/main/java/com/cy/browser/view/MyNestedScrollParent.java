/*
 * Tracks the vertical distance of each gesture from its down point and turns it into a two-state
 * show/hide signal. The signal goes to the show/hide callback only when the state actually
 * changes. Touches are only observed, never intercepted, so child views such as the web page keep
 * scrolling as usual. The state persists across gestures, so many drags the same way produce one
 * callback.
 */
package com.cy.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical container of the browser page. It watches the drags of its children without taking
 * them: dragging the content up reports status 1 (hide the bars), dragging it down reports 0
 * (show them). The page callback is kept for a switch of pages; the layout holds only the
 * browser page (0).
 */
public class MyNestedScrollParent extends LinearLayout {
    /**
     * Minimum travel, in pixels, before a drag counts in either direction, so small jitters during
     * a tap report nothing.
     */
    private final int touchSlop;
    private float downY;
    /**
     * Starts at 0, so a first downward drag reports nothing; only an upward drag can produce the
     * first callback.
     */
    private int showStatus = 0;
    private OnChangePageCallback changePageCallback;
    private OnShowHideAnimationCallback showHideCallback;

    public interface OnChangePageCallback {
        void onChangePage(int position);
    }

    public interface OnShowHideAnimationCallback {
        void onShowHide(int showStatus);
    }

    public MyNestedScrollParent(Context context) {
        this(context, null);
    }

    public MyNestedScrollParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnChangePageCallback(OnChangePageCallback callback) {
        changePageCallback = callback;
    }

    public void setOnShowHideAnimationCallback(OnShowHideAnimationCallback callback) {
        showHideCallback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every gesture is measured from its own down point, not from the previous move.
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger moving up gives a negative dy: with a down at 500, a move to 470 and a
                // slop of 24, dy is -30, which is below -24, so status 1 is reported.
                float dy = ev.getY() - downY;
                if (dy < -touchSlop) {
                    report(1);
                } else if (dy > touchSlop) {
                    report(0);
                }
                break;
        }
        // Always false, so children receive the whole gesture and this view never gets its own
        // onTouchEvent for it.
        return false;
    }

    private void report(int status) {
        // Repeated moves in the same direction do not call the callback again.
        if (status != showStatus) {
            showStatus = status;
            if (showHideCallback != null) {
                showHideCallback.onShowHide(status);
            }
        }
    }
}
