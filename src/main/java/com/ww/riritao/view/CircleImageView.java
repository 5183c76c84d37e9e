/*
 * Replaces ImageView's own drawing with a circle. onDraw turns the current drawable into a bitmap
 * through getBitmap, paints it through a BitmapShader whose matrix scales and centres it like
 * centerCrop, then strokes the ring on top. The image circle shrinks by the border width, so the
 * ring never covers the picture. The setters store a value and invalidate, so the next draw uses
 * it.
 */
package com.ww.riritao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image cropped to a centred circle, with an optional ring border of
 * the given colour and width around it.
 */
public class CircleImageView extends ImageView {

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	private int mBorderColor = 0xFFFFFFFF;
	private int mBorderWidth = 0;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBorderColor(int borderColor) {
		mBorderColor = borderColor;
		invalidate();
	}

	public void setBorderWidth(int borderWidth) {
		mBorderWidth = borderWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout, or when padding takes up the whole view, there is nothing to draw.
		if (width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float radius = Math.min(width, height) / 2f;

		// The image fills the circle inside the ring, scaled like centerCrop.
		Bitmap bitmap = getBitmap(getDrawable(), width, height);
		float imageRadius = radius - mBorderWidth;
		// When the border is at least as wide as the radius, only the ring is drawn.
		if (bitmap != null && imageRadius > 0) {
			// Example: a 100x80 view with a 4px border gives radius 40 and imageRadius 36. A
			// 200x100 bitmap then gets scale max(72/200, 72/100) = 0.72 and becomes 144x72, so
			// taking the larger factor makes it cover the 72px circle.
			float scale = Math.max(2 * imageRadius / bitmap.getWidth(), 2 * imageRadius / bitmap.getHeight());
			mShaderMatrix.setScale(scale, scale);
			// Moves the scaled bitmap so its centre lands on (cx, cy). In the 144x72 case, with cx
			// 50 and cy 40, the offset is (-22, 4).
			mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(mShaderMatrix);
			mBitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, imageRadius, mBitmapPaint);
		}

		if (mBorderWidth > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			// A stroke is centred on its path. With radius 40 and width 4, the path sits at 38 and
			// the ring spans 36 to 40, exactly between the image edge and the outer edge.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	/**
	 * A drawable without its own size (e.g. a colour) is drawn at the view's size.
	 */
	private Bitmap getBitmap(Drawable drawable, int width, int height) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
