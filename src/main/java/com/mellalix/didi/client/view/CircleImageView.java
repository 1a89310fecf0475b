/*
 * Paints the picture through a BitmapShader scaled to cover the circle, so the image is cropped at
 * its centre rather than stretched, then strokes the ring over the outer edge. The drawable's
 * bitmap is cached in mBitmap, and each setImage override clears it so the next onDraw builds it
 * again. Sizes come from the view's box less its padding, and the circle's diameter is the smaller
 * side. onDraw does not call super, so only this circle is drawn.
 */
package com.mellalix.didi.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mellalix.didi.client.R;

/**
 * 圆形头像: draws the picture cropped to the largest centred circle, with an optional ring
 * (attrs border_width, border_color).
 */
public class CircleImageView extends ImageView {
	private static final int DEFAULT_BORDER_COLOR = Color.WHITE;

	/**
	 * Ring width in pixels; 0 by default, which draws no ring.
	 */
	private int mBorderWidth;
	private int mBorderColor;
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	/** The drawable as a bitmap; null until the next draw after the picture changed. */
	private Bitmap mBitmap;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, DEFAULT_BORDER_COLOR);
		a.recycle();
		// Stroke style, so the ring is an outline and does not fill the picture.
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mBitmap = null;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mBitmap = null;
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		mBitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn before layout gives the view a size, or while it has no picture.
		if (drawable == null || width <= 0 || height <= 0) {
			return;
		}
		if (mBitmap == null) {
			mBitmap = toBitmap(drawable, width, height);
		}
		// Example: a 220×180 view with 10 px padding on each side gives a 200×160 box, radius 80
		// and centre (110, 90); with a 4 px border the picture circle has radius 76.
		float radius = Math.min(width, height) / 2f;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float inner = radius - mBorderWidth;

		if (mBitmap != null && inner > 0) {
			// Centre crop of the bitmap onto the inner circle.
			int bw = mBitmap.getWidth();
			int bh = mBitmap.getHeight();
			// The larger ratio lets both sides cover the diameter; e.g. a 300×200 bitmap and inner
			// 76 give max(0.507, 0.76) = 0.76, so the bitmap becomes 228×152.
			float scale = Math.max(2 * inner / bw, 2 * inner / bh);
			mShaderMatrix.setScale(scale, scale);
			// Moves the scaled bitmap so that its centre sits on the circle's centre, trimming
			// equal amounts from both sides.
			mShaderMatrix.postTranslate(cx - bw * scale / 2f, cy - bh * scale / 2f);
			// CLAMP repeats edge pixels past the bitmap, though cover scaling leaves none of them
			// inside the circle.
			BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(mShaderMatrix);
			mBitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, inner, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			// A stroke is centred on its path, so a radius of radius − width/2 puts the ring
			// between inner and radius, e.g. 78 for a radius of 80 and a width of 4, covering 76
			// to 80.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		// A BitmapDrawable's own bitmap is used as it is, at its own size, without being redrawn.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Shapes and colours have no size of their own: they fill the view.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
