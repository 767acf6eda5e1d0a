/*
 * Drives the new-friend-requests screen from start to finish. Other users send requests through
 * the server with as(...), the requests reach the app's DBNewFriendTools, and the test then
 * answers one request from its list row and another from the requester's profile. Each answer is
 * checked in three places: the push the requester receives, the app's local friend and request
 * tables, and the server's records read under Store.LOCK. The waits come before every tap because
 * requests arrive asynchronously, and tapping earlier would look for a row that does not exist
 * yet.
 */
package tv.galsalia.saonian.module.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;

import standin.server.Social;
import standin.server.Store;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.SocialTestCase;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.dbtools.DBNewFriendTools;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.main.tab3.Tab3Fragment;
import tv.galsalia.saonian.module.user.UserSteps;

public class NewFriendListJobTest extends SocialTestCase {

	@Test
	public void acceptOneRequestInTheListAndRefuseAnotherInTheProfile() {
		OtherPhone li = OtherPhone.register("13800000002", "李四"), wang = OtherPhone.register("13800000003", "王五");
		String me = signIn("13800000001", "张三", true);
		MainActivity main = openMain();
		as(li.uuid, "add_friend", "fuuids", me);
		as(wang.uuid, "add_friend", "fuuids", me);
		DBNewFriendTools requests = DBNewFriendTools.getInstance(main);
		// The badge and the list both read the local request table, so the test waits until both
		// requests are stored before opening tab 2. Checking earlier could find a badge of 1 or
		// none.
		waitUntil("both requests", () -> requests.queryAll().size() == 2);
		tab(main, 2);
		View tab3 = fragment(main, Tab3Fragment.class).getView();
		waitFor("the badge", () -> "2".equals(((TextView) tab3.findViewById(R.id.tv_no_read_msg_friend)).getText().toString()));

		Activity screen = fromContacts(main, R.id.item_new_friend);
		ListView lv = list(screen);
		waitFor("the rows", () -> rowWith(lv, "王五") >= 0 && rowWith(lv, "李四") >= 0);
		tapInRow(lv, "李四", R.id.btn_ok);
		waitToast("已添加好友");
		// Accepting li's request must reach li as an APP:AgreeFriend push with "2" and "1" as its
		// two fields.
		assertPush(pushes(li).get(0), "APP:AgreeFriend", "2", "1");
		assertEquals("李四", DBFriendTools.getInstance(main).getFriendWithID(li.uuid).getUser_name());
		// The row is rebuilt from the adapter with a null convertView, so it shows the data as it
		// is after the answer and not a recycled view.
		assertTrue(shows(lv.getAdapter().getView(rowWith(lv, "李四"), null, lv), "已添加"));

		tapRow(lv, "王五");
		Activity profile = next("the profile");
		waitFor("the answer bar", () -> profile.findViewById(R.id.l_bottom_btn).getVisibility() == View.VISIBLE);
		tap(profile, R.id.btn_refuse);
		// The refusal uses the same push kind as the acceptance above, but its second field is "3"
		// where the acceptance had "2".
		assertPush(pushes(wang).get(0), "APP:AgreeFriend", "3", "1");
		waitFor("the bar hidden", () -> profile.findViewById(R.id.l_bottom_btn).getVisibility() == View.GONE);
		// After the refusal, the local request row for wang, of type "1", holds status "2", and no
		// local friend row is made for him.
		assertEquals("2", requests.queryFriendWithUserID(wang.uuid, "1").getStatus());
		assertNull(DBFriendTools.getInstance(main).getFriendWithID(wang.uuid));
		// Server records are read under Store.LOCK, the same lock every test here takes to change
		// them.
		synchronized (Store.LOCK) {
			assertEquals("2", Social.requestsOf(wang.uuid).get(0).status);
		}
	}

	@Test
	public void vouchForAFriendWhoAsked() {
		OtherPhone wang = OtherPhone.register("13800000003", "王五");
		String me = signIn("13800000001", "张三", true);
		synchronized (Store.LOCK) {
			// All server setup (the certification flag, the friendship and the main school) is
			// done before openMain, so the main screen opens on that state.
			Store.byUuid(wang.uuid).certification_ed = "0";
		}
		befriend(me, wang.uuid);
		UserSteps.mainSchool(wang.uuid);
		MainActivity main = openMain();
		as(wang.uuid, "add_certification_friend", "fuuids", me);
		// The request is looked up by wang's id with type "2", which differs from the "1" used for
		// friend requests.
		waitUntil("the request", () -> DBNewFriendTools.getInstance(main).queryFriendWithUserID(wang.uuid, "2") != null);
		Activity screen = fromContacts(main, R.id.item_new_friend);
		ListView lv = list(screen);
		waitFor("the row", () -> rowWith(lv, "请帮我认证") >= 0);
		tapInRow(lv, "王五", R.id.btn_ok);
		waitToast("已帮王五认证");
		// Helping with certification answers wang with an APP:AgreeFriend push whose fields are
		// "2" and "2".
		assertPush(pushes(wang).get(0), "APP:AgreeFriend", "2", "2");
		assertTrue(shows(lv.getAdapter().getView(rowWith(lv, "王五"), null, lv), "已认证"));
		// The server's certification_friend_info for wang, read through as(...) as data then
		// friend_helped_i_list, must list me first. This shows the help was recorded on the server
		// and not only on screen.
		JsonArray helped = as(wang.uuid, "certification_friend_info").getAsJsonObject("data").getAsJsonArray("friend_helped_i_list");
		assertEquals(me, helped.get(0).getAsJsonObject().get("uuid").getAsString());
	}
}
