/*
 * Moves an ImageView's image matrix in response to touch. onTouch feeds every event to a
 * ScaleGestureDetector and a GestureDetector, and their callbacks change suppMatrix and then call
 * checkAndDisplayMatrix. That method clamps suppMatrix through checkMatrixBounds, pushes base
 * times supp to the view and notifies the matrix listener. onGlobalLayout, setScaleType and
 * setZoomable rebuild baseMatrix, which also drops the user's zoom. After cleanup clears
 * imageView, most methods return early.
 */
package com.cy.browser.view.photowall;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Pinch, double-tap and drag zoom for an ImageView drawn through a matrix (TPhotoView). The base
 * matrix fits the drawable by the scale type; the user's zoom and pan sit on top of it and are
 * kept inside the view. Double tap steps min, mid, max scale. While the image sits at a side
 * edge, a drag may go on to the parent (a pager).
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnMatrixChangedListener {
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Which side edge of the view the image reaches, set by checkMatrixBounds and read by onScroll
     * to decide whether the parent may take a drag.
     */
    private static final int EDGE_NONE = -1, EDGE_LEFT = 0, EDGE_RIGHT = 1, EDGE_BOTH = 2;

    private ImageView imageView;
    /**
     * Fit of the drawable to the view by scaleType; rebuilt by updateBaseMatrix.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan applied after baseMatrix; getScale reads its x scale, so 1 means the plain
     * fit.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch result of base then supp, overwritten on every getDrawMatrix call.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused output of getDisplayRect; callers get the same object each time, and the next call
     * changes it.
     */
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Scales are relative to the base fit, and double tap walks them in order, so it relies on min
     * below mid below max.
     */
    private float minScale = 1f, midScale = 1.75f, maxScale = 3f;
    private boolean allowParentIntercept = true;
    private boolean zoomable;
    private int scrollEdge = EDGE_BOTH;
    /**
     * Last seen view bounds; onGlobalLayout refits only when one of them changes.
     */
    private int viewTop, viewRight, viewBottom, viewLeft;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private OnMatrixChangedListener matrixListener;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private View.OnLongClickListener longClickListener;
    private TPhotoView.TouchCallBack touchCallBack;
    private FlingRunnable currentFling;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        view.setOnTouchListener(this);
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Pinching in works at any scale, pinching out only below maxScale, so one step
                // can overshoot: at 2.9 a factor of 1.1 gives 3.19.
                if (getScale() < maxScale || factor < 1f) {
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // A pinch also produces scroll events; they are skipped so the image does not jump
                // while it scales.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // GestureDetector's distances are old minus new position, so they are negated to
                // move the image with the finger.
                suppMatrix.postTranslate(-dx, -dy);
                checkAndDisplayMatrix();
                // at a side edge the parent may take the drag over
                if (allowParentIntercept && (scrollEdge == EDGE_BOTH
                        || (scrollEdge == EDGE_LEFT && dx <= -1f) || (scrollEdge == EDGE_RIGHT && dx >= 1f))) {
                    // dx is negative when the finger moves right, so at the left edge only a
                    // rightward drag of a pixel or more is handed over, and at the right edge only
                    // a leftward one. This undoes the ACTION_DOWN request, letting the parent
                    // intercept the rest of the gesture.
                    ViewParent parent = imageView.getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Each fling runs on a fresh runnable posted to the view; the next ACTION_DOWN
                // stops it through cancelFling.
                currentFling = new FlingRunnable();
                currentFling.fling(imageView.getWidth(), imageView.getHeight(), (int) vx, (int) vy);
                imageView.post(currentFling);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(imageView);
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below mid the tap goes to mid, from mid to below max it goes to max, and at max
                // or above back to min. With the defaults, taps from 1 give 1.75, then 3, then 1.
                float scale = getScale();
                if (scale < midScale) {
                    zoomTo(midScale, e.getX(), e.getY());
                } else if (scale < maxScale) {
                    zoomTo(maxScale, e.getX(), e.getY());
                } else {
                    zoomTo(minScale, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // getDisplayRect clamps suppMatrix before mapping, so the rect is where the image
                // is drawn.
                RectF rect = getDisplayRect();
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    // Photo tap coordinates are fractions of the shown image: a tap 50 px right of
                    // its left edge on a 200 px wide image gives x 0.25.
                    photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                    return true;
                }
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(imageView, e.getX(), e.getY());
                }
                return false;
            }
        });
        setZoomable(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // With zoom off or no drawable, false leaves the touch to the view's own handling.
        if (!zoomable || imageView == null || imageView.getDrawable() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = v.getParent();
                if (parent != null) {
                    // The parent, such as a pager, may not steal the gesture at first; onScroll
                    // gives it back at an edge.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // A new touch stops any running fling so the two do not move the image against
                // each other.
                cancelFling();
                if (touchCallBack != null) {
                    touchCallBack.onTouchChanged(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchCallBack != null) {
                    touchCallBack.onTouchChanged(false);
                }
                // A pinch may end below minScale; on release the zoom springs back to minScale
                // around the image's centre.
                if (getScale() < minScale) {
                    RectF rect = getDisplayRect();
                    if (rect != null) {
                        zoomTo(minScale, rect.centerX(), rect.centerY());
                    }
                }
                break;
        }
        // Both detectors see every event, down and up included, so their state stays consistent;
        // the event is always consumed.
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onGlobalLayout() {
        if (imageView == null || !zoomable) {
            return;
        }
        int top = imageView.getTop(), right = imageView.getRight(), bottom = imageView.getBottom(), left = imageView.getLeft();
        // Global layout fires often; refitting only on a real bounds change keeps the user's zoom,
        // since updateBaseMatrix resets suppMatrix.
        if (top != viewTop || bottom != viewBottom || left != viewLeft || right != viewRight) {
            viewTop = top;
            viewRight = right;
            viewBottom = bottom;
            viewLeft = left;
            updateBaseMatrix(imageView.getDrawable());
        }
    }

    public void cleanup() {
        if (imageView == null) {
            return;
        }
        // Afterwards imageView is null, so update, getDisplayRect and the matrix helpers do
        // nothing.
        imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        imageView.setOnTouchListener(null);
        cancelFling();
        matrixListener = null;
        photoTapListener = null;
        viewTapListener = null;
        imageView = null;
    }

    public RectF getDisplayRect() {
        checkMatrixBounds();
        return getDisplayRect(getDrawMatrix());
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMidScale() {
        return midScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    /**
     * Only the x scale is read; every postScale here uses the same factor on both axes, so it
     * stands for the zoom.
     */
    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ImageView.ScaleType type) {
        // MATRIX is the view's own drawing mode, not a fit of the attacher
        if (type != ImageView.ScaleType.MATRIX && type != scaleType) {
            // Changing the type refits at once and so discards the current zoom and pan.
            scaleType = type;
            update();
        }
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentIntercept = allow;
    }

    public void setMinScale(float scale) {
        minScale = scale;
    }

    public void setMidScale(float scale) {
        midScale = scale;
    }

    public void setMaxScale(float scale) {
        maxScale = scale;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public void setTouchCallBack(TPhotoView.TouchCallBack callBack) {
        touchCallBack = callBack;
    }

    public void setZoomable(boolean zoomable) {
        // Setting the flag refits or clears the matrices right away, so the constructor's call
        // also fits the first drawable.
        this.zoomable = zoomable;
        update();
    }

    /**
     * Refits the base matrix to the current drawable, or shows the drawable unzoomed when zoom is
     * off.
     */
    public void update() {
        if (imageView == null) {
            return;
        }
        if (zoomable) {
            updateBaseMatrix(imageView.getDrawable());
        } else {
            // With zoom off both matrices go to identity, so the view gets an identity image
            // matrix.
            baseMatrix.reset();
            suppMatrix.reset();
            imageView.setImageMatrix(getDrawMatrix());
        }
    }

    private void zoomTo(float scale, float focalX, float focalY) {
        // The factor is target over current: going from 1.75 to 3 multiplies by about 1.714 about
        // the focal point, which stays fixed on screen.
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focalX, focalY);
        checkAndDisplayMatrix();
    }

    private Matrix getDrawMatrix() {
        // Base first, then supp, so the user's zoom and pan act in view coordinates on top of the
        // fitted image.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        if (imageView == null || imageView.getDrawable() == null) {
            return null;
        }
        Drawable d = imageView.getDrawable();
        // The drawable's own bounds, mapped below into view coordinates.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(displayRect);
        return displayRect;
    }

    private void checkAndDisplayMatrix() {
        // Bounds are clamped before the matrix reaches the view, so an out-of-range pan is never
        // drawn.
        checkMatrixBounds();
        if (imageView == null) {
            return;
        }
        imageView.setImageMatrix(getDrawMatrix());
        if (matrixListener != null) {
            // The listener gets the shared displayRect, which stays valid only until the next
            // call.
            RectF rect = getDisplayRect(getDrawMatrix());
            if (rect != null) {
                matrixListener.onMatrixChanged(rect);
            }
        }
    }

    /**
     * Moves the zoom back so the image covers the view (or is centred where it is smaller) and
     * notes which side edge it touches.
     */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect == null) {
            return;
        }
        float height = rect.height(), width = rect.width();
        float deltaX = 0, deltaY = 0;
        int viewHeight = imageView.getHeight(), viewWidth = imageView.getWidth();
        // Vertically, an image no taller than the view is centred and a taller one has any gap at
        // top or bottom closed. In a view 1000 high, an image 600 high at top 100 moves by
        // (1000-600)/2-100 = 100, to top 200.
        if (height <= viewHeight) {
            deltaY = (viewHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        // Horizontally the same, and the branch records the edge. A narrow image gets EDGE_BOTH, a
        // wide one dragged past its left edge EDGE_LEFT, past its right edge EDGE_RIGHT, and one
        // covering the view EDGE_NONE.
        if (width <= viewWidth) {
            deltaX = (viewWidth - width) / 2 - rect.left;
            scrollEdge = EDGE_BOTH;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
            scrollEdge = EDGE_LEFT;
        } else if (rect.right < viewWidth) {
            deltaX = viewWidth - rect.right;
            scrollEdge = EDGE_RIGHT;
        } else {
            scrollEdge = EDGE_NONE;
        }
        // The correction goes into suppMatrix, so it persists and the next getDrawMatrix includes
        // it.
        suppMatrix.postTranslate(deltaX, deltaY);
    }

    private void updateBaseMatrix(Drawable d) {
        if (imageView == null || d == null) {
            return;
        }
        float viewWidth = imageView.getWidth(), viewHeight = imageView.getHeight();
        int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        baseMatrix.reset();
        // Factors that fill each dimension: a 500×250 drawable in a 1000×1000 view gives 2 and 4.
        float widthScale = viewWidth / dw, heightScale = viewHeight / dh;
        // CENTER keeps the intrinsic size and only centres it.
        if (scaleType == ImageView.ScaleType.CENTER) {
            baseMatrix.postTranslate((viewWidth - dw) / 2F, (viewHeight - dh) / 2F);
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            // CENTER_CROP takes the larger factor so the image covers the view. With the numbers
            // above it scales by 4 to 2000×1000 and shifts x by (1000-2000)/2 = -500.
            float scale = Math.max(widthScale, heightScale);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - dw * scale) / 2F, (viewHeight - dh * scale) / 2F);
        } else if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            // CENTER_INSIDE takes the smaller factor but never enlarges: with 2 and 4 the scale is
            // min(1, 2) = 1.
            float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - dw * scale) / 2F, (viewHeight - dh * scale) / 2F);
        } else {
            RectF src = new RectF(0, 0, dw, dh);
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // Every other type, FIT_CENTER included, maps the drawable rect onto the view rect
            // with the matching Matrix.ScaleToFit.
            Matrix.ScaleToFit fit = scaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                    : scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END
                    : scaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL
                    : Matrix.ScaleToFit.CENTER;
            baseMatrix.setRectToRect(src, dst, fit);
        }
        // A new fit drops the user's zoom and pan.
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    private void cancelFling() {
        if (currentFling != null) {
            currentFling.cancel();
            currentFling = null;
        }
    }

    private class FlingRunnable implements Runnable {
        private final ScrollerCompat scroller = ScrollerCompat.create(imageView.getContext());
        private int currentX, currentY;

        void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            // Scroll positions are the negated image offset: an image shifted 300 px left starts
            // at x 300.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int minX = 0, maxX = startX, minY = 0, maxY = startY;
            if (viewWidth < rect.width()) {
                // Where the image is wider than the view, the range runs from 0 to the overflow: a
                // 2000 px image in a 1000 px view gives 0 to 1000.
                maxX = Math.round(rect.width() - viewWidth);
            }
            if (viewHeight < rect.height()) {
                maxY = Math.round(rect.height() - viewHeight);
            }
            currentX = startX;
            currentY = startY;
            if (startX != maxX || startY != maxY) {
                // Velocities are negated because the scroll position grows as the image moves the
                // other way.
                scroller.fling(startX, startY, -velocityX, -velocityY, minX, maxX, minY, maxY, 0, 0);
            }
        }

        void cancel() {
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            // Ends the frame loop once the scroller finishes or is cancelled, or once cleanup has
            // cleared the view.
            if (imageView == null || !scroller.computeScrollOffset()) {
                return;
            }
            int newX = scroller.getCurrX(), newY = scroller.getCurrY();
            // Only the change since the last frame is applied, in the direction opposite to the
            // scroll position.
            suppMatrix.postTranslate(currentX - newX, currentY - newY);
            checkAndDisplayMatrix();
            currentX = newX;
            currentY = newY;
            // Reposts for the next animation frame until the scroller reports it is done.
            imageView.postOnAnimation(this);
        }
    }
}
