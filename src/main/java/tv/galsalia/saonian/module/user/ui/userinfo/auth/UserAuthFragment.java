/*
 * Two-row menu. One row opens the current user's own authentication info, looked up by the UUID
 * stored through UserDataUtils. The other opens HelpFriendAuthFragment in SDActivity with no
 * arguments. Views are looked up in onCreateView, and onClick tells them apart by identity.
 */
package tv.galsalia.saonian.module.user.ui.userinfo.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.sharedata.UserDataUtils;

/**
 * 认证菜单：我的认证信息、我帮助认证的好友
 */
public class UserAuthFragment extends BaseFragment implements View.OnClickListener {

	private View v_my_auth;
	private View v_help_auth;

	@Override
	public String getTitle() {
		return "认证";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_auth_list, null);
		v_my_auth = view.findViewById(R.id.btn_my_auth);
		v_help_auth = view.findViewById(R.id.btn_help_auth);
		v_my_auth.setOnClickListener(this);
		v_help_auth.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == v_my_auth) {
			// A new UserDataUtils is made on each click, so the UUID read is whatever is stored at
			// that moment.
			UserAuthInfoFragment.startAcitivty(getContext(), new UserDataUtils(getContext()).getUUID());
		} else if (v == v_help_auth) {
			SDActivity.startActivity(getContext(), null, HelpFriendAuthFragment.class.getName());
		}
	}
}
