/*
 * Lists the user's groups in three sections (recommended, started by the user, joined) below a
 * header row that opens group creation. Rows come from the local group table. onResume first shows
 * what is cached, then fetches the lists from the server, rewrites the table with each entry
 * tagged class 1, 2 or 3, and reloads. getView puts a section title on the first row of each
 * class, which checkGroupClass finds by scanning, and picks a placeholder image by class. Tapping
 * a row opens that group's chat.
 */
package tv.galsalia.saonian.module.group;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.exception.SDException;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseRefreshListFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.dbtools.DBGroupTools;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.module.chat.ChatGroupFragment;
import tv.galsalia.saonian.module.group.bean.Groups;
import tv.galsalia.saonian.module.group.create.CreateGroupFragment;
import tv.galsalia.saonian.net.GroupApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;

public class GroupsListFragment extends BaseRefreshListFragment implements View.OnClickListener {

	private View v_new_group;
	private ArrayList<Groups> list = new ArrayList<Groups>();
	/**
	 * Placeholder image options, one per class, built in the instance initializer below.
	 */
	private DisplayImageOptions options_join;

	private DisplayImageOptions options_my;

	private DisplayImageOptions options_system;

	@Override
	public String getTitle() {
		return "组织";
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cached rows appear at once; getGroupList reloads them again when the server reply
		// arrives.
		udapteGroupList();
		getGroupList();
	}

	{
		// Runs at construction, before any lifecycle callback. getView uses options_system for
		// class 1, options_my for class 2 and options_join for any other value.
		options_join = getDisplayImageOptions(true, R.drawable.group_head_join);
		options_my = getDisplayImageOptions(true, R.drawable.group_head_my);
		options_system = getDisplayImageOptions(true, R.drawable.group_head_system);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		headView();
	}

	private void init() {
		// Pull-to-refresh is off, so the two refresh callbacks at the end stay empty and reloading
		// happens in onResume.
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.line_color)));
		listView.setDividerHeight(1);
		v_new_group = LayoutInflater.from(getContext()).inflate(R.layout.contacts_item, null);
		setHeadItem(v_new_group, "发起群聊", R.drawable.group_icon_new);
		// The header takes listView position 0, which shifts every group row by one; onItemClick
		// undoes this shift.
		listView.addHeaderView(v_new_group);
		v_new_group.setOnClickListener(this);
		setAdapter();
	}

	private void setHeadItem(View item, String name, int res) {
		ImageView iv_img = (ImageView) item.findViewById(R.id.iv_head);
		iv_img.setImageResource(res);
		TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
		tv_name.setText(name);
	}

	private void headView() {
		getHeadView().getButtonLeft().setText("通讯录");
	}

	/**
	 * Fetches the three group lists and replaces the whole cached table with them. A non-success
	 * reply does nothing, and parse errors go to onFailureDecrypt, which is empty, so the cached
	 * rows stay on screen.
	 */
	private void getGroupList() {
		GroupApi.getInstance(getContext()).getGroupList(null, new TVHttpResponseHandler() {

			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
				if (isSuccess(responseString)) {
					try {
						JSONObject obj = new JSONObject(responseString).getJSONObject("data");
						JSONArray arr = obj.getJSONArray("recommend_chat_group_list");
						// The table is cleared before inserting, so groups the server no longer
						// returns drop out of the list.
						DBGroupTools.getInstance(getContext()).deleteAll();
						ArrayList<Groups> list_tmp = GsonUtil.fromJson(arr.toString(), new TypeToken<ArrayList<Groups>>() {
						}.getType());
						for (Groups groups : list_tmp) {
							// The class tag chooses the section title and placeholder image in
							// getView.
							groups.setGroup_class(1);
						}
						DBGroupTools.getInstance(getContext()).insertListWithGroupID(list_tmp);
						list_tmp = GsonUtil.fromJson(obj.getJSONArray("i_started_chat_group_list").toString(), new TypeToken<ArrayList<Groups>>() {
						}.getType());
						for (Groups groups : list_tmp) {
							groups.setGroup_class(2);
						}
						DBGroupTools.getInstance(getContext()).insertListWithGroupID(list_tmp);
						list_tmp = GsonUtil.fromJson(obj.getJSONArray("i_joined_chat_group_list").toString(), new TypeToken<ArrayList<Groups>>() {
						}.getType());
						for (Groups groups : list_tmp) {
							groups.setGroup_class(3);
						}
						DBGroupTools.getInstance(getContext()).insertListWithGroupID(list_tmp);
						// Group message info is refreshed only after all three lists have been
						// written.
						DBMessageTools.getInstance(getContext()).updateGroupMessageInfo();
						udapteGroupList();
					} catch (JSONException e) {
						e.printStackTrace();
						onFailureDecrypt(statusCode, headers, responseString, e);
					} catch (SDException e) {
						e.printStackTrace();
						onFailureDecrypt(statusCode, headers, responseString, e);
					}
				}
			}

			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

		});
	}

	private void udapteGroupList() {
		// Reloads from the local table and redraws. This is the only place list is replaced after
		// construction.
		list = DBGroupTools.getInstance(getContext()).queryOrderByClass();
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == v_new_group) {
			SDActivity.startActivity(getContext(), null, CreateGroupFragment.class.getName());
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row id is just the position.
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.group_list_item, null);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
			holder.tv_class_title = (TextView) view.findViewById(R.id.tv_class_title);
			holder.tv_name1 = (TextView) view.findViewById(R.id.tv_name1);
			holder.tv_name2 = (TextView) view.findViewById(R.id.tv_name2);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Groups groups = (Groups) getItem(position);
		// A null class counts as 0 here, which matches no section title and uses the joined
		// placeholder.
		int group_class = groups.getGroup_class() == null ? 0 : groups.getGroup_class();
		int first_class = checkGroupClass(group_class);
		// The title shows only on the first row of its class: for classes [1,1,2,3] titles appear
		// at positions 0, 2 and 3. Recycled views on other rows hide it.
		if (first_class == position) {
			holder.tv_class_title.setVisibility(View.VISIBLE);
			if (group_class == 1) {
				holder.tv_class_title.setText("骚年推荐组织");
			} else if (group_class == 2) {
				holder.tv_class_title.setText("我发起的组织");
			} else if (group_class == 3) {
				holder.tv_class_title.setText("我参与的组织");
			} else {
				holder.tv_class_title.setVisibility(View.GONE);
			}
		} else {
			holder.tv_class_title.setVisibility(View.GONE);
		}

		ImageLoader.getInstance().displayImage(groups.getAvatar(), holder.iv_head, (group_class == 1 ? options_system : (group_class == 2 ? options_my : options_join)));
		// A non-empty personal note is shown in place of the group name.
		String name = groups.getMy_note();
		if (StringUtil.isEmpty(name))
			name = groups.getName();
		holder.tv_name1.setText(name);
		holder.tv_name2.setText(groups.getMaster_main_school_name());
		return view;
	}

	class ViewHolder {
		ImageView iv_head;
		TextView tv_class_title;
		TextView tv_name1;
		TextView tv_name2;
	}

	/** Position of the first group of the given class, or -1. */
	public int checkGroupClass(int group_class) {
		// Scans from the top on every call, and getView calls it once for each drawn row. A null
		// class is compared as 3.
		for (int i = 0; i < getCount(); i++) {
			if (group_class == (list.get(i).getGroup_class() == null ? 3 : list.get(i).getGroup_class())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// listView positions include the header row. Subtracting the header count maps a tap on
		// the first group (position 1) to list index 0.
		position -= listView.getHeaderViewsCount();
		ChatGroupFragment.startChat(getContext(), list.get(position).getChat_group_sn());
	}

}
