/*
 * Walks the password screen through each check in order, first setting a password and then
 * changing it. With no password the old-password row is hidden, and each tap of the header button
 * shows the first failed check as a toast. A valid pair shows a success toast, sets have_password
 * to "2" and finishes the screen. The second visit shows the old-password row, requires the old
 * password and has the server reject a wrong one, after which the server's Store must accept the
 * new password.
 */
package tv.galsalia.saonian.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.Store;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.user.AccountTestCase;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class PasswordJobTest extends AccountTestCase {

	@Test
	public void setThenChangeThePasswordFromSettings() {
		signIn("13800000031", "张三", true);
		UserDataUtils ud = new UserDataUtils(RuntimeEnvironment.getApplication());
		Activity settings = openSettings();
		tap(settings, R.id.btn_set_pswd);
		Activity set = startNext();
		assertNotNull(fragment(set, NewPswdFragment.class));
		assertEquals(View.GONE, set.findViewById(R.id.l_old_pswd).getVisibility());
		// The checks run in a fixed order: empty new password, empty repeat, mismatch, then
		// format, each shown as a toast.
		tap(set, R.id.head_view_btn_right);
		assertEquals("请设置新密码", toast());
		type(set, R.id.et_new_pswd, "abc12");
		tap(set, R.id.head_view_btn_right);
		assertEquals("请再次输入新密码", toast());
		type(set, R.id.et_new_pswd_repeat, "abc13");
		tap(set, R.id.head_view_btn_right);
		assertEquals("请确认2次密码输入一致", toast());
		type(set, R.id.et_new_pswd_repeat, "abc12");
		tap(set, R.id.head_view_btn_right);
		// "abc12" passes the match check only to fail the 6 to 12 character rule, since it has
		// five characters.
		assertEquals("密码须由6-12位的字母或数字的组合构成", toast());
		type(set, R.id.et_new_pswd, "abc123");
		type(set, R.id.et_new_pswd_repeat, "abc123");
		tap(set, R.id.head_view_btn_right);
		waitToast("设置密码成功");
		// After a successful set, have_password is "2", which decides whether the next visit asks
		// for the old password.
		assertEquals("2", ud.getHave_password());
		assertTrue(set.isFinishing());

		tap(settings, R.id.btn_set_pswd);
		Activity change = startNext();
		assertEquals(View.VISIBLE, change.findViewById(R.id.l_old_pswd).getVisibility());
		type(change, R.id.et_new_pswd, "xyz789");
		type(change, R.id.et_new_pswd_repeat, "xyz789");
		tap(change, R.id.head_view_btn_right);
		assertEquals("请输入原密码", toast());
		// One character off from the real old password; the screen lets it through and the server
		// refuses it, hence the wait for the toast.
		type(change, R.id.et_old_pswd, "abc124");
		tap(change, R.id.head_view_btn_right);
		waitToast("原密码错误");
		type(change, R.id.et_old_pswd, "abc123");
		tap(change, R.id.head_view_btn_right);
		// A successful change finishes the screen; the server record is then checked directly.
		waitUntil("the change", change::isFinishing);
		synchronized (Store.LOCK) {
			assertTrue(Store.checkPassword(Store.byTel("13800000031"), "xyz789"));
		}
	}
}
