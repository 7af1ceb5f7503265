/*
 * Draws the controller's pages and turns them on touches, auto-read steps and turnPage calls.
 * Every turn first asks the controller for the neighbouring position. A null answer is reported to
 * the reader as an edge; otherwise the turn is committed with controller.go. In the animated modes
 * PageAnimation draws both pages by calling back drawPage while it runs, and onDraw keeps
 * invalidating until it settles. In SCROLL mode scrollOffset holds how far the current page has
 * moved up, with the next page drawn beneath it.
 */
package com.cy.browser.yuedu.page;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cy.browser.reader.ReaderSettings;
import com.cy.browser.yuedu.page.animation.PageAnimation;
import com.tormetra.publiccode.noveltranscode.FictionBean;
import com.tormetra.publiccode.util.AppPrefs;

/**
 * Shows a book page by page. A tap on the left or right third, a horizontal drag, the volume keys
 * (through the controller) or auto-read turn pages; a tap in the middle is handed to the reader.
 * In SCROLL mode the pages run on vertically, and auto-read scrolls them.
 */
public class PageView extends View implements PageAnimation.PageDrawer {

    public interface ReaderListener {
        /** No page is loaded in the direction of a turn. */
        void onEdgeReached();

        /** First reader start: point at read-aloud. */
        void showReadAloudBar();

        /** A page turn began (menus give way). */
        void onPageTouch();

        /** The middle of the page was tapped. */
        void onMiddleTapped();
    }

    private final PageAnimation animation;
    /**
     * How far a finger must move before a touch counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private NovelPageController controller;
    private ReaderListener readerListener;
    private PageAnimation.Mode mode;
    private int direction = 1;
    private float downX;
    private float downY;
    /**
     * Y of the previous move event, so SCROLL mode scrolls by the change since that event.
     */
    private float lastY;
    /**
     * Set once the touch leaves the slop; ACTION_UP uses it to tell a tap from a drag.
     */
    private boolean moved;
    /**
     * Set when a drag found no page to turn to, so the rest of that gesture neither starts an
     * animation nor reports the edge again.
     */
    private boolean blocked;
    /**
     * SCROLL mode only: how many pixels the current page is moved up, kept between 0 and the view
     * height.
     */
    private float scrollOffset;
    /**
     * Counts auto-read steps in the paged modes; every hundredth step turns a page.
     */
    private int autoSteps;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animation = new PageAnimation(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setAnimationMode(PageAnimation.Mode.getPageMode(ReaderSettings.getInstance().getPageMode()));
    }

    /** Shows the book from its first page, listened to by the reader. */
    public NovelPageController createController(FictionBean book, NovelPageController.PageListener pageListener,
                                                ReaderListener readerListener) {
        this.readerListener = readerListener;
        controller = new NovelPageController(this, book, pageListener);
        setAnimationMode(controller.getMode());
        final NovelPageController created = controller;
        if (book != null) {
            // after the caller holds the controller, as its listener asks it about the page
            post(new Runnable() {
                @Override
                public void run() {
                    // Skips the move if createController was called again before the post ran.
                    if (created == controller) {
                        created.moveTo(created.getCurChapterPos(), created.getCurPagePos());
                    }
                }
            });
        }
        invalidate();
        return controller;
    }

    public void setReaderListener(ReaderListener listener) {
        readerListener = listener;
        if (listener != null && AppPrefs.getGuideNovel(getContext())) {
            listener.showReadAloudBar();
        }
    }

    /** Direction of the next page turn that gives none itself: 1 forward, -1 back, 0 none. */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    void setAnimationMode(PageAnimation.Mode mode) {
        this.mode = mode;
        // A running animation is abandoned and the scroll position reset, so no frame mixes two
        // modes.
        animation.abort();
        animation.setMode(mode);
        scrollOffset = 0;
        invalidate();
    }

    /** One step of auto-read, called every intervalMs: a hundredth of a page. */
    public void autoScrollStep(int intervalMs) {
        if (controller == null || getHeight() == 0) {
            return;
        }
        if (mode == PageAnimation.Mode.SCROLL) {
            // Example: a 1000px high view scrolls 10px per step, a full page every 100 steps. The
            // paged modes instead turn once per 100 steps.
            scrollPages(getHeight() / 100f);
        } else if (++autoSteps >= 100) {
            autoSteps = 0;
            turnPage(1);
        }
    }

    /** Turns a page in the given direction (0 takes the direction set last), with the mode's animation. */
    public void turnPage(int turn) {
        if (turn == 0) {
            turn = direction;
        }
        if (controller == null || turn == 0) {
            return;
        }
        int[] target = controller.neighbour(turn);
        if (target == null) {
            if (readerListener != null) {
                readerListener.onEdgeReached();
            }
            return;
        }
        if (readerListener != null) {
            readerListener.onPageTouch();
        }
        // Animated modes start and release at once with completion, so the turn plays out by
        // itself. The controller moves immediately and the animation only draws the change.
        if (mode != PageAnimation.Mode.NONE && mode != PageAnimation.Mode.SCROLL) {
            animation.start(turn, controller.position(), target);
            animation.release(true, getWidth());
        }
        scrollOffset = 0;
        controller.go(target, true);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size gives no layout, so the controller is told only of a real size.
        if (controller != null && w > 0 && h > 0) {
            controller.onSizeChanged();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A chapter flagged by reloadOnShow is laid out again when the view reappears with a size.
        if (visibility == VISIBLE && controller != null && controller.reloadOnShow && getWidth() > 0) {
            controller.onSizeChanged();
        }
    }

    @Override
    public void drawPage(Canvas canvas, int[] position) {
        controller.drawPage(canvas, position);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (controller == null) {
            canvas.drawColor(ReaderSettings.getInstance().getBackgroundColor());
            return;
        }
        // computeOffset advances the animation. While it runs, the animation draws both pages
        // through drawPage, and the view redraws until it stops moving.
        boolean moving = animation.computeOffset();
        if (animation.isRunning()) {
            animation.draw(canvas, getWidth(), getHeight(), this);
            if (moving) {
                invalidate();
            }
            return;
        }
        int[] current = controller.position();
        // The current page is shifted up by scrollOffset and the next page drawn one view height
        // below it, filling the gap.
        if (mode == PageAnimation.Mode.SCROLL && scrollOffset > 0) {
            canvas.save();
            canvas.translate(0, -scrollOffset);
            drawPage(canvas, current);
            int[] next = controller.neighbour(1);
            if (next != null) {
                canvas.translate(0, getHeight());
                drawPage(canvas, next);
            }
            canvas.restore();
            return;
        }
        drawPage(canvas, current);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cuts off an unfinished animation.
                if (animation.isRunning()) {
                    animation.abort();
                }
                downX = x;
                downY = y;
                lastY = y;
                moved = false;
                blocked = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves inside the touch slop are swallowed, so a tap stays a tap.
                if (!moved && Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop) {
                    return true;
                }
                if (!moved) {
                    moved = true;
                    if (readerListener != null) {
                        readerListener.onPageTouch();
                    }
                }
                if (mode == PageAnimation.Mode.SCROLL) {
                    // Dragging up makes lastY - y positive, which scrolls forward.
                    scrollPages(lastY - y);
                    lastY = y;
                } else if (mode != PageAnimation.Mode.NONE && !blocked) {
                    if (!animation.isRunning()) {
                        // Dragging left turns forward and dragging right turns back. The direction
                        // is fixed when the gesture's animation starts.
                        int turn = x < downX ? 1 : -1;
                        int[] target = controller.neighbour(turn);
                        if (target == null) {
                            blocked = true;
                            if (readerListener != null) {
                                readerListener.onEdgeReached();
                            }
                            return true;
                        }
                        animation.start(turn, controller.position(), target);
                    }
                    animation.drag(x - downX);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // Taps split the width into thirds. At 1080px, x below 360 turns back, above
                    // 720 turns forward, and anything between is a middle tap.
                    if (x < getWidth() / 3f) {
                        turnPage(-1);
                    } else if (x > getWidth() * 2 / 3f) {
                        turnPage(1);
                    } else if (readerListener != null) {
                        readerListener.onMiddleTapped();
                    }
                } else if (mode == PageAnimation.Mode.NONE) {
                    // Without animation, a drag beyond the slop turns one page on release.
                    if (Math.abs(x - downX) > touchSlop) {
                        turnPage(x < downX ? 1 : -1);
                    }
                } else if (mode != PageAnimation.Mode.SCROLL && animation.isRunning()) {
                    int turn = animation.getDirection();
                    int[] target = controller.neighbour(turn);
                    // The turn completes only if the finger ends more than an eighth of the width
                    // from its start in the turn's direction; at 1080px a forward turn needs x -
                    // downX below -135. Otherwise the page slides back and the position is
                    // unchanged.
                    boolean complete = target != null && (x - downX) * -turn > getWidth() / 8f;
                    animation.release(complete, getWidth());
                    if (complete) {
                        controller.go(target, true);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (animation.isRunning()) {
                    // A cancelled gesture always slides the page back.
                    animation.release(false, getWidth());
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Moves the vertical run of pages by dy (SCROLL mode), turning pages at their edges. */
    private void scrollPages(float dy) {
        scrollOffset += dy;
        // Checked first: with no next page the offset is pinned at 0, and the edge is reported
        // only for a forward move. This also guarantees neighbour(1) is non-null in the next
        // branch.
        if (scrollOffset > 0 && controller.neighbour(1) == null) {
            scrollOffset = 0;
            if (dy > 0 && readerListener != null) {
                readerListener.onEdgeReached();
            }
        } else if (scrollOffset >= getHeight()) {
            // Past a full page, the next page becomes current and the leftover offset carries
            // over.
            scrollOffset -= getHeight();
            controller.go(controller.neighbour(1), true);
        } else if (scrollOffset < 0) {
            int[] previous = controller.neighbour(-1);
            if (previous == null) {
                scrollOffset = 0;
            } else {
                // Scrolling above the current page makes the previous page current. An offset of
                // -30 at a 1000px height becomes 970, leaving the last 30px of the previous page
                // at the top; with no previous page the offset is pinned at 0.
                scrollOffset += getHeight();
                controller.go(previous, true);
            }
        }
        invalidate();
    }
}
