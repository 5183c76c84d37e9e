/*
 * Scales view sizes, margins, padding and text sizes from a 1080-pixel-wide design to the real
 * screen width. setScale must run first with an Activity to set the shared factor sScale; until
 * then the factor is 1.0 and scaling changes nothing. initScale walks a view tree, takes the
 * layout-params kind from each parent container and passes every child to scaleView, which scales
 * text and then layout through scaleProcess. Boolean view tags record what has already been
 * scaled, so walking the same views again does not compound the factor.
 */
package com.ww.wwutils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ww.riritao.R;

public class ScreenUtil_ {
	/**
	 * Selects which LayoutParams subclass scaleProcess casts to; the value must match the class
	 * the view actually has.
	 */
	public static final int LAYOUT_PARAMS_TYPE_LINEAR_LAYOUT = 0;

	public static final int LAYOUT_PARAMS_TYPE_RELATIVE_LAYOUT = 1;

	public static final int LAYOUT_PARAMS_TYPE_FRAME_LAYOUT = 2;
	
	public static final int LAYOUT_PARAMS_TYPE_VIEWGROUP = 3;

	public static final int BASE_SCREEN_WIDTH = 1080;

	public static final int BASE_SCREEN_HEIGHT = 1920;

	/**
	 * Length of the snapshot array returned by scaleProcess, indexed by the LAYOUT_PARAMS_WIDTH to
	 * LAYOUT_PARAMS_RIGHT_PADDING constants below.
	 */
	public static final int LAYOUT_PARAMS_COUNT = 10;

	public static final int LAYOUT_PARAMS_WIDTH = 0;

	public static final int LAYOUT_PARAMS_HEIGHT = 1;

	public static final int LAYOUT_PARAMS_TOP_MARGIN = 2;

	public static final int LAYOUT_PARAMS_LEFT_MARGIN = 3;

	public static final int LAYOUT_PARAMS_BOTTOM_MARGIN = 4;

	public static final int LAYOUT_PARAMS_RIGHT_MARGIN = 5;

	public static final int LAYOUT_PARAMS_TOP_PADDING = 6;

	public static final int LAYOUT_PARAMS_LEFT_PADDING = 7;

	public static final int LAYOUT_PARAMS_BOTTOM_PADDING = 8;

	public static final int LAYOUT_PARAMS_RIGHT_PADDING = 9;

	/**
	 * Ratio of real screen width to BASE_SCREEN_WIDTH, read by every scaling method.
	 */
	private static float sScale = 1.0F;

	public static void setScale(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float width = dm.widthPixels;
		// Only the width is used, so heights scale by the same ratio; a 540-pixel-wide screen
		// gives 540 / 1080 = 0.5.
		sScale = width / BASE_SCREEN_WIDTH;
	}

	/**
	 * Scales the view's layout params in place and returns their values from before scaling, or
	 * null if the view is null or already tagged as scaled. Only width, height and the four
	 * margins are recorded, so the padding slots stay 0. The view must already have layout params
	 * of the class paramType names, or the cast fails.
	 */
	public static int[] scaleProcess(View view, int paramType) {
		if (null == view) {
			return null;
		}

		Object o = view.getTag(R.id.is_scale_tag);
		if (o instanceof Boolean && (Boolean) o) {
			return null;
		}

		int[] layoutParamsInts = new int[LAYOUT_PARAMS_COUNT];

		switch (paramType) {
		case ScreenUtil_.LAYOUT_PARAMS_TYPE_LINEAR_LAYOUT:
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) view
					.getLayoutParams();

			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_WIDTH] = llp.width;
			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_HEIGHT] = llp.height;
			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_TOP_MARGIN] = llp.topMargin;
			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_LEFT_MARGIN] = llp.leftMargin;
			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_BOTTOM_MARGIN] = llp.bottomMargin;
			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_RIGHT_MARGIN] = llp.rightMargin;

			// Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT, which are negative
			// constants, pass through unchanged; at sScale 0.5 a width of 301 becomes ceil(150.5)
			// = 151.
			if (llp.width > 0) {
				llp.width = (int) Math.ceil(llp.width * sScale);
			}

			if (llp.height > 0) {
				llp.height = (int) Math.ceil(llp.height * sScale);
			}

			// Margins are scaled whatever their sign; ceil rounds toward positive infinity, so -3
			// at 0.5 gives -1.
			llp.topMargin = (int) Math.ceil(llp.topMargin * sScale);
			llp.leftMargin = (int) Math.ceil(llp.leftMargin * sScale);
			llp.bottomMargin = (int) Math.ceil(llp.bottomMargin * sScale);
			llp.rightMargin = (int) Math.ceil(llp.rightMargin * sScale);

			view.setLayoutParams(llp);
			// Padding is read from the view itself rather than from the params, and each side goes
			// through getScalePxValue.
			view.setPadding(getScalePxValue(view.getPaddingLeft()),
					getScalePxValue(view.getPaddingTop()),
					getScalePxValue(view.getPaddingRight()),
					getScalePxValue(view.getPaddingBottom()));
			break;
		case ScreenUtil_.LAYOUT_PARAMS_TYPE_RELATIVE_LAYOUT:
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) view
					.getLayoutParams();

			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_WIDTH] = rlp.width;
			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_HEIGHT] = rlp.height;
			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_TOP_MARGIN] = rlp.topMargin;
			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_LEFT_MARGIN] = rlp.leftMargin;
			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_BOTTOM_MARGIN] = rlp.bottomMargin;
			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_RIGHT_MARGIN] = rlp.rightMargin;

			if (rlp.width > 0) {
				rlp.width = (int) Math.ceil(rlp.width * sScale);
			}

			if (rlp.height > 0) {
				rlp.height = (int) Math.ceil(rlp.height * sScale);
			}

			rlp.topMargin = (int) Math.ceil(rlp.topMargin * sScale);
			rlp.leftMargin = (int) Math.ceil(rlp.leftMargin * sScale);
			rlp.bottomMargin = (int) Math.ceil(rlp.bottomMargin * sScale);
			rlp.rightMargin = (int) Math.ceil(rlp.rightMargin * sScale);

			view.setLayoutParams(rlp);
			view.setPadding(getScalePxValue(view.getPaddingLeft()),
					getScalePxValue(view.getPaddingTop()),
					getScalePxValue(view.getPaddingRight()),
					getScalePxValue(view.getPaddingBottom()));
			break;
		case ScreenUtil_.LAYOUT_PARAMS_TYPE_FRAME_LAYOUT:
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) view
					.getLayoutParams();

			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_WIDTH] = flp.width;
			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_HEIGHT] = flp.height;
			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_TOP_MARGIN] = flp.topMargin;
			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_LEFT_MARGIN] = flp.leftMargin;
			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_BOTTOM_MARGIN] = flp.bottomMargin;
			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_RIGHT_MARGIN] = flp.rightMargin;

			if (flp.width > 0) {
				flp.width = (int) Math.ceil(flp.width * sScale);
			}

			if (flp.height > 0) {
				flp.height = (int) Math.ceil(flp.height * sScale);
			}

			flp.topMargin = (int) Math.ceil(flp.topMargin * sScale);
			flp.leftMargin = (int) Math.ceil(flp.leftMargin * sScale);
			flp.bottomMargin = (int) Math.ceil(flp.bottomMargin * sScale);
			flp.rightMargin = (int) Math.ceil(flp.rightMargin * sScale);

			view.setLayoutParams(flp);
			view.setPadding(getScalePxValue(view.getPaddingLeft()),
					getScalePxValue(view.getPaddingTop()),
					getScalePxValue(view.getPaddingRight()),
					getScalePxValue(view.getPaddingBottom()));
			break;
		case ScreenUtil_.LAYOUT_PARAMS_TYPE_VIEWGROUP:
			// Plain ViewGroup.LayoutParams carry no margins, so only width and height are recorded
			// and scaled here.
			ViewGroup.LayoutParams vlp = view.getLayoutParams();

			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_WIDTH] = vlp.width;
			layoutParamsInts[ScreenUtil_.LAYOUT_PARAMS_HEIGHT] = vlp.height;
			
			if (vlp.width > 0) {
				vlp.width = (int) Math.ceil(vlp.width * sScale);
			}

			if (vlp.height > 0) {
				vlp.height = (int) Math.ceil(vlp.height * sScale);
			}

			view.setLayoutParams(vlp);
			view.setPadding(getScalePxValue(view.getPaddingLeft()),
					getScalePxValue(view.getPaddingTop()),
					getScalePxValue(view.getPaddingRight()),
					getScalePxValue(view.getPaddingBottom()));
			break;
		// An unknown paramType changes nothing, yet the view is still tagged as scaled and an
		// all-zero array is returned.
		default:
			break;
		}
		view.setTag(R.id.is_scale_tag, true);
		return layoutParamsInts;
	}

	public static void scaleProcessButton(Button view) {
		if (null == view) {
			return;
		}

		// Uses a different tag from layout scaling, so text and layout are each scaled at most
		// once, independently of each other.
		Object o = view.getTag(R.id.is_scale_fontsize_tag);
		if (o instanceof Boolean && (Boolean) o) {
			return;
		}

		// getTextSize is in pixels, so the new size is set with COMPLEX_UNIT_PX to avoid a second
		// density conversion; at sScale 0.5 a 30 px size becomes 15 px, with no rounding.
		float f = view.getTextSize();
		f *= sScale;
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
		view.setTag(R.id.is_scale_fontsize_tag, true);
	}

	public static void scaleProcessTextView(TextView view) {
		if (null == view) {
			return;
		}

		Object o = view.getTag(R.id.is_scale_fontsize_tag);
		if (o instanceof Boolean && (Boolean) o) {
			return;
		}

		float f = view.getTextSize();
		f *= sScale;
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
		view.setTag(R.id.is_scale_fontsize_tag, true);
	}

	/**
	 * Scales layout first, then text; returns the pre-scaling snapshot, or null when the view is
	 * null or its layout was already scaled.
	 */
	public static int[] scaleProcessTextView(TextView view, int paramType) {
		int[] layoutParamsInts = null;

		if (null == view) {
			return layoutParamsInts;
		}

		layoutParamsInts = scaleProcess(view, paramType);
		scaleProcessTextView(view);

		return layoutParamsInts;
	}

	public static int getScalePxValue(int value) {
		// Rounds up, so 15 at sScale 0.5 gives ceil(7.5) = 8, and a positive value never drops to
		// 0 while sScale is positive.
		return (int) Math.ceil(sScale * value);
	}

	/**
	 * 初始化view布局和字体大小的基础方法
	 * 
	 * @param view
	 *            最顶层的view
	 */
	public static void initScale(View view) {
		if (view == null) {
			return;
		}

		// A ViewGroup root is only walked: its children are scaled, but the root's own params are
		// not.
		if (view instanceof ViewGroup) {
			sacleViewGroup((ViewGroup) view);
		} else {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// LinearLayout, RelativeLayout and FrameLayout params all extend
			// ViewGroup.LayoutParams, so the specific checks must come before the general one; a
			// view with no params matches none and is left alone.
			if (params instanceof android.widget.LinearLayout.LayoutParams) {
				scaleView(view, LAYOUT_PARAMS_TYPE_LINEAR_LAYOUT);
			} else if (params instanceof android.widget.RelativeLayout.LayoutParams) {
				scaleView(view, LAYOUT_PARAMS_TYPE_RELATIVE_LAYOUT);
			} else if (params instanceof android.widget.FrameLayout.LayoutParams) {
				scaleView(view, LAYOUT_PARAMS_TYPE_FRAME_LAYOUT);
			} else if (params instanceof android.view.ViewGroup.LayoutParams) {
				scaleView(view, LAYOUT_PARAMS_TYPE_VIEWGROUP);
			}
		}

	}

	/**
	 * 对ViewGroup及其子view做设置
	 * 
	 * @param viewGroup
	 */
	private static void sacleViewGroup(ViewGroup viewGroup) {
		int type;
		// The type comes from the parent because a child's layout params have the parent's class,
		// which is what scaleProcess casts to.
		if (viewGroup instanceof LinearLayout) {
			type = LAYOUT_PARAMS_TYPE_LINEAR_LAYOUT;
		} else if (viewGroup instanceof RelativeLayout) {
			type = LAYOUT_PARAMS_TYPE_RELATIVE_LAYOUT;
		} else if (viewGroup instanceof FrameLayout) {
			type = LAYOUT_PARAMS_TYPE_FRAME_LAYOUT;
		}else{
			return;
		}

		final int count = viewGroup.getChildCount();
		
		for (int i = 0; i < count; i++) {
			View view = viewGroup.getChildAt(i);
			// Descendants are scaled before the child itself; the recursion takes the type from
			// the child, while the child is scaled with its parent's type.
			if (view instanceof ViewGroup) {
				sacleViewGroup((ViewGroup) view);
			}

			scaleView(view, type);
		}
	}

	/**
	 * 对每个view做缩放设置
	 * 
	 * @param view
	 */
	private static void scaleView(View view, int type) {
		if (view instanceof TextView) {
			scaleProcessTextView((TextView) view);
		} else if (view instanceof Button) {
			scaleProcessButton((Button) view);
		}
		scaleProcess(view, type);
	}

}
