/*
 * Image view whose zoom, pan and tap handling live in a PhotoViewAttacher built for it. Almost
 * every public method forwards to that attacher, and each image setter tells it to update after
 * the new picture is set. The attacher is created only after the ImageView constructor returns, so
 * calls made during that constructor pass through null checks. A scale type requested then is held
 * in pendingScaleType and applied once the attacher exists.
 */
package com.cy.browser.view.photowall;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class TPhotoView extends AppCompatImageView {
	private final PhotoViewAttacher attacher;
	/**
	 * Has no initializer, so a value stored while the super constructor runs is not reset
	 * afterwards.
	 */
	private ImageView.ScaleType pendingScaleType;
	public TPhotoView(Context context) {
		this(context, null);
	}

	public RectF getDisplayRect() {
		return this.attacher.getDisplayRect();
	}

	public float getMaxScale() {
		return this.attacher.getMaxScale();
	}

	public float getMidScale() {
		return this.attacher.getMidScale();
	}

	public float getMinScale() {
		return this.attacher.getMinScale();
	}

	public float getScale() {
		return this.attacher.getScale();
	}

	@Override
	public ImageView.ScaleType getScaleType() {
		return this.attacher.getScaleType();
	}

	/**
	 * The attacher is released before the view's own detach handling runs.
	 */
	@Override
	protected void onDetachedFromWindow() {
		this.attacher.cleanup();
		super.onDetachedFromWindow();
	}

	public void setAllowParentInterceptOnEdge(boolean allowParentIntercept) {
		this.attacher.setAllowParentInterceptOnEdge(allowParentIntercept);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (this.attacher != null) {
			this.attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (this.attacher != null) {
			this.attacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (this.attacher != null) {
			this.attacher.update();
		}
	}

	public void setMaxScale(float maxScale) {
		this.attacher.setMaxScale(maxScale);
	}

	public void setMidScale(float midScale) {
		this.attacher.setMidScale(midScale);
	}

	public void setMinScale(float minScale) {
		this.attacher.setMinScale(minScale);
	}

	/**
	 * Long clicks are handed to the attacher rather than registered on the view itself.
	 */
	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {
		this.attacher.setOnLongClickListener(l);
	}

	public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
		this.attacher.setOnMatrixChangeListener(listener);
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		this.attacher.setOnPhotoTapListener(listener);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		this.attacher.setOnViewTapListener(listener);
	}

	@Override
	public void setScaleType(ImageView.ScaleType scaleType) {
		if (this.attacher != null) {
			this.attacher.setScaleType(scaleType);
		} else {
			// called from the super constructor before the attacher exists
			this.pendingScaleType = scaleType;
		}
	}

	public void setTouchCallBack(TouchCallBack l) {
		this.attacher.setTouchCallBack(l);
	}

	public void setZoomable(boolean zoomable) {
		this.attacher.setZoomable(zoomable);
	}

	public interface TouchCallBack {
		void onTouchChanged(boolean touching);
	}

	public TPhotoView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public TPhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		// Calls the ImageView version directly so the view draws through its image matrix; the
		// override would only store the type as pending at this point.
		super.setScaleType(ImageView.ScaleType.MATRIX);
		this.attacher = new PhotoViewAttacher(this);
		if (this.pendingScaleType != null) {
			setScaleType(this.pendingScaleType);
			this.pendingScaleType = null;
		}
	}
}
