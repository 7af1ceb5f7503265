/*
 * Gives callers one fling-and-poll scrolling API over two platform scrollers. create picks
 * Scroller before Gingerbread and OverScroller from Gingerbread on, and each subclass forwards
 * every call to the single instance it owns. Callers start a fling, then call computeScrollOffset
 * on each frame and read getCurrX and getCurrY while it returns true.
 */
package com.cy.browser.view.photowall;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

public abstract class ScrollerCompat {
	public abstract boolean computeScrollOffset();
	public abstract void forceFinished(boolean finished);
	public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY);
	public abstract int getCurrX();
	public abstract int getCurrY();

	/**
	 * Used below Gingerbread, where OverScroller is not available.
	 */
	private static class LegacyImpl extends ScrollerCompat {
		private Scroller mScroller;

		public LegacyImpl(Context context) {
			this.mScroller = new Scroller(context);
		}

		@Override
		public void forceFinished(boolean finished) {
			this.mScroller.forceFinished(finished);
		}

		@Override
		public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
			// Scroller has no overscroll range
			this.mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
		}

		@Override
		public boolean computeScrollOffset() {
			return this.mScroller.computeScrollOffset();
		}

		@Override
		public int getCurrY() {
			return this.mScroller.getCurrY();
		}

		@Override
		public int getCurrX() {
			return this.mScroller.getCurrX();
		}
	}

	/**
	 * TargetApi matches the version check in create, which builds this class only from Gingerbread
	 * on.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static class OverScrollerImpl extends ScrollerCompat {
		private OverScroller mScroller;

		public OverScrollerImpl(Context context) {
			this.mScroller = new OverScroller(context);
		}

		@Override
		public void forceFinished(boolean finished) {
			this.mScroller.forceFinished(finished);
		}

		/**
		 * Passes the overscroll range through, so the fling may run past the min and max bounds by
		 * up to overX and overY.
		 */
		@Override
		public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
			this.mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
		}

		@Override
		public boolean computeScrollOffset() {
			return this.mScroller.computeScrollOffset();
		}

		@Override
		public int getCurrY() {
			return this.mScroller.getCurrY();
		}

		@Override
		public int getCurrX() {
			return this.mScroller.getCurrX();
		}
	}

	public static ScrollerCompat create(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return new LegacyImpl(context);
		}
		return new OverScrollerImpl(context);
	}
}
