/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity, written for this project.
 * It is not the library's code. Nothing in the app uses fragments, so it extends Activity.
 * setBehindContentView makes a SlidingMenu the window's content and puts the menu layout in it;
 * from then on setContentView puts the screen's layout under the menu. Both sit in the window,
 * so findViewById finds the views of either. Back closes an open menu first.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends Activity {

	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
		}
		return slidingMenu;
	}

	public void setBehindContentView(int layoutResID) {
		SlidingMenu menu = getSlidingMenu();
		if (menu.getParent() == null) {
			super.setContentView(menu);
		}
		menu.setMenu(getLayoutInflater().inflate(layoutResID, menu, false));
	}

	@Override
	public void setContentView(int layoutResID) {
		if (slidingMenu == null || slidingMenu.getParent() == null) {
			super.setContentView(layoutResID);
			return;
		}
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	@Override
	public void onBackPressed() {
		if (slidingMenu != null && slidingMenu.isMenuShowing()) {
			slidingMenu.toggle(true);
		} else {
			super.onBackPressed();
		}
	}
}
