/*
 * Tests a friend's profile screen reached from the contacts tab. It checks the profile's rows and
 * the screens they open, saving a remark, starring, and deleting from either side. It also checks
 * helping an unverified stranger get verified, and that taps do nothing before the profile has
 * loaded. `friend` writes a main, email-verified school record straight into the server's `Store`
 * and befriends the user. `profile` and `menu` navigate the screens the way a user would. The
 * field `me` must be set by `signIn` before `friend` is called, since `befriend` uses it.
 */
package tv.galsalia.saonian.module.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.RefData;
import standin.server.Social;
import standin.server.Store;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.SocialTestCase;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.main.tab3.Tab3Fragment;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.module.user.UserSteps;
import tv.galsalia.saonian.module.user.ui.userinfo.PhoneFragment;
import tv.galsalia.saonian.module.user.ui.userinfo.SchoolFragment;
import tv.galsalia.saonian.module.user.ui.userinfo.auth.UserAuthInfoFragment;

public class FriendInfoJobTest extends SocialTestCase {

	private String me;

	/** A user of the server who is my friend, with a main school record verified by email. */
	private OtherPhone friend(String tel, String name) {
		OtherPhone p = OtherPhone.register(tel, name);
		synchronized (Store.LOCK) {
			Store.User u = Store.byUuid(p.uuid);
			Store.XueJi x = new Store.XueJi();
			x.is_main = "1";
			x.email_certification_ed = "1";
			// The first school in the reference data is used, which lets the test match that
			// school's name on the profile.
			x.school_info = Store.Ref.of(RefData.SCHOOLS.values().iterator().next());
			u.xueji_list.add(x);
		}
		befriend(me, p.uuid);
		return p;
	}

	/** From the contacts tab's list to the person's profile, loaded. */
	private static Activity profile(MainActivity main, String name) {
		tab(main, 2);
		ListView lv = fragment(main, Tab3Fragment.class).getView().findViewById(R.id.lv_list);
		waitUntil("the friend in the list", () -> rowWith(lv, name) >= 0);
		tapRow(lv, name);
		Activity profile = next("the profile");
		// Waits for both the send button and the name row, so the profile shows loaded data and
		// not only the cached entry.
		waitFor("the profile loaded", () -> texts(profile).contains("发消息") && texts(profile).contains("姓名:" + name));
		return profile;
	}

	/** The profile's header menu; taps the item. */
	private static void menu(Activity profile, int item) {
		// Opens the header's right-button popup and taps the given item in it.
		fragment(profile, FriendInfoFragment.class).getHeadView().getButtonRight().performClick();
		tap(popup(), item);
	}

	@Test
	public void aFriendsProfileOpensItsRows() {
		me = signIn("13800000001", "张三", true);
		friend("13800000002", "李四");
		Activity profile = profile(openMain(), "李四");
		assertTrue(texts(profile).contains("北京市  北京市  东城区"));
		assertTrue(texts(profile).contains(RefData.SCHOOLS.values().iterator().next().name));
		// The email checkbox is on because the school record was marked as email-verified, while
		// the photo checkbox stays off.
		assertTrue(((CheckBox) profile.findViewById(R.id.cb_email)).isChecked());
		assertFalse(((CheckBox) profile.findViewById(R.id.cb_photo)).isChecked());

		// Rows and screens are paired by index: tapping `rows[i]` must open `screens[i]`, whose
		// class name `nextScreen` reports.
		int[] rows = {R.id.tv_phone_num, R.id.tv_school_info, R.id.tv_birth_place, R.id.tv_auth, R.id.tv_more};
		Class<?>[] screens = {PhoneFragment.class, SchoolFragment.class, FriendBirthPlaceFragment.class,
				UserAuthInfoFragment.class, FriendInfoMoreFragment.class};
		for (int i = 0; i < rows.length; i++) {
			tap(profile, rows[i]);
			assertEquals(screens[i].getName(), nextScreen());
		}
		tap(profile, R.id.iv_head);
		assertTrue(((FragmentActivity) profile).getSupportFragmentManager().findFragmentByTag("show_head").isAdded());
		tap(profile, R.id.btn_ok);
		// The send-message button opens a chat whose window shows the friend's name.
		assertTrue(shows(next("the chat").getWindow().getDecorView(), "李四"));
	}

	@Test
	public void helpAStrangerGetVerified() {
		OtherPhone wang = OtherPhone.register("13800000009", "王五");
		OtherPhone[] helpers = {OtherPhone.register("13800000002", "李四"), OtherPhone.register("13800000003", "赵六")};
		synchronized (Store.LOCK) {
			// The stranger starts unverified, and two other users vouch for him before this user
			// is asked to help.
			Store.byUuid(wang.uuid).certification_ed = "0";
		}
		for (OtherPhone h : helpers) {
			UserSteps.vouch(h.uuid, wang.uuid);
		}
		signIn("13800000001", "张三", true);
		Activity find = fromContacts(openMain(), R.id.item_add_friend_num);
		type(find, R.id.et_num, "13800000009");
		tap(find, R.id.btn_find);
		Activity profile = next("the profile");
		waitFor("the help button", () -> texts(profile).contains("帮他认证"));
		// The first tap completes the verification on the server, setting `certification_ed` to
		// "1". The second tap on the same button then reports that he has passed friend
		// verification.
		tap(profile, R.id.btn_ok);
		waitToast("已帮王五完成认证");
		synchronized (Store.LOCK) {
			assertEquals("1", Store.byUuid(wang.uuid).certification_ed);
		}
		tap(profile, R.id.btn_ok);
		waitToast("王五已通过好友认证");
	}

	@Test
	public void aRemarkIsSavedWhenTheFieldLosesFocus() {
		me = signIn("13800000001", "张三", true);
		OtherPhone li = friend("13800000002", "李四");
		MainActivity main = openMain();
		Activity profile = profile(main, "李四");
		EditText remark = profile.findViewById(R.id.et_remarks_name);
		View outside = profile.findViewById(R.id.v_help_top);

		remark.performClick();
		remark.setText("老李");
		long t = SystemClock.uptimeMillis();
		// A touch outside the field takes its focus away, which is what triggers the save; the
		// remark must reach both the local friend row and the server's friend note.
		outside.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitFor("the remark saved", () -> "老李".equals(DBFriendTools.getInstance(main).getFriendWithID(li.uuid).getRemark()));
		synchronized (Store.LOCK) {
			assertEquals("老李", Social.friend(me, li.uuid).note);
		}
		assertTrue(texts(profile).contains("老李"));

		remark.performClick();
		// Twenty-one characters; this save fails with a toast, and the field goes back to the last
		// saved remark.
		remark.setText("一二三四五六七八九十一二三四五六七八九十一");
		outside.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		waitToast("修改备注失败");
		assertEquals("老李", remark.getText().toString());
	}

	@Test
	public void starAndUnstarAFriend() {
		me = signIn("13800000001", "张三", true);
		OtherPhone li = friend("13800000002", "李四");
		MainActivity main = openMain();
		Activity profile = profile(main, "李四");
		// Each use of the star item toggles `is_markfriend` on the local friend row, and it is
		// read back at once.
		menu(profile, R.id.btn_star_user);
		assertTrue(DBFriendTools.getInstance(main).getFriendWithID(li.uuid).getIs_markfriend());
		menu(profile, R.id.btn_star_user);
		assertFalse(DBFriendTools.getInstance(main).getFriendWithID(li.uuid).getIs_markfriend());
	}

	@Test
	public void deletingAFriendUpdatesBothSides() {
		me = signIn("13800000001", "张三", true);
		OtherPhone li = friend("13800000002", "李四"), wang = friend("13800000003", "王五");
		MainActivity main = openMain();
		say(li, me, "你好");
		say(wang, me, "你好");
		DBMessageTools chats = DBMessageTools.getInstance(main);
		int user = MessageUtil.getMsgKind(MessageUtil.MSG_KIND.USER);
		// Both friends have written, so a deletion from either side can be seen to remove that
		// friend's conversation rows too.
		waitUntil("both conversations", () -> !chats.queryWithMsgID(li.uuid, user).isEmpty() && !chats.queryWithMsgID(wang.uuid, user).isEmpty());

		Activity profile = profile(main, "李四");
		// Deleting from this side pushes an `APP:AgreeFriend` notice to the friend, removes him
		// and his conversation locally, and turns the profile's button back into adding.
		menu(profile, R.id.btn_delete_user);
		assertPush(pushes(li).get(0), "APP:AgreeFriend", "4", "1");
		waitFor("the friend gone", () -> DBFriendTools.getInstance(main).getFriendWithID(li.uuid) == null);
		assertTrue(chats.queryWithMsgID(li.uuid, user).isEmpty());
		waitFor("the add button again", () -> texts(profile).contains("添加到通讯录"));

		// The other friend deletes this user through a server call, and the local friend and
		// conversation rows must go as well. Afterwards the server lists no friends for this user.
		as(wang.uuid, "del_friend", "fuuids", me);
		waitUntil("deleted by the other side", () -> DBFriendTools.getInstance(main).getFriendWithID(wang.uuid) == null);
		assertTrue(chats.queryWithMsgID(wang.uuid, user).isEmpty());
		synchronized (Store.LOCK) {
			assertTrue(Social.friendsOf(me).isEmpty());
		}
	}

	@Test
	public void tapsBeforeACachedFriendsProfileHasLoadedDoNothing() {
		me = signIn("13800000001", "张三", true);
		friend("13800000002", "李四");
		MainActivity main = openMain();
		tab(main, 2);
		ListView lv = fragment(main, Tab3Fragment.class).getView().findViewById(R.id.lv_list);
		waitUntil("the friend in the list", () -> rowWith(lv, "李四") >= 0);
		// The taps are made while holding `Store.LOCK`, so server work that needs the lock cannot
		// finish and the profile has only its cached data. The send, school and head taps must
		// then start no activity, as checked once the lock is released.
		synchronized (Store.LOCK) {
			tapRow(lv, "李四");
			Activity profile = startNext();
			assertTrue(texts(profile).contains("发消息"));
			tap(profile, R.id.btn_ok);
			tap(profile, R.id.tv_school_info);
			tap(profile, R.id.iv_head);
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
