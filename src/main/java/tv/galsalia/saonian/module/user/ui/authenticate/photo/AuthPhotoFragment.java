/*
 * Lets a user choose an ID photo and upload it for authentication. SelectPhotoDialog's callback
 * copies the chosen file to the fixed cache path path_img. The upload button sends that file and,
 * on success, saves personal data stage "5" and posts an OnAuthChangeEvent asking for the photo
 * finish step with the image URI. The file at path_img is the shared state: init and each new pick
 * delete it first, so its presence means a photo was chosen. onActivityResult forwards every
 * result to the dialog.
 */
package tv.galsalia.saonian.module.user.ui.authenticate.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.FileUtil;
import com.galsalia.SDK.utils.ImageLoaderUtil;
import com.galsalia.SDK.widget.SelectPhotoDialog;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.eventbus.OnAuthChangeEvent;
import tv.galsalia.saonian.module.user.ui.authenticate.AuthenticateFragment;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.CacheUtils;

public class AuthPhotoFragment extends BaseFragment implements
		View.OnClickListener, SelectPhotoDialog.OnPhotoSelectedCallback {

	private Button btn_upload;
	private ImageView iv_photo;
	private SelectPhotoDialog selectPhotoDialog;
	/**
	 * A fixed file name in the image cache directory, so each upload sends only the latest pick.
	 */
	private String path_img = CacheUtils.DIR_CACHE_IMAGE + "photo_auth_tmp.jpg";

	@Override
	public String getTitle() {
		return "照片认证";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.authenticate_photo, null);
		btn_upload = (Button) view.findViewById(R.id.btn_upload);
		iv_photo = (ImageView) view.findViewById(R.id.iv_photo);

		btn_upload.setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		// Deleting any leftover file at start keeps a photo from an earlier visit from being
		// uploaded without a new pick.
		FileUtil.delFile(path_img);
		selectPhotoDialog = new SelectPhotoDialog(getActivity(), this,
				CacheUtils.DIR_CACHE_IMAGE);
	}

	private void uploadPhoto() {
		// The file's existence is the only check that a photo was chosen. Without the file, the
		// upload shows a toast and makes no request.
		if (!FileUtil.exist(path_img)) {
			showToast("请选择证件照片");
		} else {
			UserApi.getInstance(getContext()).sendAuthPhoto(this,
					new File(path_img), new TVHttpResponseHandler() {
						@Override
						public void onStart() {
							showLoadding("上传证件照片...", false, false, null);
						}

						@Override
						public void onFinish() {
							dismissLoaddingDelayed(200);
						}

						@Override
						public void onSuccessDecrypt(int statusCode,
								Header[] headers, String responseString) {
							if (isSuccess(responseString)) {
								try {
									JSONObject obj = new JSONObject(
											responseString)
											.getJSONObject("data");
									if (obj.has("state_msg")) {
										showToast(obj.optString("state_msg"));
									}
								} catch (JSONException e) {
								}

								// As with friend authentication, stage "5" is saved, and the
								// finish screen receives the image as a URI under "path_img".
								new UserDataUtils(getContext())
										.savePersonalDataStage("5");// 更改保存认证状态
								Bundle args = new Bundle();
								args.putString(
										"path_img",
										ImageLoaderUtil
												.convertFilePath2URI(path_img));
								EventBus.getDefault().post(
										new OnAuthChangeEvent(
												AuthenticateFragment.TagsTab.tags_auth_photo_finish,
												args, AuthPhotoFragment.this));
							} else {
								showToast(getErrorMsg(responseString, "上传证件照片失败"));
							}
						}

						// Transport failures show no message; only the loading dialog is
						// dismissed, in onFinish.
						@Override
						public void onFailureDecrypt(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
						}
					});
		}
	}

	@Override
	public void onClick(View view) {
		if (view == btn_upload) { // 上传证件照片
			uploadPhoto();
		} else if (view == iv_photo) { // 选择照片
			// Deleting before the dialog opens means that cancelling the picker leaves no file, so
			// a later upload asks for a photo again.
			FileUtil.delFile(path_img); // 删除上次剪切的照片
			selectPhotoDialog.show(true, getFragmentManager(), "dialog_photo",
					this);
		}
	}

	@Override
	public void onPhotoselected(String path) {
		FileUtil.delFile(path_img); // 删除上次剪切的照片
		// The preview loads the source path, while the upload uses the copy at path_img.
		FileUtil.copyFile(path, path_img);
		ImageLoader.getInstance().displayImage(
				ImageLoaderUtil.convertFilePath2URI(path), iv_photo);
	}

	@Override
	public void onPhotoselectedFinal(String err_msg) {
		showToast(err_msg);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The dialog gets the result before the superclass call, so its photo callback can run
		// from here.
		selectPhotoDialog.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
