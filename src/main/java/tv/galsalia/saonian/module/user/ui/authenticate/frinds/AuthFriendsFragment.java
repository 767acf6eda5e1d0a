/*
 * Lets a user pick classmates who are already authenticated and send them authentication requests.
 * Once the view exists, onActivityCreated builds the grid adapter, sets a coloured prompt and
 * fetches candidate friends for the stored UUID. Each friend is a map with "uuid", "name",
 * "avatar" and a "checked" flag of "0" or "1". Grid taps flip that flag, and the submit button
 * collects the checked entries and sends their uuids. After a successful send, the stored personal
 * data stage becomes "5" and an OnAuthChangeEvent carrying the sent friends asks for the finish
 * step.
 */
package tv.galsalia.saonian.module.user.ui.authenticate.frinds;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.eventbus.OnAuthChangeEvent;
import tv.galsalia.saonian.module.user.ui.authenticate.AuthenticateFragment;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;

/**
 * 邀请好友认证
 */
public class AuthFriendsFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button btn_auth;
	private TextView tv_info;
	private GridView gv;
	/**
	 * Holds the candidates shown and toggled in the grid. It is replaced as a whole object when
	 * the fetch succeeds.
	 */
	private ArrayList<HashMap<String, String>> list_friend = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> list_send = new ArrayList<HashMap<String, String>>();
	private AuthFrinedsAdapter adapter;

	@Override
	public String getTitle() {
		return "好友认证";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.authenticate_friends, null);
		btn_auth = (Button) view.findViewById(R.id.btn_enter);
		tv_info = (TextView) view.findViewById(R.id.tv_info);
		gv = (GridView) view.findViewById(R.id.gv_friends);

		btn_auth.setOnClickListener(this);
		gv.setOnItemClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		setTextInfo();
		getFrinedList();
	}

	private void init() {
		// The adapter starts with the empty list; the fetch later hands it the parsed list through
		// notifyDataSetChanged(list_friend).
		adapter = new AuthFrinedsAdapter(getContext(), list_friend);
		gv.setAdapter(adapter);
	}

	private void setTextInfo() {
		String text1 = "认证是骚年为了保证在校大学生的纯洁性和安全性，您需要";
		String text2 = "至少三位";
		String text3 = "已认证同学的帮助，或者选择直接认证。";

		// Only the middle phrase is coloured. The span starts at text1.length() and runs
		// text2.length() characters, so a 4-character text2 covers offsets len1 up to len1+4, with
		// the end excluded.
		SpannableString sbs = new SpannableString(text1 + text2 + text3);
		ForegroundColorSpan span_color = new ForegroundColorSpan(0xFFFF2C44);
		sbs.setSpan(span_color, text1.length(), text1.length() + text2.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tv_info.setText(sbs);
	}

	/**
	 * 好友认证：获取可邀请得好友：img/url
	 */
	private void getFrinedList() {
		String uuid = new UserDataUtils(getContext()).getUUID();
		// Requests the candidates for the stored UUID. The loading dialog is dismissed 200 ms
		// after the request finishes, whether it succeeded or failed.
		UserApi.getInstance(getContext()).getAuthFriendInfo(this, uuid,
				new TVHttpResponseHandler() {
					@Override
					public void onStart() {
						showLoadding(R.string.getdata_loadding, false, false,
								null);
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
								// Both arrays are read under "data". A missing array throws
								// JSONException, which is routed to onFailureDecrypt, so the user
								// sees the same error toast as for a server failure.
								list_friend = paserFriends(new JSONObject(
										responseString).getJSONObject("data")
										.getJSONArray("relation_friend_list"));
								list_send = paserFriends(new JSONObject(
										responseString).getJSONObject("data")
										.getJSONArray("i_requested_friend_list"));
								// The adapter was built with the earlier list object, so the
								// freshly parsed list has to be passed to it here for the grid to
								// show it.
								adapter.notifyDataSetChanged(list_friend);
							} catch (JSONException e) {
								e.printStackTrace();
								onFailureDecrypt(statusCode, headers,
										responseString, e);
							}
						} else {
							onFailureDecrypt(statusCode, headers,
									responseString,
									new Throwable(getErrorMsg(responseString,
											"")));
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
	 * 发送好友认证
	 */
	private void sendAuth(final ArrayList<HashMap<String, String>> list) {
		// Copies each selected friend's "uuid" into an array in selection order; for example,
		// three checked friends give an array of three uuids.
		String fuuids[] = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			fuuids[i] = list.get(i).get("uuid");
		}

		UserApi.getInstance(getContext()).sendAuthFriends(this, fuuids,
				new TVHttpResponseHandler() {

					@Override
					public void onStart() {
						showLoadding("好友认证...", false, false, null);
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
								JSONObject obj = new JSONObject(responseString)
										.getJSONObject("data");
								// A parse failure here is ignored: "state_msg" is optional and
								// only shown as a toast, and the step still advances.
								if (obj.has("state_msg")) {
									showToast(obj.optString("state_msg"));
								}
							} catch (JSONException e) {
							}

							// Saves stage "5", then passes only the sent friends, not the full
							// candidate list, under "list_friend", the key the finish screen reads
							// from its arguments.
							new UserDataUtils(getContext())
									.savePersonalDataStage("5");// 更改保存认证状态
							Bundle arg = new Bundle();
							arg.putSerializable("list_friend", list);
							EventBus.getDefault().post(
									new OnAuthChangeEvent(
											AuthenticateFragment.TagsTab.tags_auth_friends_finish,
											arg, AuthFriendsFragment.this));
						} else {
							showToast(getErrorMsg(responseString, "发送好友认证失败"));
						}
					}

					@Override
					public void onFailureDecrypt(int statusCode,
							Header[] headers, String responseString,
							Throwable throwable) {
						showToast(getErrorMsg(responseString, "发送好友认证失败"));
					}
				});
	}

	/**
	 * 解析好友json
	 */
	private ArrayList<HashMap<String, String>> paserFriends(JSONArray arr)
			throws JSONException {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uuid", obj.optString("uuid"));
			map.put("name", obj.optString("name"));
			map.put("avatar", obj.optString("avatar"));
			map.put("checked", "0");
			list.add(map);
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes list_friend directly, so the grid order must match the list order.
		// Toggling changes the same map objects the adapter displays, and the redraw then shows
		// the new state.
		HashMap<String, String> map = list_friend.get(position);
		if (map.get("checked").equals("1")) {
			map.put("checked", "0");
		} else {
			map.put("checked", "1");
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		if (view == btn_auth) {
			// Gathers the checked maps in grid order. An empty selection only shows a toast and
			// sends nothing.
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (HashMap<String, String> map : list_friend) {
				if (map.get("checked").equals("1")) {
					list.add(map);
				}
			}
			if (list.size() == 0)
				showToast("请选择同学进行认证");
			else
				sendAuth(list);
		}
	}

}
