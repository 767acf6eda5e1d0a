package tv.galsalia.saonian.module.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.server.ChatGroups;
import standin.server.Store;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.SocialTestCase;
import tv.galsalia.saonian.dbtools.DBGroupTools;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.dbtools.DBNewGroupTools;
import tv.galsalia.saonian.module.chat.ChatGroupFragment;
import tv.galsalia.saonian.module.main.bean.Friend4UI;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;

public class GroupJobTest extends SocialTestCase {

	/**
	 * The uuid of the user signed in on this phone; each test sets it first and uses it as an
	 * owner, member or invitee id on the server.
	 */
	private String me;

	/** A group made on the server by owner with these members. */
	private static ChatGroups.Group group(String owner, String name, String... members) {
		// Holding the lock while the group is created and filled means a request from the app
		// never sees the group half-built; the returned group is read later only under the same
		// lock.
		synchronized (Store.LOCK) {
			ChatGroups.Group g = ChatGroups.create(owner, name);
			for (String m : members) {
				g.join(m);
			}
			return g;
		}
	}

	/** From the groups list through the group's chat to its settings. */
	private static Activity settings(MainActivity main, String name) {
		Activity groups = fromContacts(main, R.id.item_group);
		// The groups list fills after its request returns, so this polls with the looper clock
		// moving until a row shows the name.
		waitFor("the group", () -> rowWith(list(groups), name) >= 0);
		tapRow(list(groups), name);
		Activity chat = next("the group's chat");
		fragment(chat, ChatGroupFragment.class).getHeadView().getButtonRight().performClick();
		Activity settings = next("the group's settings");
		// The settings screen first shows what the phone stored and then the server's members; the
		// grid counting more than one cell means the members have arrived.
		waitFor("the members", () -> ((GridView) settings.findViewById(R.id.gv_user)).getAdapter().getCount() > 1);
		return settings;
	}

	/** Taps the cell of the members grid: position from the end (1 the last). */
	private static void cellFromEnd(Activity settings, int fromEnd) {
		GridView gv = settings.findViewById(R.id.gv_user);
		// For example, with 5 cells, fromEnd 1 taps cell 4 and fromEnd 2 taps cell 3. The tests
		// use the second-to-last cell for the friend picker and the last cell for the member
		// picker; the index is passed as both position and id.
		int i = gv.getAdapter().getCount() - fromEnd;
		gv.performItemClick(gv.getAdapter().getView(i, null, gv), i, i);
		idle();
	}

	@Test
	public void createAGroupChatWithFriends() throws Exception {
		me = signIn("13800000001", "张三", true);
		OtherPhone li = OtherPhone.register("13800000002", "李四"), wang = OtherPhone.register("13800000003", "王五");
		befriend(me, li.uuid, wang.uuid);
		MainActivity main = openMain();
		Activity create = newGroup(main);
		ListView friends = create.findViewById(R.id.lv_list);
		waitFor("the friends", () -> rowWith(friends, "王五") >= 0);
		tap(create, R.id.btn_create_group);
		// With nothing picked, creating only shows this toast and starts no activity.
		assertEquals("请先选择群聊的好友", toast());
		tapRow(friends, "李四");
		tapRow(friends, "王五");
		// A picked friend passed on as a serializable extra keeps its name.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(friends.getAdapter().getItem(rowWith(friends, "王五")));
		assertEquals("王五", ((Friend4UI) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject()).getUser_name());
		tap(create, R.id.btn_create_group);
		// The name dialog comes prefilled with the picked friends' names joined by 、 in the order
		// they were tapped.
		Dialog named = dialog();
		EditText name = named.findViewById(R.id.et_name);
		assertEquals("李四、王五", name.getText().toString());
		// An empty name is refused with a toast and the same dialog stays open, so its field is
		// set again and resubmitted.
		name.setText("");
		named.findViewById(R.id.btn_ok).performClick();
		assertEquals("群名称不能为空", toast());
		name.setText("周末篮球");
		named.findViewById(R.id.btn_ok).performClick();

		Activity chat = next("the group's chat");
		// The chat is opened with the new group's number as target_id; the phone's message table
		// then holds a group entry under that number titled with the chosen name.
		String sn = chat.getIntent().getStringExtra("target_id");
		assertEquals("周末篮球", DBMessageTools.getInstance(main).queryWithMsgID(sn, MessageUtil.getMsgKind(MessageUtil.MSG_KIND.GROUP)).get(0).getTitle());
		assertPush(pushes(li).get(0), "APP:AgreeGroup", "11", "3");
		synchronized (Store.LOCK) {
			// Three members: the creator plus the two picked friends.
			assertEquals(3, ChatGroups.bySn(sn).members.size());
		}
	}

	@Test
	public void myGroupsInTheirThreeSections() {
		me = signIn("13800000001", "张三", true);
		OtherPhone li = OtherPhone.register("13800000002", "李四"), wang = OtherPhone.register("13800000003", "王五");
		synchronized (Store.LOCK) {
			// The user on this phone and wang get the same school; the expected recommended
			// section lists wang's group, which this user neither owns nor has joined.
			Store.byUuid(me).main_school_name = "北京大学";
			Store.byUuid(wang.uuid).main_school_name = "北京大学";
		}
		group(wang.uuid, "北大校友会");
		group(li.uuid, "李四的群", me);
		ChatGroups.Group mine = group(me, "我的群", li.uuid);
		Activity groups = fromContacts(openMain(), R.id.item_group);
		ListView lv = list(groups);
		waitFor("the groups", () -> rowWith(lv, "北大校友会") >= 0);
		List<String> shown = new ArrayList<>();
		// Header and footer views are skipped so only data rows are read. A row's section title is
		// visible only on the first row of its section, so the list collects each title followed
		// by that section's group names.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView title = row.findViewById(R.id.tv_class_title);
			if (title.getVisibility() == View.VISIBLE) {
				shown.add(title.getText().toString());
			}
			shown.add(((TextView) row.findViewById(R.id.tv_name1)).getText().toString());
		}
		assertEquals(List.of("骚年推荐组织", "北大校友会", "我发起的组织", "我的群", "我参与的组织", "李四的群"), shown);
		tapRow(lv, "我的群");
		assertEquals(mine.sn, next("the group's chat").getIntent().getStringExtra("target_id"));
	}

	@Test
	public void findAGroupAndApplyToJoin() {
		OtherPhone li = OtherPhone.register("13800000002", "李四");
		me = signIn("13800000001", "张三", true);
		ChatGroups.Group g = group(li.uuid, "篮球社");
		MainActivity main = openMain();
		Activity find = groupSearch(main);
		tap(find, R.id.btn_find);
		// Searching with an empty field only shows a toast.
		assertEquals("请输入您要查找的群号/群昵称", toast());
		type(find, R.id.et_num, "篮球");
		tap(find, R.id.btn_find);
		waitFor("the group found", () -> rowWith(list(find), "篮球社") >= 0);
		tapInRow(list(find), "篮球社", R.id.btn_apply);
		waitToast("已提交申请");
		assertPush(pushes(li).get(0), "APP:AgreeGroup", "1", "4");

		// li accepts on the server through as(), outside the app's counted requests, so settle()
		// would not wait for it; the test instead polls the phone's group-request table until the
		// group's row appears with status 1.
		as(li.uuid, "accept_friend_request", "fuuid", me, "other_id", g.sn, "purpose", "4", "operation", "1");
		DBNewGroupTools requests = DBNewGroupTools.getInstance(main);
		waitUntil("the acceptance", () -> requests.queryWithGroupID(g.sn) != null);
		assertEquals("1", requests.queryWithGroupID(g.sn).getStatus());
		synchronized (Store.LOCK) {
			assertTrue(g.members.containsKey(me));
		}
	}

	/** The group search, from 添加群聊 on the 群聊 tab's title bar. */
	private static Activity groupSearch(MainActivity main) {
		tab(main, 1);
		tap(main, R.id.head_view_btn_right);
		return next("the group search");
	}

	/** The group's details opened from a search by its number. */
	private static Activity details(MainActivity main, String sn) {
		Activity find = groupSearch(main);
		type(find, R.id.et_num, sn);
		tap(find, R.id.btn_find);
		// The list's headers are counted as items, so found groups exist only once the count
		// passes the header count; the first data row sits at index headerCount.
		waitFor("the group found", () -> list(find).getAdapter().getCount() > list(find).getHeaderViewsCount());
		ListView lv = list(find);
		int i = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		return next("the group's details");
	}

	@Test
	public void aGroupsDetailsApplyOrAnswerAnInvitation() {
		OtherPhone li = OtherPhone.register("13800000002", "李四"), wang = OtherPhone.register("13800000003", "王五");
		me = signIn("13800000001", "张三", true);
		ChatGroups.Group open = group(li.uuid, "读书会"), asked = group(wang.uuid, "跑步群"), asked2 = group(wang.uuid, "摄影群");
		// Two invitations are sent, so refusing one and accepting the other can be checked
		// separately; the 读书会 group has no invitation and offers only applying.
		as(wang.uuid, "invite_to_join_chat_group", "fuuids", me, "chat_group_sn", asked.sn);
		as(wang.uuid, "invite_to_join_chat_group", "fuuids", me, "chat_group_sn", asked2.sn);
		MainActivity main = openMain();

		Activity info = details(main, open.sn);
		assertTrue(texts(info).contains("李四"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_apply).getVisibility());
		tap(info, R.id.btn_apply);
		waitToast("已提交申请");
		assertPush(pushes(li).get(0), "APP:AgreeGroup", "1", "4");

		info = details(main, asked.sn);
		assertEquals(View.VISIBLE, info.findViewById(R.id.l_bottom_btn).getVisibility());
		// Refusing an invitation swaps the invitation buttons for the apply button on the same
		// screen.
		tap(info, R.id.btn_refuse);
		waitToast("已拒绝邀请");
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_apply).getVisibility());

		info = details(main, asked2.sn);
		tap(info, R.id.btn_accept);
		waitToast("已加入群聊");
		// Accepting opens the group's settings screen.
		assertTrue(next("the group's settings").getIntent().getStringExtra("fragment_class_name").endsWith("ChatGroupSettingFragment"));
		synchronized (Store.LOCK) {
			// After refusing, the user is neither still invited to nor a member of 跑步群.
			assertFalse(asked.invited.containsKey(me) || asked.members.containsKey(me));
			assertTrue(asked2.members.containsKey(me));
		}
		assertTrue(DBGroupTools.getInstance(main).queryWithGroupID(asked2.sn) != null);
	}

	@Test
	public void answerGroupInvitationsAndApplications() {
		OtherPhone wang = OtherPhone.register("13800000003", "王五"), zhao = OtherPhone.register("13800000004", "赵六");
		me = signIn("13800000001", "张三", true);
		ChatGroups.Group theirs = group(wang.uuid, "跑步群"), mine = group(me, "我的群");
		MainActivity main = openMain();
		as(wang.uuid, "invite_to_join_chat_group", "fuuids", me, "chat_group_sn", theirs.sn);
		as(zhao.uuid, "apply_to_join_chat_group", "chat_group_sn", mine.sn);
		DBNewGroupTools requests = DBNewGroupTools.getInstance(main);
		// Both requests come from other users' as() calls, so the test waits until the phone's
		// table holds both before opening the screen that lists them.
		waitUntil("both requests", () -> requests.queryAll().size() == 2);

		Activity screen = fromContacts(main, R.id.item_new_group);
		ListView lv = list(screen);
		waitFor("the rows", () -> rowWith(lv, "跑步群") >= 0 && rowWith(lv, "赵六申请加入群聊「我的群」") >= 0);
		tapInRow(lv, "跑步群", R.id.btn_ok);
		waitToast("已加入群聊");
		tapInRow(lv, "我的群", R.id.btn_ok);
		waitToast("已同意赵六入群");
		assertPush(pushes(zhao).get(0), "APP:AgreeGroup", "2", "4");
		// After joining, the invitation's row shows 已添加.
		assertTrue(shows(lv.getAdapter().getView(rowWith(lv, "跑步群"), null, lv), "已添加"));
		assertEquals(3, (int) DBGroupTools.getInstance(main).queryWithGroupID(theirs.sn).getGroup_class());
		synchronized (Store.LOCK) {
			assertTrue(theirs.members.containsKey(me));
			assertTrue(mine.members.containsKey(zhao.uuid));
		}
		tapRow(lv, "跑步群");
		assertTrue(next("the group's settings").getIntent().getStringExtra("fragment_class_name").endsWith("ChatGroupSettingFragment"));
	}

	@Test
	public void inviteFriendsIntoAGroup() {
		me = signIn("13800000001", "张三", true);
		OtherPhone li = OtherPhone.register("13800000002", "李四"), wang = OtherPhone.register("13800000003", "王五");
		OtherPhone zhao = OtherPhone.register("13800000004", "赵六");
		befriend(me, li.uuid, wang.uuid);
		synchronized (Store.LOCK) {
			// Only zhao gets sex "0"; the condition search filtered by rb_sex_woman is expected to
			// list him.
			Store.byUuid(zhao.uuid).sex = "0";
		}
		ChatGroups.Group g = group(me, "我的群", li.uuid);
		Activity settings = settings(openMain(), "我的群");
		// The second-to-last cell of the members grid opens the friend picker for inviting.
		cellFromEnd(settings, 2);
		Activity pick = next("the friend picker");
		ListView friends = pick.findViewById(R.id.lv_list);
		waitFor("the friends", () -> rowWith(friends, "王五") >= 0);
		tap(pick, R.id.btn_create_group);
		assertEquals("请先选择联系人", toast());
		tapRow(friends, "王五");
		tap(pick, R.id.btn_create_group);
		waitToast("邀请已发送");
		// wang, a friend who is not yet a member, gets the invitation push.
		assertPush(pushes(wang).get(0), "APP:AgreeGroup", "1", "3");

		Activity search = conditionSearch(pick);
		tap(search, R.id.rb_sex_woman);
		tap(search, R.id.btn_search);
		ListView found = list(search);
		waitFor("the people found", () -> rowWith(found, "赵六") >= 0);
		tapInRow(found, "赵六", R.id.cb_check);
		tap(search, R.id.btn_enter_friend);
		// settle() lets the invitation request finish; its toast is then read directly rather than
		// waited for.
		settle();
		assertEquals("邀请已发送", toast());
		synchronized (Store.LOCK) {
			assertTrue(g.invited.containsKey(wang.uuid) && g.invited.containsKey(zhao.uuid));
		}
	}

	@Test
	public void removeMembersFromAGroup() {
		me = signIn("13800000001", "张三", true);
		OtherPhone li = OtherPhone.register("13800000002", "李四"), wang = OtherPhone.register("13800000003", "王五");
		ChatGroups.Group g = group(me, "我的群", li.uuid, wang.uuid);
		Activity settings = settings(openMain(), "我的群");
		// The last cell opens the member picker, which does not list the user on this phone.
		cellFromEnd(settings, 1);
		Activity pick = next("the member picker");
		ListView members = pick.findViewById(R.id.lv_list);
		assertTrue(rowWith(members, "张三") < 0);
		tap(pick, R.id.btn_create_group);
		assertEquals("请先选择群成员", toast());
		tapRow(members, "李四");
		tap(pick, R.id.btn_create_group);
		waitToast("删除群成员成功");
		List<JsonObject> got = pushes(li);
		// li may have received pushes earlier, so the check looks at the latest one, which the
		// removal sent.
		assertPush(got.get(got.size() - 1), "APP:AgreeGroup", "4", "3");
		synchronized (Store.LOCK) {
			assertFalse(g.members.containsKey(li.uuid));
			assertTrue(g.members.containsKey(wang.uuid));
		}
		// The member picker closes itself after a successful removal.
		assertTrue(pick.isFinishing());
	}
}
