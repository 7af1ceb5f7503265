/*
 * Lays out all adapter cells in one row of pages and moves between pages by scrolling the content,
 * not by moving the children. Cells are rebuilt from the adapter on every change, and the delete
 * marks follow editMode. Touch handling is a small state machine driven by the down point. A
 * delayed long-press runnable may begin a drag; horizontal movement beyond the slop scrolls;
 * release then drops, snaps or taps. Page moves animate through the Scroller and computeScroll.
 * colCount and rowCount must both be set before any cell is laid out.
 */
package com.cy.browser.view.mainlable.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.cy.browser.R;
import com.cy.browser.callback.CompleteListener;
import com.cy.browser.callback.SizeListener;
import com.cy.browser.callback.StateListener;
import com.cy.browser.view.page.adapter.PageAdapter;

/**
 * The label editor's paged grid: colCount x rowCount cells a page, pages side by side, swiped
 * horizontally. A long press starts edit mode and drags the cell; dropping it on another cell moves
 * it there, and holding it at a side edge turns the page. In edit mode a cell's delete mark removes
 * it, and a tap elsewhere ends edit mode.
 * Callbacks: onAddPage gets (page count, true) for each page that appears and (page count, false)
 * before the last page goes; the page listener gets (width, new page index).
 */
public class ScrollLayout extends ViewGroup {
    /**
     * Fling speed in pixels per second, as computeCurrentVelocity(1000) gives; below it, a release
     * snaps to the nearest page.
     */
    private static final int SNAP_VELOCITY = 600;
    /**
     * Minimum time in milliseconds between two page turns while a dragged cell rests at an edge.
     */
    private static final long EDGE_FLIP_DELAY = 800;

    private PageAdapter adapter;
    private int colCount;
    private int rowCount;
    private int pageCount;
    private int currentPage;
    private boolean scrollEnabled;
    private boolean editMode;
    private StateListener addPageListener;
    private SizeListener pageChangedListener;
    private CompleteListener editModeListener;

    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private float downX, downY, lastX;
    private int downScrollX;
    private boolean scrolling;
    /**
     * Adapter position under the down point, or -1; both the long press and the edit-mode tap read
     * it.
     */
    private int touchedPosition = -1;
    private View dragView;
    private int dragPosition = -1;
    private long lastEdgeFlip;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            // Does nothing when the press began on no cell, such as an empty slot on the last
            // page.
            if (touchedPosition < 0) {
                return;
            }
            setEditMode(true);
            dragPosition = touchedPosition;
            // Children are in adapter order, so the adapter position is also the child index.
            dragView = getChildAt(dragPosition);
            dragView.setAlpha(0.7f);
            dragView.setScaleX(1.1f);
            dragView.setScaleY(1.1f);
        }
    };

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnAddPage(StateListener listener) {
        addPageListener = listener;
    }

    public void setOnPageChangedListener(SizeListener listener) {
        pageChangedListener = listener;
    }

    public void setOnEditModeListener(CompleteListener listener) {
        editModeListener = listener;
    }

    public void setAdapter(PageAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
        refresh();
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
        refresh();
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Shows the page at once; a page past the last shows the last.
     */
    public void setCurrentPage(int page) {
        // Clamped to [0, pageCount - 1]; asking for page 5 with 3 pages shows page 2, and with no
        // pages it shows page 0.
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        // A running snap is stopped so computeScroll cannot move the content away again.
        scroller.forceFinished(true);
        scrollTo(currentPage * getWidth(), 0);
    }

    public void showFirstPage() {
        setCurrentPage(0);
        // setCurrentPage itself reports nothing, so this call reports page 0 explicitly.
        if (pageChangedListener != null) {
            pageChangedListener.onSizeChanged(getWidth(), 0);
        }
    }

    private int perPage() {
        return colCount * rowCount;
    }

    /**
     * Rebuilds the cells from the adapter and reports the pages that appeared.
     */
    private void refresh() {
        // Every cell is recreated with a null convertView, so no views are reused.
        removeAllViews();
        // Until the adapter and both counts are set there are no cells.
        if (adapter == null || perPage() == 0) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, this);
            // The delete mark follows editMode, so rebuilt cells keep the current mode.
            cell.findViewById(R.id.lable_item_delete).setVisibility(editMode ? VISIBLE : GONE);
            addView(cell);
        }
        // Ceiling division: 10 items at 4 x 2 cells give (10 + 7) / 8 = 2 pages.
        int pages = (adapter.getCount() + perPage() - 1) / perPage();
        // Each new page is reported one by one, with the running count, so going from 1 to 3 pages
        // sends 2 and then 3.
        while (pageCount < pages) {
            pageCount++;
            if (addPageListener != null) {
                addPageListener.onStateChanged(pageCount, true);
            }
        }
        // Also lowers the count without a report; delete sends its report before calling this
        // method.
        pageCount = pages;
    }

    private void setEditMode(boolean on) {
        editMode = on;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).findViewById(R.id.lable_item_delete).setVisibility(on ? VISIBLE : GONE);
        }
        // Only leaving edit mode is reported.
        if (!on && editModeListener != null) {
            editModeListener.onComplete();
        }
    }

    private void delete(int position) {
        // The page count after removing one cell, worked out before the adapter changes: 9 items
        // at 8 per page give (8 + 7) / 8 = 1, fewer than 2 pages.
        int pages = (adapter.getCount() - 1 + perPage() - 1) / perPage();
        if (pages < pageCount) {
            if (addPageListener != null) {
                addPageListener.onStateChanged(pages, false);
            }
            // Setting the count first means the refresh below finds no new pages to report.
            pageCount = pages;
        }
        adapter.delete(position);
        refresh();
        // When the current page no longer exists, the view snaps back to the new last page.
        if (currentPage > 0 && currentPage >= pageCount) {
            snapToPage(pageCount - 1);
        }
    }

    private void snapToPage(int page) {
        page = Math.max(0, Math.min(page, pageCount - 1));
        int dx = page * getWidth() - getScrollX();
        // Duration is one millisecond per pixel, capped at 500 ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx), 500));
        invalidate();
        if (page != currentPage) {
            // The new page is recorded and reported at the start of the animation, not when it
            // ends.
            currentPage = page;
            if (pageChangedListener != null) {
                pageChangedListener.onSizeChanged(getWidth(), page);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Standard Scroller loop: each frame moves to the animated position and asks for another
        // frame until the scroll is done.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (perPage() == 0) {
            return;
        }
        // Every cell gets an exact share of the view, whatever the cell asks for; integer division
        // drops the remainder.
        int cellWidth = MeasureSpec.makeMeasureSpec(width / colCount, MeasureSpec.EXACTLY);
        int cellHeight = MeasureSpec.makeMeasureSpec(height / rowCount, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellWidth, cellHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (perPage() == 0) {
            return;
        }
        int width = r - l;
        int cellWidth = width / colCount;
        int cellHeight = (b - t) / rowCount;
        for (int i = 0; i < getChildCount(); i++) {
            // Cell i sits on page i / perPage, offset by one view width per page. With 8 per page,
            // 4 columns, a width of 400 and a height of 600, cell 9 lands at left 400 + 100 = 500
            // and top 0.
            int index = i % perPage();
            int left = i / perPage() * width + index % colCount * cellWidth;
            int top = index / colCount * cellHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
        // Outside a snap or finger scroll, a relayout keeps the content aligned on the current
        // page.
        if (scroller.isFinished() && !scrolling) {
            scrollTo(currentPage * width, 0);
        }
    }

    /**
     * The adapter position under a touch point of the current page, or -1.
     */
    private int positionAt(float x, float y) {
        if (perPage() == 0 || x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            return -1;
        }
        // Touch points are relative to the view, so only the current page's cells are found. In a
        // 400 x 600 view with 4 x 2 cells, (150, 300) gives column 1 and row 1, which is position
        // 5 on page 0.
        int col = (int) (x / (getWidth() / colCount));
        int row = (int) (y / (getHeight() / rowCount));
        int position = currentPage * perPage() + row * colCount + col;
        return col < colCount && row < rowCount && position < getChildCount() ? position : -1;
    }

    private boolean onDeleteMark(int position, float x, float y) {
        View cell = getChildAt(position);
        View mark = cell.findViewById(R.id.lable_item_delete);
        // Converts the touch to the cell's own coordinates, adding the scroll offset because cells
        // are laid out in content coordinates. The mark's bounds are relative to its parent, so
        // the mark is taken as a direct child of the cell.
        float cx = x + getScrollX() - cell.getLeft();
        float cy = y - cell.getTop();
        return cx >= mark.getLeft() && cx <= mark.getRight() && cy >= mark.getTop() && cy <= mark.getBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = y;
                downScrollX = getScrollX();
                scrolling = false;
                touchedPosition = positionAt(x, y);
                // The long press fires unless a move past the slop or the release removes it
                // first.
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                // Every down is consumed, so this view receives the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragView != null) {
                    // Adds the scroll change since the down point, so the cell stays under the
                    // finger while edge flips scroll the page.
                    dragView.setTranslationX(x - downX + getScrollX() - downScrollX);
                    dragView.setTranslationY(y - downY);
                    long now = System.currentTimeMillis();
                    // An edge turn needs at least EDGE_FLIP_DELAY since the last one and a
                    // finished snap; the edge zones are the outer eighths of the width.
                    if (now - lastEdgeFlip > EDGE_FLIP_DELAY && scroller.isFinished()) {
                        if (x < getWidth() / 8f && currentPage > 0) {
                            lastEdgeFlip = now;
                            snapToPage(currentPage - 1);
                        } else if (x > getWidth() * 7 / 8f && currentPage < pageCount - 1) {
                            lastEdgeFlip = now;
                            snapToPage(currentPage + 1);
                        }
                    }
                    return true;
                }
                // Movement past the slop in either axis cancels the long press, but only
                // horizontal movement with scrolling enabled starts a page scroll.
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    removeCallbacks(longPress);
                    if (scrollEnabled && Math.abs(x - downX) > touchSlop) {
                        scrolling = true;
                    }
                }
                if (scrolling) {
                    int target = getScrollX() + (int) (lastX - x);
                    // Finger scrolling is clamped between the first and the last page.
                    scrollTo(Math.max(0, Math.min(target, (pageCount - 1) * getWidth())), 0);
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                boolean up = event.getAction() == MotionEvent.ACTION_UP;
                if (dragView != null) {
                    dragView.setTranslationX(0);
                    dragView.setTranslationY(0);
                    dragView.setAlpha(1f);
                    dragView.setScaleX(1f);
                    dragView.setScaleY(1f);
                    dragView = null;
                    int target = positionAt(x, y);
                    // A drop on an empty slot, on the cell's own place, or on a cancel leaves the
                    // order alone. A long press released without moving stays in edit mode.
                    if (up && target >= 0 && target != dragPosition) {
                        adapter.exchange(dragPosition, target);
                        refresh();
                    }
                } else if (scrolling) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    // A positive x velocity means the finger moved right, so the view goes to the
                    // previous page; snapToPage clamps at either end.
                    if (velocity > SNAP_VELOCITY) {
                        snapToPage(currentPage - 1);
                    } else if (velocity < -SNAP_VELOCITY) {
                        snapToPage(currentPage + 1);
                    } else {
                        // Rounds to the page whose half holds the centre: a scrollX of 250 with a
                        // width of 400 gives (250 + 200) / 400 = page 1.
                        snapToPage((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
                    }
                } else if (up && editMode) {
                    // In edit mode a plain tap on a delete mark removes that cell; any other tap
                    // ends edit mode.
                    if (touchedPosition >= 0 && onDeleteMark(touchedPosition, x, y)) {
                        delete(touchedPosition);
                    } else {
                        setEditMode(false);
                    }
                }
                scrolling = false;
                // The tracker is recycled after every gesture, and the next down obtains a new
                // one.
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }
}
