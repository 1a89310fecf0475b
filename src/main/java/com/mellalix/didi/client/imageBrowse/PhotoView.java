package com.mellalix.didi.client.imageBrowse;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Zoomable picture page: the picture fits the view (scale 1); pinch zooms between the minimum
 * scale and MAX_SCALE, a drag moves a zoomed picture. A single tap clicks the back button given to
 * the constructor. While the picture is not zoomed, or a drag reaches its left or right edge, the
 * parent pager gets the touch so it can change page.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3.0f;

	private final Button mBackButton;
	private float mMinScale = 1.0f;
	/** picture fitted to the view */
	private final Matrix mBaseMatrix = new Matrix();
	/** the user's zoom and move on top of the fit */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context, Button backButton) {
		super(context);
		mBackButton = backButton;
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				float target = Math.max(mMinScale, Math.min(MAX_SCALE, scale * factor));
				factor = target / scale;
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkAndApply();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mBackButton != null) {
					mBackButton.performClick();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress() || getScale() <= mMinScale) {
					return false;
				}
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndApply();
				// At the left or right edge in the drag's direction the pager takes over.
				RectF rect = getDisplayRect();
				boolean atEdge = (distanceX < 0 && rect.left >= 0) || (distanceX > 0 && rect.right <= getWidth());
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(!atEdge);
				}
				return true;
			}
		});
	}

	/** Sets the smallest zoom and zooms the picture to it, centred. */
	public void setMinScale(float minScale) {
		mMinScale = minScale;
		mSuppMatrix.setScale(minScale, minScale, getWidth() / 2f, getHeight() / 2f);
		checkAndApply();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateBaseMatrix();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/** Fits the picture into the view and puts the zoom back to the minimum. */
	private void updateBaseMatrix() {
		// Called from ImageView's constructor too, before these fields exist.
		if (mBaseMatrix == null) {
			return;
		}
		Drawable d = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (d == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : viewWidth;
		int dh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : viewHeight;
		mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, viewWidth, viewHeight),
				Matrix.ScaleToFit.CENTER);
		mSuppMatrix.setScale(mMinScale, mMinScale, viewWidth / 2f, viewHeight / 2f);
		checkAndApply();
	}

	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null) {
			mDisplayRect.setEmpty();
			return mDisplayRect;
		}
		int dw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : getWidth();
		int dh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : getHeight();
		mDisplayRect.set(0, 0, dw, dh);
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mDrawMatrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/** Keeps the picture centred when smaller than the view and edge to edge when larger. */
	private void checkAndApply() {
		RectF rect = getDisplayRect();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		float deltaX = 0;
		float deltaY = 0;
		if (rect.height() <= viewHeight) {
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		if (rect.width() <= viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ViewParent parent = getParent();
		if (event.getAction() == MotionEvent.ACTION_DOWN && parent != null) {
			// Zoomed: this view keeps the gesture until a drag reaches an edge.
			parent.requestDisallowInterceptTouchEvent(getScale() > mMinScale);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
