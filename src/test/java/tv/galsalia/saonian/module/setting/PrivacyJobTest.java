/*
 * Checks the two privacy switches on the settings privacy screen against the server. Both switches
 * are turned off on the server as if from another phone, and the screen must show them off without
 * sending a change. Turning one on is saved locally and on the server. After the server starts a
 * new session, the next change is refused, and both the box and the local flag go back.
 */
package tv.galsalia.saonian.module.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import org.junit.Test;

import standin.server.SettingsActions;
import standin.server.Store;
import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class PrivacyJobTest extends AppTestCase {

	/** The switches set on another phone show here and stay as they are; a change is kept on the server. */
	@Test
	public void privacySwitchesAreKeptOnTheServer() {
		Activity main = mainTab("13800000021", 4);
		UserDataUtils ud = new UserDataUtils(main);
		// Sets both switches to "0" through the server's own action, as another phone would.
		as(ud.getUUID(), "recommend_up_data", "sn_code", "0", "tx_code", "0");
		Activity yinsi = open(open(main, R.id.tv_setting), R.id.btn_set_mimi);
		CheckBox num = yinsi.findViewById(R.id.cb_find_me_num), tel = yinsi.findViewById(R.id.cb_find_me_tel);
		waitUntil("the server's switches", () -> !num.isChecked() && !tel.isChecked());
		assertFalse(ud.isFindMeNum());
		// Lets any pending work run, so that a save triggered merely by loading the switches would
		// have shown its toast by now.
		settle();
		assertNull("showing the switches sent a change", toast());

		num.performClick();
		waitToast("隐私设置已保存");
		assertTrue(ud.isFindMeNum());
		synchronized (Store.LOCK) {
			Store.User u = Store.byUuid(ud.getUUID());
			assertTrue(SettingsActions.findableByNum(u));
			assertFalse(SettingsActions.findableByTel(u));
			// Starting a new session for the user makes the app's session stale, so the next
			// change is refused.
			Store.newSession(u);
		}

		// The session ended on the server: the refusal shows and the box goes back.
		tel.performClick();
		waitToast("登录已失效，请重新登录");
		// A refused change leaves both the box and the stored flag as they were before the click.
		assertFalse(tel.isChecked());
		assertFalse(ud.isFindMeTel());
	}
}
