/*
 * Shows privacy settings as four checkboxes, two of which, find-me-by-number and find-me-by-phone,
 * are cached in UserDataUtils and synced with the server through UserApi. On opening, the cached
 * values appear first, then getYinSi fetches the server values, caches them and shows them again.
 * A toggle of any of the four boxes makes setYinSi send both find-me flags as "1" or "0" codes. On
 * success those states are cached; on failure a toast appears and the boxes go back to the cached
 * values. The updating flag keeps these setChecked calls from sending requests of their own.
 */
package tv.galsalia.saonian.module.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class SettingYinsiFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener{

	@Override
	public String getTitle() {
		return "隐私";
	}
	
	private CheckBox cb_friend, cb_group, cb_find_me_num, cb_find_me_tel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_yinsi, null);
		cb_friend = (CheckBox) view.findViewById(R.id.cb_friend_yanzhen);
		cb_group = (CheckBox) view.findViewById(R.id.cb_group_moshenren);
		cb_find_me_num = (CheckBox) view.findViewById(R.id.cb_find_me_num);
		cb_find_me_tel = (CheckBox) view.findViewById(R.id.cb_find_me_tel);
		cb_friend.setOnCheckedChangeListener(this);
		cb_group.setOnCheckedChangeListener(this);
		cb_find_me_num.setOnCheckedChangeListener(this);
		cb_find_me_tel.setOnCheckedChangeListener(this);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		
		updateUI();
		// Fetched after updateUI, so the cached values are on screen while the request runs.
		getYinSi();
	}
	
	private void init() {
	}
	
	private boolean updating;

	private void updateUI() {
		UserDataUtils ud = new UserDataUtils(getContext());
		// Showing the cached values sends nothing: onCheckedChanged skips while updating.
		updating = true;
		cb_find_me_num.setChecked(ud.isFindMeNum());
		cb_find_me_tel.setChecked(ud.isFindMeTel());
		// Cleared again so that later taps by the user reach setYinSi.
		updating = false;
	}
	
	private void getYinSi() {
		UserApi.getInstance(getContext()).getYinSi(this, new TVHttpResponseHandler() {
			
			@Override
			public void onStart() {
				showLoadding(R.string.getdata_loadding, false, false, null);
			}
			
			@Override
			public void onFinish() {
				dismissLoaddingDelayed(200);
			}
			
			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers,
					String responseString) {
				if (isSuccess(responseString)) {
					try {
						UserDataUtils ud = new UserDataUtils(getContext());
						// Expects the values under data.data_info; a missing sn_code or tx_code
						// counts as "1", i.e. on, and any other value counts as off.
						JSONObject obj1 = new JSONObject(responseString);
						JSONObject obj2 = obj1.getJSONObject("data");
						JSONObject obj = obj2.getJSONObject("data_info");
						String sn_code = obj.optString("sn_code", "1");
						if (sn_code.equals("1")) {
							ud.saveFindMeNum(true);
						}else {
							ud.saveFindMeNum(false);
						}
						String tx_code = obj.optString("tx_code", "1");
						if (tx_code.equals("1")) {
							ud.saveFindMeTel(true);
						}else {
							ud.saveFindMeTel(false);
						}
						// Redraws the boxes from the fresh cache; updateUI sets updating first, so
						// this sends nothing back.
						updateUI();
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse error takes the same path as a failed response; that handler has
						// an empty body here, so the cached values stay on screen.
						onFailureDecrypt(statusCode, headers, responseString, e);
					}
				}else {
					onFailureDecrypt(statusCode, headers, responseString, null);
				}
			}
			
			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
			}
		});
	}
	
	private void setYinSi() {
		// Uses the same encoding the fetch reads: "1" for checked, "0" otherwise.
		String sn_code = "0";
		String tx_code = "0";
		if (cb_find_me_num.isChecked()) {
			sn_code = "1";
		}
		if (cb_find_me_tel.isChecked()) {
			tx_code = "1";
		}
		UserApi.getInstance(getContext()).setYinSi(this, sn_code, tx_code, new TVHttpResponseHandler() {
			
			@Override
			public void onStart() {
				showLoadding("修改隐私设置...", false, false, null);
			}
			
			@Override
			public void onFinish() {
				dismissLoaddingDelayed(200);
			}
			
			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers,
					String responseString) {
				if (isSuccess(responseString)) {
					showToast(getErrorMsg(responseString, "修改隐私设置成功"));
					UserDataUtils ud = new UserDataUtils(getContext());
					// The cache changes only after the server accepts, so the cache holds the last
					// confirmed state that the failure path restores.
					ud.saveFindMeNum(cb_find_me_num.isChecked());
					ud.saveFindMeTel(cb_find_me_tel.isChecked());
				}else {
					onFailureDecrypt(statusCode, headers, responseString, null);
				}
			}
			
			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				showToast(getErrorMsg(responseString, "修改隐私设置失败"));
				// Resets the boxes to the cached values.
				updateUI();
			}
		});
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Skips calls caused by updateUI's setChecked, so showing or restoring values never sends
		// a request.
		if (updating) return;
		// Each of the four boxes sends the same request, which always carries both find-me codes
		// as read from their boxes at that moment.
		if (buttonView == cb_friend) {
			setYinSi();
		}else if (buttonView == cb_group) {
			setYinSi();
		}else if (buttonView == cb_find_me_num) {
			setYinSi();
		}else if (buttonView == cb_find_me_tel) {
			setYinSi();
		}
	}
}
