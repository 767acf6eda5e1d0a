/*
 * Checks the logout button in settings. For a user without a password it first offers to set one,
 * which opens NewPswdFragment; choosing to leave instead goes on to the exit dialog, whose logout
 * clears the login and the UUID, stops MsgService and returns to the start page with its login
 * layout visible. For a user whose have_password is "2", the same button goes straight to the exit
 * dialog, and its exit button only finishes settings while the login stays.
 */
package tv.galsalia.saonian.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.msgserver.MsgService;
import tv.galsalia.saonian.module.startpage.StartPageActivity;
import tv.galsalia.saonian.module.user.AccountTestCase;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class ExitJobTest extends AccountTestCase {

	@Test
	public void logOutFromThePromptOfAUserWithoutPassword() {
		signIn("13800000041", "张三", true);
		UserDataUtils ud = new UserDataUtils(RuntimeEnvironment.getApplication());
		Activity settings = openSettings();
		tap(settings, R.id.btn_login_out);
		// The first choice in the password prompt leads to setting a password; the test then
		// returns to settings and tries again.
		tap(dialog(settings, "dialog_pswd"), "设置密码");
		assertNotNull(fragment(startNext(), NewPswdFragment.class));

		tap(settings, R.id.btn_login_out);
		tap(dialog(settings, "dialog_pswd"), "退出");
		// Logging out here takes two dialogs: leave the password prompt, then confirm in the exit
		// dialog.
		tap(dialog(settings, "dialog_edit"), R.id.btn_login_out);
		assertFalse(ud.isLogin());
		// The UUID is emptied rather than left in place.
		assertEquals("", ud.getUUID());
		assertTrue(settings.isFinishing());
		// Logging out also stops the message service.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(MsgService.class.getName(), stopped.getComponent().getClassName());
		Activity start = startNext();
		assertTrue(start instanceof StartPageActivity);
		assertEquals(View.VISIBLE, start.findViewById(R.id.l_login).getVisibility());
	}

	@Test
	public void exitTheAppKeepsTheLogin() {
		String uuid = signIn("13800000042", "张三", true);
		UserDataUtils ud = new UserDataUtils(RuntimeEnvironment.getApplication());
		// The password is set on the server and have_password is marked "2" locally, so the prompt
		// for a user without a password is skipped.
		as(uuid, "set_password", "new_password", "abc123");
		ud.saveHave_password("2");
		Activity settings = openSettings();
		tap(settings, R.id.btn_login_out);
		// Only the exit dialog appears, and its exit button is the one tapped.
		tap(dialog(settings, "dialog_edit"), R.id.btn_exit);
		assertTrue(settings.isFinishing());
		assertTrue(ud.isLogin());
	}
}
