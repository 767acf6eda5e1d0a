/*
 * Checks the DB tool classes against a database created for one signed-in user. Each test inserts
 * rows through the insert-or-update methods and reads them back, pinning the merge rules: which
 * key makes two inserts one row, that null fields leave stored values alone, and how the queries
 * filter, count and sort.
 */
package tv.galsalia.saonian.dbtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.module.group.bean.GroupUser;
import tv.galsalia.saonian.module.group.bean.Groups;
import tv.galsalia.saonian.module.group.bean.NewGroup;
import tv.galsalia.saonian.module.main.bean.Friend;
import tv.galsalia.saonian.module.main.bean.NewFriends;
import tv.galsalia.saonian.module.msgserver.bean.Messages;
import tv.galsalia.saonian.module.msgserver.bean.UserMessage;
import tv.galsalia.saonian.utils.Config;

/** The DB tools over the user's own database (named by the logged-in uid). */
public class DBToolsTest extends AppTestCase {

	/**
	 * Message kinds as the tools store them; the test only relies on these values being different.
	 */
	private static final int USER = 0, GROUP = 1, STRANGE = 2;
	private Context ctx;

	@Before
	public void login() {
		// The database belongs to the signed-in user, so sign-in must come before any tool is
		// used.
		signIn("13800000031", "张三", false);
		ctx = Config.context;
	}

	@Test
	public void conversationsSumTheirUnreadByKindAndListPinnedThenNewest() {
		DBMessageTools db = DBMessageTools.getInstance(ctx);
		assertEquals(0, db.queryAllNoReadMsg());
		db.insertWithMsgID(new Messages(null, "u1", USER, "张三", "你好", null, "1718000001000", null, 2, 0, false));
		db.insertWithMsgID(new Messages(null, "u2", USER, "李四", "在吗", null, "1718000003000", null, 1, 0, false));
		db.insertWithMsgID(new Messages(null, "u3", USER, "王五", "好的", null, "1718000002000", null, 0, 1, false));
		db.insertWithMsgID(new Messages(null, "-1", USER, "系统消息", "", null, "1717999999500", null, 4, 0, false));
		db.insertWithMsgID(new Messages(null, "u1", GROUP, "一班", "大家好", null, "1718000004000", null, 5, 0, false));
		// Same msg_id and kind as the first row, so it updates that row: its unread 3 replaces the
		// stored 2, and its null title keeps 张三.
		db.insertWithMsgID(new Messages(null, "u1", USER, null, "再见", null, "1718000005000", null, 3, null, null));

		List<String> order = new ArrayList<>();
		for (Messages m : db.querySingleMsgAll()) {
			order.add(m.getMsg_id() + " " + m.getTitle() + " " + m.getMsg());
		}
		// The pinned row u3 comes first; the rest sort newest first by time. The GROUP row for u1
		// is a separate row and is not listed here.
		assertEquals(List.of("u3 王五 好的", "u1 张三 再见", "u2 李四 在吗", "-1 系统消息 "), order);
		// Unread is 3 (u1 after the update) + 1 + 0 + 4 (system) + 5 (group) = 13, not 15, which
		// confirms the update replaced the count.
		assertEquals(13, db.queryAllNoReadMsg());
		// User unread is 3 + 1 + 0 = 4, so the system row "-1" is left out.
		assertEquals(4, db.queryAllUserNoReadMsg());
		assertEquals(5, db.queryAllGroupNoReadMsg());

		db.removeNoReadMsg("u1", USER);
		db.deleteMessageWithMsgID("u1", GROUP);
		// Clearing u1's unread leaves u2's 1 and u3's 0.
		assertEquals(1, db.queryAllUserNoReadMsg());
		assertEquals(0, db.queryAllGroupNoReadMsg());
		assertEquals(0, db.queryGroupMsgAll().size());
	}

	@Test
	public void friendRequestsAreOneRowPerUserAndPurposeNewestFirst() {
		DBNewFriendTools db = DBNewFriendTools.getInstance(ctx);
		db.insertWitUserID(new NewFriends(null, "u1", "张三", "a1", "1", null, "0", "我是张三", "0"));
		db.insertWitUserID(new NewFriends(null, "u2", "李四", "a2", "1", null, "0", null, "0"));
		db.insertWitUserID(new NewFriends(null, "u1", "张三", "a1", "2", null, "0", null, "1"));
		// Same uuid and purpose as the first row, so it updates that row: status becomes 1, and
		// the null name and note keep 张三 and 我是张三.
		db.insertWitUserID(new NewFriends(null, "u1", null, null, "1", null, "1", null, null));

		List<String> rows = new ArrayList<>();
		for (NewFriends f : db.queryAll()) {
			rows.add(f.getUuid() + " " + f.getPurpose() + " " + f.getName() + " " + f.getStatus() + " " + f.getNote());
		}
		// Rows come in reverse order of first insertion; updating u1's purpose-1 row does not move
		// it to the front.
		assertEquals(List.of("u1 2 张三 0 null", "u2 1 李四 0 null", "u1 1 张三 1 我是张三"), rows);
	}

	@Test
	public void areasComeFromTheRawImportByLevelAndParent() {
		DBAreaTools db = DBAreaTools.getInstance(ctx);
		// The import runs in the background, so the county query is polled until rows exist.
		db.initData();
		waitUntil("the area import", () -> db.getCountyList("440300").size() > 0);
		assertEquals(6, db.getProvinceList().size());
		assertEquals(3, db.getCityList("440000").size());
		assertEquals(4, db.getCountyList("440300").size());
		assertEquals(0, db.getCountyList("440000").size());
		// Names are joined with two spaces, in province, city, county order.
		assertEquals("广东省  深圳市  南山区", db.getBirthPlace("440000", "440300", "440305"));
		// When the codes don't resolve to a city and county, only the province and its separator
		// are left.
		assertEquals("广东省  ", db.getBirthPlace("440000", "440000", "999999"));
		// The county code is not a city, so getCity finds nothing.
		assertNull(db.getCity("440305"));
	}

	@Test
	public void groupsTheirMembersAndRequestsAreKeptPerGroup() {
		DBGroupTools groups = DBGroupTools.getInstance(ctx);
		groups.insertWithGroupID(group("g2", "二班", null, "学校乙"));
		groups.insertWithGroupID(group("g1", "一班", 1, "学校甲"));
		groups.insertWithGroupID(group("g1", "一班新", 1, null));
		// A null group_class on an update keeps the stored 1, while g2, inserted with null, reads
		// back as 3 below.
		groups.insertWithGroupID(group("g1", "一班新", null, null));
		List<String> rows = new ArrayList<>();
		for (Groups g : groups.queryOrderByClass()) {
			rows.add(g.getChat_group_sn() + " " + g.getName() + " " + g.getGroup_class() + " " + g.getMaster_main_school_name());
		}
		// Rows sort by group_class ascending (1 before 3), and g1's null school kept 学校甲.
		assertEquals(List.of("g1 一班新 1 学校甲", "g2 二班 3 学校乙"), rows);
		groups.deleteGroup("g2");
		assertNull(groups.queryWithGroupID("g2"));

		DBGroupUserTools users = DBGroupUserTools.getInstance(ctx);
		users.insertUserWithGroupID(new GroupUser(null, "u1", "g1", "张三", null, "1", null, "0", "1", "1"));
		users.insertUserWithGroupID(new GroupUser(null, "u2", "g1", "李四", null, "2", null, "1", "1", "1"));
		users.insertUserWithGroupID(new GroupUser(null, "u3", "g1", "王五", null, "2", null, "0", "0", "1"));
		users.insertUserWithGroupID(new GroupUser(null, "u4", "g1", "赵六", null, "3", null, "0", "0", "0"));
		users.insertUserWithGroupID(new GroupUser(null, "u1", "g2", "张三", null, "3", null, "0", "1", "1"));
		// Updates u3 in g1: only the alias is new; name, level and membership stay.
		users.insertUserWithGroupID(new GroupUser(null, "u3", "g1", null, null, null, "小王", null, null, null));
		// Counts only rows whose last field is "1": u1, u2 and u3, not u4; u1's g2 row belongs to
		// another group.
		assertEquals(3, users.queryUserNumWithGroupId("g1"));
		// The master is the member at level 1 and the managers are those at level 2 (u2 and u3).
		assertEquals("u1", users.queryGroupMast("g1"));
		assertEquals(2, users.queryGroupManager("g1").size());
		GroupUser u3 = users.queryGroupUser("g1", "u3");
		assertEquals("王五 小王 2 1", u3.getName() + " " + u3.getAlias() + " " + u3.getLevel() + " " + u3.getIs_group_user());
		assertEquals(2, users.queryUserWithGroupId("g1", 2).size());
		// u2 comes first in the result.
		assertEquals("u2", users.queryUserWithGroupId("g1", 2).get(0).getUuid());
		users.deleteUserWithGroupID("g1");
		assertEquals(0, users.queryUserNumWithGroupId("g1"));
		// After the delete the group counts no members, yet u4's row can still be read.
		assertEquals("赵六", users.queryGroupUser("g1", "u4").getName());
		assertEquals(1, users.queryUserNumWithGroupId("g2"));

		DBNewGroupTools requests = DBNewGroupTools.getInstance(ctx);
		requests.insertWithGroupID(new NewGroup(null, "u1", "一班", "学校甲", null, "1", "g1", "0", "请加我"));
		// One request row per group: this replaces g1's uuid with u2 and its status with 1, while
		// the null note and school keep the stored values.
		requests.insertWithGroupID(new NewGroup(null, "u2", "一班", null, null, "2", "g1", "1", null));
		requests.insertWithGroupID(new NewGroup(null, "u2", "三班", null, null, "1", "g3", "0", null));
		assertEquals(2, requests.queryAll().size());
		NewGroup g1 = requests.queryWithGroupID("g1");
		assertEquals("u2 1 请加我 学校甲", g1.getUuid() + " " + g1.getStatus() + " " + g1.getNote() + " " + g1.getMaster_main_school_name());
	}

	@Test
	public void chatHistoryIsFoundCountedAndDeletedPerTargetAndKind() {
		DBUserMessageTools db = DBUserMessageTools.getInstance(ctx);
		db.insertWithMsgID(chat("u1", "m1", USER, "你好啊", "u1"));
		db.insertWithMsgID(chat("u1", "m2", USER, "在吗", "me"));
		db.insertWithMsgID(chat("u1", "-1", USER, "已添加好友", "-1"));
		// Two identical "-1" rows are both kept, unlike the repeated m2 below.
		db.insertWithMsgID(chat("u1", "-1", USER, "已添加好友", "-1"));
		db.insertWithMsgID(chat("u2", "m3", STRANGE, "你好", "u2"));
		UserMessage sent = chat("u1", "m2", USER, null, null);
		sent.setIs_send(1);
		// Same target and msg_id as m2, so it updates that row: is_send becomes 1 and the null
		// text and sender stay.
		db.insertWithMsgID(sent);

		// u1 USER has m1, m2 and both "-1" rows, so 4.
		assertEquals(4, db.queryUserMsgCount("u1", USER));
		UserMessage m2 = db.queryWithUserIDandMsgId("u1", "m2");
		assertEquals("在吗 me 1", m2.getMsg_content() + " " + m2.getFrom_user_id() + " " + m2.getIs_send());
		// Only m1's 你好啊 matches; u2's 你好 has another target and kind.
		assertEquals(1, db.queryWithUserIDandText("u1", USER, "你好").size());
		// Deletes the STRANGE rows, which leaves u2 with none.
		db.deleteAllSuiyuan();
		assertEquals(0, db.queryUserMsgCount("u2", STRANGE));
		db.deleteMessage(chat("u1", "m1", USER, null, "u1"));
		assertEquals(3, db.queryUserMsgCount("u1", USER));
		db.deleteMessageWithUserID("u1", USER);
		// u2's row went with deleteAllSuiyuan, so deleting u1's USER rows leaves nothing.
		assertEquals(0, db.queryAll().size());
	}

	@Test
	public void friendsAreKeptByUserIdAndEmptyFieldsKeepStoredValues() {
		DBFriendTools db = DBFriendTools.getInstance(ctx);
		db.insertWithFirendID(friend("u1", "张三", "h1", "三哥", true));
		db.insertWithFirendID(friend("u2", "李四", "h2", null, null));
		// Same user id: the new name replaces the old one, while the empty head and remark and the
		// null star keep h1, 三哥 and true.
		db.insertWithFirendID(friend("u1", "张三丰", "", "", null));
		assertEquals(2, db.queryAll().size());
		Friend u1 = db.getFriendWithID("u1");
		assertEquals("张三丰 h1 三哥 true", u1.getUser_name() + " " + u1.getUser_head() + " " + u1.getRemark() + " " + u1.getIs_markfriend());
		assertEquals("三哥", db.getFriendRemarkNameWithID("u1"));
		// A null remark reads back as an empty string, not null.
		assertEquals("", db.getFriendRemarkNameWithID("u2"));
		assertEquals("h2", db.getFriendImgWithID("u2"));
		db.deleteFriendWithID("u1");
		assertNull(db.getFriendWithID("u1"));
		// A missing friend gives an empty image string, not null.
		assertEquals("", db.getFriendImgWithID("u1"));
	}

	private static Groups group(String sn, String name, Integer groupClass, String school) {
		Groups g = new Groups();
		g.setChat_group_sn(sn);
		g.setName(name);
		g.setGroup_class(groupClass);
		g.setMaster_main_school_name(school);
		return g;
	}

	/**
	 * Latitude and longitude are set to 0.0 on every message, including ones that only update a
	 * row.
	 */
	private static UserMessage chat(String target, String msgId, int kind, String text, String from) {
		UserMessage m = new UserMessage();
		m.setTarget_id(target);
		m.setMsg_id(msgId);
		m.setMsg_kind(kind);
		m.setMsg_content(text);
		m.setFrom_user_id(from);
		m.setLatitude(0.0);
		m.setLongitude(0.0);
		return m;
	}

	private static Friend friend(String id, String name, String head, String remark, Boolean star) {
		Friend f = new Friend();
		f.setUser_id(id);
		f.setUser_name(name);
		f.setUser_head(head);
		f.setRemark(remark);
		f.setIs_markfriend(star);
		return f;
	}
}
