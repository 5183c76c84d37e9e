package com.ww.wwutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Small static helpers used across the screens.
 */
public class WWUitls {

	public static void showToastWithMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Puts the cursor at the end of the text.
	 */
	public static void checkEditLightIndex(EditText editText) {
		editText.setSelection(editText.getText().length());
	}

	/**
	 * Null, empty or unparsable text gives 0.
	 */
	public static int string2Int(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double string2Double(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float string2Float(String str) {
		try {
			return Float.parseFloat(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The status bar height in px from the system dimen, or 0 when there is none.
	 */
	public static int getStatusHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	public static void doMkdir(File dir) {
		dir.mkdirs();
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
