/*
 * Shows the group invitations and join requests stored in the local new-group table, and refreshes
 * them from the server each time the fragment resumes. onActivityCreated loads the table, binds
 * the adapter and resets the saved request count. onResume rereads the table and then asks the
 * server for the list, which is merged into the table and read back into `list`. In getView, each
 * row's purpose and status choose either a text label or an accept button, which calls acceptGroup
 * or acceptGroupApply. Tapping a row loads that group's info and opens either the group settings
 * screen or the group info screen.
 */
package tv.galsalia.saonian.module.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.pulltorefresh.PullToRefreshBase;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.ImageLoaderUtil;
import com.galsalia.SDK.utils.exception.SDException;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseRefreshListFragment;
import tv.galsalia.saonian.dbtools.DBGroupTools;
import tv.galsalia.saonian.dbtools.DBGroupUserTools;
import tv.galsalia.saonian.dbtools.DBNewGroupTools;
import tv.galsalia.saonian.module.chat.setting.ChatGroupSettingFragment;
import tv.galsalia.saonian.module.group.bean.GroupUser;
import tv.galsalia.saonian.module.group.bean.Groups;
import tv.galsalia.saonian.module.group.bean.NewGroup;
import tv.galsalia.saonian.net.GroupApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class NewGroupListFragment extends BaseRefreshListFragment {
    /**
     * Backing data for getCount, getItem and getView. It is replaced as a whole by queryAll, never
     * edited in place, so notifyDataSetChanged always redraws from the latest table snapshot.
     */
    private ArrayList<NewGroup> list = new ArrayList<NewGroup>();
    /**
     * Built once per fragment with the group_head_join drawable and reused for every avatar that
     * getView loads.
     */
    private DisplayImageOptions options = ImageLoaderUtil.getDisplayImageOptions(true, R.drawable.group_head_join);

    @Override
    public String getTitle() {
        return "组织申请管理";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both pull modes are off, which is why the pull callbacks below are empty; the server
        // list is only fetched from onResume.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        // Rows come from the local table first, so the list shows before any network reply
        // arrives.
        list = DBNewGroupTools.getInstance(getContext()).queryAll();
        setAdapter();

        // Opening this screen sets the stored new-group request count to 0.
        removeNoReadMsg();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs when returning from the screens opened by getGroupInfo. The table is
        // reread and shown at once, then replaced when the server reply arrives.
        updateList();

        getNewGroupList();
    }

    private void updateList() {
        list = DBNewGroupTools.getInstance(getContext()).queryAll();
        notifyDataSetChanged();
    }

    private void getNewGroupList() {
        // The reply's data.chat_group_list array is parsed into NewGroup objects and merged into
        // the table by group ID. The list is then reread from the table rather than taken from
        // list_tmp, so rows keep the table's query order.
        GroupApi.getInstance(getContext()).getNewGroupList(null, new TVHttpResponseHandler() {
            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    try {
                        JSONObject object = new JSONObject(responseString);
                        JSONArray obj = object.getJSONObject("data").getJSONArray("chat_group_list");
                        ArrayList<NewGroup> list_tmp = GsonUtil.fromJson(obj.toString(), new TypeToken<ArrayList<NewGroup>>(){}.getType());
                        DBNewGroupTools.getInstance(getContext()).insertListWithGroupID(list_tmp);

                        updateList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    } catch (SDException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }
                } else {
                    // onFailureDecrypt is empty, so a rejected reply, like the parse errors above,
                    // leaves the current rows unchanged apart from the printed stack trace.
                    onFailureDecrypt(statusCode, headers, responseString, new Throwable());
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) { }
        });
    }

    private void acceptGroup(final NewGroup group) {
        // Sends the record's uuid and other_id together with the fixed arguments "1", "", "" and
        // "0".
        GroupApi.getInstance(getContext()).acceptGroup(this, group.getUuid(), group.getOther_id(), "1", "", "", "0", new TVHttpResponseHandler() {

            @Override
            public void onStart() {
                showLoadding("加入群组...", false, false, null);
            }

            @Override
            public void onFinish() {
                // The loading dialog closes 200 ms after the request finishes, on success and on
                // failure alike.
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    showToast(getErrorMsg(responseString, ""));
                    // group is the same object getView took from list, so setting status "1" and
                    // calling notifyDataSetChanged makes the row show "已添加" in place of the button
                    // without rereading the table. The write keeps the table in step for the next
                    // updateList.
                    group.setStatus("1");
                    DBNewGroupTools.getInstance(getContext()).insertWithGroupID(group);

                    // The comparison "0".equals("0") is always true, so is_disturb always ends up
                    // false.
                    boolean is_disturb = true;
                    if ("0".equals("0")) {
                        is_disturb = false;
                    }
                    // The Groups record built by clone with arguments 2 and 3 is stored in the
                    // group table; acceptGroupApply passes 2 and 2 instead.
                    Groups groups = group.clone(2, 3, is_disturb);
                    DBGroupTools.getInstance(getContext()).insertWithGroupID(groups);
                    notifyDataSetChanged();
                } else {
                    showToast(getErrorMsg(responseString, "加入群组失败"));
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "加入群组失败"));
            }
        });
    }

    /**
     * Follows the same steps as acceptGroup, but for rows with purpose "4". It calls the
     * acceptGroupApply request and uses its own loading and failure messages.
     */
    private void acceptGroupApply(final NewGroup group) {
        GroupApi.getInstance(getContext()).acceptGroupApply(this, group.getUuid(), group.getOther_id(), "1", "", "", "0", new TVHttpResponseHandler() {

            @Override
            public void onStart() {
                showLoadding("接受申请...", false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    showToast(getErrorMsg(responseString, ""));
                    group.setStatus("1");
                    DBNewGroupTools.getInstance(getContext()).insertWithGroupID(group);

                    boolean is_disturb = true;
                    if ("0".equals("0")) {
                        is_disturb = false;
                    }
                    // This passes 2 and 2 to clone, where acceptGroup passes 2 and 3; the rest of
                    // the success path matches acceptGroup.
                    Groups groups = group.clone(2, 2, is_disturb);
                    DBGroupTools.getInstance(getContext()).insertWithGroupID(groups);
                    notifyDataSetChanged();
                } else {
                    showToast(getErrorMsg(responseString, "添加失败"));
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "添加失败"));
            }
        });
    }

    /**
     * id is the other_id of the tapped row. The response decides which screen opens.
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
                        JSONObject object = new JSONObject(responseString);
                        JSONObject obj = object.getJSONObject("data").getJSONObject("chat_group_info");

                        Groups group = GsonUtil.fromJson(obj.toString(), Groups.class);
                        // When joined_state is "1", the group and its member lists are stored
                        // locally before the settings screen opens. Any other value passes the raw
                        // response string to GroupInfoFragment.
                        if ("1".equals(group.getJoined_state())) {
                            DBGroupTools.getInstance(getContext()).insertWithGroupID(group);
                            ArrayList<GroupUser> list = GsonUtil.fromJson(obj.getJSONArray("joined_user_list").toString(), new TypeToken<ArrayList<GroupUser>>(){}.getType());
                            for (GroupUser user : list) {
                                user.setGroup_id(id);
                                user.setIs_group_user("1");
                            }
                            // The old members for this group ID are deleted before the new ones
                            // are inserted, so users the server no longer lists do not stay in the
                            // table.
                            DBGroupUserTools.getInstance(getContext()).deleteUserWithGroupID(id);
                            DBGroupUserTools.getInstance(getContext()).insertUserListWithGroupID(list);

                            // Inviting users are stored with is_group_user "0". No separate delete
                            // is done for them; they rely on the delete above for the same group
                            // ID.
                            ArrayList<GroupUser> list1 = GsonUtil.fromJson(obj.getJSONArray("inviting_user_list").toString(), new TypeToken<ArrayList<GroupUser>>(){}.getType());
                            for (GroupUser user : list1) {
                                user.setGroup_id(id);
                                user.setIs_group_user("0");
                            }
                            DBGroupUserTools.getInstance(getContext()).insertUserListWithGroupID(list1);

                            // Started for a result with this fragment, so the result comes back
                            // here. onResume then rereads the list.
                            ChatGroupSettingFragment.startActivityForResult(getActivity(), NewGroupListFragment.this, id);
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

    private void removeNoReadMsg() {
        UserDataUtils ud = new UserDataUtils(getContext());
        ud.saveNewGroupRequestCount(0);
    }

    @Override
    public int getCount() {
        // getCount, getItem and getItemId read list directly, so they must only be used after list
        // has been assigned.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item ID is simply the position.
        return i;
    }

    /**
     * Holds the row's child views, stored in the row with setTag, so recycled rows skip the
     * findViewById lookups.
     */
    class ViewHolder {
        public ImageView iv_head;
        public TextView tv_name;
        public TextView tv_msg;
        public Button btn_ok;
        public TextView tv_ok;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Rows reuse the new_friend_item layout and are inflated with a null parent.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.new_friend_item, null);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.btn_ok = (Button) convertView.findViewById(R.id.btn_ok);
            holder.tv_ok = (TextView) convertView.findViewById(R.id.tv_ok);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NewGroup group = (NewGroup) getItem(i);

        // Cancelling the pending load on a recycled ImageView stops an earlier row's avatar from
        // arriving after this row's image.
        ImageLoader.getInstance().cancelDisplayTask(holder.iv_head);
        ImageLoader.getInstance().displayImage(group.getAvatar(), holder.iv_head, options);
        holder.tv_name.setText(group.getName());
        holder.tv_msg.setText(group.getNote());

        String purpose = group.getPurpose();
        String status = group.getStatus();
        // Both views are hidden first because rows are recycled. Any purpose or status that no
        // branch matches leaves the row with neither a label nor a button; for example, purpose
        // "4" with status "3" shows nothing.
        holder.tv_ok.setVisibility(View.GONE);
        holder.btn_ok.setVisibility(View.GONE);
        // purpose must not be null, since equals is called on it. A null status is allowed and
        // leaves both views hidden.
        if (purpose.equals("3")) {
            if (null != status) {
                if (status.equals("0")) {
                    holder.tv_ok.setVisibility(View.GONE);
                    holder.btn_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setText("接受");
                    // The listener is set again on every bind, so a recycled button always acts on
                    // the group shown in the current row.
                    holder.btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            acceptGroup(group);
                        }
                    });
                } else if (status.equals("1")) {
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setVisibility(View.GONE);
                    holder.tv_ok.setText("已添加");
                } else if (status.equals("2")) {
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setVisibility(View.GONE);
                    holder.tv_ok.setText("拒绝");
                } else if (status.equals("3")) {
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setVisibility(View.GONE);
                    holder.tv_ok.setText("已退出");
                } else if (status.equals("4")) {
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setVisibility(View.GONE);
                    holder.tv_ok.setText("被移除");
                }
            }
        } else if (purpose.equals("4")) {
            // Rows with purpose "4" know only statuses 0 to 2. Accepting them goes through
            // acceptGroupApply rather than acceptGroup.
            if (null != status) {
                if (status.equals("0")) {
                    holder.tv_ok.setVisibility(View.GONE);
                    holder.btn_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setText("接受");
                    holder.btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            acceptGroupApply(group);
                        }
                    });
                } else if (status.equals("1")) {
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setVisibility(View.GONE);
                    holder.tv_ok.setText("已添加");
                } else if (status.equals("2")) {
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setVisibility(View.GONE);
                    holder.tv_ok.setText("拒绝");
                }
            }
        }

        return convertView;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        // Click positions count header rows, so the header count is subtracted to get the list
        // index. With one header, position 1 becomes list index 0.
        NewGroup group = (NewGroup) getItem(i - listView.getHeaderViewsCount());

        getGroupInfo(group.getOther_id());
    }
}
