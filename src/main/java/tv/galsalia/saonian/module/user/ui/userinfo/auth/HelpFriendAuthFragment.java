/*
 * Shows, in a grid, the friends whose identity the current user helped authenticate. onCreateView
 * binds the grid and caption, then onActivityCreated attaches the adapter and requests the list
 * for the stored UUID. A successful response is parsed into one map per friend and handed to the
 * adapter. A loading dialog covers the request and closes 200 ms after it finishes. A parse error
 * or an unsuccessful response ends in the same error toast.
 */
package tv.galsalia.saonian.module.user.ui.userinfo.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.module.user.ui.authenticate.frinds.AuthFrinedsAdapter;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class HelpFriendAuthFragment extends BaseFragment {

	private GridView gv;
	private TextView tv_info;
	
	/**
	 * Starts empty so the grid has something to bind to in init; a successful load replaces this
	 * reference rather than filling it, which is why the new list is passed to the adapter.
	 */
	private ArrayList<HashMap<String, String>> list_friend = new ArrayList<HashMap<String,String>>();
	private AuthFrinedsAdapter adapter;

	@Override
	public String getTitle() {
		return "我帮助认证";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_auth_friends, null);
		gv = (GridView) view.findViewById(R.id.gv_friends);
		tv_info = (TextView) view.findViewById(R.id.tv_info);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first, because the response callback in getFrinedList uses the adapter it
		// creates.
		init();
		getFrinedList();
	}

	private void init() {
		tv_info.setText("您帮助以下好友完成了身份认证");
		adapter = new AuthFrinedsAdapter(getContext(), list_friend);
		gv.setAdapter(adapter);
	}

	private void getFrinedList() {
		String uuid = new UserDataUtils(getContext()).getUUID();
		UserApi.getInstance(getContext()).getAuthFriendInfo(this, uuid, new TVHttpResponseHandler() {
			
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
						// Throws JSONException if "data" or "i_helped_friend_list" is absent,
						// which sends control to the catch below.
						list_friend = paserFriends(object.getJSONObject("data").getJSONArray("i_helped_friend_list"));
						adapter.notifyDataSetChanged(list_friend);
					} catch (JSONException e) {
						e.printStackTrace();
						// Routes parse errors into the same failure handler as server errors, so
						// the user always gets the error toast instead of an empty grid with no
						// message.
						onFailureDecrypt(statusCode, headers, responseString, e);
					}
				} else {
					onFailureDecrypt(statusCode, headers, responseString, new Throwable(getErrorMsg(responseString, "")));
				}
			}
			
			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast(R.string.get_data_err);
			}
		});
	}
	
	/**
	 * Builds one map per array element with keys uuid, name, avatar and checked; an empty array
	 * gives an empty list, and an element that is not an object throws JSONException.
	 */
	private ArrayList<HashMap<String, String>> paserFriends(JSONArray array) throws JSONException {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			// optString is used so a friend missing one of these fields is still listed instead of
			// aborting the whole parse.
			map.put("uuid", o.optString("uuid"));
			map.put("name", o.optString("name"));
			map.put("avatar", o.optString("avatar"));
			// Every friend in this list is marked checked, since all of them were helped by this
			// user.
			map.put("checked", "1");
			list.add(map);
		}
		return list;
	}
}
