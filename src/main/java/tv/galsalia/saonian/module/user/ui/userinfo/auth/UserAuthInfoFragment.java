/*
 * Shows the email, photo and friend authentication state of one user's main education record, and
 * lets taps open the proof or start authentication. init takes the uuid from the arguments and
 * falls back to the logged-in user. getUserInfo then loads the profile, keeps the first record
 * flagged as main, and fills the degree caption and three checkboxes. The email and friend rows
 * act on that stored record, while the photo row first fetches photo data and then calls
 * checkPhoto. When the unverified item belongs to another user, a tap does nothing. When it
 * belongs to the logged-in user, the tap opens AuthenticateFragment on the matching tab.
 */
package tv.galsalia.saonian.module.user.ui.userinfo.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.exception.SDException;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.bean.XueLi;
import tv.galsalia.saonian.module.friend.bean.FriendInfo;
import tv.galsalia.saonian.module.user.ui.authenticate.AuthenticateFragment;
import tv.galsalia.saonian.module.user.ui.authenticate.AuthenticateFragment.TagsTab;
import tv.galsalia.saonian.module.user.ui.userinfo.auth.email.EmailAuthFragment;
import tv.galsalia.saonian.module.user.ui.userinfo.auth.friend.FriendAuthFragment;
import tv.galsalia.saonian.module.user.ui.userinfo.auth.photo.PhotoAuthFragment;
import tv.galsalia.saonian.net.FriendApi;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class UserAuthInfoFragment extends BaseFragment implements View.OnClickListener{
	
	private TextView tv_degree;

	private View v_email,v_friend,v_zhengjian;
	private CheckBox cb_email,cb_frined,cb_zhengjian;
	
	/**
	 * The user being shown; comparing it with the logged-in UUID decides whether unverified items
	 * can be started from here.
	 */
	private String uuid;
	private FriendInfo friendInfo;
	/**
	 * Null until a profile with a main record loads; checkEmail and checkFriend return early while
	 * it is null.
	 */
	private XueLi xueLi;
	
	/**
	 * Filled by getAuthPhoto right before checkPhoto reads them, so they reflect the latest fetch
	 * on each tap.
	 */
	private String photo,photo_state_code;
	

	@Override
	public String getTitle() {
		return "认证信息";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_auth_me, null);
		tv_degree = (TextView) view.findViewById(R.id.tv_degree);
		v_email = view.findViewById(R.id.l_auth_email);
		v_friend = view.findViewById(R.id.l_auth_friend);
		v_zhengjian = view.findViewById(R.id.l_auth_zhengjian);
		cb_email = (CheckBox) view.findViewById(R.id.cb_auth_email);
		cb_frined = (CheckBox) view.findViewById(R.id.cb_auth_friend);
		cb_zhengjian = (CheckBox) view.findViewById(R.id.cb_auth_zhengjian);
		
		v_email.setOnClickListener(this);
		v_zhengjian.setOnClickListener(this);
		v_friend.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		getUserInfo();
	}
	
	private void init() {
		// startAcitivty always supplies this bundle; an empty or missing uuid means the logged-in
		// user's own page.
		uuid = getArguments().getString("uuid");
		if (StringUtil.isEmpty(uuid)) 
			uuid = new UserDataUtils(getContext()).getUUID();
	}
	
	private void updateUI(XueLi xueLi) {
		tv_degree.setText(xueLi.getDegree()+"认证信息");
		
		checkAuth(cb_email, xueLi.getEmail_certification_ed());
		checkAuth(cb_zhengjian, xueLi.getPhoto_certification_ed());
		checkAuth(cb_frined, xueLi.getFriend_certification_ed());
	}
	
	/**
	 * Only the exact string "1" counts as verified; null or any other value shows the box
	 * unchecked with "未认证".
	 */
	private void checkAuth(CheckBox cb,String auth){
		if ("1".equals(auth)) {
			cb.setChecked(true);
			cb.setText("已认证");
		}else{
			cb.setChecked(false);
			cb.setText("未认证");
		}
	}

	private void getUserInfo() {
		FriendApi.getInstance(getContext()).getFriendInfo(this, uuid, new TVHttpResponseHandler() {

			@Override
			public void onStart() {
				showLoadding(R.string.getdata_loadding, false, false, null);
			}

			@Override
			public void onFinish() {
				dismissLoaddingDelayed(200);
			}

			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
				if (isSuccess(responseString)) {
					try {
						JSONObject object = new JSONObject(responseString);
						JSONObject o = object.getJSONObject("data").getJSONObject("user_info");
						friendInfo = (FriendInfo) GsonUtil.fromJson(o.toString(), FriendInfo.class);
						ArrayList<XueLi> list = friendInfo.getXueji_list();
						// The first record with is_main "1" wins; if none matches, xueLi stays
						// null, the checkboxes are never updated and the email and friend rows do
						// nothing.
						for (XueLi xl : list) {
							if ("1".equals(xl.getIs_main())) {
								xueLi = xl;
								updateUI(xueLi);
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onFailureDecrypt(statusCode, headers, responseString, e);
					} catch (SDException e) {
						e.printStackTrace();
						onFailureDecrypt(statusCode, headers, responseString, e);
					}
				} else {
					showToast(getErrorMsg(responseString, getString(R.string.get_data_err)));
				}
			}

			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast(getErrorMsg(responseString, getString(R.string.get_data_err)));
			}
		});
	}
	
	//获取照片认证信息
	private void getAuthPhoto(){
		UserApi.getInstance(getContext()).getPhotoAuth(this, uuid, new TVHttpResponseHandler() {
			
			@Override
			public void onStart() {
				showLoadding(R.string.getdata_loadding, false, false, null);
			}
			
			@Override
			public void onFinish() {
				dismissLoaddingDelayed(200);
			}
			
			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
				// There is no else branch, so an unsuccessful response ends silently after the
				// loading dialog closes.
				if (isSuccess(responseString)) {
					try {
						JSONObject o = new JSONObject(responseString);
						JSONObject o1 = o.getJSONObject("data");
						photo = o1.optString("photo1");
						photo_state_code = o1.optString("state_code");
						checkPhoto();							
					} catch (JSONException e) {
						e.printStackTrace();
						onFailureDecrypt(statusCode, headers, responseString, e);
					}
				} 
			}
			
			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast(getErrorMsg(responseString, "获取照片认证信息失败"));
			}
		});
	}
	
	//查看邮箱认证
	private void checkEmail(){
		if (xueLi == null) return;
		// Verified email opens the proof for anyone; unverified opens the email tab only when uuid
		// is the logged-in user.
		if ("1".equals(xueLi.getEmail_certification_ed())) 
			EmailAuthFragment.startActivity(getContext(), friendInfo.getUuid(), friendInfo.getEmail());
		else if(uuid.equals(new UserDataUtils(getContext()).getUUID())) 
			AuthenticateFragment.startActivity(getContext(), false,TagsTab.tags_auth_email);
	}
	
	//查看照片认证
	private void checkPhoto(){
		// For example, state "1" shows the photo to any viewer. For the own account, state "0"
		// opens the finish tab with the stored photo path. Any other state opens the upload tab.
		if (photo_state_code.equals("1")) PhotoAuthFragment.startAcitivty(getContext(), photo);
		else if (uuid.equals(new UserDataUtils(getContext()).getUUID())) {
			if (photo_state_code.equals("0")) {
				Bundle bundle = new Bundle();
				bundle.putString("path_img", photo);
				AuthenticateFragment.startActivity(getContext(), bundle, false,TagsTab.tags_auth_photo_finish);
			} else AuthenticateFragment.startActivity(getContext(), false,TagsTab.tags_auth_photo);
		}
	}
	
	//查看好友认证
	private void checkFriend(){
		if (xueLi == null) return;
		if ("1".equals(xueLi.getFriend_certification_ed())) 
			FriendAuthFragment.startActivity(getContext(), friendInfo.getUuid());
		else if(uuid.equals(new UserDataUtils(getContext()).getUUID()))
			AuthenticateFragment.startActivity(getContext(), false,TagsTab.tags_auth_friends);
	}

	@Override
	public void onClick(View v) {
		// Rows are matched by identity against the views saved in onCreateView.
		if (v == v_email) checkEmail();
		else if (v == v_zhengjian) getAuthPhoto();
		else if (v == v_friend) checkFriend();
	}
	
	/**
	 * Opens this fragment inside SDActivity with the target uuid in its arguments, which init
	 * reads.
	 */
	public static void startAcitivty(Context context, String uuid) {
		Bundle bundle = new Bundle();
		bundle.putString("uuid", uuid);
		SDActivity.startActivity(context, bundle, UserAuthInfoFragment.class.getName());
	}
}
