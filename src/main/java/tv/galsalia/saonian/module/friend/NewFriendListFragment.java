/*
 * Shows the user's incoming and outgoing friend and friend-verification requests, backed by a
 * local request table that is refreshed from the server. On creation and on every resume, the list
 * field is replaced by a full query of that table and the adapter is told to redraw. onResume then
 * fetches the server's list, stores it in the table, and reloads again. Each row's action area
 * depends on three string fields (purpose, my_request, status), and only pending incoming requests
 * get a button. Accepting marks the row status "1" and writes it to both the request and friend
 * tables. Tapping a row opens a profile screen, in a special mode for pending items.
 */
package tv.galsalia.saonian.module.friend;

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
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.dbtools.DBNewFriendTools;
import tv.galsalia.saonian.module.main.bean.NewFriends;
import tv.galsalia.saonian.net.FriendApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class NewFriendListFragment extends BaseRefreshListFragment {

    /**
     * Backing data for the adapter methods below. It is replaced wholesale by each table query
     * rather than edited in place, so getCount, getItem and getView always read whatever list the
     * last query produced.
     */
    private ArrayList<NewFriends> list = new ArrayList<>();

    /**
     * Shared avatar options for every row, with def_head_img as the configured default head image.
     */
    private DisplayImageOptions options = ImageLoaderUtil
            .getDisplayImageOptions(true, R.drawable.def_head_img);

    @Override
    public String getTitle() {
        return "新的朋友";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pull gestures are switched off, which is why both pull callbacks at the end of the class
        // can stay empty; the list is refreshed only from onResume.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Loads the cached requests from the table before any network call, so the screen has rows
        // to show immediately.
        list = DBNewFriendTools.getInstance(getContext()).queryAll();
        setAdapter();

        // Opening this screen counts as reading all new requests, so the stored unread count is
        // reset here, once per activity creation rather than on each resume.
        removeNoReadMsg();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The local reload comes before the network fetch, so cached rows appear first; the
        // fetch's success handler reloads from the table again once the server data is stored.
        updateList();
        getNewFriendList();
    }

    private void updateList() {
        // Assigning a fresh list and then notifying is required, because the adapter methods read
        // the field directly; notifying without the reassignment would redraw stale rows.
        list = DBNewFriendTools.getInstance(getContext()).queryAll();
        notifyDataSetChanged();
    }

    /**
     * @Description:返回所有人的请求信息
     */

    private void getNewFriendList() {
        // Passes null where acceptFrined passes this fragment as its first argument.
        FriendApi.getInstance(getContext()).getNewFriendsList(null,
                new TVHttpResponseHandler() {

                    @Override
                    public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                        // Only a response that isSuccess accepts is parsed; the expected shape is
                        // a root object whose "data" object holds a "fuser_list" array.
                        if (isSuccess(responseString)) {
                            try {
                                JSONObject root = new JSONObject(responseString);
                                JSONObject data = root.getJSONObject("data");
                                JSONArray obj = data.getJSONArray("fuser_list");
                                // Gson needs the TypeToken to recover the generic element type, so
                                // that each array entry becomes a NewFriends instance rather than
                                // a generic map.
                                ArrayList<NewFriends> list_tmp = (ArrayList<NewFriends>) GsonUtil.fromJson(
                                        obj.toString(),
                                        new TypeToken<ArrayList<NewFriends>>() {
                                        }.getType());
                                // Server rows are written into the local table first, and the UI
                                // is rebuilt from that table rather than from list_tmp. Local rows
                                // not present in the response therefore stay visible.
                                DBNewFriendTools.getInstance(NewFriendListFragment.this.getContext()).insertListWithUserID(list_tmp);
                                updateList();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Parse errors and SDK errors are both routed to this handler's
                                // own onFailureDecrypt.
                                onFailureDecrypt(statusCode, headers, responseString, e);
                            } catch (SDException e) {
                                e.printStackTrace();
                                onFailureDecrypt(statusCode, headers, responseString, e);
                            }
                        }
                    }

                    @Override
                    public void onFailureDecrypt(int i, Header[] headers, String s, Throwable throwable) {

                    }

                });

    }

    /**
     * @param friends
     * @Title: acceptFrined
     * @Description:接受请求
     */

    private void acceptFrined(final NewFriends friends) {
        // The request id and the other party's id come from the tapped row. The trailing "1","1"
        // pair is what separates this call from the verification variant.
        FriendApi.getInstance(getContext()).acceptFriend(this,
                friends.getUuid(), friends.getOther_id(), "1", "1",
                new TVHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // The loading dialog stays up for the whole request and is dismissed 200
                        // ms after onFinish.
                        showLoadding("添加好友...", false, false, null);
                    }

                    @Override
                    public void onFinish() {
                        dismissLoaddingDelayed(200);
                    }

                    @Override
                    public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                        if (isSuccess(responseString)) {
                            showToast(getErrorMsg(responseString, ""));
                            // The row object is the same instance held in list, so changing its
                            // status here is enough for notifyDataSetChanged to redraw the row as
                            // "added" without re-querying the table.
                            friends.setStatus("1");
                            // 更新好友数据库
                            DBNewFriendTools.getInstance(getContext())
                                    .insertWitUserID(friends);
                            // The friend table receives friends.clone() rather than the row object
                            // that stays in the adapter.
                            DBFriendTools.getInstance(getContext())
                                    .insertWithFirendID(friends.clone());
                            notifyDataSetChanged();
                        } else {
                            // On a non-success reply, the server's message is shown when
                            // getErrorMsg finds one, and the "add friend failed" text otherwise.
                            showToast(getErrorMsg(responseString, "添加好友失败"));
                        }
                    }

                    @Override
                    public void onFailureDecrypt(int i, Header[] headers, String s, Throwable throwable) {

                        showToast(getErrorMsg(s, "添加好友失败"));
                    }

                });
    }

    /**
     * @param friends
     * @Title: authFrined
     * @Description:接受好友认证请求
     */

    private void authFrined(final NewFriends friends) {

        // Identical to acceptFrined except for the third argument, "2" instead of "1", and the
        // "verifying friend" loading text. Only rows with purpose "2" reach this method.
        FriendApi.getInstance(getContext()).acceptFriend(this,
                friends.getUuid(), friends.getOther_id(), "2", "1",
                new TVHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        showLoadding("认证好友...", false, false, null);

                    }

                    @Override
                    public void onFinish() {
                        dismissLoaddingDelayed(200);
                    }

                    @Override
                    public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                        if (isSuccess(responseString)) {
                            showToast(getErrorMsg(responseString, ""));
                            // Status "1" makes getView show "verified" for this purpose "2" row
                            // after the redraw below.
                            friends.setStatus("1");
                            // 更新好友数据库
                            DBNewFriendTools.getInstance(getContext())
                                    .insertWitUserID(friends);
                            DBFriendTools.getInstance(getContext())
                                    .insertWithFirendID(friends.clone());
                            notifyDataSetChanged();
                        } else {
                            showToast(getErrorMsg(responseString, "添加好友失败"));
                        }
                    }

                    @Override
                    public void onFailureDecrypt(int i, Header[] headers, String s, Throwable throwable) {
                        showToast(getErrorMsg(s, "添加好友失败"));
                    }

                });

    }

    /**
     * 清空未读的消息数量
     */
    private void removeNoReadMsg() {
        // Writes zero to the stored new-friend-request count.
        new UserDataUtils(getContext()).saveNewFriendRequestCount(0);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, because the rows carry no stable numeric id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // ListView hands back recycled rows. Only a null convertView is inflated and has its views
        // looked up; otherwise the holder cached in the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.new_friend_item, null);
            holder.iv_head = (ImageView) convertView
                    .findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.btn_ok = (Button) convertView.findViewById(R.id.btn_ok);
            holder.tv_ok = (TextView) convertView.findViewById(R.id.tv_ok);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NewFriends friends = (NewFriends) getItem(position);
        // Cancelling the pending load for this recycled ImageView keeps an avatar from the row's
        // previous item from landing after the new one.
        ImageLoader.getInstance().cancelDisplayTask(holder.iv_head);
        ImageLoader.getInstance().displayImage(friends.getAvatar(), holder.iv_head, options);

        holder.tv_name.setText(friends.getName());
        holder.tv_msg.setText(friends.getNote());
        String purpose = friends.getPurpose();
        String my_request = friends.getMy_request();
        String status = friends.getStatus();
        // Every branch below sets the visibility of both tv_ok and btn_ok, because a recycled row
        // keeps whatever the previous item left. Example: purpose "1", my_request "1", status "0"
        // shows only the "accept" button; status "2" shows only the "rejected" text; an unknown
        // status hides both.
        if (purpose.equals("1")) { //添加好友
            if (my_request.equals("1")) { //别人的请求
                if (status.equals("0")) {
                    holder.tv_ok.setVisibility(View.GONE);
                    holder.btn_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setText("接受");
                    // The listener is replaced on each bind, so a reused button always acts on the
                    // item currently bound to this row.
                    holder.btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            acceptFrined(friends);
                        }
                    });
                } else if (status.equals("1")) {
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setVisibility(View.GONE);
                    holder.tv_ok.setText("已添加");
                } else if (status.equals("2")) {
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setVisibility(View.GONE);
                    holder.tv_ok.setText("已拒绝");
                } else {
                    holder.tv_ok.setVisibility(View.GONE);
                    holder.btn_ok.setVisibility(View.GONE);
                }
            } else if (my_request.equals("2")) { //自己的请求
                // For requests the user sent, no button is ever shown: status "0" reads "waiting
                // for verification", "1" reads "added" and "2" reads "rejected".
                if (status.equals("0")) {
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setVisibility(View.GONE);
                    holder.tv_ok.setText("等待验证");
                } else if (status.equals("1")) {
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setVisibility(View.GONE);
                    holder.tv_ok.setText("已添加");
                } else if (status.equals("2")) {
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setVisibility(View.GONE);
                    holder.tv_ok.setText("已拒绝");
                } else {
                    holder.tv_ok.setVisibility(View.GONE);
                    holder.btn_ok.setVisibility(View.GONE);
                }
            } else {
                holder.tv_ok.setVisibility(View.GONE);
                holder.btn_ok.setVisibility(View.GONE);
            }
        } else if (purpose.equals("2")) { //认证好友
            if (my_request.equals("1")) { //别人的请求
                if (status.equals("0")) {
                    holder.tv_ok.setVisibility(View.GONE);
                    holder.btn_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setText("认证");
                    holder.btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            authFrined(friends);
                        }
                    });
                } else if (status.equals("1")) {
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setVisibility(View.GONE);
                    holder.tv_ok.setText("已认证");
                } else if (status.equals("2")) {
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setVisibility(View.GONE);
                    holder.tv_ok.setText("已拒绝");
                } else {
                    holder.tv_ok.setVisibility(View.GONE);
                    holder.btn_ok.setVisibility(View.GONE);
                }
            } else if (my_request.equals("2")) { //自己的请求
                if (status.equals("0")) {
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setVisibility(View.GONE);
                    holder.tv_ok.setText("等待验证");
                } else if (status.equals("1")) {
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setVisibility(View.GONE);
                    holder.tv_ok.setText("已认证");
                } else if (status.equals("2")) {
                    holder.tv_ok.setVisibility(View.VISIBLE);
                    holder.btn_ok.setVisibility(View.GONE);
                    holder.tv_ok.setText("已拒绝");
                } else {
                    holder.tv_ok.setVisibility(View.GONE);
                    holder.btn_ok.setVisibility(View.GONE);
                }
            } else {
                holder.tv_ok.setVisibility(View.GONE);
                holder.btn_ok.setVisibility(View.GONE);
            }
        } else {
            holder.tv_ok.setVisibility(View.GONE);
            holder.btn_ok.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the five child views of one row so that rebinding skips findViewById.
     */
    class ViewHolder {
        public ImageView iv_head;
        public TextView tv_name, tv_msg;
        public Button btn_ok;
        public TextView tv_ok;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // ListView positions include header views, so the header count is subtracted. With one
        // header, tapping the first data row gives position 1 and index 0.
        int index = position - listView.getHeaderViewsCount();
        NewFriends friends = (NewFriends) getItem(index);
        String purpose = friends.getPurpose();
        String my_request = friends.getMy_request();
        String status = friends.getStatus();
        // Only a pending incoming add request (purpose "1", my_request "1", status "0") opens the
        // profile in FRIEND_REQUESTS mode with the other party's id; the other purpose "1" cases
        // open the plain profile.
        if (purpose.equals("1")) { //添加好友
            if (my_request.equals("1")) { //别人的请求
                if (status.equals("0")) {
                    FriendInfoFragment.startActivityForResult(this, getActivity(), list.get(index).getUuid(),
                            FriendInfoFragment.UserShowType.FRIEND_REQUESTS, friends.getOther_id());
                } else {
                    FriendInfoFragment.startActivityForResult(this, getActivity(), list.get(index).getUuid());
                }
            } else if (my_request.equals("2")) { //自己的请求
                FriendInfoFragment.startActivityForResult(this, getActivity(), list.get(index).getUuid());
            } else {
                FriendInfoFragment.startActivityForResult(this, getActivity(), list.get(index).getUuid());
            }
        } else if (purpose.equals("2")) { //认证好友
            // Unlike the purpose "1" branch, my_request is not checked here. Any purpose "2" row
            // with status "0", whether sent or received, opens in FRIEND_AUTH mode.
            if (status.equals("0")) {
                FriendInfoFragment.startActivityForResult(this, getActivity(), list.get(index).getUuid(),
                        FriendInfoFragment.UserShowType.FRIEND_AUTH, friends.getOther_id());
            } else {
                FriendInfoFragment.startActivityForResult(this, getActivity(), list.get(index).getUuid());
            }

        } else {
            // Rows with any other purpose value open the plain profile with only the request's
            // uuid.
            FriendInfoFragment.startActivityForResult(this, getActivity(), list.get(index).getUuid());
        }
    }

    /**
     * Never triggered while the mode set in onActivityCreated is DISABLED.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

    }
}
