package com.ww.riritao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.ww.riritao.R;

/**
 * Small loading spinner shown while a request runs. dimEnable turns the dimmed background behind
 * the spinner on or off.
 */
public class RiritaoLoadingDialog extends Dialog {

	public RiritaoLoadingDialog(Context context, int themeResId, boolean dimEnable) {
		super(context, themeResId);
		setContentView(R.layout.dialog_loading);
		if (dimEnable) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			getWindow().setDimAmount(0.5f);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}
}
