/*
 * Shows a group's details from a JSON string passed in the launch arguments, and lets the user
 * apply to join or accept or refuse an invitation. onActivityCreated reads the argument, builds
 * the adapters for the two member grids, then parses the JSON. If the user is already a member,
 * the group and both member lists are cached in the local database and the group settings screen
 * opens in place of this one. Otherwise the group name, owner details, member counts and the
 * buttons for the current join state are shown. The apply, accept and refuse buttons send requests
 * through GroupApi and, on success, update the cached group records and the screen.
 */
package tv.galsalia.saonian.module.group;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.exception.SDException;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.dbtools.DBGroupTools;
import tv.galsalia.saonian.dbtools.DBGroupUserTools;
import tv.galsalia.saonian.dbtools.DBNewGroupTools;
import tv.galsalia.saonian.module.chat.setting.ChatGroupSettingFragment;
import tv.galsalia.saonian.module.chat.setting.GroupSettingUserAdapter;
import tv.galsalia.saonian.module.friend.FriendInfoFragment;
import tv.galsalia.saonian.module.group.bean.GroupUser;
import tv.galsalia.saonian.module.group.bean.Groups;
import tv.galsalia.saonian.module.group.bean.NewGroup;
import tv.galsalia.saonian.net.GroupApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.view.MyGridView;

/**
 * Listens for clicks from both member grids and the three action buttons. The fields below are
 * filled from the parsed JSON and read back by the click handlers.
 */
public class GroupInfoFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private MyGridView gv_join;
	private MyGridView gv_inviting;
	private GroupSettingUserAdapter adapter_join;
	private GroupSettingUserAdapter adapter_inviting;
	private ArrayList<GroupUser> list_join = new ArrayList<GroupUser>();
	private ArrayList<GroupUser> list_inviting = new ArrayList<GroupUser>();
	private TextView tv_name;
	private ImageView iv_master_head;
	private TextView tv_master_name;
	private TextView tv_master_place;
	private TextView tv_master_school;
	/**
	 * Owner's uuid from master_info, sent with accept or refuse requests. It is set only in the
	 * non-member branch of updateGroupInfo.
	 */
	private String master_uuid;
	private Button btn_join_user;
	private Button btn_inviting_user;

	/**
	 * Holds the accept and refuse buttons and is shown or hidden as a whole, always opposite to
	 * btn_apply.
	 */
	private View v_bottom;
	private Button btn_accept;
	private Button btn_refuse;
	private Button btn_apply;

	/**
	 * Raw launch argument read in init. updateGroupInfo expects the group under
	 * data.chat_group_info.
	 */
	private String group_info_json;
	/**
	 * Parsed group set by updateGroupInfo. Both request methods read its chat_group_sn, so they
	 * depend on a successful parse.
	 */
	private Groups groups;

	@Override
	public String getTitle() {
		return "群组详情";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.group_info, null);
		gv_join = (MyGridView) view.findViewById(R.id.gv_join_user);
		gv_inviting = (MyGridView) view.findViewById(R.id.gv_invitation_user);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_master_name = (TextView) view.findViewById(R.id.tv_master_name);
		tv_master_place = (TextView) view.findViewById(R.id.tv_master_place);
		tv_master_school = (TextView) view.findViewById(R.id.tv_master_school);
		btn_join_user = (Button) view.findViewById(R.id.btn_join_user);
		btn_inviting_user = (Button) view.findViewById(R.id.btn_invitation_user);
		v_bottom = view.findViewById(R.id.l_bottom_btn);
		btn_accept = (Button) view.findViewById(R.id.btn_accept);
		btn_refuse = (Button) view.findViewById(R.id.btn_refuse);
		btn_apply = (Button) view.findViewById(R.id.btn_apply);
		iv_master_head = (ImageView) view.findViewById(R.id.iv_master_head);
		// Both grids and all three buttons report to this fragment; onItemClick and onClick tell
		// them apart by comparing against the stored references.
		gv_join.setOnItemClickListener(this);
		gv_inviting.setOnItemClickListener(this);
		btn_apply.setOnClickListener(this);
		btn_accept.setOnClickListener(this);
		btn_refuse.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first because it reads the argument and creates the adapters that
		// updateGroupInfo refreshes.
		init();
		updateGroupInfo(group_info_json);
	}

	private void init() {
		group_info_json = getArguments().getString("group_info_json");
		// The adapters start on the empty initial lists and are handed the parsed lists later
		// through notifyDataSetChanged.
		adapter_join = new GroupSettingUserAdapter(getContext(), list_join, 0);
		adapter_inviting = new GroupSettingUserAdapter(getContext(), list_inviting, 0);
		gv_join.setAdapter(adapter_join);
		gv_inviting.setAdapter(adapter_inviting);
	}

	/**
	 * Parses the group and its two member lists, then either sends a member on to group settings
	 * or fills this screen for a non-member. A JSONException or SDException is only printed, which
	 * leaves the screen as inflated.
	 */
	private void updateGroupInfo(String json_data) {
		try {
			JSONObject obj = new JSONObject(json_data).getJSONObject("data").getJSONObject("chat_group_info");
			groups = GsonUtil.fromJson(obj.toString(), Groups.class);
			// These fields are replaced with new list objects, which is why the adapters get these
			// lists passed in below; onItemClick also reads these fields.
			list_join = GsonUtil.fromJson(obj.getJSONArray("joined_user_list").toString(), new TypeToken<ArrayList<GroupUser>>() {
			}.getType());
			list_inviting = GsonUtil.fromJson(obj.getJSONArray("inviting_user_list").toString(), new TypeToken<ArrayList<GroupUser>>() {
			}.getType());
			// Join state "1" means the user is already in the group: cache everything, open
			// settings and close this screen.
			if ("1".equals(groups.getJoined_state())) {
				DBGroupTools.getInstance(getContext()).insertWithGroupID(groups);
				// Joined members are tagged with the group sn and is_group_user "1", and inviting
				// members below get "0", so both lists can go into one table.
				for (GroupUser user : list_join) {
					user.setGroup_id(groups.getChat_group_sn());
					user.setIs_group_user("1");
				}
				DBGroupUserTools.getInstance(getContext()).insertUserListWithGroupID(list_join);
				for (GroupUser user : list_inviting) {
					user.setGroup_id(groups.getChat_group_sn());
					user.setIs_group_user("0");
				}
				DBGroupUserTools.getInstance(getContext()).insertUserListWithGroupID(list_inviting);
				ChatGroupSettingFragment.startActivityForResult(getActivity(), this, groups.getChat_group_sn());
				// Closes the details screen after the settings screen is started.
				onBackPressed();
			} else {
				adapter_inviting.notifyDataSetChanged(list_inviting, 0);
				adapter_join.notifyDataSetChanged(list_join, 0);
				tv_name.setText(groups.getName());
				JSONObject obj_master = obj.getJSONObject("master_info");
				// optString gives an empty string for a missing key, so absent owner fields show
				// blank instead of throwing.
				master_uuid = obj_master.optString("uuid");
				tv_master_name.setText(obj_master.optString("name"));
				tv_master_place.setText(obj_master.optString("native_place_province"));
				tv_master_school.setText(obj_master.optString("main_school_name"));
				btn_join_user.setText("已加入成员  (" + groups.getJoined_user_count() + ")");
				btn_inviting_user.setText("邀请中成员  (" + groups.getInviting_user_count() + ")");
				ImageLoader.getInstance().displayImage(obj_master.optString("avatar"), iv_master_head, getDisplayImageOptions(true, R.drawable.def_head_img));

				// Join states other than "2" and "3" leave the buttons' visibility as the layout
				// sets it.
				String join_state = groups.getJoined_state();
				if ("2".equals(join_state)) { // show the apply button
					btn_apply.setVisibility(View.VISIBLE);
					v_bottom.setVisibility(View.GONE);
				} else if ("3".equals(join_state)) { // show accept / refuse
					btn_apply.setVisibility(View.GONE);
					v_bottom.setVisibility(View.VISIBLE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SDException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a join request for this group. The toast shows the server's message, or the fallback
	 * text when getErrorMsg finds none.
	 */
	private void applyGroup() {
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
				if (isSuccess(responseString)) {
					showToast(getErrorMsg(responseString, "已提交申请"));
				} else {
					showToast(getErrorMsg(responseString, "申请加入群失败"));
				}
			}

			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast(getErrorMsg(responseString, "申请加入群失败"));
			}

		});
	}

	private void acceptGroup(final boolean isAccept) {
		// isAccept sends "1", otherwise "2", along with the owner's uuid and the group sn; the
		// three fixed arguments are passed unchanged.
		GroupApi.getInstance(getContext()).acceptGroup(this, master_uuid, groups.getChat_group_sn(), isAccept ? "1" : "2", "", "", "0",
				new TVHttpResponseHandler() {
					@Override
					public void onStart() {
						showLoadding("提交请求...", false, false, null);
					}

					@Override
					public void onFinish() {
						dismissLoaddingDelayed(200);
					}

					@Override
					public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
						if (isSuccess(responseString)) {
							showToast(getErrorMsg(responseString, ""));
							if (isAccept) {
								// is_disturb is fixed at "0", so the cached group is always stored
								// with do-not-disturb off.
								String is_disturb = "0";
								groups.setIs_disturb("0".equals(is_disturb) ? false : true);
								DBGroupTools.getInstance(getContext()).insertWithGroupID(groups);
								// Marks the new-group record keyed by this group sn with status
								// "1" after accepting, or "2" after refusing below.
								NewGroup newGroup = new NewGroup();
								newGroup.setOther_id(groups.getChat_group_sn());
								newGroup.setStatus("1");
								DBNewGroupTools.getInstance(getActivity()).updateGroup(newGroup);
								// GroupInfoFragment.this is needed because plain this would be the
								// anonymous handler.
								ChatGroupSettingFragment.startActivityForResult(getActivity(), GroupInfoFragment.this, groups.getChat_group_sn());
								onBackPressed();
							} else {
								NewGroup newGroup = new NewGroup();
								newGroup.setOther_id(groups.getChat_group_sn());
								newGroup.setStatus("2");
								DBNewGroupTools.getInstance(getActivity()).updateGroup(newGroup);
								// After a refusal the screen switches to the state "2" layout, so
								// the user can still apply.
								btn_apply.setVisibility(View.VISIBLE);
								v_bottom.setVisibility(View.GONE);
							}
						} else {
							showToast(getErrorMsg(responseString, "操作失败"));
						}
					}

					@Override
					public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						showToast(getErrorMsg(responseString, "操作失败"));
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v == btn_apply) {
			applyGroup();
		} else if (v == btn_accept) {
			acceptGroup(true);
		} else if (v == btn_refuse) {
			acceptGroup(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Picks the list that backs the grid that was tapped. The size check ignores positions
		// with no matching user.
		ArrayList<GroupUser> list = parent == gv_join ? list_join : list_inviting;
		if (position < list.size()) {
			GroupUser user = list.get(position);
			FriendInfoFragment.startActivityForResult(this, getActivity(), user.getUuid());
		}
	}

	/**
	 * Stores the JSON under the key that init reads and opens this fragment inside an SDActivity.
	 */
	public static void startAcitivty(Context context, String group_info_json) {
		Bundle bundle = new Bundle();
		bundle.putString("group_info_json", group_info_json);
		SDActivity.startActivity(context, bundle, GroupInfoFragment.class.getName());
	}
}
