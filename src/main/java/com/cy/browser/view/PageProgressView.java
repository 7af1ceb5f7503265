/*
 * Keeps one progress value and redraws on every change, filling a rectangle from the left edge
 * whose width is proportional to that value.
 */
package com.cy.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin page-load bar. Nothing is drawn at 0 or at 100 (finished).
 */
public class PageProgressView extends View {
    private final Paint paint = new Paint();
    private int progress;

    public PageProgressView(Context context) {
        this(context, null);
    }

    public PageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2D7FF9);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Invalidating schedules onDraw, so each update is drawn on the next frame.
        invalidate();
    }

    public void reset() {
        setProgress(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0 && progress < 100) {
            // Float division keeps partial pixels: at a width of 1080 and progress 40 the bar ends
            // at 432 px.
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        }
    }
}
