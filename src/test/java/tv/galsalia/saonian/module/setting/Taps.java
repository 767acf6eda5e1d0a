package tv.galsalia.saonian.module.setting;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.net.FriendApi;
import tv.galsalia.saonian.net.GroupApi;
import tv.galsalia.saonian.net.UserApi;

/** Taps through the app for the settings-side job tests. */
public final class Taps {

	private static final int[] TABS = {R.id.main_tab_msg, R.id.main_tab_group, R.id.main_tab_contacts, R.id.main_tab_find, R.id.main_tab_me};

	private Taps() {
	}

	/** Signs a user in, starts the app from the launcher and shows tab (1..5) of the main screen. */
	public static Activity mainTab(String tel, int tab) {
		freshApis();
		AppTestCase.signIn(tel, "李雷", false);
		AppTestCase.launch();
		Activity main = AppTestCase.startNext();
		tap(main, TABS[tab - 1]);
		return main;
	}

	/**
	 * The API singletons keep the application context of the first test that made them; Robolectric
	 * makes a new application for each test, so they are made anew, as at a process start.
	 */
	public static void freshApis() {
		for (Class<?> c : new Class<?>[]{UserApi.class, FriendApi.class, GroupApi.class}) {
			try {
				Field f = c.getDeclaredField("api");
				f.setAccessible(true);
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void tap(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
		v.performClick();
		AppTestCase.idle();
	}

	/** Taps the view and creates the activity it started. */
	public static Activity open(Activity activity, int id) {
		tap(activity, id);
		return AppTestCase.startNext();
	}
}
