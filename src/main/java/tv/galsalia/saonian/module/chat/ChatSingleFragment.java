/*
 * One-to-one chat screen built on ChatBaseFragment. It supplies the USER message kind and loads
 * stored messages for target_id. It titles the header from the local friend record. startChat
 * passes the peer's UserInfo under "user_info" and its user ID under "target_id". init must read
 * user_info before setHeadTitle dereferences it. setHeadTitle also tells chatModuleView whether
 * the peer is a friend, and it runs again on each resume.
 */
package tv.galsalia.saonian.module.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galsalia.SDK.utils.StringUtil;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.dbtools.DBUserMessageTools;
import tv.galsalia.saonian.module.chat.bean.ChatMessage;
import tv.galsalia.saonian.module.chat.setting.ChatSettingFragment;
import tv.galsalia.saonian.module.main.bean.Friend;
import tv.galsalia.saonian.module.msgserver.bean.UserMessage;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.utils.Utils;

/**
 * 单聊功能实现类
 */
public class ChatSingleFragment extends ChatBaseFragment {

	/**
	 * Peer's info from the "user_info" argument, assigned in init before setHeadTitle reads its
	 * user ID.
	 */
	private UserInfo user_chat;

	@Override
	public String getTitle() {
		return "单聊";
	}

	@Override
	protected MessageUtil.MSG_KIND getMsgKind() {
		return MessageUtil.MSG_KIND.USER;
	}

	@Override
	protected ArrayList<ChatMessage> getMsgListFromDB() {
		// Each stored UserMessage with this peer is copied into a new ChatMessage via clone,
		// keeping the query's order.
		ArrayList<ChatMessage> list_msg = new ArrayList<ChatMessage>();
		ArrayList<UserMessage> list = DBUserMessageTools.getInstance(
				getActivity()).queryWithUserID(target_id,
				MessageUtil.getMsgKind(MessageUtil.MSG_KIND.USER));
		for (int i = 0; i < list.size(); i++) {
			ChatMessage msg = new ChatMessage();
			msg.clone(list.get(i));
			list_msg.add(msg);
		}
		return list_msg;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		setHeadTitle();
	}

	private void init() {
		user_chat = getArguments().getParcelable("user_info");
	}

	private void setHeadTitle() {
		Friend frd = DBFriendTools.getInstance(getContext()).getFriendWithID(
				user_chat.getUserId());
		// A peer with no friend record is titled with the name carried in UserInfo.
		String name = user_chat.getName();
		if(frd != null){
			chatModuleView.setFriend(true);
			// A friend's remark wins, falling back to the friend's user_name when the remark is
			// empty.
			name = frd.getRemark();
			if (StringUtil.isEmpty(name)) {
				name = frd.getUser_name();
			}
		}else{
			chatModuleView.setFriend(false);
		}
		getHeadView().getTitleTextView().setText(name);
	}

	@Override
	public void onClick(View v) {
		if (v == getHeadView().getButtonRight()) {
			if (v == getHeadView().getButtonRight()) {
				// Chat settings open, with request code 1100, only when Utils.checkAuth returns
				// true.
				if (Utils.checkAuth(getContext(), getFragmentManager())) {
					ChatSettingFragment.startActivityForResult(getActivity(),
							this, 1100, user_chat);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setHeadTitle();
	}

	public static void startChat(Context context, UserInfo userInfo) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("user_info", userInfo);
		// Both keys are written: the peer object read by init, and its ID under "target_id", the
		// same key the group screen's startChat uses.
		bundle.putString("target_id", userInfo.getUserId());
		SDActivity.startActivity(context, bundle,
				ChatSingleFragment.class.getName());
	}

}
