/*
 * Group-chat screen built on ChatBaseFragment. It supplies the GROUP message kind and loads this
 * group's stored messages by target_id. It sets the header title and the sender nickname from the
 * local group record. setHeadTitle runs when the activity is created and again on every resume, so
 * changes made in the group settings screen opened from the right header button show up on return.
 * startChat passes the group ID under "target_id".
 */
package tv.galsalia.saonian.module.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galsalia.SDK.utils.StringUtil;

import java.util.ArrayList;

import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.dbtools.DBGroupTools;
import tv.galsalia.saonian.dbtools.DBUserMessageTools;
import tv.galsalia.saonian.module.chat.bean.ChatMessage;
import tv.galsalia.saonian.module.chat.setting.ChatGroupSettingFragment;
import tv.galsalia.saonian.module.group.bean.Groups;
import tv.galsalia.saonian.module.msgserver.bean.UserMessage;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.sharedata.UserDataUtils;

/***
 * 群聊功能实现类
 */
public class ChatGroupFragment extends ChatBaseFragment {

	@Override
	public String getTitle() {
		return "群聊";
	}

	@Override
	protected MessageUtil.MSG_KIND getMsgKind() {
		return MessageUtil.MSG_KIND.GROUP;
	}

	@Override
	protected ArrayList<ChatMessage> getMsgListFromDB() {
		// Each stored UserMessage for this group is copied into a new ChatMessage via clone,
		// keeping the query's order; an empty query yields an empty list.
		ArrayList<ChatMessage> list_msg = new ArrayList<ChatMessage>();
		ArrayList<UserMessage> list = DBUserMessageTools.getInstance(
				getActivity()).queryWithUserID(target_id,
				MessageUtil.getMsgKind(MessageUtil.MSG_KIND.GROUP));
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
	}

	private void setHeadTitle() {

		Groups groups = DBGroupTools.getInstance(getContext()).queryWithGroupID(
				target_id);
		if (groups == null) {// 数据异常，数据库不存在该群
			// The placeholder group carries the ID and the generic title, so the header still gets
			// text and the alias check below has an object to read.
			groups = new Groups();
			groups.setChat_group_sn(target_id);
			groups.setName(getTitle());
		}
		// The user's own note for the group wins over the group's name when it is not empty.
		String name = groups.getMy_note();
		if (StringUtil.isEmpty(name)) {
			name = groups.getName();
		}
		getHeadView().getTitleTextView().setText(name);
		// 设置用户自己的昵称信息，用于消息发送时，作为消息发送者昵称
		if (!user_me.getUserId().equals("-1")) {
			if (StringUtil.isNotEmpty(groups.getMy_alias())) {
				user_me.setName(groups.getMy_alias());
			} else {
				user_me.setName(new UserDataUtils(getContext()).getNickName());
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v == getHeadView().getButtonRight()) {
			ChatGroupSettingFragment.startActivityForResult(getActivity(),
					this, target_id);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes title and nickname after returning from the settings screen.
		setHeadTitle();
	}

	public static void startChat(Context context, String target_id) {
		Bundle bundle = new Bundle();
		bundle.putString("target_id", target_id);
		SDActivity.startActivity(context, bundle,
				ChatGroupFragment.class.getName());
	}

}
