/*
 * Checks the one-to-one chat settings screen. It pins and mutes the conversation, clears its
 * history, and starts a group from it, then verifies each effect in the local tables, the
 * conversation list and the open chat. The chat is opened from the conversation list before a
 * newer message from another friend arrives, so pinning has an older row to move back to the top.
 */
package tv.galsalia.saonian.module.chat.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import tv.galsalia.saonian.ChatTestCase;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.dbtools.DBUserMessageTools;
import tv.galsalia.saonian.module.group.create.CreateGroupFragment;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.main.tab1.Tab1Fragment;
import tv.galsalia.saonian.module.msgserver.bean.Messages;

public class ChatSettingJobTest extends ChatTestCase {

	@Test
	public void pinMuteClearAndStartAGroup() {
		OtherPhone li = OtherPhone.register("13800000002", "李四");
		OtherPhone wang = OtherPhone.register("13800000003", "王五");
		String me = signIn("13800000001", "张三", true);
		befriend(me, li.uuid, wang.uuid);
		MainActivity main = openMain();
		waitUntil("the friends", () -> DBFriendTools.getInstance(main).queryAll().size() == 2);
		say(li, me, "在吗");
		Activity chat = chatFromConversations(main, "在吗");
		say(wang, me, "后来的消息");
		DBMessageTools rows = DBMessageTools.getInstance(main);
		// A later message from the second friend puts his conversation first, so the pin below
		// must move the first friend's row back above it.
		waitUntil("his row on top", () -> rows.querySingleMsgAll().get(0).getMsg_id().equals(wang.uuid));

		chat.findViewById(R.id.head_view_btn_right).performClick();
		Activity settings = startNext();
		assertTrue(texts(settings).contains("李四"));
		// Both clicks update the local rows at once: the conversation is first and muted, and the
		// friend row stores `is_top` as 1.
		settings.findViewById(R.id.cb_top_msg).performClick();
		settings.findViewById(R.id.cb_notify_msg).performClick();
		Messages pinned = rows.querySingleMsgAll().get(0);
		assertEquals(li.uuid, pinned.getMsg_id());
		assertTrue(pinned.getIs_disturb());
		assertEquals(1, (int) DBFriendTools.getInstance(main).getFriendWithID(li.uuid).getIs_top());
		// Leaves the conversations tab and comes back so the list shows the new pin and mute
		// state; the pinned row must be row 0.
		tab(main, 1);
		tab(main, 0);
		ListView conversations = list(fragment(main, Tab1Fragment.class).getView());
		assertEquals(0, rowWith(conversations, "在吗"));
		View row = conversations.getAdapter().getView(0, null, conversations);
		// A muted row hides the unread-count badge and shows the muted marker instead.
		assertEquals(View.GONE, row.findViewById(R.id.tv_no_read_msg).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_no_show_msg).getVisibility());

		settings.findViewById(R.id.tv_set_clear_msg).performClick();
		tap(dialog(settings, "clear_msg_dialog"), "确定");
		assertEquals("已清空聊天记录", toast());
		// Clearing must empty both the message history and the conversation's own rows for this
		// friend.
		assertEquals(0, DBUserMessageTools.getInstance(main).queryWithUserID(li.uuid, 0).size());
		assertEquals(0, rows.queryWithMsgID(li.uuid, 0).size());
		// Handing the settings result back to the chat empties its message list.
		returnResult(settings, chat);
		assertEquals(0, list(chat).getAdapter().getCount());

		settings.findViewById(R.id.ibtn_add).performClick();
		Activity create = startNext();
		assertNotNull(fragment(create, CreateGroupFragment.class));
		// A group started from here opens `CreateGroupFragment` with only this friend preselected
		// in `add_uuids`.
		assertArrayEquals(new String[] {li.uuid}, fragment(create, CreateGroupFragment.class).getArguments().getStringArray("add_uuids"));
	}
}
