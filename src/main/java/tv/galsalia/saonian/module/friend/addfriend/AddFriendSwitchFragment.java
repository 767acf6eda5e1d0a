/*
 * Shows the shared user switch list in add-friend mode and turns the checked rows into either a
 * friend request or a new group chat. onActivityCreated reveals the add-friend area and reads
 * extra member ids from the arguments, and onClick routes the two buttons to addFriends or
 * createGroup. Both actions first pass Utils.checkAuth and then collect the uuids of the checked
 * entries in list_user, which the base fragment provides. Friend requests go through FriendApi,
 * and on success each checked user is stored locally as a new-friend entry. Group creation hands
 * the ids to CreateGroupDialog and opens the chat it reports.
 */
package tv.galsalia.saonian.module.friend.addfriend;

import android.os.Bundle;
import android.view.View;

import com.galsalia.SDK.utils.StringUtil;

import java.util.ArrayList;

import org.apache.http.Header;

import tv.galsalia.saonian.dbtools.DBNewFriendTools;
import tv.galsalia.saonian.module.bean.UserList;
import tv.galsalia.saonian.module.chat.ChatGroupFragment;
import tv.galsalia.saonian.module.group.create.CreateGroupDialog;
import tv.galsalia.saonian.module.main.bean.NewFriends;
import tv.galsalia.saonian.net.FriendApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.utils.Utils;

/**
 * 添加好友切换列表
 */
public class AddFriendSwitchFragment extends AddFriendSwitchBaseFragment {
    @Override
    public String getTitle() {
        return "添加好友";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        v_add_friend.setVisibility(View.VISIBLE);

        // The fragment must have arguments set; if the "add_uuids" key is missing this stays null,
        // and createGroup allows for that.
        add_uuids = getArguments().getStringArray("add_uuids");
    }

    /**
     * These member ids join every group created here, in addition to the checked users; init fills
     * them.
     */
    private String[] add_uuids;

    /** 创建群 */
    private void createGroup() {
        if (Utils.checkAuth(getContext(), getFragmentManager())) {
            ArrayList<String> list = new ArrayList<String>();

            for (UserList user : list_user) {
                if (user.isChecked()) {
                    list.add(user.getUuid());
                }
            }

            // Only checked users count here, so a group is never created from add_uuids alone.
            if (list.size() == 0) {
                showToast("请选择用户");

            } else if (list.size() == 0) {
                showToast("请先选择群聊的好友");
            } else {
                // The extra ids are appended after the emptiness check; with one checked user and
                // two add_uuids, the dialog receives three ids.
                if (add_uuids != null) {
                    for (String uuid : add_uuids) {
                        list.add(uuid);
                    }
                }

                String group_name = getGroupName();
                if (StringUtil.isEmpty(group_name)) {
                    group_name = "新建群";
                }

                // The same name fills both name arguments of the dialog; on success the new
                // group's chat opens and this fragment closes.
                new CreateGroupDialog(getContext(), this,
                        getFragmentManager()).show(list, group_name, group_name,
                        new CreateGroupDialog.CreateGroupCallbackListener() {

                            @Override
                            public void createGroupSuccess(String chat_group_sn) {
                                ChatGroupFragment.startChat(AddFriendSwitchFragment.this.getContext(), chat_group_sn);
                                AddFriendSwitchFragment.this.onBackPressed();
                            }

                            @Override
                            public void createGroupFail(String msg) {

                            }
                        });
            }
        }
    }

    /** 添加好友 */
    private void addFriends() {
        if (Utils.checkAuth(getContext(), getFragmentManager())) {
            // This list is built once from the current selection and is what the request sends.
            final ArrayList<String> list = new ArrayList<String>();

            for (UserList user : list_user) {
                if (user.isChecked()) {
                    list.add(user.getUuid());
                }
            }

            if (list.size() == 0) {
                showToast("请选择用户");
            } else {
                FriendApi.getInstance(getContext()).addFriend(this,
                        list, new TVHttpResponseHandler() {

                            @Override
                            public void onStart() {
                                AddFriendSwitchFragment.this.showLoadding("添加好友...", false, false, null);
                            }

                            @Override
                            public void onFinish() {
                                AddFriendSwitchFragment.this.dismissLoaddingDelayed(200);
                            }

                            @Override
                            public void onSuccessDecrypt(int statusCode, Header[] headers,
                                                         String responseString)
                            {
                                // Rows are read again from list_user when the response arrives, so
                                // the stored entries reflect the check state at that moment rather
                                // than the ids that were sent.
                                if (isSuccess(responseString)) {
                                    AddFriendSwitchFragment.this.showToast(getErrorMsg(responseString, ""));

                                    for (UserList user : AddFriendSwitchFragment.this.list_user) {
                                        if (user.isChecked()) {
                                            // Each record gets fixed code values, a note, and the
                                            // user's uuid, name and avatar, and is then inserted
                                            // into the local new-friend table.
                                            NewFriends newFriends = new NewFriends();
                                            newFriends.setOther_id("0");
                                            newFriends.setPurpose("1");
                                            newFriends.setStatus("0");
                                            newFriends.setMy_request("2");
                                            newFriends.setUuid(user.getUuid());
                                            newFriends.setNote("添加好友");
                                            newFriends.setName(user.getName());
                                            newFriends.setAvatar(user.getAvatar());

                                            DBNewFriendTools.getInstance(AddFriendSwitchFragment.this.getContext())
                                                    .insertWitUserID(newFriends);
                                        }
                                    }

                                } else {
                                    AddFriendSwitchFragment.this.showToast(getErrorMsg(responseString, "添加好友失败"));
                                }
                            }

                            @Override
                            public void onFailureDecrypt(int statusCode, Header[] headers,
                                                         String responseString, Throwable throwable)
                            {
                                // A network or decryption failure uses the same failure toast as
                                // an unsuccessful response.
                                AddFriendSwitchFragment.this.showToast(getErrorMsg(responseString, "添加好友失败"));
                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; the two buttons are then matched by
        // identity.
        super.onClick(v);

        // 添加好友
        if (v == btn_add_friend) {
            addFriends();
            // 群聊
        } else if (v == btn_group_chat) {
            createGroup();
        }
    }
}
