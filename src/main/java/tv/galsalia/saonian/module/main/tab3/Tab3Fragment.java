/*
 * Builds the contacts tab: a ListView whose header holds shortcut entries and two reward images,
 * followed by friends grouped by letter with a side bar for jumping between sections. Friends are
 * drawn from the local database, then fetched from the server, written to the database and drawn
 * again from it. Header badges for new friend and group requests come from UserDataUtils and are
 * refreshed on each OnMessageEvent while the fragment is registered on the event bus. The WeChat
 * and QQ entries open a share dialog, and activity results are forwarded to it.
 */
package tv.galsalia.saonian.module.main.tab3;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsalia.SDK.utils.ImageLoaderUtil;
import com.galsalia.SDK.utils.JSONUitls;
import com.galsalia.SDK.widget.SnsSharePopWindow;
import com.galsalia.SDK.widget.callback.OnSuccessCallbakListener;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.module.friend.FindFriendToNumFragment;
import tv.galsalia.saonian.module.friend.FriendInfoFragment;
import tv.galsalia.saonian.module.friend.NewFriendListFragment;
import tv.galsalia.saonian.module.friend.addfriend.AddFrinendLabelFragment;
import tv.galsalia.saonian.module.group.GroupsListFragment;
import tv.galsalia.saonian.module.group.NewGroupListFragment;
import tv.galsalia.saonian.module.invitefriend.InvitePhoneListFragment;
import tv.galsalia.saonian.module.main.TabBaseFragment;
import tv.galsalia.saonian.module.main.bean.Friend;
import tv.galsalia.saonian.module.main.bean.Friend4UI;
import tv.galsalia.saonian.module.msgserver.eventbus.OnMessageEvent;
import tv.galsalia.saonian.net.FriendApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.ShareData;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.Utils;
import tv.galsalia.saonian.view.SnsShareDialog;
import tv.galsalia.saonian.view.sortlistview.SideBar;
import tv.galsalia.saonian.view.sortlistview.SortListView;

public class Tab3Fragment extends TabBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnSuccessCallbakListener {

    private ListView lv;
    private SideBar sideBar;
    private TextView dialog;
    private SnsShareDialog share_dialog;
    /**
     * Side bar letters in display order; "☆" matches the sort letter that FirendListAdapter labels
     * as starred users.
     */
    private String[] barStr = new String[]{"↑", "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private ArrayList<Friend4UI> list = new ArrayList<Friend4UI>();
    private FirendListAdapter adapter;
    private SortListView sort_listview;

    /**
     * Eight slots, filled by initHead in the same order as the header ids; the loop there gives
     * each slot the click listener, so adding an entry needs a larger array as well as a
     * setHeadItem call.
     */
    private View[] view_head_items = new View[8];
    private TextView tv_no_read_msg_friend, tv_no_read_msg_group;
    private ImageView[] iv_reward;
    /**
     * Current drawable of the reward images; this one field serves both of them.
     */
    private int reward_res_id = R.drawable.share_reward_samall;

    @Override
    public String getTitle() {
        return "通讯录";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_tab3, null);

        lv = (ListView) view.findViewById(R.id.lv_list);
        sideBar = (SideBar) view.findViewById(R.id.side_bar);
        dialog = (TextView) view.findViewById(R.id.tv_dialog);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initHead adds the header to lv before sortListView hands the adapter to SortListView,
        // and sort_listview must exist before the network callback reaches updateFriendList, which
        // uses it.
        init();
        initHead();
        sortListView();
        getFriendsList();
        updateNoReadMessage();
    }

    private void init() {
        sideBar.setBarText(barStr);
        // The dialog is built once and reused by the WeChat and QQ entries and by
        // onActivityResult.
        share_dialog = new SnsShareDialog(getContext(), this, this);
    }

    private void initHead() {
        // Inflated without a parent; every entry row reuses one layout with iv_head and tv_name,
        // which setHeadItem fills in.
        View head = LayoutInflater.from(getContext()).inflate(R.layout.contacts_head, null);
        tv_no_read_msg_friend = (TextView) head.findViewById(R.id.tv_no_read_msg_friend);
        tv_no_read_msg_group = (TextView) head.findViewById(R.id.tv_no_read_msg_group);
        view_head_items[0] = head.findViewById(R.id.item_new_friend);
        view_head_items[1] = head.findViewById(R.id.item_new_group);
        view_head_items[2] = head.findViewById(R.id.item_add_friend_num);
        view_head_items[3] = head.findViewById(R.id.item_add_friend_biaoqian);
        view_head_items[4] = head.findViewById(R.id.item_add_friend_weixin);
        view_head_items[5] = head.findViewById(R.id.item_add_friend_qq);
        view_head_items[6] = head.findViewById(R.id.item_add_friend_contacts);
        view_head_items[7] = head.findViewById(R.id.item_group);
        iv_reward = new ImageView[2];
        iv_reward[0] = (ImageView) head.findViewById(R.id.iv_reward);
        iv_reward[0].setOnClickListener(this);
        iv_reward[1] = (ImageView) head.findViewById(R.id.iv_reward1);
        iv_reward[1].setOnClickListener(this);
        setHeadItem(view_head_items[0], "好友申请管理", R.drawable.contacts_icon_item_new_friend);
        setHeadItem(view_head_items[1], "组织申请管理", R.drawable.contacts_icon_item_new_group);
        setHeadItem(view_head_items[2], "账号加好友", R.drawable.contacts_icon_item_num);
        setHeadItem(view_head_items[3], "标签加好友", R.drawable.contacts_icon_item_biaoqian);
        setHeadItem(view_head_items[4], "微信加好友", R.drawable.contacts_icon_item_weixin);
        setHeadItem(view_head_items[5], "QQ加好友", R.drawable.contacts_icon_item_qq);
        setHeadItem(view_head_items[6], "通讯录加好友", R.drawable.contacts_icon_item_contacts);
        setHeadItem(view_head_items[7], "组织", R.drawable.contacts_icon_item_group);

        for (int i = 0; i < view_head_items.length; i++) {
            view_head_items[i].setOnClickListener(this);
        }
        // The header becomes list position 0, which onItemClick must skip.
        lv.addHeaderView(head);
    }

    private void setHeadItem(View item, String name, int res) {
        ImageView iv_img = (ImageView) item.findViewById(R.id.iv_head);
        iv_img.setImageResource(res);
        TextView tv_name = (TextView) item.findViewById(R.id.tv_name);
        tv_name.setText(name);
    }

    private void sortListView() {
        adapter = new FirendListAdapter(getActivity(), list);
        sort_listview = new SortListView(lv, sideBar, dialog, adapter, null, list);
        lv.setOnItemClickListener(this);
    }

    private void getFriendsList() {
        FriendApi.getInstance(getContext()).getFriendsList(null, new TVHttpResponseHandler() {
            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                // A response that isSuccess rejects is dropped, leaving the list as last drawn
                // from the database.
                if (!isSuccess(responseString)) {
                    return;
                }
                try {
                    // Reads data.friend_list and maps each entry's uuid, name, avatar and note to
                    // user id, name, head and remark, passing "" as the fallback for every key.
                    JSONArray array = new JSONObject(responseString).getJSONObject("data").getJSONArray("friend_list");
                    ArrayList<Friend> list = new ArrayList<Friend>();
                    for (int i = 0; i < array.length(); i++) {
                        Friend f = new Friend();
                        JSONObject obj = array.getJSONObject(i);
                        f.setUser_id(JSONUitls.getString(obj, "uuid", ""));
                        f.setUser_name(JSONUitls.getString(obj, "name", ""));
                        f.setUser_head(JSONUitls.getString(obj, "avatar", ""));
                        f.setRemark(JSONUitls.getString(obj, "note", ""));
                        list.add(f);
                    }
                    // The server list is stored first and the screen is then redrawn from the
                    // database, so what appears is the database content rather than this response
                    // directly.
                    DBFriendTools.getInstance(Tab3Fragment.this.getContext()).insertListWithFirendID(list);
                    updateFriendList();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body is routed to onFailureDecrypt, which takes no action, so
                    // the list keeps its current rows.
                    onFailureDecrypt(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }
        });
    }

    /**
     * Only the header badges are refreshed on a message event; the friend list is not reloaded.
     */
    public void onEventMainThread(OnMessageEvent event) {
        updateNoReadMessage();
    }

    /**
     * Reads the new friend and new group request counts and passes each one, with its badge view,
     * to Utils.setMsgCount.
     */
    private void updateNoReadMessage() {
        UserDataUtils ud = new UserDataUtils(getContext());
        Utils.setMsgCount(ud.getNewFriendRequestCount(), tv_no_read_msg_friend);
        Utils.setMsgCount(ud.getNewGroupRequestCount(), tv_no_read_msg_group);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header rows. With the one header from initHead, a tap on the header gives
        // -1 and is ignored, and a tap on position 3 opens the friend at index 2. The friend page
        // is started for a result with this fragment, so its result also arrives in
        // onActivityResult.
        position = position - lv.getHeaderViewsCount();
        if (position >= 0) {
            Friend4UI friend = (Friend4UI) adapter.getItem(position);
            FriendInfoFragment.startActivityForResult(this, getActivity(), friend.getUser_id());
        }
    }

    private void updateFriendList() {
        // Clears and refills the same list object that was given to the adapter and to
        // SortListView, instead of replacing it, then passes it to updateList. Each Friend from
        // the database becomes a new Friend4UI through clone.
        list.clear();
        ArrayList<Friend> friends = DBFriendTools.getInstance(getActivity()).queryAll();
        for (int i = 0; i < friends.size(); i++) {
            Friend4UI friend4UI = new Friend4UI();
            friend4UI.clone(friends.get(i));
            list.add(friend4UI);
        }
        sort_listview.updateList(list);
    }

    @Override
    public void onClick(View v) {
        // Header entries are matched by view id and the two reward images by reference.
        if (v.getId() == R.id.item_add_friend_num) {

            SDActivity.startActivity(getActivity(), null, FindFriendToNumFragment.class.getName());
        } else if (v.getId() == R.id.item_new_friend) {
            SDActivity.startActivity(getActivity(), null, NewFriendListFragment.class.getName());
        } else if (v.getId() == R.id.item_group) {
            SDActivity.startActivity(getActivity(), null, GroupsListFragment.class.getName());
        } else if (v.getId() == R.id.item_new_group) {
            SDActivity.startActivity(getActivity(), null, NewGroupListFragment.class.getName());
        } else if (v.getId() == R.id.item_add_friend_biaoqian) { // 标签加好友
            SDActivity.startActivity(getContext(), null, AddFrinendLabelFragment.class.getName());
        } else if (v.getId() == R.id.item_add_friend_weixin) { // 微信加好友
            // Builds two share targets, WeChat chat and Moments, each with a drawable converted to
            // an image URI. The dialog shows them together with the share title, share text,
            // picture file and the share URL from ShareData.
            ArrayList<SnsShareDialog.SnsSharePopItem> list = new ArrayList<SnsShareDialog.SnsSharePopItem>();
            SnsShareDialog.SnsSharePopItem item = new SnsShareDialog.SnsSharePopItem(ImageLoaderUtil.convertDrawablePath2URI(R.drawable.share_icon_wx_user), "微信好友",
                    SnsSharePopWindow.SNS.WX_USER);
            list.add(item);
            SnsShareDialog.SnsSharePopItem item1 = new SnsShareDialog.SnsSharePopItem(ImageLoaderUtil.convertDrawablePath2URI(R.drawable.share_icon_wx_friends), "朋友圈", SnsSharePopWindow.SNS.WX_FRIENDS);
            list.add(item1);
            share_dialog.show(list, "微信加好友", getString(R.string.share_title), getString(R.string.share_text), Utils.getSharePicFile(getContext()),
                    new ShareData(getContext()).getShareUrl());
        } else if (v.getId() == R.id.item_add_friend_qq) {
            // Same flow as the WeChat entry, but with QQ friend and QQ Zone as the targets.
            ArrayList<SnsShareDialog.SnsSharePopItem> list = new ArrayList<SnsShareDialog.SnsSharePopItem>();
            SnsShareDialog.SnsSharePopItem item = new SnsShareDialog.SnsSharePopItem(ImageLoaderUtil.convertDrawablePath2URI(R.drawable.share_icon_qq), "QQ好友", SnsSharePopWindow.SNS.TX_QFRIENDS);
            list.add(item);
            SnsShareDialog.SnsSharePopItem item1 = new SnsShareDialog.SnsSharePopItem(ImageLoaderUtil.convertDrawablePath2URI(R.drawable.share_icon_qq_area), "QQ空间", SnsSharePopWindow.SNS.TX_QZONE);
            list.add(item1);
            share_dialog.show(list, "QQ加好友", getString(R.string.share_title), getString(R.string.share_text), Utils.getSharePicFile(getContext()),
                    new ShareData(getContext()).getShareUrl());
        } else if (v.getId() == R.id.item_add_friend_contacts) { // 通讯录加好友
            SDActivity.startActivity(getContext(), null, InvitePhoneListFragment.class.getName());
        } else if (v == iv_reward[0] || v == iv_reward[1]) { // 打赏
            // Toggles between the small and the full reward drawable. Because the state is one
            // shared field, each tap flips it whichever image was tapped. Starting small, tapping
            // iv_reward[0] sets that image to share_reward; a following tap on iv_reward[1] sets
            // that image to share_reward_samall.
            if (reward_res_id == R.drawable.share_reward_samall) {
                reward_res_id = R.drawable.share_reward;
            } else {
                reward_res_id = R.drawable.share_reward_samall;
            }
            ((ImageView) v).setImageResource(reward_res_id);
        }
    }

    /**
     * Share-dialog outcome callbacks; neither a success nor a failure changes anything here.
     */
    @Override
    public void onSuccess(Object... args) {

    }

    @Override
    public void onFail(Object... args) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the share dialog without filtering on requestCode,
        // including results from the friend page opened in onItemClick.
        share_dialog.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // On becoming visible, the list is redrawn from the database before the network fetch so
        // that stored friends appear at once; the bus is then re-registered and the badges
        // refreshed. When the tab is hidden, event delivery stops.
        if (!hidden) {
            updateFriendList();
            getFriendsList();
            registerEventBus();
            updateNoReadMessage();
        } else {
            unRegisterEventBus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same refresh as when the tab is shown: register, refresh badges, redraw from the
        // database, then fetch from the server.
        registerEventBus();
        updateNoReadMessage();
        updateFriendList();
        getFriendsList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
    }
}
