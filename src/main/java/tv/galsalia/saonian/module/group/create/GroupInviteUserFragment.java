/*
 * Picker screen that invites selected contacts into an existing group, identified by the
 * "group_id" argument. On selection it sends their ids through GroupApi.inviteUsers, shows a
 * loading indicator during the request, and reports the outcome in a toast. The screen stays open
 * and no local data is changed. The menu entries open group-specific add screens, passing the same
 * id.
 */
package tv.galsalia.saonian.module.group.create;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import org.apache.http.Header;

import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.group.GroupAddUserLabelFragment;
import tv.galsalia.saonian.module.group.GroupAddUserSwitchFragment;
import tv.galsalia.saonian.module.main.bean.Friend4UI;
import tv.galsalia.saonian.net.GroupApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;

public class GroupInviteUserFragment extends GroupUserSelectBaseFragnmet {
    /**
     * Read from the arguments in init. It is null if the screen was started without it.
     */
    private String group_id;

    @Override
    public String getTitle() {
        return "选择联系人";
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        init();
    }

    /**
     * Only reads the id and relabels the button; the picker's list is not filtered here.
     */
    private void init() {
        group_id = getArguments().getString("group_id");
        btn_ok.setText("确定");
    }

    private void inviteUsers(ArrayList<Friend4UI> list) {
        // An empty selection only shows a toast, and no request is sent.
        if (list == null || list.size() == 0) showToast("请先选择联系人");
        else {
            ArrayList<String> uuids = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                Friend4UI f = list.get(i);
                uuids.add(f.getUser_id());
            }
            GroupApi.getInstance(getContext()).inviteUsers(this, uuids, group_id, new TVHttpResponseHandler() {
                @Override
                public void onStart() {
                    GroupInviteUserFragment.this.showLoadding("邀请成员...", false, false, null);
                }

                @Override
                public void onFinish() {
                    // The loading indicator is hidden 200 ms after the request ends, whatever the
                    // outcome.
                    GroupInviteUserFragment.this.dismissLoaddingDelayed(200);
                }

                @Override
                public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                    // Both branches show a toast, and the screen stays open either way.
                    if (isSuccess(responseString)) {
                        GroupInviteUserFragment.this.showToast(getErrorMsg(responseString, "邀请成员成功"));
                    } else {
                        GroupInviteUserFragment.this.showToast(getErrorMsg(responseString, "邀请成员失败"));
                    }
                }

                @Override
                public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    GroupInviteUserFragment.this.showToast(getErrorMsg(responseString, "邀请成员失败"));
                }
            });
        }
    }

    @Override
    protected void onFriendsSelected(ArrayList<Friend4UI> list) {
        inviteUsers(list);
    }

    /**
     * Puts the group id under "group_id", which init reads back.
     */
    public static void startActivity(Context context, String group_id) {
        Bundle bundle = new Bundle();
        bundle.putString("group_id", group_id);
        SDActivity.startActivity(context, bundle, GroupInviteUserFragment.class.getName());
    }

    @Override
    protected void onMenuAddFriendSwitchClick(View v) {
        // Both menu entries pass the group id to their screens.
        GroupAddUserSwitchFragment.startAcitivty(getContext(), group_id);
    }

    @Override
    protected void onMenuAddFriendLabelClick(View v) {
        GroupAddUserLabelFragment.startAcitivty(getContext(), group_id);
    }
}
