/*
 * Scales a layout designed for a 1080-pixel-wide reference screen (or 1920×1080) to the real
 * screen by multiplying sizes, margins, padding and text size by the factors stored in
 * Global.mScaleX and Global.mScaleY. A setScale overload must run first, with an Activity, so
 * those factors hold real values. scaleProcess and scaleProcessTextView then read the factors and
 * rewrite a view's layout params in place, returning the values from before scaling.
 * getBitmapFromView renders a view into its drawing cache, and getScalePxValue scales a single
 * pixel value.
 */
package com.ww.wwutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WWScreenUtil implements IConstans{
	/**
	 * 
	 * @Title: setScale 设置屏幕缩放比 1080P参数
	 * @param context
	 * @return void
	 */
	public static void setScale(Context context) {
		// The context must be an Activity, or the cast throws ClassCastException. On a 720px-wide
		// screen mScaleX = 720/1080 ≈ 0.667, and Y reuses that factor so proportions are kept.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenx = dm.widthPixels;

		Global.mScaleX = screenx / 1080.0F;
		Global.mScaleY = Global.mScaleX;
	}

	/**
	 * 
	 * @Title: setScale 设置屏幕缩放比
	 * @param context
	 * @param style
	 *            0->1920*1080 1->1080p 其他->1080p
	 * @return void
	 */
	public static void setScale(Context context, int style) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenx = dm.widthPixels;
		int screeny = dm.heightPixels;

		// With style 0 each axis is scaled on its own, e.g. a 1280×720 screen gives X = 1280/1920
		// ≈ 0.667 and Y = 720/1080 ≈ 0.667. Case 1 and every other value both fall back to
		// width-only scaling.
		switch (style) {
		case 0:
			Global.mScaleX = screenx / 1920.0F;
			Global.mScaleY = screeny / 1080.0F;
			break;
		case 1:
			Global.mScaleX = screenx / 1080.0F;
			Global.mScaleY = Global.mScaleX;
			break;
		default:
			Global.mScaleX = screenx / 1080.0F;
			Global.mScaleY = Global.mScaleX;
			break;
		}
	}

	/**
	 * type picks the LayoutParams class to cast to, and it must match the params the view really
	 * has, or the cast throws. Each call multiplies the current values again, so calling twice on
	 * one view scales it twice.
	 */
	public static int[] scaleProcess(View v, int type) {
		if (v == null) {
			return null;
		}

		// The result holds the width, height, top, left, bottom and right margins from before
		// scaling. Type 3 fills only the first two slots, and an unknown type leaves all six at 0
		// and changes nothing.
		int[] result = new int[6];
		switch(type){
		case 0:
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) v
			.getLayoutParams();
			result[0] = llp.width;
			result[1] = llp.height;
			result[2] = llp.topMargin;
			result[3] = llp.leftMargin;
			result[4] = llp.bottomMargin;
			result[5] = llp.rightMargin;
			// Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep
			// their meaning. Math.ceil rounds up, e.g. 100 × 0.667 = 66.7 gives 67.
			if (llp.width > 0) {
				llp.width = (int) Math.ceil(llp.width * Global.mScaleX);
			}
			if (llp.height > 0) {
				llp.height = (int) Math.ceil(llp.height * Global.mScaleY);
			}
			llp.topMargin = (int) Math.ceil(llp.topMargin * Global.mScaleY);
			llp.leftMargin = (int) Math.ceil(llp.leftMargin * Global.mScaleX);
			llp.bottomMargin = (int) Math.ceil(llp.bottomMargin * Global.mScaleY);
			llp.rightMargin = (int) Math.ceil(llp.rightMargin * Global.mScaleX);
			
			v.setLayoutParams(llp);

			// LinearLayout的padding也要一起处理
			int paddingTop = (int) Math.ceil(v.getPaddingTop()
					* Global.mScaleX);
			int paddingLeft = (int) Math.ceil(v.getPaddingLeft()
					* Global.mScaleX);
			int paddingRight = (int) Math.ceil(v.getPaddingRight()
					* Global.mScaleX);
			int paddingBottom = (int) Math.ceil(v.getPaddingBottom()
					* Global.mScaleX);
			// All four paddings, top and bottom included, use mScaleX, while the vertical margins
			// use mScaleY. The two factors differ only with style 0 on a screen that is not 16:9.
			v.setPadding(paddingLeft, paddingTop, paddingRight,
					paddingBottom);
			break;
			
		case 1:
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v
					.getLayoutParams();
			result[0] = rlp.width;
			result[1] = rlp.height;
			result[2] = rlp.topMargin;
			result[3] = rlp.leftMargin;
			result[4] = rlp.bottomMargin;
			result[5] = rlp.rightMargin;
			if (rlp.width > 0) {
				rlp.width = (int) Math.ceil(rlp.width * Global.mScaleX);
			}
			if (rlp.height > 0) {
				rlp.height = (int) Math.ceil(rlp.height * Global.mScaleY);
			}
			rlp.topMargin = (int) Math.ceil(rlp.topMargin * Global.mScaleY);
			rlp.leftMargin = (int) Math.ceil(rlp.leftMargin * Global.mScaleX);
			rlp.bottomMargin = (int) Math.ceil(rlp.bottomMargin * Global.mScaleY);
			rlp.rightMargin = (int) Math.ceil(rlp.rightMargin * Global.mScaleX);
			
			v.setLayoutParams(rlp);

			// RelativeLayout的padding也要一起处理
			int paddingTop_re = (int) Math.ceil(v.getPaddingTop()
					* Global.mScaleX);
			int paddingLeft_re = (int) Math.ceil(v.getPaddingLeft()
					* Global.mScaleX);
			int paddingRight_re = (int) Math.ceil(v.getPaddingRight()
					* Global.mScaleX);
			int paddingBottom_re = (int) Math.ceil(v.getPaddingBottom()
					* Global.mScaleX);
			v.setPadding(paddingLeft_re, paddingTop_re, paddingRight_re,
					paddingBottom_re);
			break;
			
		case 2:
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) v
			.getLayoutParams();
			result[0] = flp.width;
			result[1] = flp.height;
			result[2] = flp.topMargin;
			result[3] = flp.leftMargin;
			result[4] = flp.bottomMargin;
			result[5] = flp.rightMargin;
			if (flp.width > 0) {
				flp.width = (int) Math.ceil(flp.width * Global.mScaleX);
			}
			if (flp.height > 0) {
				flp.height = (int) Math.ceil(flp.height * Global.mScaleY);
			}
			flp.topMargin = (int) Math.ceil(flp.topMargin * Global.mScaleY);
			flp.leftMargin = (int) Math.ceil(flp.leftMargin * Global.mScaleX);
			flp.bottomMargin = (int) Math.ceil(flp.bottomMargin * Global.mScaleY);
			flp.rightMargin = (int) Math.ceil(flp.rightMargin * Global.mScaleX);
			
			v.setLayoutParams(flp);

			// FrameLayout的padding也要一起处理
			int paddingTop_flp = (int) Math.ceil(v.getPaddingTop()
					* Global.mScaleX);
			int paddingLeft_flp = (int) Math.ceil(v.getPaddingLeft()
					* Global.mScaleX);
			int paddingRight_flp = (int) Math.ceil(v.getPaddingRight()
					* Global.mScaleX);
			int paddingBottom_flp = (int) Math.ceil(v.getPaddingBottom()
					* Global.mScaleX);
			v.setPadding(paddingLeft_flp, paddingTop_flp, paddingRight_flp,
					paddingBottom_flp);
			break;
			
		case 3:
			// Base ViewGroup.LayoutParams has no margins, and padding is not touched here, so only
			// width and height change.
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			result[0] = lp.width;
			result[1] = lp.height;
			if (lp.width > 0) {
				lp.width = (int) Math.ceil(lp.width * Global.mScaleX);
			}
			if (lp.height > 0){
				lp.height = (int) Math.ceil(lp.height * Global.mScaleY);
				
			}
			v.setLayoutParams(lp);
			break;
			
		}
		
		return result;
	}
	
	/**
	 * 缩放设置TextView
	 * 
	 * @param v
	 */
	public static void scaleProcessTextView(TextView v) {
		if (v != null) {
			// getTextSize returns pixels, so the size is set back with COMPLEX_UNIT_PX to avoid
			// applying density a second time, e.g. 48px × 0.667 gives 32px.
			float size = v.getTextSize();
			size *= Global.mScaleX;
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
	/**
	 * 缩放设置TextView；Layout参数；具体type对应参数0:LinearLayout,1:RelativeLayout,2:FrameLayout,3:ViewGroup
	 * 
	 * @param v
	 */
	public static int[] scaleProcessTextView(TextView v, int type) {
		if (v == null) {
			return null;
		}
		// The layout is scaled before the text size, and the array returned is the one from
		// scaleProcess.
		int[] result = scaleProcess(v, type);
		scaleProcessTextView(v);
		return result;
	}

	/**
	 * 设置某个View的属性 v,获取bitmap
	 */

	public static Bitmap getBitmapFromView(View view) {
		// The old cache is dropped so the new bitmap reflects the current content. UNSPECIFIED
		// specs let the view take its own preferred size whatever its parent allows, and layout at
		// (0,0) applies that size before drawing.
		view.destroyDrawingCache();
		// 测量View的宽高
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// 更新 View 布局
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// 设置允许其缓存图片
		view.setDrawingCacheEnabled(true);
		// 开始生成画图缓存
		Bitmap bitmap = view.getDrawingCache(true);

		return bitmap;
	}

	/**
	 * 获取缩放后的像素值
	 * 
	 * @param value
	 * @return value;
	 */
	public static int getScalePxValue(int value) {
		// The result is truncated, not rounded up as in scaleProcess, so 100 × 0.667 = 66.7 gives
		// 66.
		float v = value * Global.mScaleX;
		return (int) v;
	}

	

}
