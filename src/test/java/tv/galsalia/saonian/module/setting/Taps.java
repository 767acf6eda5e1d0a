package tv.galsalia.saonian.module.setting;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.Replies;

/** Taps through the app for the settings-side job tests. */
public final class Taps {

	private static final int[] TABS = {R.id.main_tab_msg, R.id.main_tab_group, R.id.main_tab_contacts, R.id.main_tab_find, R.id.main_tab_me};

	private Taps() {
	}

	/** Signs a user in, starts the app from the launcher and shows tab (1..5) of the main screen, its first replies in. */
	public static Activity mainTab(String tel, int tab) {
		AppTestCase.signIn(tel, "李雷", false);
		Replies.count();
		AppTestCase.launch();
		Activity main = AppTestCase.startNext();
		tap(main, TABS[tab - 1]);
		Replies.settle();
		return main;
	}

	/** As AppTestCase.waitUntil, with the main looper's clock going on, so delayed posts run too. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		AppTestCase.waitUntil(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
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

	/** The intent of the activity the app started last, not created. */
	public static Intent started() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		return intent;
	}

	/** The view under root that shows this text, or null. */
	public static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	public static void tapText(View root, String text) {
		View v = withText(root, text);
		assertNotNull("no " + text, v);
		v.performClick();
		AppTestCase.idle();
	}
}
