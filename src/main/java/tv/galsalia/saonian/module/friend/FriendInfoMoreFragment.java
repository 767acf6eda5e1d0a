/*
 * Shows a friend's signature and email, read from the launch arguments that startActivity packs
 * into a bundle for SDActivity.
 */
package tv.galsalia.saonian.module.friend;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;

/**
 * 好友的更多信息（签名、邮箱）
 */
public class FriendInfoMoreFragment extends BaseFragment {
	private TextView tv_qianming, tv_email;
	private String fuuid, qianming, email;
	
	@Override
	public String getTitle() {
		return "更多";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.friend_info_more, null);
		tv_qianming = (TextView) view.findViewById(R.id.tv_qianming);
		tv_email = (TextView) view.findViewById(R.id.tv_email);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}
	
	private void init() {
		// Arguments must be present, so the screen is meant to be opened through startActivity.
		// Null values leave the text views empty.
		fuuid = getArguments().getString("fuuid");
		qianming = getArguments().getString("qianming");
		email = getArguments().getString("email");
		tv_qianming.setText(qianming);
		tv_email.setText(email);
	}
	
	/**
	 * 启动界面
	 * @param context
	 * @param fuuid 好友uuid
	 * @param qianming 签名
	 * @param email 邮箱
	 */
	public static void startActivity(Context context, String fuuid, String qianming, String email) {
		Bundle bundle = new Bundle();
		// The friend's uuid is passed along with the two displayed values under the key "fuuid".
		bundle.putString("fuuid", fuuid);
		bundle.putString("qianming", qianming);
		bundle.putString("email", email);
		SDActivity.startActivity(context, bundle, FriendInfoMoreFragment.class.getName());
	}
}
