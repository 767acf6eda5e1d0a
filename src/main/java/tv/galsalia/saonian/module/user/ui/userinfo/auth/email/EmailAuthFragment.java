/*
 * Shows the email address a user has activated, taken from the launch arguments. startActivity
 * packs the uuid and email into a Bundle and opens this fragment through SDActivity. onCreateView
 * binds the two text views, and onActivityCreated then runs init, which reads the arguments back.
 * init picks the heading by comparing the given uuid with the logged-in user's.
 */
package tv.galsalia.saonian.module.user.ui.userinfo.auth.email;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class EmailAuthFragment extends BaseFragment {

	private String uuid;// 用户id
	private TextView tv_info;
	private String email;// 邮箱地址
	private TextView tv_emial;

	@Override
	public String getTitle() {
		return "邮箱认证";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_auth_email, null);
		tv_info = (TextView) view.findViewById(R.id.tv_email_text);
		tv_emial = (TextView) view.findViewById(R.id.tv_email);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Runs from onActivityCreated because it writes to the text views that onCreateView binds. If
	 * the stored UUID equals the argument, the heading reads "the email you have activated is";
	 * any other uuid gets the "his/her" wording.
	 */
	private void init() {
		uuid = getArguments().getString("uuid");
		UserDataUtils userDataUtils = new UserDataUtils(getContext());
		if (userDataUtils.getUUID().equals(uuid)) {
			tv_info.setText("您已激活的邮箱地址为");
		} else {
			tv_info.setText("他/她已激活的邮箱地址为");
		}
		email = getArguments().getString("email");
		tv_emial.setText(email);
	}

	/**
	 * The two keys written here are the keys init reads back.
	 */
	public static void startActivity(Context context, String uuid, String email) {
		Bundle bundle = new Bundle();
		bundle.putString("uuid", uuid);
		bundle.putString("email", email);
		SDActivity.startActivity(context, bundle,
				EmailAuthFragment.class.getName());
	}

}
