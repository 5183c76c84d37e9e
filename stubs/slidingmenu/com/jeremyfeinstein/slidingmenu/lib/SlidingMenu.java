/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), written for this project.
 * It is not the library's code: a small side menu with only the members this app calls.
 * The menu lies over the content, on the left or right, leaving behindOffset pixels of the
 * content uncovered (dimmed by the fade degree when fading is on); a tap there closes it.
 * There are no drag gestures and no animation, so the touch mode is only kept.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public interface OnOpenedListener {
		void onOpened();
	}

	/** setMode value for a menu on the right side; any other value puts it on the left. */
	private static final int MODE_RIGHT = 1;

	private final FrameLayout content;
	private final View fade;
	private final FrameLayout behind;

	private int behindOffset;
	private float fadeDegree;
	private boolean fadeEnabled;
	private int touchModeAbove;
	private OnOpenedListener openedListener;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		fade = new View(context);
		fade.setBackgroundColor(Color.BLACK);
		fade.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle(true);
			}
		});
		addView(fade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind = new FrameLayout(context);
		// Taps on the menu's empty parts stay in the menu.
		behind.setClickable(true);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.LEFT | Gravity.TOP));
		applyFade();
		setShowing(false);
	}

	/** Puts the screen's own view in place of the previous one (used by SlidingFragmentActivity). */
	public void setContent(View view) {
		content.removeAllViews();
		content.addView(view);
	}

	/** Puts the menu's view in place of the previous one (used by SlidingFragmentActivity). */
	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	/** Width of the content left uncovered beside the open menu, in pixels. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		applyFade();
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
		applyFade();
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setMode(int mode) {
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.gravity = (mode == MODE_RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
		behind.setLayoutParams(lp);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		if (isMenuShowing()) {
			return;
		}
		setShowing(true);
		if (openedListener != null) {
			openedListener.onOpened();
		}
	}

	/** Opens a closed menu and closes an open one; the animate flag is accepted but unused. */
	public void toggle(boolean animate) {
		if (isMenuShowing()) {
			setShowing(false);
		} else {
			showMenu();
		}
	}

	private void setShowing(boolean showing) {
		behind.setVisibility(showing ? View.VISIBLE : View.GONE);
		fade.setVisibility(showing ? View.VISIBLE : View.GONE);
	}

	private void applyFade() {
		fade.setAlpha(fadeEnabled ? fadeDegree : 0f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		((LayoutParams) behind.getLayoutParams()).width = Math.max(0,
				MeasureSpec.getSize(widthMeasureSpec) - behindOffset);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
