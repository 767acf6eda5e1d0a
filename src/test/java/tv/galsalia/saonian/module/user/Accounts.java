package tv.galsalia.saonian.module.user;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import standin.server.StandInServer;
import standin.server.Store;
import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.sharedata.ShareData;

/** Helpers of the account job tests. */
public final class Accounts {

	private Accounts() {
	}

	/** A user registered on the server through the registration steps, with a password; not logged in on this phone. */
	public static JsonObject registered(String tel, String password) {
		AppTestCase.post("get_code", "tel", tel, "from_model", "1");
		JsonObject info = AppTestCase.post("register", "tel", tel, "sms_code", StandInServer.lastSmsCode(tel))
				.getAsJsonObject("data").getAsJsonObject("user_info");
		String[] me = {"login_token", info.get("login_token").getAsString(), "uuid", info.get("uuid").getAsString()};
		synchronized (Store.LOCK) {
			Store.User u = Store.byUuid(info.get("uuid").getAsString());
			u.name = "李四";
			u.sex = "1";
			u.personal_data_stage = "4";
		}
		AppTestCase.post("set_password", concat(me, "new_password", password));
		new ShareData(RuntimeEnvironment.getApplication()).saveFirstStart(false);
		return info;
	}

	private static String[] concat(String[] a, String... b) {
		String[] out = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		AppTestCase.idle();
	}

	/** The text of the last toast shown. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the last toast shows text. */
	public static void waitToast(String text) {
		AppTestCase.waitUntil("toast " + text, () -> text.equals(toast()));
	}
}
