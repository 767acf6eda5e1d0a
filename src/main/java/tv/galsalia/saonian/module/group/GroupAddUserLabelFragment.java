/*
 * Lets the user pick contacts from the list inherited from AddFrinendLabelBaseFragment and invites
 * the checked ones into a group. startAcitivty packs group_id into the bundle that init later
 * reads. init also shows btn_enter_friend, whose click collects the checked uuids and sends them
 * through GroupApi.inviteUsers.
 */
package tv.galsalia.saonian.module.group;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import org.apache.http.Header;

import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.bean.UserList;
import tv.galsalia.saonian.module.friend.addfriend.AddFrinendLabelBaseFragment;
import tv.galsalia.saonian.net.GroupApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;

public class GroupAddUserLabelFragment extends AddFrinendLabelBaseFragment {

	private String group_id;

	@Override
	public String getTitle() {
		return "选择联系人";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		// Expects the bundle built by startAcitivty; group_id is read once here and reused by
		// every invitation.
		group_id = getArguments().getString("group_id");
		btn_enter_friend.setVisibility(View.VISIBLE);
	}

	/**
	 * 邀请联系人
	 */
	private void inviteUsers() {
		ArrayList<String> list = new ArrayList<String>();
		for (UserList user : list_user) {
			if (user.isChecked()) {
				list.add(user.getUuid());
			}
		}
		// When nothing is checked, a prompt is shown and no request is sent.
		if (list.size() == 0) {
			showToast("请选择用户");
			return;
		}
		GroupApi.getInstance(getContext()).inviteUsers(this, list, group_id, new TVHttpResponseHandler() {

			@Override
			public void onStart() {
				showLoadding("邀请成员...", false, false, null);
			}

			@Override
			public void onFinish() {
				dismissLoaddingDelayed(200);
			}

			@Override
			public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
				if (isSuccess(responseString)) {
					showToast(getErrorMsg(responseString, "邀请成员成功"));
				} else {
					showToast(getErrorMsg(responseString, "邀请成员失败"));
				}
			}

			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast(getErrorMsg(responseString, "邀请成员失败"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first, and only btn_enter_friend starts the
		// invitation.
		super.onClick(v);
		if (v == btn_enter_friend) {
			inviteUsers();
		}
	}

	public static void startAcitivty(Context context, String group_id) {
		Bundle bundle = new Bundle();
		bundle.putString("group_id", group_id);
		SDActivity.startActivity(context, bundle, GroupAddUserLabelFragment.class.getName());
	}
}
