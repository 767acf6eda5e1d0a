/*
 * Turns each incoming RongIMClient message into local records, notifications and app events.
 * paserMessage picks a branch by the message content's class. Chat content is built into a
 * UserMessage by one of the passer/paser builders and stored through DBUserMessageTools.
 * updateMessagesDB then folds it into the conversation-list row, newMsgNotice raises a status-bar
 * notice and a launcher badge, and an OnMessageEvent goes out on EventBus. Friend requests, group
 * requests and Suiyuan messages write their own tables and preference counters instead. The static
 * handler and notifyNewMessage are shared by every call; notifyNewMessage keeps adding up
 * per-sender counts until clearNotifyMsg resets it. Message type and kind are stored as enum
 * ordinals.
 */
package tv.galsalia.saonian.module.msgserver.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.google.gson.reflect.TypeToken;
import de.greenrobot.event.EventBus;
import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.SDLog;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.exception.SDException;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.DownloadMediaCallback;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.MediaType;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.ProfileNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.dbtools.DBGroupTools;
import tv.galsalia.saonian.dbtools.DBGroupUserTools;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.dbtools.DBNewFriendTools;
import tv.galsalia.saonian.dbtools.DBNewGroupTools;
import tv.galsalia.saonian.dbtools.DBUserMessageTools;
import tv.galsalia.saonian.module.chat.bean.ChatMessage;
import tv.galsalia.saonian.module.group.bean.GroupUser;
import tv.galsalia.saonian.module.group.bean.Groups;
import tv.galsalia.saonian.module.group.bean.NewGroup;
import tv.galsalia.saonian.module.main.bean.Friend;
import tv.galsalia.saonian.module.main.bean.NewFriends;
import tv.galsalia.saonian.module.msgserver.bean.Messages;
import tv.galsalia.saonian.module.msgserver.bean.UserMessage;
import tv.galsalia.saonian.module.msgserver.eventbus.OnMessageEvent;
import tv.galsalia.saonian.module.msgserver.message.AgreedFriendRequestMessage;
import tv.galsalia.saonian.module.msgserver.message.AgreedGroupRequestMessage;
import tv.galsalia.saonian.module.msgserver.message.GroupInfo;
import tv.galsalia.saonian.module.msgserver.message.SuiyuanRequestMessage;
import tv.galsalia.saonian.module.msgserver.message.UserCardMessage;
import tv.galsalia.saonian.net.GroupApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.ShareData;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.Utils;

public class MessageUtil {

	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that first
	 * initializes this class, so getGroupInfo's Runnables run on that thread.
	 */
	private static Handler handler = new Handler();
	/**
	 * Shared notification state: per-sender counts for the notice text and badge, plus the
	 * isNotify switch that newMsgNotice checks first.
	 */
	public static NotifyNewMessage notifyNewMessage = new NotifyNewMessage();

	/**
	 * The stored int is the enum position, so reordering MSG_TYPE constants would change the
	 * meaning of values already in the database.
	 */
	public static int getMsgType(MSG_TYPE type) {
		return type.ordinal();
	}

	/**
	 * Reverse of the ordinal mapping. Any int outside 0..7, for example 9 or -1, falls back to
	 * TEXT rather than failing.
	 */
	public static MSG_TYPE getMsgType(int type) {
		MSG_TYPE msg_type = MSG_TYPE.TEXT;
		switch (type) {
		case 0:
			msg_type = MSG_TYPE.TEXT;
			break;
		case 1:
			msg_type = MSG_TYPE.IMAGE;
			break;
		case 2:
			msg_type = MSG_TYPE.VOICE;
			break;
		case 3:
			msg_type = MSG_TYPE.LOCATION;
			break;
		case 4:
			msg_type = MSG_TYPE.USER_CARD;
			break;
		case 5:
			msg_type = MSG_TYPE.INFORMATION;
			break;
		case 6:
			msg_type = MSG_TYPE.REQUEST_FRIEND;
			break;
		case 7:
			msg_type = MSG_TYPE.REQUEST_GROUP;
			break;
		}
		return msg_type;
	}

	/**
	 * Same ordinal scheme as getMsgType: USER=0, GROUP=1, STRANGE=2.
	 */
	public static int getMsgKind(MSG_KIND type) {
		return type.ordinal();
	}

	/**
	 * Values other than 0..2 fall back to USER.
	 */
	public static MSG_KIND getMsgKind(int type) {
		MSG_KIND msg_type = MSG_KIND.USER;
		switch (type) {
		case 0:
			msg_type = MSG_KIND.USER;
			break;
		case 1:
			msg_type = MSG_KIND.GROUP;
			break;
		case 2:
			msg_type = MSG_KIND.STRANGE;
			break;
		}
		return msg_type;
	}

	/**
	 * Returns true on every path, including content classes that match no branch. Every chat
	 * branch runs the same order: build the UserMessage, store it, update the list row, raise the
	 * notice using the title of the updated row, then post the event.
	 */
	public static boolean paserMessage(Context context, NotificationManager notificationManager, Message message, int left) {
		SDLog.i("0605--------onReceived--------------------");
		if (message.getContent() instanceof TextMessage) {// 文本消息
			TextMessage textMessage = (TextMessage) message.getContent();

			// The chat record is inserted before updateMessagesDB, so the list row and the record
			// are written for the same message in one pass.
			UserMessage userMessage = passerUserMessageText(context, message);
			DBUserMessageTools.getInstance(context).insertWithMsgID(userMessage);// 存储聊天记录

			Messages msg = MessageUtil.updateMessagesDB(context, message.getTargetId(), userMessage);// 显示在列表上
			// The notice title comes from the list row that updateMessagesDB just built. For a
			// known friend that is the remark or the user name, not the raw sender name.
			newMsgNotice(context, notificationManager, userMessage.getTarget_id(), msg.getTitle(), userMessage.getMsg_content());// 收到新消息提示音提示震动提示等等
			// The event is posted only after both database writes are done.
			notifyNewMessage(message, MSG_TYPE.TEXT);

			SDLog.i("TextMessage---收收收收--接收到一条【文字消息】-----" + textMessage.getContent() + ",getExtra:" + textMessage.getExtra());

		} else if (message.getContent() instanceof ImageMessage) {// 图片消息
			ImageMessage imageMessage = (ImageMessage) message.getContent();

			UserMessage userMessage = passerUserMessageImage(context, message);
			DBUserMessageTools.getInstance(context).insertWithMsgID(userMessage);// 存储聊天记录

			// The download runs on its own thread and later updates img_local on this same
			// UserMessage object. The list update and notice below do not wait for it.
			downLocalImage(context, imageMessage.getRemoteUri().toString(), userMessage);// 下载图片保存到本地

			Messages msg = MessageUtil.updateMessagesDB(context, message.getTargetId(), userMessage);// 显示在列表上
			newMsgNotice(context, notificationManager, userMessage.getTarget_id(), msg.getTitle(), userMessage.getMsg_content());// 收到新消息提示音提示震动提示等等
			notifyNewMessage(message, MSG_TYPE.IMAGE);

			SDLog.i("ImageMessage--收收收收--接收到一条【图片消息】---ThumUri--" + imageMessage.getLocalUri());
			SDLog.i("ImageMessage--收收收收--接收到一条【图片消息】----Uri--" + imageMessage.getRemoteUri());

		} else if (message.getContent() instanceof VoiceMessage) {// 语音消息
			VoiceMessage voiceMessage = (VoiceMessage) message.getContent();

			UserMessage userMessage = passerUserMessageVoice(context, message);
			DBUserMessageTools.getInstance(context).insertWithMsgID(userMessage);// 存储聊天记录

			Messages msg = MessageUtil.updateMessagesDB(context, message.getTargetId(), userMessage);// 显示在列表上
			newMsgNotice(context, notificationManager, userMessage.getTarget_id(), msg.getTitle(), userMessage.getMsg_content());// 收到新消息提示音提示震动提示等等
			notifyNewMessage(message, MSG_TYPE.VOICE);

			SDLog.i("VoiceMessage--收收收收--接收到一条【语音消息】 voiceMessage.getExtra-----" + voiceMessage.getExtra());

		} else if (message.getContent() instanceof ContactNotificationMessage) {
			// Contact, profile, command and information notification contents are only logged.
			// Nothing is stored, noticed or posted for them.
			ContactNotificationMessage mContactNotificationMessage = (ContactNotificationMessage) message.getContent();
			SDLog.i("mContactNotificationMessage--收收收收--接收到一条【联系人（好友）操作通知消息】-----" + mContactNotificationMessage.getMessage() + ",getExtra:" + mContactNotificationMessage.getExtra());
		} else if (message.getContent() instanceof ProfileNotificationMessage) {
			ProfileNotificationMessage mProfileNotificationMessage = (ProfileNotificationMessage) message.getContent();
			UserInfo info = mProfileNotificationMessage.getUserInfo();
			SDLog.i("GroupNotificationMessage--收收收收--接收到一条【资料变更通知消息】-----" + mProfileNotificationMessage.getOperation() + ",getData:" + mProfileNotificationMessage.getData() + ",getExtra:" + mProfileNotificationMessage.getExtra());
			if (info != null) {
				SDLog.i("user id: " + info.getUserId() + "    name:" + info.getName());
			}
		} else if (message.getContent() instanceof CommandNotificationMessage) {
			CommandNotificationMessage mCommandNotificationMessage = (CommandNotificationMessage) message.getContent();
			SDLog.i("GroupNotificationMessage--收收收收--接收到一条【命令通知消息】-----" + mCommandNotificationMessage.getData() + ",getName:" + mCommandNotificationMessage.getName());

		} else if (message.getContent() instanceof InformationNotificationMessage) {
			InformationNotificationMessage mInformationNotificationMessage = (InformationNotificationMessage) message.getContent();
			SDLog.i("InformationNotificationMessage--收收收收--接收到一条【小灰条消息】-----" + mInformationNotificationMessage.getMessage() + ",getName:" + mInformationNotificationMessage.getExtra());

		} else if (message.getContent() instanceof AgreedFriendRequestMessage) {// 加好友的消息
			AgreedFriendRequestMessage mAgreedFriendRequestMessage = (AgreedFriendRequestMessage) message.getContent();

			// A friend request updates the friend tables and posts an event but raises no
			// status-bar notice.
			passerNewFriends(context, message);
			notifyNewMessage(message, MSG_TYPE.REQUEST_FRIEND);

			SDLog.i("AgreedFriendRequestMessage--收收收收--接收到一条【加好友消息】-----" + mAgreedFriendRequestMessage.getMessage());
		} else if (message.getContent() instanceof LocationMessage) {
			LocationMessage locationMessage = (LocationMessage) message.getContent();

			UserMessage userMessage = passerUserMessageLocation(context, message);
			DBUserMessageTools.getInstance(context).insertWithMsgID(userMessage);// 存储聊天记录

			Messages msg = MessageUtil.updateMessagesDB(context, message.getTargetId(), userMessage);// 显示在列表上
			newMsgNotice(context, notificationManager, userMessage.getTarget_id(), msg.getTitle(), userMessage.getMsg_content());// 收到新消息提示音提示震动提示等等
			notifyNewMessage(message, MSG_TYPE.LOCATION);

			SDLog.i("LocationMessage--收收收收--接收到一条【位置消息】-----" + locationMessage.getBase64());

		} else if (message.getContent() instanceof AgreedGroupRequestMessage) {// 群组邀请消息
			// Only SYSTEM and GROUP conversations are handled here. A group request arriving in
			// any other conversation type is just logged.
			if (message.getConversationType() == ConversationType.SYSTEM) {
				NewGroup newGroup = paserNewGroup(context, message);

				// The pending-request counter goes up by one for every system group message,
				// including kick and dissolve codes.
				new UserDataUtils(context).addNewGroupRequestCount(1);

				DBNewGroupTools.getInstance(context).insertWithGroupID(newGroup);

				notifyNewMessage(message, MSG_TYPE.REQUEST_GROUP);
			} else if (message.getConversationType() == ConversationType.GROUP) {
				// Inside a group conversation, the request becomes an INFORMATION line in the
				// group chat, so its event type is INFORMATION rather than REQUEST_GROUP.
				UserMessage userMessage = paserAddNewGroup(context, message);
				DBUserMessageTools.getInstance(context).insertWithMsgID(userMessage);// 存储聊天记录

				Messages msg = MessageUtil.updateMessagesDB(context, message.getTargetId(), userMessage);// 显示在列表上
				newMsgNotice(context, notificationManager, userMessage.getTarget_id(), msg.getTitle(), userMessage.getMsg_content());// 收到新消息提示音提示震动提示等等
				notifyNewMessage(message, MSG_TYPE.INFORMATION);
			}
			SDLog.i("AgreedGroupRequestMessage--收收收收--接收到一条【群组邀请消息】-----   " + message.getConversationType());
			SDLog.i(" agreedGroupRequestMessage   " + message.getContent().toString());
		} else if (message.getContent() instanceof SuiyuanRequestMessage) {// 随缘消息处理
			SuiyuanRequestMessage suiyuanRequestMessage = (SuiyuanRequestMessage) message.getContent();

			// paserSuiyuan writes the database and preferences first. The raw
			// SuiyuanRequestMessage content is then posted, not an OnMessageEvent, so subscribers
			// must listen for that class.
			paserSuiyuan(context, message);

			EventBus.getDefault().post(suiyuanRequestMessage);
			SDLog.i("SuiyuanRequestMessage--收收收收--接收到一条【随缘通知】-----" + suiyuanRequestMessage.toString());
		} else if (message.getContent() instanceof UserCardMessage) {// 名片消息处理
			UserCardMessage cardMessage = (UserCardMessage) message.getContent();

			UserMessage userMessage = passerUserCardMsg(context, message);
			DBUserMessageTools.getInstance(context).insertWithMsgID(userMessage);// 存储聊天记录

			Messages msg = MessageUtil.updateMessagesDB(context, message.getTargetId(), userMessage);// 显示在列表上
			newMsgNotice(context, notificationManager, userMessage.getTarget_id(), msg.getTitle(), userMessage.getMsg_content());// 收到新消息提示音提示震动提示等等
			notifyNewMessage(message, MSG_TYPE.USER_CARD);
			SDLog.i("UserCardMessage--收收收收--接收到一条【名片】-----" + cardMessage.getMsg());
		}

		return true;
	}

	/**
	 * 收到新消息，发送广播提醒相关所有页面刷新
	 * 
	 * @param msg
	 * @param type
	 */
	private static void notifyNewMessage(Message msg, MSG_TYPE type) {
		// Wraps the original Message and the chosen type so EventBus subscribers to OnMessageEvent
		// can tell the branch apart.
		OnMessageEvent event_msg = new OnMessageEvent();
		event_msg.setType(type);
		event_msg.setMessage(msg);
		EventBus.getDefault().post(event_msg);
	}

	/**
	 * 下载原图图片
	 * 
	 * @param context
	 * @param url
	 * @param db_update_msg
	 */
	public static void downLocalImage(final Context context, final String url, final Object db_update_msg) {
		// Each call starts a new Thread. The download is requested as a PRIVATE conversation
		// targeted at the current user's UUID, whatever conversation the image came from.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uid = new UserDataUtils(context).getUUID();
				RongIMClient.getInstance().downloadMedia(ConversationType.PRIVATE, uid, MediaType.IMAGE, url, new DownloadMediaCallback() {
					@Override
					public void onProgress(int i) {
						SDLog.d("downloadMedia", "onProgress:" + i);
					}

					@Override
					public void onSuccess(String s) {
						// The callback argument is the local path of the downloaded file. It is
						// written back only when the passed object is a UserMessage; any other
						// object is ignored.
						SDLog.d("downloadMedia", "onSuccess:" + s);

						if (db_update_msg instanceof UserMessage) {
							UserMessage msg = (UserMessage) db_update_msg;
							msg.setImg_local(s);
							DBUserMessageTools.getInstance(context).updateUserMessage(msg);
						}
					}

					@Override
					public void onError(ErrorCode errorCode) {
						// On error only the code is logged, and img_local keeps the value set in
						// passerUserMessageImage.
						SDLog.d("downloadMedia", "onError:" + errorCode.getValue());
					}
				});
			}
		}).start();
	}

	/**
	 * 接收到新消息时，更新到数据库中
	 * 
	 * @param context
	 * @param target_id
	 * @param user_msg
	 * @return
	 */
	public static Messages updateMessagesDB(Context context, String target_id, UserMessage user_msg) {
		// msg_id           target_id             type
		// 消息id          目标id                     msg类型
		DBMessageTools dbm = DBMessageTools.getInstance(context);
		// The list row is keyed by target id plus kind, so the same id can have one USER row and
		// one GROUP row at the same time.
		int msg_kind = user_msg.getMsg_kind();
		ArrayList<Messages> list = dbm.queryWithMsgID(target_id, msg_kind);

		Messages msgm = null;
		// When several rows match, only the first is reused. When none match, a fresh Messages
		// starts with a null unread count.
		if (list != null && list.size() > 0) {
			msgm = list.get(0);
		} else {
			msgm = new Messages();// 找不到的情况下就new

		}
		msgm.setType(msg_kind);// 消息类型，从好友中过来的都是账号，群过来的就是群

		if (msg_kind == getMsgKind(MSG_KIND.USER)) {
			// Friend data wins over sender data. The title is the remark when it is non-empty,
			// otherwise the friend's user name.
			Friend friend = DBFriendTools.getInstance(context).getFriendWithID(target_id);// 向数据库进行查询
			if (friend != null) {
				msgm.setIs_top(friend.getIs_top());// 是否置顶
				msgm.setIs_disturb(friend.getIs_disturb());// 是否禁止打扰
				msgm.setImage(friend.getUser_head());// 图像
				String name = friend.getRemark();// 标题--用户名字
				if (StringUtil.isEmpty(name)) {
					name = friend.getUser_name();
				}
				msgm.setTitle(name);

			} else {
				// For a sender who is not a friend, the row is reset to not pinned and not muted,
				// and the sender's head and name from the message are used.
				msgm.setIs_top(0);
				msgm.setIs_disturb(false);
				msgm.setImage(user_msg.getFrom_user_head());
				msgm.setTitle(user_msg.getFrom_user_name());

			}
		} else if (msg_kind == getMsgKind(MSG_KIND.GROUP)) {
			Groups group = DBGroupTools.getInstance(context).queryWithGroupID(target_id);// 向数据库进行查询
			if (group != null) {
				msgm.setIs_top(group.getIs_top());// 是否置顶
				msgm.setIs_disturb(group.getIs_disturb());// 是否禁止打扰
				msgm.setImage(group.getAvatar());// 图像
				String name = group.getMy_note();// 标题--群名字
				if (StringUtil.isEmpty(name)) {
					name = group.getName();
				}
				msgm.setTitle(name);
			} else {
				msgm.setIs_top(0);
				msgm.setIs_disturb(false);
				msgm.setImage(user_msg.getFrom_user_head());
				msgm.setTitle(user_msg.getFrom_user_name());
			}

		} else if (msg_kind == getMsgKind(MSG_KIND.STRANGE)) {
			// A STRANGE message adds one to the Suiyuan counter and uses a fixed title. Pinned,
			// muted and image values stay as they were on the reused row, or as a new Messages
			// defaults them.
			new UserDataUtils(context).addSuiyuanMsgCount(1);
			msgm.setTitle("随缘");
		}

		MSG_TYPE msg_type = MessageUtil.getMsgType(user_msg.getMsg_type());// 消息类型
		// Image, voice and location previews show fixed placeholders. Every other type shows the
		// stored content as is, for example the "[名片:A]" text of a card.
		if (msg_type == MSG_TYPE.IMAGE) {
			msgm.setMsg("[图片]");
		} else if (msg_type == MSG_TYPE.VOICE) {
			msgm.setMsg("[语音]");
		} else if (msg_type == MSG_TYPE.LOCATION) {
			msgm.setMsg("[位置]");
		} else {
			msgm.setMsg(user_msg.getMsg_content());// 消息内容，如果是文字就是文字，如果是图片就需要转成字符串
		}

		// The stored key comes from user_msg's target id, not the target_id parameter used for the
		// lookup above. The two are equal for the passer builders, but for a group-invite line it
		// is the message's other_id.
		msgm.setMsg_id(user_msg.getTarget_id());
		// The unread count carries over from the reused row. If it was null it becomes 1; if it
		// was 3 it becomes 4.
		int not_read_msg_num = 1;
		if (msgm.getNot_read_msg_num() != null)
			not_read_msg_num = msgm.getNot_read_msg_num() + 1;
		msgm.setNot_read_msg_num(not_read_msg_num);// 未读消息，新建先+1
		// Because the row is replaced by a delete on (msg_id, type) followed by an insert, every
		// field must already be set on msgm at this point.
		msgm.setTime(user_msg.getMsg_time());

		// 覆盖已有记录：直接删除并插入
		//先删除
		dbm.deleteMessageWithMsgID(msgm.getMsg_id(), msgm.getType());
		//再插入
		dbm.insertWithMsgID(msgm);
		// The returned object is the one just inserted; paserMessage reads its title for the
		// notice.
		return msgm;
	}

	/**
	 * 接收到群邀请信息，解析并保存新群，当解释邀请我的请求时调用
	 * 
	 * @param context
	 * @param message
	 * @return
	 */
	public static NewGroup paserNewGroup(Context context, Message message) {
		// Builds a pending-group entry for the new-group list. Kick and dissolve codes also delete
		// the local group here.
		AgreedGroupRequestMessage agreedGroupRequestMessage = (AgreedGroupRequestMessage) message.getContent();
		GroupInfo groupInfo = agreedGroupRequestMessage.getChat_group_info();
		UserInfo userInfo = agreedGroupRequestMessage.getUserInfo();

		NewGroup newGroup = new NewGroup();// 新群消息
		newGroup.setUuid(userInfo.getUserId());// uuid
		newGroup.setName(groupInfo.getName());// 群名字
		newGroup.setMaster_main_school_name(groupInfo.getMaster_main_school_name());// 所属主院校
		newGroup.setAvatar(groupInfo.getAvatar());// 群头像
		// A NumberFormatException from getPurpose is swallowed, and purpose keeps whatever default
		// NewGroup has.
		try {
			newGroup.setPurpose(agreedGroupRequestMessage.getPurpose());// 1=普通邀请请求，2=会讯邀请请求
		} catch (NumberFormatException e) {

		}
		newGroup.setOther_id(agreedGroupRequestMessage.getOther_id());// 群号

		String type = agreedGroupRequestMessage.getType();
		// 1===同意2===拒绝11===邀请21===管理员邀请3===踢出4===解散
		if ("11".equals(type) || "21".equals(type) || "2".equals(type)) {// 入群==========邀请===管理员邀请==同意
			newGroup.setStatus("1");// 入群，前往群信息处填写并请求网络获得信息
			if ("11".equals(type) || "21".equals(type)) {
				getGroupInfo(context, agreedGroupRequestMessage.getOther_id());// 获取群信息及群成员
			}
		} else if ("1".equals(type)) {// 入群=========申请========拒绝
			newGroup.setStatus("0");// 入群--等待批准
		} else if ("3".equals(type)) {// 踢出
			newGroup.setStatus("3");
			// Kick and dissolve delete the group and its GROUP-kind list row by chat_group_sn, not
			// by other_id.
			DBGroupTools.getInstance(context).deleteGroup(groupInfo.getChat_group_sn());// 删除一个群
			DBMessageTools.getInstance(context).deleteMessageWithMsgID(groupInfo.getChat_group_sn(), MessageUtil.getMsgKind(MSG_KIND.GROUP));// 删除跟群的聊天记录
		} else if ("4".equals(type)) {// 解散
			newGroup.setStatus("4");
			DBGroupTools.getInstance(context).deleteGroup(groupInfo.getChat_group_sn());// 删除一个群
			DBMessageTools.getInstance(context).deleteMessageWithMsgID(groupInfo.getChat_group_sn(), MessageUtil.getMsgKind(MSG_KIND.GROUP));// 删除跟群的聊天记录
		} else {
			// Any other code, including a null type (the equals checks are written null-safe),
			// falls back to status "1" and fetches group info.
			newGroup.setStatus("1");// 入群，前往群信息处填写
			getGroupInfo(context, agreedGroupRequestMessage.getOther_id());
		}
		// The returned NewGroup is not stored here; paserMessage inserts it after bumping the
		// request counter.
		newGroup.setNote(agreedGroupRequestMessage.getMessage());// 填写信息

		return newGroup;
	}

	/**
	 * 接收到群邀请信息，解析并生成聊天记录，当接收邀请请求时调用，当接受后同意后保存聊天记录
	 * 
	 * @param context
	 * @param message
	 */
	public static UserMessage paserAddNewGroup(Context context, Message message) {
		// Builds the INFORMATION line that appears inside a group chat. Its target is other_id and
		// it gets a fresh random msg_id.
		AgreedGroupRequestMessage agreedGroupRequestMessage = (AgreedGroupRequestMessage) message.getContent();
		GroupInfo groupInfo = agreedGroupRequestMessage.getChat_group_info();
		UserInfo userInfo = agreedGroupRequestMessage.getUserInfo();

		String msg_id = UUID.randomUUID().toString();
		UserMessage userMessage = new UserMessage();

		userMessage.setMsg_id(msg_id);
		userMessage.setMsg_time(System.currentTimeMillis() + "");
		userMessage.setMsg_type(getMsgType(MSG_TYPE.INFORMATION));
		userMessage.setMsg_content(agreedGroupRequestMessage.getMessage());
		userMessage.setMsg_voice_length(0);
		userMessage.setTarget_id(agreedGroupRequestMessage.getOther_id());
		userMessage.setIs_me(0);
		userMessage.setIs_send(0);
		userMessage.setImg_url("");
		userMessage.setLatitude(0.0);
		userMessage.setLongitude(0.0);
		userMessage.setPoi("");
		userMessage.setExtra("");
		// paserUserInfo runs before the overrides below. The sender fields and kind it sets are
		// then replaced by the group's name, avatar, sender id "-1" and kind GROUP.
		paserUserInfo(context, message, userMessage, userInfo, userMessage.getExtra());

		userMessage.setFrom_user_id("-1");
		userMessage.setFrom_user_name(groupInfo.getName());
		userMessage.setFrom_user_place("");
		userMessage.setFrom_user_school("");
		userMessage.setFrom_user_head(groupInfo.getAvatar());
		userMessage.setMsg_kind(getMsgKind(MSG_KIND.GROUP));
		return userMessage;
	}

	/**
	 * 请求群成员信息
	 * 
	 * @param context
	 * @param group_id
	 */
	private static void getGroupInfo(final Context context, final String group_id) {
		// Posting to the shared handler moves the request start onto the handler's thread; the
		// response then arrives through the callback.
		handler.post(new Runnable() {
			@Override
			public void run() {
				GroupApi.getInstance(context).getGroupInfo(null, group_id, new TVHttpResponseHandler() {
					@Override
					public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
						// When isSuccess rejects the body, nothing is written.
						if (!isSuccess(responseString)) {
							return;
						}
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(responseString);
							// Expects data.chat_group_info to hold the group object and both
							// member arrays. A missing key throws JSONException and is routed to
							// onFailureDecrypt.
							JSONObject data_json = jsonObject.getJSONObject("data");

							JSONObject obj = data_json.getJSONObject("chat_group_info");
							Groups group = (Groups) GsonUtil.fromJson(obj.toString(), Groups.class);
							DBGroupTools.getInstance(context).insertWithGroupID(group);

							// Joined members are tagged with this group id and is_group_user "1".
							ArrayList<GroupUser> list = (ArrayList) GsonUtil.fromJson(obj.getJSONArray("joined_user_list").toString(), new TypeToken<ArrayList<GroupUser>>() {
								}.getType());
							for (GroupUser user : list) {
								user.setGroup_id(group_id);
								user.setIs_group_user("1");
							}
							// Old members of the group are deleted before the joined list goes in.
							// The inviting list is inserted after that without its own delete, so
							// both sets stay.
							DBGroupUserTools.getInstance(context).deleteUserWithGroupID(group_id);
							DBGroupUserTools.getInstance(context).insertUserListWithGroupID(list);

							ArrayList<GroupUser> list1 = (ArrayList) GsonUtil.fromJson(obj.getJSONArray("inviting_user_list").toString(), new TypeToken<ArrayList<GroupUser>>() {
								}.getType());
							// Invited members get is_group_user "0". If inviting_user_list is
							// missing, the group row and the joined members are already written
							// when the exception stops this step.
							for (GroupUser user : list1) {
								user.setGroup_id(group_id);
								user.setIs_group_user("0");
							}

							DBGroupUserTools.getInstance(context).insertUserListWithGroupID(list1);
						} catch (JSONException e) {
							e.printStackTrace();
							onFailureDecrypt(statusCode, headers, responseString, e);
						} catch (SDException e) {
							e.printStackTrace();
							onFailureDecrypt(statusCode, headers, responseString, e);
						}
					}

					@Override
					public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					}
				});

			}
		});
	}

	/**
	 * 解析随缘消息
	 * 
	 * @param context
	 * @param message
	 */
	public static void paserSuiyuan(Context context, Message message) {
		// Builds a TEXT record with a fixed greeting, targeted at the message's own target_id
		// field rather than the conversation target.
		SuiyuanRequestMessage suiyuanRequestMessage = (SuiyuanRequestMessage) message.getContent();
		UserInfo userInfo = suiyuanRequestMessage.getUserInfo();

		String msg_id = UUID.randomUUID().toString();
		UserMessage userMessage = new UserMessage();

		userMessage.setMsg_id(msg_id);
		userMessage.setMsg_time(System.currentTimeMillis() + "");
		userMessage.setMsg_type(getMsgType(MSG_TYPE.TEXT));
		userMessage.setMsg_content("hi,骚年!");
		userMessage.setMsg_voice_length(0);
		userMessage.setTarget_id(suiyuanRequestMessage.getTarget_id());
		userMessage.setIs_me(0);
		userMessage.setIs_send(0);
		userMessage.setImg_url("");
		userMessage.setLatitude(0.0);
		userMessage.setLongitude(0.0);
		userMessage.setPoi("");
		userMessage.setExtra(suiyuanRequestMessage.getExtra());

		// paserUserInfo's kind and sender id are overwritten just below. Its place and school
		// values are also replaced by the ones carried in the message itself.
		paserUserInfo(context, message, userMessage, userInfo, userMessage.getExtra());

		userMessage.setFrom_user_id("-1");
		userMessage.setFrom_user_name(" ");
		userMessage.setFrom_user_place(suiyuanRequestMessage.getPlace());
		userMessage.setFrom_user_school(suiyuanRequestMessage.getSchool());
		userMessage.setMsg_kind(getMsgKind(MSG_KIND.STRANGE));// 如果是代表从陌生人

		// Code "1" opens the Suiyuan entry, code "2" closes it, and any other code persists
		// nothing. Neither path updates the list row or raises a notice.
		String type_suiyuan = suiyuanRequestMessage.getType();// 1=建立随缘连接消息，2=关闭随缘连接
		UserDataUtils ud = new UserDataUtils(context);
		if ("1".equals(type_suiyuan)) {
			// The Suiyuan preferences are reset for the new peer: not Shiming, the peer's sex, and
			// a fixed anonymous name.
			ud.addSuiyuanMsgCount(1);
			// 更改SharePerence参数，告诉消息fragment，我有随缘信，要显示随缘条目
			ud.saveIsSuiyuan(true);
			ud.saveSuiyuanTargetID(suiyuanRequestMessage.getTarget_id());
			ud.saveSuiyuanShiming(false);
			ud.saveSuiyuanSex(suiyuanRequestMessage.getSex());
			ud.saveSuiyuanNameNiming("匿名");

			// 生成一条对方的消息
			DBUserMessageTools.getInstance(context).insertWithMsgID(userMessage);

		} else if ("2".equals(type_suiyuan)) {
			// 更改SharePerence参数，告诉消息fragment，我没有随缘信，不再显示随缘条目
			ud.saveIsSuiyuan(false);
			ud.saveSuiyuanShiming(false);
			// Closing inserts a system line saying the other side has left, built by
			// getSuiyuanQuitMsg.
			DBUserMessageTools.getInstance(context).insertWithMsgID(getSuiyuanQuitMsg(suiyuanRequestMessage));
		}
	}

	//清除随缘后，在随缘页面生成信息
	public static ChatMessage getSuiyuanQuitMsg(SuiyuanRequestMessage suiyuanRequestMessage) {
		// Only builds the record and touches no storage. It is an INFORMATION line of kind STRANGE
		// with a fresh random msg_id and the current time.
		ChatMessage userMessage = new ChatMessage();
		userMessage.setMsg_id(UUID.randomUUID().toString());
		userMessage.setMsg_time(System.currentTimeMillis() + "");
		userMessage.setMsg_type(getMsgType(MSG_TYPE.INFORMATION));
		userMessage.setMsg_content("对方已退出随缘");
		userMessage.setMsg_voice_length(0);
		userMessage.setTarget_id(suiyuanRequestMessage.getTarget_id());
		userMessage.setIs_me(0);
		userMessage.setIs_send(0);
		userMessage.setImg_url("");
		userMessage.setLatitude(0.0);
		userMessage.setLongitude(0.0);
		userMessage.setPoi("");
		userMessage.setExtra("");

		userMessage.setFrom_user_id("-1");
		userMessage.setFrom_user_name(" ");
		userMessage.setFrom_user_place("");
		userMessage.setFrom_user_school("");
		userMessage.setMsg_kind(getMsgKind(MSG_KIND.STRANGE));// 如果是代表从陌生人
		return userMessage;
	}

	/**
	 * 解析文字消息
	 * 
	 * @param context
	 * @param message
	 * @return
	 */
	public static UserMessage passerUserMessageText(Context context, Message message) {
		// Each call gets a new random msg_id, so receiving the same message twice produces two
		// records.
		TextMessage textMessage = (TextMessage) message.getContent();
		UserInfo userInfo = textMessage.getUserInfo();

		String msg_id = UUID.randomUUID().toString();
		UserMessage userMessage = new UserMessage();

		userMessage.setMsg_id(msg_id);
		userMessage.setMsg_time(System.currentTimeMillis() + "");
		userMessage.setMsg_type(getMsgType(MSG_TYPE.TEXT));
		userMessage.setMsg_content(textMessage.getContent());
		userMessage.setMsg_voice_length(0);
		userMessage.setFrom_user_id(message.getSenderUserId());
		userMessage.setTarget_id(message.getTargetId());
		userMessage.setIs_me(0);
		userMessage.setIs_send(0);
		userMessage.setImg_url("");
		userMessage.setLatitude(0.0);
		userMessage.setLongitude(0.0);
		userMessage.setPoi("");
		userMessage.setExtra(textMessage.getExtra());
		// paserUserInfo runs last, so its sender id, name, head and kind override the values set
		// above.
		paserUserInfo(context, message, userMessage, userInfo, userMessage.getExtra());
		return userMessage;
	}

	/**
	 * 解析图片消息，这里直接获取了原图，需要保存
	 * 
	 * @param context
	 * @param message
	 * @return
	 */
	public static UserMessage passerUserMessageImage(Context context, Message message) {
		// img_url keeps the remote URI string as is, while the thumbnail and local URIs are turned
		// into paths by Utils.getPathByUri.
		ImageMessage imageMessage = (ImageMessage) message.getContent();
		UserInfo userInfo = imageMessage.getUserInfo();

		String msg_id = UUID.randomUUID().toString();
		UserMessage userMessage = new UserMessage();

		userMessage.setMsg_id(msg_id);
		userMessage.setMsg_time(System.currentTimeMillis() + "");
		userMessage.setMsg_type(getMsgType(MSG_TYPE.IMAGE));
		userMessage.setMsg_content("[图片]");
		userMessage.setMsg_voice_length(0);
		userMessage.setFrom_user_id(message.getSenderUserId());
		userMessage.setTarget_id(message.getTargetId());
		// The name and head set from userInfo here are set again by paserUserInfo below when
		// userInfo is non-null.
		if (userInfo != null) {
			userMessage.setFrom_user_name(userInfo.getName());
			userMessage.setFrom_user_head(Utils.getPathByUri(context, userInfo.getPortraitUri()));
		}
		userMessage.setIs_me(0);
		userMessage.setIs_send(0);
		userMessage.setImg_url(imageMessage.getRemoteUri().toString());// 这里是原始图片
		userMessage.setLatitude(0.0);
		userMessage.setLongitude(0.0);
		userMessage.setPoi("");
		userMessage.setExtra(imageMessage.getExtra());
		userMessage.setImg_thum(Utils.getPathByUri(context, imageMessage.getThumUri()));// 缩略图地址
		userMessage.setImg_local(Utils.getPathByUri(context, imageMessage.getLocalUri()));// 图片保存在本地的地址
		paserUserInfo(context, message, userMessage, userInfo, userMessage.getExtra());
		return userMessage;
	}

	/**
	 * 解析语音消息
	 * 
	 * @param context
	 * @param message
	 * @return
	 */
	public static UserMessage passerUserMessageVoice(Context context, Message message) {
		VoiceMessage voiceMessage = (VoiceMessage) message.getContent();
		UserInfo userInfo = voiceMessage.getUserInfo();

		String msg_id = UUID.randomUUID().toString();
		UserMessage userMessage = new UserMessage();

		userMessage.setMsg_id(msg_id);
		userMessage.setMsg_time(System.currentTimeMillis() + "");
		userMessage.setMsg_type(getMsgType(MSG_TYPE.VOICE));
		userMessage.setMsg_content("[语音]");
		// The audio URI is stored in the img_url field and the duration in msg_voice_length; the
		// image fields are cleared.
		userMessage.setMsg_voice_length(voiceMessage.getDuration());
		userMessage.setFrom_user_id(message.getSenderUserId());
		userMessage.setTarget_id(message.getTargetId());
		if (userInfo != null) {
			userMessage.setFrom_user_name(userInfo.getName());
			userMessage.setFrom_user_head(Utils.getPathByUri(context, userInfo.getPortraitUri()));
		}
		userMessage.setIs_me(0);
		userMessage.setIs_send(0);
		userMessage.setImg_url(Utils.getPathByUri(context, voiceMessage.getUri()));
		userMessage.setLatitude(0.0);
		userMessage.setLongitude(0.0);
		userMessage.setPoi("");
		userMessage.setExtra(voiceMessage.getExtra());
		userMessage.setImg_thum("");// 缩略图地址
		userMessage.setImg_local("");// 图片保存在本地的地址 path
		paserUserInfo(context, message, userMessage, userInfo, userMessage.getExtra());
		return userMessage;
	}

	/**
	 * 解析位置消息
	 * 
	 * @param context
	 * @param message
	 * @return
	 */
	public static UserMessage passerUserMessageLocation(Context context, Message message) {
		// The map snapshot URI goes into img_url, and the coordinates and POI text come from the
		// location content.
		LocationMessage locationMessage = (LocationMessage) message.getContent();
		UserInfo userInfo = locationMessage.getUserInfo();

		String msg_id = UUID.randomUUID().toString();
		UserMessage userMessage = new UserMessage();

		userMessage.setMsg_id(msg_id);
		userMessage.setMsg_time(System.currentTimeMillis() + "");
		userMessage.setMsg_type(getMsgType(MSG_TYPE.LOCATION));
		userMessage.setMsg_content("[位置]");
		userMessage.setMsg_voice_length(0);
		userMessage.setFrom_user_id(message.getSenderUserId());
		userMessage.setTarget_id(message.getTargetId());
		if (userInfo != null) {
			userMessage.setFrom_user_name(userInfo.getName());
			userMessage.setFrom_user_head(Utils.getPathByUri(context, userInfo.getPortraitUri()));
		}
		userMessage.setIs_me(0);
		userMessage.setIs_send(0);
		userMessage.setImg_url(Utils.getPathByUri(context, locationMessage.getImgUri()));
		userMessage.setLatitude(locationMessage.getLat());
		userMessage.setLongitude(locationMessage.getLng());
		userMessage.setPoi(locationMessage.getPoi());
		userMessage.setExtra(locationMessage.getExtra());
		userMessage.setImg_thum("");// 缩略图地址
		userMessage.setImg_local("");// 图片保存在本地的地址 path
		paserUserInfo(context, message, userMessage, userInfo, userMessage.getExtra());
		return userMessage;
	}

	/**
	 * 解析名片消息
	 * 
	 * @param context
	 * @param message
	 * @return
	 */
	public static UserMessage passerUserCardMsg(Context context, Message message) {
		UserCardMessage cardMessage = (UserCardMessage) message.getContent();
		UserInfo userInfo = cardMessage.getUserInfo();

		String msg_id = UUID.randomUUID().toString();
		UserMessage userMessage = new UserMessage();

		userMessage.setMsg_id(msg_id);
		userMessage.setMsg_time(System.currentTimeMillis() + "");
		userMessage.setMsg_type(getMsgType(MSG_TYPE.USER_CARD));
		userMessage.setCard_user_id(cardMessage.getUser_id());
		userMessage.setCard_user_name(cardMessage.getUser_name());
		userMessage.setCard_user_head(cardMessage.getUser_icon());
		// The preview embeds the card's user name, for example a card for user A gives "[名片:A]".
		userMessage.setMsg_content("[名片:" + cardMessage.getUser_name() + "]");
		userMessage.setMsg_voice_length(0);
		userMessage.setFrom_user_id(message.getSenderUserId());
		userMessage.setTarget_id(message.getTargetId());
		userMessage.setIs_me(0);
		userMessage.setIs_send(0);
		userMessage.setImg_url("");
		userMessage.setLatitude(0.0);
		userMessage.setLongitude(0.0);
		userMessage.setPoi("");
		userMessage.setExtra(cardMessage.getExtra());
		paserUserInfo(context, message, userMessage, userInfo, userMessage.getExtra());
		return userMessage;
	}

	/**
	 * 收到好友请求
	 * 
	 * @param context
	 * @param message
	 */
	public static void passerNewFriends(Context context, Message message) {
		// A purpose of "1" with type "4" deletes the friend and their USER list row. Every other
		// combination records a friend request.
		AgreedFriendRequestMessage friendRequestMessage = (AgreedFriendRequestMessage) message.getContent();
		UserInfo userInfo = friendRequestMessage.getUserInfo();

		NewFriends friends = new NewFriends();
		String purpose = friendRequestMessage.getPurpose();// >1、聊天
															// >2、授课 >3、会讯信息
		String type = friendRequestMessage.getType();
		if ("1".equals(purpose) && "4".equals(type)) {// 删除好友
			if (userInfo != null) {
				DBFriendTools.getInstance(context).deleteFriendWithID(userInfo.getUserId());// 删除好友
				DBMessageTools.getInstance(context).deleteMessageWithMsgID(userInfo.getUserId(), MessageUtil.getMsgKind(MSG_KIND.USER));// 删除跟好友的聊天记录
			}
		} else {// 不是删除好友的请求
			// Types 1, 2 and 3 set the display status and my_request pair. Any other type leaves
			// both unset on the new entry.
			if (type.equals("1")) {
				friends.setStatus("0");// 不显示操作，只有两行字
				friends.setMy_request("1");// 不显示操作，只有两行字
			} else if (type.equals("2")) {
				friends.setStatus("1");// 同意--显示已同意
				friends.setMy_request("2");// 同意--显示同意，-
			} else if (type.equals("3")) {
				friends.setStatus("2");// 拒绝，显示操作3个，显示已拒绝
				friends.setMy_request("2");// 拒绝，不显示操作，显示拒绝
			}
			friends.setOther_id(friendRequestMessage.getOther_id());
			friends.setNote(friendRequestMessage.getMessage());// 消息
			friends.setPurpose(friendRequestMessage.getPurpose());// 目的
			// The request is stored and the counter bumped only when the message carries user
			// info. Without it, the built entry is dropped.
			if (userInfo != null) {
				friends.setUuid(userInfo.getUserId());
				friends.setAvatar(Utils.getPathByUri(context, userInfo.getPortraitUri()));
				friends.setName(userInfo.getName());
				DBNewFriendTools.getInstance(context).insertWitUserID(friends);

				new UserDataUtils(context).addNewFriendRequestCount(1);

				// An accepted request also writes a Friend row from the request's id, avatar and
				// name.
				if (type.equals("2")) {// 收到同意信息，自动添加新好友
					Friend friend = new Friend();
					friend.setUser_id(friends.getUuid());
					friend.setUser_head(friends.getAvatar());
					friend.setUser_name(friends.getName());
					DBFriendTools.getInstance(context).insertWithFirendID(friend);
				}
			}
		}

	}

	/**
	 * 解析其他用户信息
	 * 
	 * @param context
	 * @param message
	 * @param userMessage
	 * @param userInfo
	 * @param extra
	 */
	private static void paserUserInfo(Context context, Message message, UserMessage userMessage, UserInfo userInfo, String extra) {
		// @Notice 这里是关键，必须判断是用户信息还是陌生人信息
		ConversationType type = message.getConversationType();// 接收消息类型

		// Only PRIVATE and GROUP set a kind here. Any other conversation type leaves the kind the
		// caller had set, or none.
		if (type == ConversationType.PRIVATE) {// 普通消息
			userMessage.setMsg_kind(MessageUtil.getMsgKind(MSG_KIND.USER));
		} else if (type == ConversationType.GROUP) {// 群聊消息
			userMessage.setMsg_kind(MessageUtil.getMsgKind(MSG_KIND.GROUP));
		}

		// The friend lookup uses the message's sender id, which may differ from userInfo's id when
		// both are present.
		Friend friend = DBFriendTools.getInstance(context).getFriendWithID(message.getSenderUserId());
		if (userInfo != null) {
			userMessage.setFrom_user_id(userInfo.getUserId());
			userMessage.setFrom_user_name(userInfo.getName());
			// The friend's remark replaces the name only when userInfo's id is not "-1", a friend
			// was found and the remark is non-empty.
			if (!userInfo.getUserId().equals("-1") && friend != null) {
				String name = friend.getRemark();// 标题--用户名字
				if (StringUtil.isNotEmpty(name)) {
					userMessage.setFrom_user_name(name);// 更新为备注
				}
			}
			userMessage.setFrom_user_head(Utils.getPathByUri(context, userInfo.getPortraitUri()));
		} else if (friend != null) {// 对方的信息：id，名字，头像
			userMessage.setFrom_user_id(friend.getUser_id());
			String name = friend.getRemark();// 标题--用户名字
			if (StringUtil.isEmpty(name)) {
				name = friend.getUser_name();
			}
			userMessage.setFrom_user_name(name);
			userMessage.setFrom_user_head(friend.getUser_head());
		}
		// An extra JSON with type "2" marks the message STRANGE, overriding the kind set above.
		// optString gives "" for a missing place or school. A non-JSON extra is only logged,
		// leaving kind and place as they were.
		if (StringUtil.isNotEmpty(extra)) {// 如果是特殊消息，还需要获取type等信息
			try {
				JSONObject obj = new JSONObject(extra);
				if ("2".equals(obj.optString("type"))) {
					userMessage.setMsg_kind(MessageUtil.getMsgKind(MSG_KIND.STRANGE));// 如果是代表从陌生人
				}
				userMessage.setFrom_user_place(obj.optString("place"));// 「学校相关」
				userMessage.setFrom_user_school(obj.optString("school"));// 「学校相关」
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 接收到新消息，通知提示信息
	 * 
	 * @param context
	 * @param manager
	 * @param uuid
	 * @param user_name
	 * @param msg
	 */
	@SuppressWarnings("deprecation")
	private static void newMsgNotice(Context context, NotificationManager manager, String uuid, String user_name, String msg) {
		// Nothing happens unless the user setting allows notices and notifyNewMessage.isNotify is
		// true.
		ShareData shareData = new ShareData(context);

		if (shareData.getNotifyMsg()) {// 如果允许设置新信息提示
			if (notifyNewMessage != null && notifyNewMessage.isNotify) {
				String app_name = context.getResources().getString(R.string.app_name);
				notifyNewMessage.msg = msg;
				// Counts are kept per target id: the first message from an id stores 1, the next
				// stores 2.
				Integer num = notifyNewMessage.map_msg_user.get(uuid);
				if (num == null) {
					notifyNewMessage.map_msg_user.put(uuid, 1);
				} else {
					notifyNewMessage.map_msg_user.put(uuid, num + 1);
				}

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

				// With details on, the notice shows the sender title and text. With details off,
				// it shows a summary such as "2个联系人发来3条消息" for counts {a:2, b:1}.
				if (shareData.getNotifyMsgInfo()) {// 如果允许显示新消息详情
					builder.setContentTitle(user_name);
					builder.setContentText(msg);
				} else {
					builder.setContentTitle(app_name);
					StringBuilder sb = new StringBuilder();
					sb.append(notifyNewMessage.map_msg_user.size()).append("个联系人发来").append(notifyNewMessage.getMsgCount()).append("条消息");
					builder.setContentText(sb.toString());
				}

				builder.setContentIntent(getDefalutIntent(context, 1)).
						setWhen(System.currentTimeMillis()).// 消息时间
						setTicker(new StringBuilder(app_name).append("消息"))
						// 收到新的消息
						.setSmallIcon(R.drawable.notify_icon).
						setOngoing(true);

				// Each setDefaults call replaces the previous value rather than adding to it. So
				// when sound or vibration alone is enabled, the lights default is dropped;
				// DEFAULT_ALL keeps lights, sound and vibration.
				builder.setDefaults(Notification.DEFAULT_LIGHTS);// 闪灯

				if (shareData.getNotifyMsgVoice() && shareData.getNotifyMsgVibration()) {
					builder.setDefaults(Notification.DEFAULT_ALL);// 铃声和震动
				} else if (shareData.getNotifyMsgVoice()) {
					builder.setDefaults(Notification.DEFAULT_SOUND);// 铃声
				} else if (shareData.getNotifyMsgVibration()) {
					builder.setDefaults(Notification.DEFAULT_VIBRATE);// 震动
				}

				Notification notification = builder.build();

				// This assignment replaces all flags the builder set, including the ongoing flag,
				// leaving only auto-cancel.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// The badge count is the sum over all senders since the last clearNotifyMsg, not
				// the unread count stored in the list rows.
				showLauncerMessageCount(context, notification, notifyNewMessage.getMsgCount());

				// The fixed id 100 makes each new notice replace the previous one, so at most one
				// notice from this code shows at a time.
				manager.notify(100, notification);// 通知栏显示
			}
		}
	}

	/**
	 * 角标显示
	 * 
	 * @param context
	 *            activity
	 * @param notification
	 * @param count
	 *            消息数量
	 */
	public static void showLauncerMessageCount(Context context, Notification notification, int count) {
		// 修正小米角标显示问题
		if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {// 小米
			// For the one manufacturer tested above, the count is set by reflection on a vendor
			// field of the notification. Any exception, such as a missing field or method, is only
			// logged.
			try {
				Field field = notification.getClass().getDeclaredField("extraNotification");	// 获取额外的新消息定义
				Object extraNotification = field.get(notification);
				Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class); // 获取小米手机新消息标记的方法
				method.invoke(extraNotification, count); // 设置新消息数
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// ShortcutBadger is applied on every device, including the manufacturer handled above.
		ShortcutBadger.applyCount(context, count);// 角标计数器
	}

	/**
	 * 消除角标显示
	 * 
	 * @param context
	 *            activity
	 */
	public static void removeLauncerMessageCount(Context context) {
		ShortcutBadger.removeCount(context);// 角标计数器
	}

	/**
	 * 获取默认的pendingIntent
	 * 
	 * @param context
	 * @param requestCode
	 * @return
	 */
	private static PendingIntent getDefalutIntent(Context context,int requestCode) {
		// The click is delivered as a broadcast carrying the tag 100, which matches the notice id.
		// FLAG_UPDATE_CURRENT with request code 1 reuses one PendingIntent across notices.
		Intent intent = new Intent("tv.galsalia.saonian.NOTIFY_CLICK");
		intent.putExtra("INTENT_NOTIFY_CLICK_TAG", 100);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	
	
	/**
	 * 清空提醒，在所有聊天界面离开之后
	 */
	public static void clearNotifyMsg() {
		// Resets only the counters and last text. It does not cancel the shown notice or the
		// badge; removeLauncerMessageCount handles the badge.
		notifyNewMessage.clear();
	}

	/**
	 * 通知,提醒所用信息，主要是提供从聊天界面回来之后，
	 * 
	 * 如何取消某个小图标
	 * 
	 */
	static class NotifyNewMessage {
		/**
		 * Maps the target id passed to newMsgNotice to the number of messages noticed since the
		 * last clear.
		 */
		HashMap<String, Integer> map_msg_user = new HashMap<String, Integer>();
		String msg = "";
		/**
		 * When false, newMsgNotice returns without counting, so messages arriving then are missing
		 * from later summaries and the badge.
		 */
		boolean isNotify = true;// 当聊天页面切换时设置，如果false，可以禁止发送提示信息

		public void clear() {// 清空信息
			// Clears the fields of the static shared instance and leaves isNotify untouched.
			notifyNewMessage.map_msg_user.clear();
			notifyNewMessage.msg = "";
		}

		/**
		 * Sums every sender's count, for example {a:2, b:1} gives 3; an empty map gives 0.
		 */
		public int getMsgCount() {// 获取未阅读信息量
			int num = 0;
			Iterator<Map.Entry<String, Integer>> iter = map_msg_user.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) iter.next();
				int tmp = (Integer) entry.getValue();
				num += tmp;
			}
			return num;
		}
	}

	/**
	 * Ordinals 0..7 in this order are the values stored and decoded by getMsgType; new constants
	 * must be appended to keep stored rows valid.
	 */
	public enum MSG_TYPE {
		TEXT, IMAGE, VOICE, LOCATION, USER_CARD, INFORMATION, REQUEST_FRIEND, REQUEST_GROUP
	}

	/**
	 * Ordinals USER=0, GROUP=1, STRANGE=2 are stored as msg_kind and used as the list-row type.
	 */
	public enum MSG_KIND {
		USER, GROUP, STRANGE
	}
}
