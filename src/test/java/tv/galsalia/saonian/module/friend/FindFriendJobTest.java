/*
 * Covers finding people from the contacts tab by phone number or username. In the found case, the
 * request is pushed to the other phone, that user accepts through a server call, and the local
 * new-friend record moves from status "0" to "1" while the server records the friendship. Users
 * without real-name verification are stopped by a dialog before any search screen opens. A number
 * with no account leads to an invitation dialog.
 */
package tv.galsalia.saonian.module.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.Social;
import standin.server.Store;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.SocialTestCase;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.dbtools.DBNewFriendTools;
import tv.galsalia.saonian.module.main.MainActivity;

public class FindFriendJobTest extends SocialTestCase {

	@Test
	public void addAFriendFoundBySaonianNumberWhoAccepts() {
		OtherPhone li = OtherPhone.register("13800000002", "李四");
		synchronized (Store.LOCK) {
			// Gives the other user a username, so the search below finds him by that name rather
			// than by phone number.
			Store.byUuid(li.uuid).username = "lisi88";
		}
		String me = signIn("13800000001", "张三", true);
		MainActivity main = openMain();
		Activity find = fromContacts(main, R.id.item_add_friend_num);
		type(find, R.id.et_num, "lisi88");
		tap(find, R.id.btn_find);

		Activity profile = next("the profile");
		waitFor("the add button", () -> texts(profile).contains("添加到通讯录"));
		assertTrue(texts(profile).contains("骚年号:lisi88"));
		tap(profile, R.id.btn_ok);
		// The request reaches the other phone as an `APP:AgreeFriend` push; its `other_id` is
		// needed below to accept that exact request.
		List<JsonObject> got = pushes(li);
		assertPush(got.get(0), "APP:AgreeFriend", "1", "1");
		waitToast("好友请求已发送");
		// The local new-friend record holds status "0" while the request waits, and "1" once
		// accepted.
		assertEquals("0", DBNewFriendTools.getInstance(main).queryFriendWithUserID(li.uuid, "1").getStatus());

		String requestId = content(got.get(0)).get("other_id").getAsString();
		// The acceptance is made as the other user through a server call, with the same purpose
		// and operation values "1" that the request carried.
		as(li.uuid, "accept_friend_request", "fuuid", me, "other_id", requestId, "purpose", "1", "operation", "1");
		waitUntil("the new friend", () -> DBFriendTools.getInstance(main).getFriendWithID(li.uuid) != null);
		assertEquals("1", DBNewFriendTools.getInstance(main).queryFriendWithUserID(li.uuid, "1").getStatus());
		synchronized (Store.LOCK) {
			assertTrue(Social.areFriends(me, li.uuid));
		}
	}

	@Test
	public void anUnverifiedUserIsAskedToVerifyFirst() {
		OtherPhone.register("13800000002", "李四");
		// The last argument signs in a user who is not verified, which must block the search with
		// a dialog.
		signIn("13800000001", "张三", false);
		Activity find = fromContacts(openMain(), R.id.item_add_friend_num);
		type(find, R.id.et_num, "13800000002");
		tap(find, R.id.btn_find);
		assertEquals("骚年，实名认证后才能使用该功能，现在去认证吧~",
				((TextView) dialog(find, "dialog_auth").findViewById(R.id.dialog_tv_basic_text)).getText().toString());
		later(1000);
		// After a second no activity has been started, so the dialog alone stops the search.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void nobodyFoundOffersAnInvitation() {
		signIn("13800000001", "张三", true);
		MainActivity main = openMain();
		Activity find = fromContacts(main, R.id.item_add_friend_num);
		// Searching with an empty field only shows a toast asking for a number or username.
		tap(find, R.id.btn_find);
		assertEquals("请输入您要查找的手机号/骚年号", toast());

		type(find, R.id.et_num, "13900000000");
		tap(find, R.id.btn_find);
		View offer = dialog(find, "dialog_tuijian");
		assertEquals("啊哦，朋友OUT了，邀请他/她来陪你玩", ((TextView) offer.findViewById(R.id.dialog_tv_basic_text)).getText().toString());
		// The invitation dialog's second button must open another dialog titled 推荐骚年.
		tap(offer, R.id.dialog_tv_basic_btn2);
		assertNotNull(dialog());
		assertEquals("推荐骚年", ((TextView) dialog().findViewById(R.id.tv_title)).getText().toString());
	}
}
