/*
 * Lets the user search chat groups by keyword, lists the matches, opens a tapped group and sends a
 * request to join one. The search button runs an auth check, hides the keyboard and calls
 * findGroup, whose response replaces the list field and is passed to FindGroupAdapter. onItemClick
 * then reads that same field to pick the tapped group and calls getGroupInfo. Depending on
 * joined_state, getGroupInfo either stores the group and its members locally and opens the group
 * settings screen, or shows the group info page. Join requests come back from the adapter through
 * onApplyGroup.
 */
package tv.galsalia.saonian.module.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;
import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.ScreenTools;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.exception.SDException;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.dbtools.DBGroupTools;
import tv.galsalia.saonian.dbtools.DBGroupUserTools;
import tv.galsalia.saonian.module.chat.setting.ChatGroupSettingFragment;
import tv.galsalia.saonian.module.group.adapter.FindGroupAdapter;
import tv.galsalia.saonian.module.group.bean.GroupUser;
import tv.galsalia.saonian.module.group.bean.Groups;
import tv.galsalia.saonian.net.GroupApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.utils.Utils;

// 根据关键字搜索群
public class FindGroupFromKeyFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, FindGroupAdapter.onApplyGroupListener {

	private EditText et_num;
	private Button btn_find;
	private ListView listView;
	private PullToRefreshListView refreshListView;

	/**
	 * Current search results. The field is replaced as a whole on each successful search, and the
	 * adapter is handed the new list each time, so the adapter and onItemClick index the same
	 * data.
	 */
	private ArrayList<Groups> list = new ArrayList<Groups>();
	FindGroupAdapter adapter;

	@Override
	public String getTitle() {
		return "添加群聊";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_group_from_key, null);

		refreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_listview);
		listView = refreshListView.getRefreshableView();
		et_num = (EditText) view.findViewById(R.id.et_num);
		btn_find = (Button) view.findViewById(R.id.btn_find);
		btn_find.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// init runs here, after onCreateView has bound listView and refreshListView, because it
		// depends on them.
		init();
	}

	private void init() {
		adapter = new FindGroupAdapter(getContext(), list);
		adapter.setOnApplyGroupListener(this);
		listView.setAdapter(adapter);
		// Pull-to-refresh is turned off, so the list is filled only by the search button.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setOnItemClickListener(this);
	}

	private void findGroup() {
		// findGroup returns early when Utils.checkAuth reports false, even though onClick already
		// checks the same thing before calling it.
		if (!Utils.checkAuth(getContext(), getFragmentManager())) {
			return;
		}
		String key = et_num.getText().toString().trim();
		// The key is trimmed first, so a blank or whitespace-only key shows the prompt and sends
		// no request.
		if (StringUtil.isEmpty(key)) {
			showToast("请输入您要查找的群号/群昵称");
			return;
		}
		GroupApi.getInstance(getActivity()).getGroupFromKey(this, key, new TVHttpResponseHandler() {

			@Override
			public void onStart() {
				showLoadding("查找群...", false, false, null);
			}

			@Override
			public void onFinish() {
				dismissLoaddingDelayed(200);
			}

			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
				if (isSuccess(responseString)) {
					try {
						// Results are read from data.chat_group_list. A missing key or a Gson
						// failure is sent to onFailureDecrypt, so the user sees the same failure
						// toast as for a failed request.
						JSONArray array = new JSONObject(responseString).getJSONObject("data").getJSONArray(
								"chat_group_list");
						list = (ArrayList<Groups>) GsonUtil.fromJson(array.toString(),
								new TypeToken<ArrayList<Groups>>() {
								}.getType());
						adapter.notifyDataSetChanged(list);
					} catch (JSONException e) {
						e.printStackTrace();
						onFailureDecrypt(statusCode, headers, responseString, e);
					} catch (SDException e) {
						e.printStackTrace();
						onFailureDecrypt(statusCode, headers, responseString, e);
					}

				} else {
					showToast(getErrorMsg(responseString, "查找群信息失败"));
				}
			}

			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast(getErrorMsg(responseString, "查找群信息失败"));
			}
		});

	}

	/**
	 * id is final so the anonymous handler can stamp it onto each stored group user.
	 */
	private void getGroupInfo(final String id) {
		GroupApi.getInstance(getContext()).getGroupInfo(this, id, new TVHttpResponseHandler() {

			@Override
			public void onStart() {
				showLoadding("获取群信息...", false, false, null);
			}

			@Override
			public void onFinish() {
				dismissLoaddingDelayed(200);
			}

			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
				if (isSuccess(responseString)) {
					try {
						JSONObject jsonObject = new JSONObject(responseString).getJSONObject("data").getJSONObject(
								"chat_group_info");
						Groups groups = (Groups) GsonUtil.fromJson(jsonObject.toString(), Groups.class);
						// joined_state "1" means the user has already joined. The group, its
						// joined members (marked is_group_user "1") and its invited members
						// (marked "0") are written locally before the settings screen opens. Any
						// other value, including null, opens the info page built from the raw
						// response instead.
						if ("1".equals(groups.getJoined_state())) {
							// 加入过该群
							DBGroupTools.getInstance(getContext()).insertWithGroupID(groups);
							ArrayList<GroupUser> list = (ArrayList<GroupUser>) GsonUtil.fromJson(
									jsonObject.getJSONArray("joined_user_list").toString(),
									new TypeToken<ArrayList<GroupUser>>() {
									}.getType());
							for (GroupUser user : list) {
								user.setGroup_id(id);
								user.setIs_group_user("1");
							}
							DBGroupUserTools.getInstance(getContext()).insertUserListWithGroupID(list);

							ArrayList<GroupUser> list1 = (ArrayList<GroupUser>) GsonUtil.fromJson(
									jsonObject.getJSONArray("inviting_user_list").toString(),
									new TypeToken<ArrayList<GroupUser>>() {
									}.getType());

							for (GroupUser user : list1) {
								user.setGroup_id(id);
								user.setIs_group_user("0");
							}
							DBGroupUserTools.getInstance(getContext()).insertUserListWithGroupID(list1);
							// Started for a result, with this fragment as the receiver.
							ChatGroupSettingFragment.startActivityForResult(getActivity(),
									FindGroupFromKeyFragment.this, id);
						} else {
							GroupInfoFragment.startAcitivty(getContext(), responseString);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onFailureDecrypt(statusCode, headers, responseString, e);
					} catch (SDException e) {
						e.printStackTrace();
						onFailureDecrypt(statusCode, headers, responseString, e);
					}
				} else {
					showToast(getErrorMsg(responseString, "群信息获取失败"));
				}
			}

			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast(getErrorMsg(responseString, "群信息获取失败"));
			}
		});
	}

	private void applyGroup(Groups groups) {
		GroupApi.getInstance(getContext()).applyGroup(this, groups.getChat_group_sn(), new TVHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadding("发送申请请求...", false, false, null);
			}

			@Override
			public void onFinish() {
				dismissLoaddingDelayed(200);
			}

			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
				// On success getErrorMsg still picks the text, with the confirmation as its
				// fallback.
				if (isSuccess(responseString)) {
					showToast(getErrorMsg(responseString, "已提交申请"));
				} else
					showToast(getErrorMsg(responseString, "申请加入群失败"));
			}

			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast(getErrorMsg(responseString, "申请加入群失败"));
			}
		});
	}

	@Override
	public void onApplyGroup(Groups groups) {
		applyGroup(groups);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions include header rows, so the header count is subtracted before
		// indexing list. With one header, tapping position 1 reads index 0.
		position = position - listView.getHeaderViewsCount();
		Groups groups = list.get(position);
		getGroupInfo(groups.getChat_group_sn());
	}

	@Override
	public void onClick(View v) {
		// Only the search button is handled here, and the auth check runs before the keyboard is
		// hidden.
		if (v == btn_find) {
			if (!Utils.checkAuth(getContext(), getFragmentManager())) {
				return;
			}
			ScreenTools.hideSoftKeybord(getContext());
			findGroup();
		}
	}
}
