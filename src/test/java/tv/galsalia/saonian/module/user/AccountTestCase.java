/*
 * Helpers for the account tests on top of AppTestCase. One prepares a registered user with a
 * password who is not signed in on this phone. The other walks a signed-in user through the 我 tab
 * to settings.
 */
package tv.galsalia.saonian.module.user;

import android.app.Activity;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import standin.server.Store;
import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.sharedata.ShareData;
import tv.galsalia.saonian.sharedata.UserDataUtils;

/**
 * Base of the account job tests, with their helpers.
 */
public abstract class AccountTestCase extends AppTestCase {

	/** A user (李四) registered on the server, registration complete, with a password; not logged in on this phone. Returns the uuid. */
	public static String withPassword(String tel, String password) {
		// The false makes a user who is not certified.
		String uuid = registered(tel, "李四", false);
		as(uuid, "set_password", "new_password", password);
		// Records on the phone that the app has started before.
		new ShareData(RuntimeEnvironment.getApplication()).saveFirstStart(false);
		return uuid;
	}

	/** From the launcher to the settings screen of a logged-in user: the "我" tab (once it has shown the profile it fetched), then 设置, every reply in. */
	public static Activity openSettings() {
		synchronized (Store.LOCK) {
			// The uuid comes from the phone's saved data, so a user must already be signed in; the
			// signature set on the server lets the wait below tell the fetched profile from
			// anything shown earlier.
			Store.byUuid(new UserDataUtils(RuntimeEnvironment.getApplication()).getUUID()).personalized_signature = "好好学习";
		}
		Activity main = mainTab(4);
		waitUntil("the profile", () -> "好好学习".equals(((TextView) main.findViewById(R.id.tv_qianming)).getText().toString()));
		Activity settings = open(main, R.id.tv_setting);
		// Lets the settings screen's requests finish before it is returned.
		settle();
		return settings;
	}
}
