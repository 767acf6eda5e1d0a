/*
 * Picker screen for removing members from a group. It builds its list from group members stored
 * locally, leaving out those whose level is "1", hides the header's right button, and turns the
 * confirm button red. Selected ids are sent through GroupApi.removeUsers. On success each removed
 * member is deleted from the local table and the screen closes. On failure a toast is shown and
 * the screen stays open.
 */
package tv.galsalia.saonian.module.group.create;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import org.apache.http.Header;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.dbtools.DBGroupUserTools;
import tv.galsalia.saonian.module.group.bean.GroupUser;
import tv.galsalia.saonian.module.main.bean.Friend4UI;
import tv.galsalia.saonian.net.GroupApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;

public class GroupRemoveUserFragment extends GroupUserSelectBaseFragnmet {
    private String group_id;

    @Override
    public String getTitle() {
        return "群聊成员";
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        init();
    }

    private void init() {
        // INVISIBLE hides the button but keeps its space in the header layout.
        getHeadView().getButtonRight().setVisibility(View.INVISIBLE);
        group_id = getArguments().getString("group_id");
        btn_ok.setText("删除所选群成员");
        btn_ok.setBackgroundResource(R.color.btn_red);
        // This local list shadows the inherited list field. It reaches the picker only through
        // updateFriendsList.
        ArrayList<Friend4UI> list = new ArrayList<Friend4UI>();
        ArrayList<GroupUser> list_user = DBGroupUserTools.getInstance(getContext()).queryUserWithGroupId(group_id);
        for (GroupUser user : list_user) {
            // Members whose level is "1" never appear, so they cannot be selected. A null level is
            // not equal to "1", so those members are shown.
            if (!"1".equals(user.getLevel())) {
                // Copies only the name, id and avatar into the picker item.
                Friend4UI f = new Friend4UI();
                f.setUser_name(user.getName());
                f.setUser_id(user.getUuid());
                f.setUser_head(user.getAvatar());
                list.add(f);
            }
        }
        updateFriendsList(list);
    }

    /**
     * list is final because the response handler reads it after the request completes.
     */
    private void removeUsers(final ArrayList<Friend4UI> list) {
        if (list == null || list.size() == 0) showToast("请先选择群成员");
        else {
            // Ids are sent as an array here, in the same order as the selection.
            String[] uuids = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                Friend4UI f = list.get(i);
                uuids[i] = f.getUser_id();
            }
            GroupApi.getInstance(getContext()).removeUsers(this, uuids, group_id, new TVHttpResponseHandler() {
                @Override
                public void onStart() {
                    GroupRemoveUserFragment.this.showLoadding("删除群成员...", false, false, null);
                }

                @Override
                public void onFinish() {
                    GroupRemoveUserFragment.this.dismissLoaddingDelayed(200);
                }

                @Override
                public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                    if (isSuccess(responseString)) {
                        GroupRemoveUserFragment.this.showToast(getErrorMsg(responseString, "删除群成员成功"));
                        // Local rows are deleted only after the server accepts the request, one
                        // call for each selected id.
                        for (Friend4UI f : list) {
                            DBGroupUserTools.getInstance(getContext()).deleteUserWithGroupID(group_id, f.getUser_id());
                        }
                        // Leaves the screen once the local rows are gone.
                        GroupRemoveUserFragment.this.onBackPressed();
                    } else {
                        GroupRemoveUserFragment.this.showToast(getErrorMsg(responseString, "删除群成员失败"));
                    }
                }

                @Override
                public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    GroupRemoveUserFragment.this.showToast(getErrorMsg(responseString, "删除群成员失败"));
                }
            });
        }
    }

    @Override
    protected void onFriendsSelected(ArrayList<Friend4UI> list) {
        removeUsers(list);
    }

    public static void startActivity(Context context, String group_id) {
        Bundle bundle = new Bundle();
        bundle.putString("group_id", group_id);
        SDActivity.startActivity(context, bundle, GroupRemoveUserFragment.class.getName());
    }

    @Override
    protected void onMenuAddFriendSwitchClick(View v) {
        //隐藏
    }

    @Override
    protected void onMenuAddFriendLabelClick(View v) {
        //隐藏
    }
}
