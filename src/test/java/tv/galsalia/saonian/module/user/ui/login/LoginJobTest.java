/*
 * Drives the password login from the start page: an empty form, a blank password, a wrong password
 * given with the saonian number, then the right password with the phone number. It waits for the
 * phone's saved data to show the login, then checks that the login screen closes and the app goes
 * through StartPageActivity on to MainActivity.
 */
package tv.galsalia.saonian.module.user.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.Store;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.startpage.StartPageActivity;
import tv.galsalia.saonian.module.user.AccountTestCase;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class LoginJobTest extends AccountTestCase {

	@Test
	public void logInWithPhoneAndPassword() {
		String uuid = withPassword("13800000011", "abc123");
		synchronized (Store.LOCK) {
			// Gives the user a saonian number, so the wrong-password try can log in by it.
			Store.byTel("13800000011").username = "xiaoli01";
		}
		Activity start = launch();
		tap(start, R.id.btn_login);
		Activity login = startNext();
		assertNotNull(fragment(login, LoginFragment.class));

		tap(login, R.id.btn_login);
		// Both fields empty: the toast is read at once, before any request.
		assertEquals("请输入手机号或骚年号", toast());
		// The spaces around the phone number pass, while a password of spaces alone counts as
		// empty.
		type(login, R.id.et_phone, " 13800000011 ");
		type(login, R.id.et_pswd, "  ");
		tap(login, R.id.btn_login);
		assertEquals("密码不能为空", toast());
		type(login, R.id.et_phone, "xiaoli01");
		type(login, R.id.et_pswd, "abc124");
		tap(login, R.id.btn_login);
		// A saonian number is accepted as the login name; the server then reports the wrong
		// password.
		waitToast("密码错误");
		type(login, R.id.et_phone, "13800000011");

		type(login, R.id.et_pswd, "abc123");
		tap(login, R.id.btn_login);
		UserDataUtils ud = new UserDataUtils(RuntimeEnvironment.getApplication());
		// The login is saved from the server's reply, so the test waits for it.
		waitUntil("the login", ud::isLogin);
		assertEquals(uuid, ud.getUUID());
		assertTrue(login.isFinishing());
		Activity again = startNext();
		assertTrue(again instanceof StartPageActivity);
		assertTrue(startNext() instanceof MainActivity);
	}
}
