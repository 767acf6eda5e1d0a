/*
 * Offers a bottom menu for picking an image from the gallery or taking a new one with the camera,
 * optionally sends the result through a crop activity, and reports a file path or an error message
 * to a callback. show() stores the callback and launches the chosen activity through the fragment
 * when one was given, otherwise through the activity. The host must pass its results to
 * onActivityResult, which dispatches on this class's request codes. photo_camera_path carries the
 * source image path from launch to result. photo_crop_path is fixed in the constructor and reused
 * for every crop.
 */
package com.galsalia.SDK.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.galsalia.SDK.R;
import com.galsalia.SDK.utils.FileTypeUtils;
import com.galsalia.SDK.utils.FileUtil;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.TakePhotoUtil;

import java.io.File;

public class SelectPhotoDialog {

    private BottomMenuDialogFragment dialog;
    private Fragment fragment;
    protected Activity context;
    private String[] items;
    private String path_img_tmp;
    private String photo_camera_path;
    private String photo_crop_path;

    /**
     * onActivityResult matches on these three codes only, so they must differ from any request
     * codes the host uses for its own activities.
     */
    private final int REQUEST_FROM_ALBUM = 101;
    private final int REQUEST_FROM_CAMERA = 102;
    private final int REQUEST_FROM_CROP = 103;

    private String tmp_name = "tmp_camera.jpg";
    private String tmp_name_crop = "tmp_crop.jpg";
    /**
     * When true, camera and gallery results go to the crop step and the callback sees only the
     * cropped file; when false the source path is reported directly.
     */
    private boolean isCrop = true;

    public void setIsCrop(boolean is_crop) {
        this.isCrop = is_crop;
    }

    // 获取头像回调
    private OnPhotoSelectedCallback callback;

    /**
     * path_img_tmp is treated as a directory: both temporary file names are appended after a "/"
     * to build their full paths.
     */
    public SelectPhotoDialog(Activity context, Fragment fragment, String path_img_tmp) {
        this.fragment = fragment;
        this.context = context;
        items = StringUtil.getStringArrayByID(this.context, R.array.selected_photo_items_text);
        this.path_img_tmp = path_img_tmp;
        photo_crop_path = path_img_tmp + "/" + tmp_name_crop;
    }

    public void show(boolean has_esc_btn, FragmentManager manager, final String tag,
                     final OnPhotoSelectedCallback callback) {
        this.callback = callback;

        dialog = new BottomMenuDialogFragment();
        // The item index is the position in the items array, so 0 is the gallery and 1 is the
        // camera. Any other index launches nothing but still closes the menu.
        dialog.show(manager, items, has_esc_btn, true, true, tag, new BottomMenuDialogFragment.OnItemCheckCallback() {
            @SuppressLint("WorldWriteableFiles")
            @Override
            public void onItemCheckCallback(int item) {
                switch (item) {
                    // 从相册选择
                    case 0:
                        Intent photo_intent = TakePhotoUtil.getPhotoIntentForResult();
                        startActivityForResult(photo_intent, REQUEST_FROM_ALBUM);
                        break;
                    // 照相
                    case 1:
                        // The result handler judges success by the file at this path rather than
                        // by resultCode. Deleting an older capture first keeps it from being taken
                        // as a new photo when the camera is cancelled.
                        photo_camera_path = path_img_tmp + "/" + tmp_name;
                        File file = new File(photo_camera_path);
                        if (file.exists()) {
                            file.delete();
                        }
                        Intent camera_intent = TakePhotoUtil.getCameraIntentForResult(context,
                                photo_camera_path);
                        startActivityForResult(camera_intent, REQUEST_FROM_CAMERA);
                        break;
                }
                dialog.dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Launching through the fragment sends the result to that fragment's onActivityResult; without
     * one, the activity receives it.
     */
    private void startActivityForResult(Intent intent, int request_code) {
        if (null != fragment) {
            fragment.startActivityForResult(intent, request_code);
        } else {
            context.startActivityForResult(intent, request_code);
        }
    }

    /**
     * resultCode is ignored and success is decided by checking the files. Codes other than the
     * three handled here fall through untouched, so a host may forward every result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FROM_CAMERA) {
            boolean isImage = FileTypeUtils.isImage(photo_camera_path);
            if (isImage) {
                // 如果需要裁剪家进行裁剪否则直接返回
                if (isCrop) {
                    // The old crop output is removed first so that a cancelled crop cannot leave a
                    // previous image that passes the check on the crop result.
                    new File(photo_crop_path).delete();
                    TakePhotoUtil.startPhotoZoom(fragment, context, photo_camera_path,
                            photo_crop_path, REQUEST_FROM_CROP);
                } else {
                    if (null != callback) {
                        callback.onPhotoselected(photo_camera_path);
                    }
                }

            } else {
                photo_camera_path = null;
                if (null != callback) {
                    callback.onPhotoselectedFinal(StringUtil.getStringByID(context,
                            R.string.selected_photo_err_camera));
                }
            }
        } else if (requestCode == REQUEST_FROM_ALBUM) {
            // A null Intent, as when the picker is closed without a choice, produces no callback
            // at all.
            if (data != null) {
                photo_camera_path = null;
                // The gallery returns a content Uri, which is turned into a file path here. The
                // camera path field is reused to hold it so the crop step can read the same field
                // either way.
                photo_camera_path = TakePhotoUtil.getPhotoPathByUri(context, data.getData());
                if (FileUtil.exist(photo_camera_path)) {
                    if (isCrop) {
                        new File(photo_crop_path).delete();
                        TakePhotoUtil.startPhotoZoom(fragment, context, photo_camera_path,
                                photo_crop_path, REQUEST_FROM_CROP);
                    } else {
                        if (null != callback) {
                            callback.onPhotoselected(photo_camera_path);
                        }
                    }
                } else {
                    if (null != callback) {
                        callback.onPhotoselectedFinal(StringUtil.getStringByID(context,
                                R.string.selected_photo_err_album));
                    }
                }
            }
        } else if (requestCode == REQUEST_FROM_CROP) {
            // Success of the crop is judged only by whether the fixed crop path now holds an
            // image.
            boolean isImage = FileTypeUtils.isImage(photo_crop_path);
            if (isImage) {
                if (null != callback) {
                    callback.onPhotoselected(photo_crop_path);
                }
            } else {
                if (null != callback) {
                    callback.onPhotoselectedFinal(StringUtil.getStringByID(context,
                            R.string.selected_photo_err_crop));
                }
            }

        }
    }

    /**
     * onPhotoselected receives a file path. onPhotoselectedFinal receives a user-facing error text
     * taken from string resources; the resource used depends on whether the camera, gallery or
     * crop step failed.
     */
    public interface OnPhotoSelectedCallback {
        public void onPhotoselected(String path);

        public void onPhotoselectedFinal(String msg);
    }

}
