/*
 * Extends the label search screen with actions on the search results: it sends friend requests to
 * the checked users or opens a group chat with them. It shows the action bar and reads an optional
 * `add_uuids` argument after the base class has set up its views and requested tags. Both actions
 * read the checked flags in the inherited `list_user` when the button is tapped, and group
 * creation also uses the inherited `tags` of the last search to build the group name.
 */
package tv.galsalia.saonian.module.friend.addfriend;

import android.os.Bundle;
import android.view.View;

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
 * Concrete screen that reuses the base tag search and adds handling for the add-friend and
 * group-chat buttons.
 */
public class AddFrinendLabelFragment extends AddFrinendLabelBaseFragment {

    /**
     * User ids from the fragment arguments that are added to every group created here, after the
     * checked search results.
     */
    private String[] add_uuids;

    @Override
    public String getTitle() {
        return "标签加好友";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs first, so the base init and the tag request start before this class reads its
        // arguments.
        super.onActivityCreated(savedInstanceState);

        init();
    }

    /**
     * Private and separate from the base class's init, so both run; getArguments must be set,
     * since the array is read from it directly.
     */
    private void init() {
        add_uuids = getArguments().getStringArray("add_uuids");

        v_add_friend.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the group-creation dialog after Utils.checkAuth passes. The group name joins the last
     * search tags with "、", so tags ["a", "b"] give "a、b", and it is empty if no search was
     * attempted. Member ids are the checked users first, then `add_uuids`. On success the new chat
     * opens and this screen is popped.
     */
    private void createGroup() {
        if (Utils.checkAuth(getContext(), getFragmentManager())) {
            StringBuilder sb_name = new StringBuilder();
            if (tags != null) {
                for (String tag : tags) {
                    if (sb_name.length() > 0) {
                        sb_name.append("、");
                    }
                    sb_name.append(tag);
                }
            }

            ArrayList<String> list = new ArrayList<String>();
            for (UserList user : list_user) {
                if (user.isChecked()) {
                    list.add(user.getUuid());
                }
            }

            if (list.size() == 0) {
                showToast("请选择用户");
            } else {
                if (list.size() == 0) {
                    showToast("请先选择群聊的好友");
                } else {
                    if (add_uuids != null) {
                        for (String uuid : add_uuids) {
                            list.add(uuid);
                        }
                    }

                    String group = sb_name.toString();
                    CreateGroupDialog dialog = new CreateGroupDialog(getContext(), AddFrinendLabelFragment.this, getFragmentManager());
                    dialog.show(list, group, group, new CreateGroupDialog.CreateGroupCallbackListener() {
                        @Override
                        public void createGroupSuccess(String chat_group_sn) {
                            ChatGroupFragment.startChat(getContext(), chat_group_sn);
                            onBackPressed();
                        }

                        @Override
                        public void createGroupFail(String reason) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Sends one add-friend request covering every checked user, after Utils.checkAuth passes. With
     * no user checked, it shows a toast and sends nothing.
     */
    private void addFriends() {
        if (Utils.checkAuth(getContext(), getFragmentManager())) {
            ArrayList<String> list = new ArrayList<String>();
            for (UserList user : list_user) {
                if (user.isChecked()) {
                    list.add(user.getUuid());
                }
            }

            if (list.size() == 0) {
                showToast("请选择用户");
            } else {
                FriendApi.getInstance(getContext()).addFriend(this, list, new TVHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        showLoadding("添加好友...", false, false, null);
                    }

                    @Override
                    public void onFinish() {
                        dismissLoaddingDelayed(200);
                    }

                    @Override
                    public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                        if (isSuccess(responseString)) {
                            // The server message is shown as it comes back, with an empty
                            // fallback, and there is no fixed success text.
                            showToast(getErrorMsg(responseString, ""));

                            // Checked flags are read again when the response arrives, so each user
                            // checked at that moment gets a local new-friend record with fixed
                            // status fields.
                            for (UserList user : list_user) {
                                if (user.isChecked()) {
                                    NewFriends friends = new NewFriends();
                                    friends.setOther_id("0");
                                    friends.setPurpose("1");
                                    friends.setStatus("0");
                                    friends.setMy_request("2");
                                    friends.setUuid(user.getUuid());
                                    friends.setNote("添加好友");
                                    friends.setName(user.getName());
                                    friends.setAvatar(user.getAvatar());

                                    DBNewFriendTools.getInstance(getContext()).insertWitUserID(friends);
                                }
                            }
                        } else {
                            showToast(getErrorMsg(responseString, "添加好友失败"));
                        }
                    }

                    @Override
                    public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        showToast(getErrorMsg(responseString, "添加好友失败"));
                    }
                });
            }
        }
    }

    /**
     * The base handler runs first for the panel toggle and the search button; only the two action
     * buttons are handled here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == btn_add_friend) {
            addFriends();
        } else if (v == btn_group_chat) {
            createGroup();
        }
    }
}
