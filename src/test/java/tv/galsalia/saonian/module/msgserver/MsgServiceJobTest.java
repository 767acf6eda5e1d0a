/*
 * Drives the message service end to end against the server. The first test seeds a friend, a
 * friend request, an own group and a group invitation, and checks that all four reach the local
 * databases when MainActivity opens. It then has another phone send a text, an image and a user
 * card, and checks the chat rows, the downloaded image bytes, the conversation row, the
 * notification and the launcher badge. The other two tests check that a second connection with the
 * same token, or a token the server rejects, ends with a toast, a cleared login and the activity
 * finishing.
 */
package tv.galsalia.saonian.module.msgserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.server.ChatGroups;
import standin.server.ImRelay;
import standin.server.Social;
import standin.server.Store;
import tv.galsalia.saonian.ChatTestCase;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.dbtools.DBGroupTools;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.dbtools.DBNewFriendTools;
import tv.galsalia.saonian.dbtools.DBNewGroupTools;
import tv.galsalia.saonian.dbtools.DBUserMessageTools;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.msgserver.bean.Messages;
import tv.galsalia.saonian.module.msgserver.bean.UserMessage;
import tv.galsalia.saonian.module.msgserver.message.UserCardMessage;
import tv.galsalia.saonian.module.startpage.StartPageActivity;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class MsgServiceJobTest extends ChatTestCase {

	/** A launcher on the phone that shows counts on app icons. */
	private static void badgeLauncher() {
		// Registers one fake home activity that resolves both the HOME intent and the badge-update
		// broadcast, so the package manager reports a launcher that accepts badge counts.
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.launcher";
		home.activityInfo.name = "com.example.launcher.Home";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent("android.intent.action.BADGE_COUNT_UPDATE"), home);
	}

	/**
	 * Scans every broadcast sent so far and keeps the badge_count of the last badge update, so
	 * broadcasts carrying 1, 2 and then 3 yield 3; with none sent it returns -1.
	 */
	private static int badge() {
		int count = -1;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
				count = i.getIntExtra("badge_count", -1);
			}
		}
		return count;
	}

	@Test
	public void syncsTheListsThenStoresListsAndNotifiesWhatArrives() throws Exception {
		OtherPhone li = OtherPhone.register("13800000002", "李四");
		OtherPhone wang = OtherPhone.register("13800000003", "王五");
		String me = signIn("13800000001", "张三", true);
		befriend(me, li.uuid);
		String sn;
		// The request, the two groups and the invitation are set up on the server before
		// MainActivity opens, so they can only reach the phone through the first sync.
		synchronized (Store.LOCK) {
			Social.request(wang.uuid, me, "1", "我是王五");
			ChatGroups.Group mine = ChatGroups.create(me, "篮球队");
			ChatGroups.Group theirs = ChatGroups.create(wang.uuid, "读书会");
			// Records me as invited by wang before the join request is made for the same group.
			theirs.invited.put(me, wang.uuid);
			ChatGroups.request(theirs.sn, wang.uuid, me, "3", "来读书");
			sn = mine.sn;
		}
		// Must run before openMain so that any badge broadcast is sent to a launcher that is
		// already registered.
		badgeLauncher();
		MainActivity main = openMain();
		// Polls until all four lists are stored locally: the friend, exactly one new-friend
		// request, my own group by its sn, and exactly one group invitation.
		waitUntil("the four lists", () -> DBFriendTools.getInstance(main).getFriendWithID(li.uuid) != null
				&& DBNewFriendTools.getInstance(main).queryAll().size() == 1 && DBGroupTools.getInstance(main).queryWithGroupID(sn) != null
				&& DBNewGroupTools.getInstance(main).queryAll().size() == 1);
		assertEquals("王五", DBNewFriendTools.getInstance(main).queryAll().get(0).getName());
		assertEquals("读书会", DBNewGroupTools.getInstance(main).queryAll().get(0).getName());

		UserInfo from = new UserInfo(li.uuid, li.name, null);
		TextMessage text = new TextMessage("晚上一起吃饭？");
		text.setUserInfo(from);
		// The extra carries place and school as JSON; the stored chat row later exposes the school
		// as from_user_school.
		text.setExtra("{\"type\":\"3\",\"place\":\"北京市\",\"school\":\"北京大学\"}");
		li.send(ImRelay.PRIVATE, me, text);
		// Five arbitrary bytes that are compared byte for byte with the downloaded file.
		byte[] photo = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
		ImageMessage image = ImageMessage.obtain(null, null);
		image.setRemoteUri(Uri.parse(li.upload("p.jpg", photo)));
		image.setUserInfo(from);
		li.send(ImRelay.PRIVATE, me, image);
		UserCardMessage card = new UserCardMessage();
		card.setUser_id(wang.uuid);
		card.setUser_name("王五");
		card.setMsg("[名片:王五]");
		card.setUserInfo(from);
		li.send(ImRelay.PRIVATE, me, card);

		DBUserMessageTools chat = DBUserMessageTools.getInstance(main);
		// Rows come back in arrival order, so index 0 is the text, 1 the image and 2 the card,
		// which the assertions below rely on.
		waitUntil("three messages", () -> chat.queryWithUserID(li.uuid, 0).size() == 3);
		ArrayList<UserMessage> rows = chat.queryWithUserID(li.uuid, 0);
		assertEquals("晚上一起吃饭？", rows.get(0).getMsg_content());
		assertEquals("北京大学", rows.get(0).getFrom_user_school());
		assertEquals(wang.uuid, rows.get(2).getCard_user_id());
		// The image row exists before its file does; the local path is filled in only after the
		// download, so this waits for it.
		waitUntil("the image downloaded", () -> !TextUtils.isEmpty(chat.queryWithUserID(li.uuid, 0).get(1).getImg_local()));
		assertArrayEquals(photo, Files.readAllBytes(new File(chat.queryWithUserID(li.uuid, 0).get(1).getImg_local()).toPath()));

		// The conversation list row for li shows the sender's name, counts all three messages as
		// unread and previews the last one, the card.
		Messages row = DBMessageTools.getInstance(main).queryWithMsgID(li.uuid, 0).get(0);
		assertEquals("李四", row.getTitle());
		assertEquals(3, (int) row.getNot_read_msg_num());
		assertEquals("[名片:王五]", row.getMsg());
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The chat notification is posted under id 100; its title and text follow the same row.
		Notification n = shadowOf(nm).getNotification(100);
		assertEquals("李四", shadowOf(n).getContentTitle().toString());
		assertEquals("[名片:王五]", shadowOf(n).getContentText().toString());
		// The badge broadcast carries the same unread count as the conversation row.
		assertEquals(3, badge());
	}

	@Test
	public void aLoginOnAnotherPhoneLogsOut() {
		String me = signIn("13800000001", "张三", true);
		MainActivity main = openMain();
		String token;
		synchronized (Store.LOCK) {
			token = Store.byUuid(me).rongcloud_token;
		}
		// A second connection with the same token makes the app drop its login, finish
		// MainActivity and start StartPageActivity.
		OtherPhone.connect(token);
		waitToast("该账号在其他手机上登录");
		assertFalse(new UserDataUtils(main).isLogin());
		assertTrue(main.isFinishing());
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StartPageActivity.class.getName(), start.getComponent().getClassName());
	}

	@Test
	public void aTokenTheServerNoLongerKnowsLogsOut() {
		String me = signIn("13800000001", "张三", true);
		synchronized (Store.LOCK) {
			// Replaces the token with one the server does not know, so the connection made by the
			// service is refused.
			Store.byUuid(me).rongcloud_token = "im-revoked";
		}
		launch();
		Activity main = startNext();
		// The service is started by hand here because this test does not go through openMain.
		startService();
		waitToast("登录失效，请重新登录");
		assertFalse(new UserDataUtils(main).isLogin());
		assertTrue(main.isFinishing());
	}
}
