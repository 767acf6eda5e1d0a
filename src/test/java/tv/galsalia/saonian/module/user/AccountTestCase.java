package tv.galsalia.saonian.module.user;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import standin.server.StandInServer;
import standin.server.Store;
import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.Replies;
import tv.galsalia.saonian.view.sortlistview.SortModel;
import tv.galsalia.saonian.sharedata.ShareData;
import tv.galsalia.saonian.sharedata.UserDataUtils;

/**
 * Base of the account job tests, with their helpers.
 */
public abstract class AccountTestCase extends AppTestCase {

	/** A user registered on the server, registration complete (stage "4"), with a password; not logged in on this phone. */
	public static JsonObject registered(String tel, String password) {
		post("get_code", "tel", tel, "from_model", "1");
		JsonObject info = post("register", "tel", tel, "sms_code", StandInServer.lastSmsCode(tel))
				.getAsJsonObject("data").getAsJsonObject("user_info");
		synchronized (Store.LOCK) {
			Store.User u = Store.byUuid(info.get("uuid").getAsString());
			u.name = "李四";
			u.sex = "1";
			u.personal_data_stage = "4";
		}
		post("set_password", "login_token", info.get("login_token").getAsString(), "new_password", password);
		new ShareData(RuntimeEnvironment.getApplication()).saveFirstStart(false);
		return info;
	}

	/** From the launcher to the settings screen of a logged-in user: the "我" tab (once it has shown the profile it fetched), then 设置, every reply in. */
	public static Activity openSettings() {
		synchronized (Store.LOCK) {
			Store.byUuid(new UserDataUtils(RuntimeEnvironment.getApplication()).getUUID()).personalized_signature = "好好学习";
		}
		Replies.count();
		launch();
		Activity main = startNext();
		tap(main, R.id.main_tab_me);
		waitUntil("the profile", () -> "好好学习".equals(((TextView) main.findViewById(R.id.tv_qianming)).getText().toString()));
		tap(main, R.id.tv_setting);
		Activity settings = startNext();
		Replies.settle();
		return settings;
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void tap(Activity a, int id) {
		tap(a.getWindow().getDecorView(), id);
	}

	public static void tap(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	/** The window of the dialog fragment shown under tag; fails when none is showing. */
	public static View dialog(Activity a, String tag) {
		waitUntil("dialog " + tag, () -> shown(a, tag) != null);
		return shown(a, tag).getDialog().getWindow().getDecorView();
	}

	private static DialogFragment shown(Activity a, String tag) {
		DialogFragment d = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
		return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
	}

	/** Taps the row named name in the list dialog shown under tag. */
	public static void pick(Activity a, String tag, String name) {
		ListView lv = dialog(a, tag).findViewById(R.id.lv_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((SortModel) lv.getAdapter().getItem(i)).getSortName().equals(name)) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i + lv.getHeaderViewsCount(), i);
				idle();
				return;
			}
		}
		throw new AssertionError(name + " not in the list of " + tag);
	}

	/** Taps the view showing text under root. */
	public static void tapText(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no view shows " + text);
		}
		v.performClick();
		idle();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The text of the last toast shown. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the last toast shows text. */
	public static void waitToast(String text) {
		try {
			waitUntil("toast " + text, () -> text.equals(toast()));
		} catch (AssertionError e) {
			throw new AssertionError("expected toast " + text + " but the last was " + toast());
		}
	}
}
