/*
 * Collects the profile step of registration: a head photo, a name, a sex choice and an optional
 * inviter phone, uploaded through UserApi.addUserInfo. The photo flows from SelectPhotoDialog into
 * onPhotoselected, which copies it to the fixed cache path path_head. addUserInfo checks that file
 * exists, so init deletes any leftover copy first. onActivityResult hands results to the dialog.
 * On success the values returned under data are saved through UserDataUtils, falling back to local
 * input; the stage becomes "4" and AuthenticateFragment is opened.
 */
package tv.galsalia.saonian.module.user.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.FileUtil;
import com.galsalia.SDK.utils.ImageLoaderUtil;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.widget.CircleImageView;
import com.galsalia.SDK.widget.SelectPhotoDialog;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.user.ui.authenticate.AuthenticateFragment;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.CacheUtils;

/**
 * 完善个人资料
 * 
 */
public class RegisterInfoFragment extends BaseFragment implements View.OnClickListener, SelectPhotoDialog.OnPhotoSelectedCallback {
	private Button btn_next;
	private CircleImageView img_head;
	private EditText et_user_name,et_friend_phone;
	private RadioGroup rg_sex;

	private SelectPhotoDialog selectPhotoDialog;// 选择头像 弹框

	/**
	 * Fixed file name in the image cache directory. Every chosen photo overwrites it, and it is
	 * the file that gets uploaded.
	 */
	private String path_head = CacheUtils.DIR_CACHE_IMAGE+"user_head.jpg";

	@Override
	public String getTitle() {
		return "个人资料";
	}
	
	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register_info, null);
		img_head = (CircleImageView) view.findViewById(R.id.img_head);
		btn_next = (Button) view.findViewById(R.id.btn_next);
		et_user_name = (EditText) view.findViewById(R.id.et_user_name);
		et_friend_phone = (EditText) view.findViewById(R.id.et_friends_phone);
		rg_sex = (RadioGroup) view.findViewById(R.id.rg_sex);

		btn_next.setOnClickListener(this);
		img_head.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		// Clears a photo left from an earlier visit, so the head check in addUserInfo needs a pick
		// made on this screen.
		FileUtil.delFile(path_head);
		selectPhotoDialog = new SelectPhotoDialog(getActivity(), this, CacheUtils.DIR_CACHE_IMAGE);
	}

	/**
	 * 提交用户信息【头像，昵称，性别】
	 */
	private void addUserInfo() {
		// Checks run in order (photo, then name, then sex), and the first one that fails shows its
		// toast and stops.
		if(!FileUtil.exist(path_head)){
			showToast("请设置用户头像");
		}else{
			final String name = et_user_name.getText().toString().trim();
			if (StringUtil.isEmpty(name)) {
				showToast("请输入您的姓名");
			} else {
				final int sex = rg_sex.getCheckedRadioButtonId();
				if (sex == -1) {
					showToast("请选择您的性别");
				} else {
					// Sex is sent as a string: "0" when rb_woman is checked and "1" for any other
					// checked button.
					String sex_str = "1";
					if(sex == R.id.rb_woman){
						sex_str = "0";
					}
					
					// Final copies let the anonymous handler use the entered values as fallbacks.
					final String sex_save = sex_str;
					
					// Sent as typed, without trimming or validation, so it may be empty.
					final String friend_phone = et_friend_phone.getText().toString();
					UserApi.getInstance(getContext()).addUserInfo(this, name, sex_str, friend_phone, new File(path_head), new TVHttpResponseHandler() {
						@Override
						public void onStart() {
							showLoadding("提交用户信息", false, false, null);
						}
						
						@Override
						public void onFinish() {
							dismissLoaddingDelayed(200);
						}

						@Override
						public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
							if (isSuccess(responseString)) {
								showToast(getErrorMsg(responseString, ""));
								UserDataUtils ud = new UserDataUtils(getActivity());
								try {
									// Each value prefers the server's copy under data and falls
									// back to the input. uid and uuid fall back to the stored
									// values, so they stay unchanged when absent.
									JSONObject obj = new JSONObject(responseString).getJSONObject("data");
									ud.savePersonalDataStage("4");
									ud.saveNickName(obj.optString("name", name));
									ud.saveSex(obj.optString("sex", sex_save));
									ud.saveInviter_tel(obj.optString("inviter_tel", friend_phone));
									ud.saveHeadImage(obj.optString("avatar", ImageLoaderUtil.convertFilePath2URI(path_head)));
									ud.saveUid(obj.optString("uid", ud.getUid()));
									ud.saveUUID(obj.optString("uuid", ud.getUUID()));
								} catch (JSONException e) {
									e.printStackTrace();
									// If data is missing or is not an object, only the locally
									// entered values are saved, and uid and uuid are not touched.
									ud.savePersonalDataStage("4");
									ud.saveNickName(name);
									ud.saveInviter_tel(friend_phone);
									ud.saveHeadImage(ImageLoaderUtil.convertFilePath2URI(path_head));
									ud.saveSex(sex_save);
								}
								
								//下一步    验证身份信息
								SDActivity.startActivity(getActivity(), null,AuthenticateFragment.class.getName());
							} else {
								showToast(getErrorMsg(responseString, "提交信息失败"));
							}
						}

						@Override
						public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							showToast(getErrorMsg(responseString, "提交信息失败"));
						}
					});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_next) {
			addUserInfo();
		} else if (v == img_head) {
			selectPhotoDialog.show(true, getFragmentManager(), "dialog_photo", this);
		}
	}

	/** 获取图片 */
	@Override
	public void onPhotoselected(String path) {
		// Deleting before copying means path_head holds only the latest pick; the preview loads
		// from that copy, not from the source path.
		FileUtil.delFile(path_head);
		FileUtil.copyFile(path, path_head);
		ImageLoader.getInstance().displayImage(ImageLoaderUtil.convertFilePath2URI(path_head), img_head);
	}

	/** 获取图片失败 */
	@Override
	public void onPhotoselectedFinal(String err_msg) {
		showToast(err_msg);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the dialog regardless of request code, and the dialog picks out its
		// own.
		selectPhotoDialog.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
