/*
 * Draws a dimmed layer over the whole view with a rounded cut-out around an anchor view, and for
 * guide type 2 writes a hint line above or below the cut-out. The cut-out is recomputed on every
 * draw from both views' window positions, so it follows the anchor after layout without further
 * calls. Every touch is consumed, and a finished tap (ACTION_UP) calls the guide listener.
 */
package com.tormetra.publiccode.noveltranscode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A shadow over the menu with a hole around the anchor row, and a hint beside it; a tap on it goes
 * to the guide listener.
 */
public class MyGuideShadowView extends View {

    public interface GuideClickListener {
        void onClick();
    }

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GuideClickListener listener;
    private TextView anchorText;
    private LinearLayout anchorRow;
    private int guideType;

    public MyGuideShadowView(Context context) {
        this(context, null);
    }

    public MyGuideShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowPaint.setColor(0x99000000);
        textPaint.setColor(Color.WHITE);
        applyHintTextSize(context);
    }

    /** The context whose screen density sizes the hint. */
    public void applyHintTextSize(Context context) {
        // scaledDensity follows the user's font-size setting, so the 15 here behaves like 15sp.
        textPaint.setTextSize(15 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setGuideClickListener(GuideClickListener listener) {
        this.listener = listener;
    }

    /** The hole goes round the row (or the text without it); the caller places the arrow. */
    public void setAnchorViews(TextView text, LinearLayout row, View arrow) {
        anchorText = text;
        anchorRow = row;
        invalidate();
    }

    /** 2: the bookmarks guide (novels read are kept under bookmarks/history). */
    public void setGuideType(int type) {
        guideType = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF hole = holeRect();
        Path path = new Path();
        // With EVEN_ODD, the area covered by both the full rectangle and the rounded hole is left
        // unfilled, which is what cuts the hole out of the shadow.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (hole != null) {
            path.addRoundRect(hole, 12, 12, Path.Direction.CW);
        }
        canvas.drawPath(path, shadowPaint);
        if (hole != null && guideType == 2) {
            // When the hole is in the lower half, the baseline sits one text height above its top;
            // otherwise it sits two text heights below its bottom. E.g. a 45px text size with the
            // hole's top at 1200 in a 1600-high view gives y = 1155.
            float y = hole.top > getHeight() / 2f ? hole.top - textPaint.getTextSize() : hole.bottom + 2 * textPaint.getTextSize();
            canvas.drawText("看过的小说在书签/历史里找", hole.left, y, textPaint);
        }
    }

    private RectF holeRect() {
        View anchor = anchorRow != null ? anchorRow : anchorText;
        // A zero width means the anchor has not been laid out yet, so the whole view is shaded
        // with no hole and no hint.
        if (anchor == null || anchor.getWidth() == 0) {
            return null;
        }
        int[] self = new int[2];
        int[] other = new int[2];
        getLocationInWindow(self);
        anchor.getLocationInWindow(other);
        // Both positions are in window coordinates, so subtracting this view's own offset gives
        // the anchor's place in this view's drawing space.
        float left = other[0] - self[0];
        float top = other[1] - self[1];
        return new RectF(left, top, left + anchor.getWidth(), top + anchor.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onClick();
        }
        // Returning true for every event keeps touches from reaching the views under the shadow.
        return true;
    }
}
