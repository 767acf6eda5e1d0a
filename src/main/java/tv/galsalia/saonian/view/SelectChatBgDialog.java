/*
 * Offers a bottom menu for picking a chat background from three sources: a preset chooser, the
 * photo album, or the camera, optionally followed by a crop step. Each source is launched with a
 * request code through the fragment if one was given, otherwise through the activity, and the host
 * must forward the results to onActivityResult here. That method checks the produced file rather
 * than the result code and chains into cropping when isCrop is set. It then reports a file path, a
 * resource id or an error message through OnPhotoSelectedCallback.
 */
package tv.galsalia.saonian.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.galsalia.SDK.utils.FileTypeUtils;
import com.galsalia.SDK.utils.FileUtil;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.TakePhotoUtil;
import com.galsalia.SDK.widget.BottomMenuDialogFragment;

import java.io.File;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.chat.BackgroudSetFragment;

/***
 * 通用框 图片选择（拍照、相册）
 */
public class SelectChatBgDialog {
    private final int REQUEST_FROM_ALBUM = 101; // 相册
    private final int REQUEST_FROM_CAMERA = 102; // 拍照
    private final int REQUEST_FROM_CROP = 103; // 剪切
    private String tmp_name = "tmp_camera.jpg"; //拍照返回的tmp文件名称
    private String tmp_name_crop = "tmp_crop.jpg"; //返回裁剪tmp文件名称

    protected Activity context;
    private String[] items;
    /**
     * Directory for temporary files; the camera and crop outputs are written inside it under fixed
     * names.
     */
    private String path_img_tmp;
    private OnPhotoSelectedCallback callback;

    private String photo_crop_path;  //已剪切的图片路径
    private String photo_camera_path; //拍照后的图片路径（未剪切）
    private boolean isCrop = true; //是否需要剪切，默认是
    private BottomMenuDialogFragment dialog;
    private Fragment fragment;

    public SelectChatBgDialog(Activity context, Fragment f, String path_img_tmp) {
        fragment = f;
        this.context = context;
        this.items = StringUtil.getStringArrayByID(context, R.array.sn_selected_photo_items_text);
        this.path_img_tmp = path_img_tmp;
        // The crop target is fixed per instance and reused by every selection: with path_img_tmp
        // "/sdcard/tmp" it is "/sdcard/tmp/tmp_crop.jpg".
        photo_crop_path = path_img_tmp + "/" + tmp_name_crop;
    }

    public void setIsCrop(boolean is_crop) {
        this.isCrop = is_crop;
    }

    public void show(boolean has_esc_btn, FragmentManager manager, String tag, OnPhotoSelectedCallback callback) {
        this.callback = callback;
        dialog = new BottomMenuDialogFragment();
        dialog.show(manager, items, has_esc_btn, true, true, tag, new BottomMenuDialogFragment.OnItemCheckCallback() {

            @SuppressLint("WorldWriteableFiles")
            @Override
            public void onItemCheckCallback(int item) {

                switch (item) {
                    case 0:
                        BackgroudSetFragment.startActivity(fragment,context);
                        break;
                    case 1:
                        // Removing any previous crop output keeps a stale file from passing the
                        // later isImage check on the crop path.
                        new File(photo_crop_path).delete();
                        Intent intent = TakePhotoUtil.getPhotoIntentForResult();
                        startActivityForResult(intent, REQUEST_FROM_ALBUM);
                        break;
                    case 2:
                        photo_camera_path = path_img_tmp + "/" + tmp_name;
                        File file = new File(photo_camera_path);
                        // The old capture is deleted so that the isImage check after the camera
                        // returns only accepts a file written by this capture.
                        if (file.exists())
                            file.delete();
                        new File(photo_crop_path).delete();
                        Intent intent1 = TakePhotoUtil.getCameraIntentForResult(context, photo_camera_path);
                        startActivityForResult(intent1, REQUEST_FROM_CAMERA);
                        break;
                    default:
                        break;
                }
                // Every choice, including an unknown index, closes the menu after launching its
                // action.
                dialog.dismissAllowingStateLoss();
            }
        });
    }

    private void startActivityForResult(Intent intent, int request_code) {
        // Launching through the fragment makes the result arrive at the fragment's
        // onActivityResult; without a fragment, the activity receives it.
        if (fragment != null) {
            fragment.startActivityForResult(intent, request_code);
        } else
            context.startActivityForResult(intent, request_code);
    }

    public interface OnPhotoSelectedCallback {
        void onPhotoselectedRes(int res_id);

        void onPhotoselectedPath(String path);

        void onPhotoselectedFinal(String err);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FROM_CAMERA) {
            // Success is judged by FileTypeUtils.isImage on the expected file, not by resultCode.
            boolean isImage = FileTypeUtils.isImage(photo_camera_path);
            if (isImage) {
                if (isCrop)
                    TakePhotoUtil.startPhotoZoom(fragment, context, photo_camera_path, photo_crop_path, REQUEST_FROM_CROP);
                else {
                    if (callback != null) {
                        callback.onPhotoselectedPath(photo_camera_path);
                    }
                }
            } else {
                photo_camera_path = null;
                if (callback != null) {
                    callback.onPhotoselectedFinal(StringUtil.getStringByID(context, R.string.selected_photo_err_camera));
                }
            }
        } else if (requestCode == REQUEST_FROM_ALBUM) {
            // A null intent produces no callback at all.
            if (data != null) {
                photo_camera_path = null;
                // The album's content Uri is resolved to a file path so it can be checked and
                // passed to the crop step like a camera photo.
                photo_camera_path = TakePhotoUtil.getPhotoPathByUri(context, data.getData());
                if (FileUtil.exist(photo_camera_path)) {
                    if (isCrop) {
                        TakePhotoUtil.startPhotoZoom(fragment, context, photo_camera_path, photo_crop_path, REQUEST_FROM_CROP);
                    } else {
                        if (callback != null) {
                            callback.onPhotoselectedPath(photo_camera_path);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onPhotoselectedFinal(StringUtil.getStringByID(context, R.string.selected_photo_err_album));
                    }
                }
            }
        } else if (requestCode == REQUEST_FROM_CROP) {
            boolean isImage = FileTypeUtils.isImage(photo_crop_path);
            if (isImage) {
                if (callback != null) {
                    callback.onPhotoselectedPath(photo_crop_path);
                }
            } else {
                if (callback != null) {
                    callback.onPhotoselectedFinal(StringUtil.getStringByID(context, R.string.selected_photo_err_crop));
                }
            }
        } else if (requestCode == 1000) {
            if (data != null) {
                int res_id = data.getIntExtra("res_id", 0);
                if (res_id != 0) {
                    if (callback != null) callback.onPhotoselectedRes(res_id);
                } else {
                    if (callback != null) {
                        callback.onPhotoselectedFinal("选择图片失败");
                    }
                }
            }
        }
    }
}
