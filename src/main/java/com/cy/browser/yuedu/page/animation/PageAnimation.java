package com.cy.browser.yuedu.page.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * A horizontal page turn: the page leaving ("from") and the page arriving ("to") drawn at the
 * current offset of the turn, by mode. SCROLL is drawn by the PageView itself; NONE has no turn.
 */
public class PageAnimation {

    /** The page-turn modes, by the index the settings keep (0..4). */
    public enum Mode {
        COVER, SIMULATION, SLIDE, SCROLL, NONE;

        public static Mode[] getAllPageMode() {
            return values();
        }

        public static Mode getPageMode(int index) {
            Mode[] all = values();
            return index >= 0 && index < all.length ? all[index] : COVER;
        }
    }

    /** Draws one page, given as {chapter, page}, at the canvas origin. */
    public interface PageDrawer {
        void drawPage(Canvas canvas, int[] position);
    }

    private final Scroller scroller;
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
            new int[]{0x66000000, 0x00000000});
    private Mode mode = Mode.COVER;
    private int direction;
    private float offset;
    private int[] from;
    private int[] to;
    private boolean released;

    public PageAnimation(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** Starts a turn: direction 1 shows the next page, -1 the previous one. */
    public void start(int direction, int[] from, int[] to) {
        scroller.forceFinished(true);
        this.direction = direction;
        this.from = from;
        this.to = to;
        offset = 0;
        released = false;
    }

    public int getDirection() {
        return direction;
    }

    /** The finger's horizontal move; the page never moves against the direction of the turn. */
    public void drag(float dx) {
        offset = direction > 0 ? Math.min(0, dx) : Math.max(0, dx);
    }

    /** Lets go: the turn runs to its end (complete) or back to where it began. */
    public void release(boolean complete, int width) {
        released = true;
        int target = complete ? -direction * width : 0;
        scroller.startScroll((int) offset, 0, target - (int) offset, 0, 300);
    }

    /** Advances a released turn; true while it still moves (a dragged turn does not move by itself). */
    public boolean computeOffset() {
        if (!released) {
            return false;
        }
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrX();
            return true;
        }
        direction = 0;
        released = false;
        return false;
    }

    /** A turn is being dragged or is settling. */
    public boolean isRunning() {
        return direction != 0;
    }

    public void abort() {
        scroller.forceFinished(true);
        direction = 0;
        released = false;
    }

    public void draw(Canvas canvas, int width, int height, PageDrawer drawer) {
        if (mode == Mode.SLIDE) {
            drawAt(canvas, from, offset, width, height, drawer);
            drawAt(canvas, to, offset + direction * width, width, height, drawer);
            return;
        }
        int shadowWidth = mode == Mode.SIMULATION ? width / 6 : width / 30;
        float edge;
        if (direction > 0) {
            drawAt(canvas, to, 0, width, height, drawer);
            drawAt(canvas, from, offset, width, height, drawer);
            edge = width + offset;
        } else {
            drawAt(canvas, from, 0, width, height, drawer);
            drawAt(canvas, to, offset - width, width, height, drawer);
            edge = offset;
        }
        shadow.setBounds((int) edge, 0, (int) edge + shadowWidth, height);
        shadow.draw(canvas);
    }

    private void drawAt(Canvas canvas, int[] position, float x, int width, int height, PageDrawer drawer) {
        canvas.save();
        canvas.translate(x, 0);
        canvas.clipRect(0, 0, width, height);
        drawer.drawPage(canvas, position);
        canvas.restore();
    }
}
