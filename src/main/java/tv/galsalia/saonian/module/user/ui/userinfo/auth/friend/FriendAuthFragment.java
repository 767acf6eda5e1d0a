/*
 * Shows, in a grid, the friends who have vouched for a user's authentication. startActivity passes
 * a uuid through SDActivity. onActivityCreated runs init, which falls back to the logged-in user's
 * UUID and attaches the adapter, and then getFrinedList requests the data from UserApi. The
 * response handler shows a loading indicator while the request runs. It parses the
 * "friend_helped_i_list" array into maps and hands the new list to the adapter, or shows an error
 * toast. init must come first because the handler uses both uuid and adapter.
 */
package tv.galsalia.saonian.module.user.ui.userinfo.auth.friend;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galsalia.SDK.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.user.ui.authenticate.frinds.AuthFrinedsAdapter;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;

/**
 * 
 * @Description: (好友认证)
 */
public class FriendAuthFragment extends BaseFragment {

	private String uuid;
	private GridView gv;
	/**
	 * Starts empty so the adapter can be built before any data arrives; each successful response
	 * replaces this list rather than adding to it.
	 */
	private ArrayList<HashMap<String, String>> list_friend = new ArrayList<HashMap<String, String>>();
	private AuthFrinedsAdapter adapter;

	@Override
	public String getTitle() {
		return "好友认证";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_auth_friends, null);
		gv = (GridView) view.findViewById(R.id.gv_friends);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		getFrinedList();
	}

	private void init() {
		uuid = getArguments().getString("uuid");
		// A missing or empty argument means the current user's own vouching friends are shown.
		if (StringUtil.isEmpty(uuid)) {
			uuid = new UserDataUtils(getContext()).getUUID();
		}
		adapter = new AuthFrinedsAdapter(getContext(), list_friend);
		gv.setAdapter(adapter);
	}

	/**
	 * @Description: (获取好友列表)
	 */
	private void getFrinedList() {
		UserApi.getInstance(getContext()).getAuthFriendInfo(
				FriendAuthFragment.this, uuid, new TVHttpResponseHandler() {
					@Override
					public void onStart() {
						showLoadding(R.string.getdata_loadding, false, false,
								null);
					}

					@Override
					public void onFinish() {
						// Hides the indicator that onStart showed, after a delay of 200.
						dismissLoaddingDelayed(200);
					}

					@Override
					public void onSuccessDecrypt(int statusCode,
							Header[] headers, String responseString) {
						// A response that isSuccess rejects and a JSON parse error both go to
						// onFailureDecrypt, so every failure ends in the same toast and the grid
						// keeps its previous contents.
						if (isSuccess(responseString)) {
							try {
								JSONArray arr = new JSONObject(responseString)
										.getJSONObject("data").getJSONArray(
												"friend_helped_i_list");
								// The new list is passed to the adapter explicitly, because the
								// list given to it in init has been replaced here.
								list_friend = paserFriends(arr);
								adapter.notifyDataSetChanged(list_friend);
							} catch (JSONException e) {
								e.printStackTrace();
								onFailureDecrypt(statusCode, headers,
										responseString, e);
							}
						} else {
							onFailureDecrypt(statusCode, headers,
									responseString, new Throwable(
											getErrorMsg(responseString, "")));
						}
					}

					@Override
					public void onFailureDecrypt(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						showToast(R.string.get_data_err);
					}
				});
	}

	/**
	 * @Description: (解析好友的信息)
	 */
	private ArrayList<HashMap<String, String>> paserFriends(JSONArray arr)
			throws JSONException {
		// Builds one map per array element with uuid, name and avatar. optString yields an empty
		// string for a missing key, so only an element that is not an object throws. Every entry
		// is marked checked "1". An empty array yields an empty list, which clears the grid.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uuid", obj.optString("uuid"));
			map.put("name", obj.optString("name"));
			map.put("avatar", obj.optString("avatar"));
			map.put("checked", "1");
			list.add(map);
		}
		return list;
	}

	/**
	 * Passing a null or empty uuid falls back to the current user in init.
	 */
	public static void startActivity(Context context, String uuid) {
		Bundle bundle = new Bundle();
		bundle.putString("uuid", uuid);
		SDActivity.startActivity(context, bundle,
				FriendAuthFragment.class.getName());
	}
}
