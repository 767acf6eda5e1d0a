/*
 * Picker screen that starts a new group chat. It first removes from the friend list anyone whose
 * id is in the add_uuids argument. When friends are selected it collects their ids plus add_uuids,
 * joins their names with "、" to form a default name, and opens CreateGroupDialog. On success it
 * opens the group chat and closes itself. The two menu entries open add-friend screens, passing on
 * the same arguments.
 */
package tv.galsalia.saonian.module.group.create;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.chat.ChatGroupFragment;
import tv.galsalia.saonian.module.friend.addfriend.AddFriendSwitchFragment;
import tv.galsalia.saonian.module.friend.addfriend.AddFrinendLabelFragment;
import tv.galsalia.saonian.module.main.bean.Friend4UI;
import tv.galsalia.saonian.utils.Utils;

public class CreateGroupFragment extends GroupUserSelectBaseFragnmet {
    /**
     * Ids passed in through startActivity. They are hidden from the picker and appended to the
     * members that are sent. Can be null.
     */
    private String[] add_uuids;

    @Override
    public String getTitle() {
        return "新群聊";
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        init();
    }

    private void init() {
        btn_ok.setText("发起群聊");
        // Relies on arguments being present, which startActivity ensures by always putting a
        // bundle. The value is null if the caller passed null.
        add_uuids = getArguments().getStringArray("add_uuids");
        if (add_uuids != null) {
            // After a removal, i-- keeps the index on the element that shifted into the freed
            // slot. For example, removing index 2 of [a,b,c,d] moves d to index 2, and i--
            // followed by the loop's i++ visits index 2 again.
            for (int i = 0; i < list.size(); i++) {
                Friend4UI friend = list.get(i);
                for (String uuid : add_uuids) {
                    if (uuid.equals(friend.getUser_id())) {
                        list.remove(friend);
                        i--;
                    }
                }
            }
        }
        // Runs even when add_uuids is null, in which case the list is passed on unfiltered.
        updateFriendsList(list);
    }

    private void createGroup(ArrayList<Friend4UI> list) {
        // Returns without a message of its own when Utils.checkAuth returns false.
        if (!Utils.checkAuth(getContext(), getFragmentManager())) return;
        if (list == null || list.size() == 0) {
            showToast("请先选择群聊的好友");
        } else {
            ArrayList<String> uuids = new ArrayList<String>();
            StringBuilder sb_name = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                Friend4UI f = list.get(i);
                uuids.add(f.getUser_id());
                // For names A, B and C this builds "A、B、C", which is passed as both the default
                // name and the default introduction.
                if (i > 0) sb_name.append("、");
                sb_name.append(f.getUser_name());
            }
            // add_uuids are appended after the selected ids, with no duplicate check.
            if (add_uuids != null) {
                for (String uuid : add_uuids)
                    uuids.add(uuid);
            }
            String group = sb_name.toString();
            new CreateGroupDialog(getContext(), this, getFragmentManager()).show(uuids, group, group,
                    new CreateGroupDialog.CreateGroupCallbackListener() {
                        @Override
                        public void createGroupSuccess(String chat_group_sn) {
                            // Opens the new chat by its serial, then leaves this screen.
                            ChatGroupFragment.startChat(getContext(), chat_group_sn);
                            CreateGroupFragment.this.onBackPressed();
                        }

                        @Override
                        public void createGroupFail(String msg) {
                        }
                    });
        }
    }

    @Override
    protected void onFriendsSelected(ArrayList<Friend4UI> list) {
        createGroup(list);
    }

    @Override
    protected void onMenuAddFriendSwitchClick(View v) {
        // Forwards this screen's own arguments, so add_uuids carries over to the next screen.
        SDActivity.startActivity(getContext(), getArguments(), AddFriendSwitchFragment.class.getName());
    }

    @Override
    protected void onMenuAddFriendLabelClick(View v) {
        SDActivity.startActivity(getContext(), getArguments(), AddFrinendLabelFragment.class.getName());
    }

    /**
     * add_uuids may be null, in which case nothing is hidden or appended.
     */
    public static void startActivity(Context context, String[] add_uuids) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("add_uuids", add_uuids);
        SDActivity.startActivity(context, bundle, CreateGroupFragment.class.getName());
    }
}
