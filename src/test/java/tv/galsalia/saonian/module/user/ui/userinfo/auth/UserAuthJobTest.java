package tv.galsalia.saonian.module.user.ui.userinfo.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.galsalia.saonian.module.user.UserSteps.*;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.user.ui.userinfo.auth.email.EmailAuthFragment;
import tv.galsalia.saonian.module.user.ui.userinfo.auth.friend.FriendAuthFragment;

public class UserAuthJobTest extends AppTestCase {

	/**
	 * Puts "✓" or "✗" before the checkbox text, so one string checks both the state and its label.
	 */
	private static String checked(Activity a, int id) {
		CheckBox cb = a.findViewById(id);
		return (cb.isChecked() ? "✓" : "✗") + cb.getText();
	}

	@Test
	public void myStatusAFriendsStatusAndTheFriendsIHelped() {
		String me = signIn("13800000051", "何一", false);
		mainSchool(me);
		emailVerified(me, "heyi");
		// Three vouching friends are enough for friend authentication to show as done.
		String[] helpers = {other("13800000052", "何二", true), other("13800000053", "何三", true), other("13800000054", "何四", true)};
		for (String h : helpers) {
			befriend(me, h);
			vouch(h, me);
		}
		String helped = other("13800000055", "何五", false);
		befriend(me, helped);
		// The user vouches for one friend, who later appears on the help screen.
		vouch(me, helped);

		Activity menu = open(mainTab(4), R.id.tv_auth);
		Activity status = open(menu, R.id.btn_my_auth);
		settle();
		assertEquals("✓已认证", checked(status, R.id.cb_auth_email));
		assertEquals("✗未认证", checked(status, R.id.cb_auth_zhengjian));
		assertEquals("✓已认证", checked(status, R.id.cb_auth_friend));
		Activity email = open(status, R.id.l_auth_email);
		assertTrue(fragment(email, EmailAuthFragment.class) != null);
		assertEquals("您已激活的邮箱地址为", ((TextView) email.findViewById(R.id.tv_email_text)).getText().toString());
		assertEquals("heyi@pku.edu.cn", ((TextView) email.findViewById(R.id.tv_email)).getText().toString());
		Activity friends = open(status, R.id.l_auth_friend);
		assertTrue(fragment(friends, FriendAuthFragment.class) != null);
		settle();
		// The grid lists the three friends who vouched.
		assertEquals(3, ((GridView) friends.findViewById(R.id.gv_friends)).getAdapter().getCount());

		Activity help = open(menu, R.id.btn_help_auth);
		settle();
		assertTrue(texts(help).contains("您帮助以下好友完成了身份认证"));
		GridView gv = help.findViewById(R.id.gv_friends);
		assertEquals(1, gv.getAdapter().getCount());

		// A friend's status: the friend's verified email is shown as the friend's; what the friend has
		// not verified leads nowhere.
		emailVerified(helpers[0], "hesan");
		UserAuthInfoFragment.startAcitivty(status, helpers[0]);
		Activity his = startNext();
		settle();
		assertEquals("✓已认证", checked(his, R.id.cb_auth_email));
		assertEquals("✗未认证", checked(his, R.id.cb_auth_friend));
		Activity hisEmail = open(his, R.id.l_auth_email);
		// On a friend's status the wording changes to third person.
		assertEquals("他/她已激活的邮箱地址为", ((TextView) hisEmail.findViewById(R.id.tv_email_text)).getText().toString());
		assertEquals("hesan@pku.edu.cn", ((TextView) hisEmail.findViewById(R.id.tv_email)).getText().toString());
		his.findViewById(R.id.l_auth_friend).performClick();
		his.findViewById(R.id.l_auth_zhengjian).performClick();
		settle();
		// Tapping the friend's unverified items starts no new activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}
