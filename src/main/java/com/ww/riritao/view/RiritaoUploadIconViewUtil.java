/*
 * Offers a full-screen popup for picking a new avatar from the camera or the gallery. The popup is
 * built once in the constructor, so it can be shown at once and reused. Every click on the popup's
 * views dismisses it first, and only the camera and gallery items then start an activity. The
 * owning activity must handle both request codes in onActivityResult and read the image from the
 * same uri.
 */
package com.ww.riritao.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ww.riritao.R;
import com.ww.wwutils.ScreenUtil_;

/**
 * 头像上传方式选择view: camera, gallery or cancel. Both sources write to the given uri and report
 * to the activity's onActivityResult: request 2 for the camera (cropped there afterwards) and
 * request 1 for the gallery, which crops while picking.
 */
public class RiritaoUploadIconViewUtil implements View.OnClickListener {

	/** 相册选择并裁剪 */
	private static final int REQUEST_GALLERY = 1;
	/** 拍照 */
	private static final int REQUEST_CAMERA = 2;

	private Activity activity;
	private Uri imageUri;
	private PopupWindow popupWindow;

	/**
	 * activity both hosts the popup and receives the results; imageUri must be a location the
	 * camera and gallery apps can write to.
	 */
	public RiritaoUploadIconViewUtil(Activity activity, Uri imageUri) {
		this.activity = activity;
		this.imageUri = imageUri;

		createPopupWindow();
	}

	private void createPopupWindow() {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_view_upload_icon, null);
		ScreenUtil_.initScale(view);
		// The root view also gets this listener, so a tap outside the three items falls to the
		// default branch in onClick and only dismisses.
		view.setOnClickListener(this);
		view.findViewById(R.id.u_camera_text).setOnClickListener(this);
		view.findViewById(R.id.u_gallery_text).setOnClickListener(this);
		view.findViewById(R.id.u_cancel_text).setOnClickListener(this);

		// MATCH_PARENT in both directions lets the content view cover the screen and catch those
		// outside taps.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.ShareWindow);
		// Focusable so the popup receives key events such as back while it shows.
		popupWindow.setFocusable(true);
	}

	/**
	 * 显示
	 */
	public void showSharePopupWindow(View view) {
		// The anchor view only supplies the window to attach to; Gravity.BOTTOM with zero offsets
		// pins the layout to the screen's bottom edge.
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	private void dismissPopupWindow() {
		// The isShowing check makes a second dismiss, such as from a repeated click, a no-op.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/** 拍照，照片写入imageUri */
	private void takePhoto() {
		// With EXTRA_OUTPUT set, the full-size photo is written to imageUri, so the result intent
		// need not carry the image.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/** 从相册选择并裁剪成272x272，结果写入imageUri */
	private void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 68 + 204 = 272, and with the 1:1 aspect this asks for a 272x272 crop.
		intent.putExtra("outputX", 68 + 204);
		intent.putExtra("outputY", 68 + 204);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// The image is not returned in the result intent; the caller reads it from imageUri.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	@Override
	public void onClick(View v) {
		// Dismissed before the switch so that cancel, the background and both sources all close
		// the popup.
		dismissPopupWindow();
		switch (v.getId()) {
		case R.id.u_camera_text:
			takePhoto();
			break;
		case R.id.u_gallery_text:
			pickFromGallery();
			break;
		default:
			break;
		}
	}
}
