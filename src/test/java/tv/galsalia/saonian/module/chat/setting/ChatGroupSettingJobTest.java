/*
 * Exercises the group chat settings screen. `groupSettings` builds a three-member group directly
 * in the server's `Store`, with the signed-in user as owner or as a plain member. It then has the
 * friend post a group text so the group appears among the conversations, and opens the settings
 * from the group chat. Tests act through the settings views and check the result on both sides:
 * server state under `Store.LOCK`, and the app's local tables through `DBGroupTools` and
 * `DBMessageTools`. The fields `li`, `me`, `sn`, `main` and `chat` are valid only after
 * `groupSettings` has run.
 */
package tv.galsalia.saonian.module.chat.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.junit.Test;

import standin.server.ChatGroups;
import standin.server.ImRelay;
import standin.server.Store;
import tv.galsalia.saonian.ChatTestCase;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.dbtools.DBGroupTools;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.module.group.bean.Groups;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.user.ui.UserCodeFragment;

public class ChatGroupSettingJobTest extends ChatTestCase {

	private OtherPhone li;
	private String me, sn;
	private MainActivity main;
	private Activity chat;

	/** 篮球队 with me, 李四 and 王五 (me the owner unless not); its settings opened from the group chat. */
	private Activity groupSettings(boolean owner) {
		li = OtherPhone.register("13800000002", "李四");
		OtherPhone wang = OtherPhone.register("13800000003", "王五");
		me = signIn("13800000001", "张三", true);
		// Server state is only read or changed while holding `Store.LOCK`, here and in every test
		// below.
		synchronized (Store.LOCK) {
			// Whoever is not the creator joins, so the group always has three members with exactly
			// one owner.
			ChatGroups.Group g = ChatGroups.create(owner ? me : wang.uuid, "篮球队");
			g.join(owner ? wang.uuid : me);
			g.join(li.uuid);
			sn = g.sn;
		}
		main = openMain();
		waitUntil("the groups", () -> DBGroupTools.getInstance(main).queryWithGroupID(sn) != null);
		TextMessage text = new TextMessage("今晚训练");
		text.setUserInfo(new UserInfo(li.uuid, li.name, null));
		li.send(ImRelay.GROUP, sn, text);
		chat = groupChatFromConversations(main, "篮球队", "今晚训练");
		chat.findViewById(R.id.head_view_btn_right).performClick();
		Activity settings = startNext();
		// The member grid holds 5 cells when the user is owner and 4 otherwise, for the same three
		// members; reaching that count shows the member list has loaded.
		waitUntil("the members", () -> ((GridView) settings.findViewById(R.id.gv_user)).getAdapter().getCount() == (owner ? 5 : 4));
		return settings;
	}

	/** Edits a field as a user does: tap it, type, then done on the keyboard. */
	private static void edit(Activity settings, int id, String text) {
		EditText field = settings.findViewById(id);
		field.performClick();
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		later(400);
	}

	@Test
	public void theOwnerEditsTheGroupAndItsOwnSettings() {
		Activity settings = groupSettings(true);
		assertTrue(texts(settings).contains("聊天信息  （1）"));
		assertTrue(texts(settings).contains("全部成员  （3）"));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.l_manager).getVisibility());

		edit(settings, R.id.et_group_name, "篮球一队");
		// The rename is confirmed only by the toast, while the note and alias are confirmed by
		// waiting on the local group row; all three are then checked on the server.
		waitToast("修改群信息成功");
		edit(settings, R.id.et_note, "周三的球");
		waitUntil("the note", () -> "周三的球".equals(DBGroupTools.getInstance(main).queryWithGroupID(sn).getMy_note()));
		edit(settings, R.id.et_note_name, "老张");
		waitUntil("the alias", () -> "老张".equals(DBGroupTools.getInstance(main).queryWithGroupID(sn).getMy_alias()));
		synchronized (Store.LOCK) {
			ChatGroups.Group g = ChatGroups.bySn(sn);
			assertEquals("篮球一队", g.name);
			assertEquals("周三的球", g.members.get(me).note);
			assertEquals("老张", g.members.get(me).alias);
		}
		// The group's conversation row takes the group note as its title, so the note change must
		// show there too.
		assertEquals("周三的球", DBMessageTools.getInstance(main).queryWithMsgID(sn, 1).get(0).getTitle());

		settings.findViewById(R.id.cb_top_msg).performClick();
		settings.findViewById(R.id.cb_notify_msg).performClick();
		settings.findViewById(R.id.cb_show_user_name).performClick();
		// Read straight after the clicks without waiting, so each switch must write the local
		// group row immediately.
		Groups local = DBGroupTools.getInstance(main).queryWithGroupID(sn);
		assertEquals(1, (int) local.getIs_top());
		assertTrue(local.getIs_disturb());
		assertTrue(local.getIs_show_name());
		assertTrue(DBMessageTools.getInstance(main).queryWithMsgID(sn, 1).get(0).getIs_disturb());

		settings.findViewById(R.id.btn_all_user).performClick();
		ListView all = dialog(settings, "select_friend_dialog").findViewById(R.id.lv_list);
		// Header rows are subtracted so that only the three members are counted.
		assertEquals(3, all.getAdapter().getCount() - all.getHeaderViewsCount());
		settings.findViewById(R.id.btn_erwm).performClick();
		assertNotNull(fragment(startNext(), UserCodeFragment.class));
	}

	@Test
	public void theOwnerHandsTheGroupOverBeforeLeaving() {
		Activity settings = groupSettings(true);
		settings.findViewById(R.id.btn_out).performClick();
		// Once leaving is confirmed, the owner must pick a successor from a member list that
		// leaves himself out. The chosen friend becomes OWNER, the user leaves the group, its
		// local row is deleted, and the result intent sets `is_quit_group`.
		tap(dialog(settings, "manager_dialog"), "确定");
		ListView members = dialog(settings, "select_friend_dialog").findViewById(R.id.lv_list);
		assertEquals(-1, rowWith(members, "张三"));
		tapRow(members, "李四");
		waitUntil("leaving", settings::isFinishing);
		synchronized (Store.LOCK) {
			ChatGroups.Group g = ChatGroups.bySn(sn);
			assertEquals(ChatGroups.OWNER, g.members.get(li.uuid).level);
			assertFalse(g.members.containsKey(me));
		}
		assertNull(DBGroupTools.getInstance(main).queryWithGroupID(sn));
		assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("is_quit_group", false));
	}

	@Test
	public void aMemberCannotRenameTheGroup() {
		// As a plain member the name field is disabled and the management block is gone, and
		// leaving finishes the screen with no handover step.
		Activity settings = groupSettings(false);
		assertFalse(settings.findViewById(R.id.et_group_name).isEnabled());
		assertEquals(View.GONE, settings.findViewById(R.id.l_manager).getVisibility());
		settings.findViewById(R.id.btn_out).performClick();
		waitUntil("leaving", settings::isFinishing);
		synchronized (Store.LOCK) {
			assertFalse(ChatGroups.bySn(sn).members.containsKey(me));
		}
	}

	@Test
	public void aMemberBackFromAProfileIsToldWhenRemoved() {
		Activity settings = groupSettings(false);
		GridView members = settings.findViewById(R.id.gv_user);
		// Opens the first member's profile and comes back, so the removal below is received while
		// settings has just resumed rather than on first display.
		members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
		startNext();
		back(settings);
		String owner;
		synchronized (Store.LOCK) {
			owner = ChatGroups.bySn(sn).owner().uuid;
		}
		// The owner removes this user through a server call made in the owner's name; the settings
		// screen must show the removal dialog and return `is_quit_group`.
		as(owner, "remove_from_chat_group", "chat_group_sn", sn, "fuuids", me);
		assertTrue(shows(dialog(settings, "dialog_del"), "您已被群主移除本群！"));
		assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("is_quit_group", false));
	}
}
