/*
 * Builds the Intents that pick an image from the gallery, capture a photo into a given path, and
 * crop one file into another. It also turns a picked content Uri back into a file path. The caller
 * starts the pick and camera Intents for a result itself, while startPhotoZoom starts the crop
 * directly. Paths are passed as file Uris.
 */
package com.galsalia.SDK.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * 相册选图、拍照和裁剪的 Intent。
 */
public class TakePhotoUtil {

	/** 从相册选一张图片 */
	public static Intent getPhotoIntentForResult() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/** 拍照，照片存到 outPath */
	public static Intent getCameraIntentForResult(Activity activity, String outPath) {
		// Runs first, so the output path's parent folder is handled before another app is asked to
		// write there.
		FileUtil.mkdirsForParent(outPath);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outPath)));
		return intent;
	}

	/** 相册返回的 Uri 转为文件路径，取不到时为 null */
	public static String getPhotoPathByUri(Activity activity, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri already carries the path; other schemes are looked up through the DATA column
		// of the content resolver.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			// An empty cursor leaves path null, and the cursor is closed either way.
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/** 裁剪 src，结果存到 out；fragment 不为 null 时由它接收结果，否则由 activity 接收 */
	public static void startPhotoZoom(Fragment fragment, Activity activity, String src, String out, int requestCode) {
		FileUtil.mkdirsForParent(out);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(src)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		// With return-data false the crop screen writes the result to EXTRA_OUTPUT instead of
		// returning a bitmap in the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(out)));
		// Starting from the Fragment routes the result to its onActivityResult with the same
		// requestCode.
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
