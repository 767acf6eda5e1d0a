package tv.galsalia.saonian;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import static org.junit.Assert.fail;

import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.RongIMClient;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.msgserver.MsgService;

/** A logged-in user's main screen with the message service the app started, connected to the IM relay. */
public abstract class ChatTestCase extends AppTestCase {

	/** Lets the replies still on their way arrive in this test, not in the next one (with this test's Context). */
	@After
	public void lastReplies() {
		Replies.settle();
	}

	/**
	 * From the launcher to the main screen; runs the message service it started and waits for the IM
	 * connection and the replies to the first requests.
	 */
	public static MainActivity openMain() {
		Replies.count();
		launch();
		MainActivity main = (MainActivity) startNext();
		startService();
		waitUntil("the IM connection", () -> RongIMClient.getInstance().getCurrentConnectionStatus()
				== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
		Replies.settle();
		return main;
	}

	/** As waitUntil, with the main looper's clock moving on 100 ms a round, so delayed work (pages, timers) runs too. */
	public static void waitFor(String what, BooleanSupplier condition) {
		waitUntil(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** Moves the main looper's clock on by ms, running what falls due. */
	public static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps a bottom tab of the main screen (0..4). */
	public static void tab(MainActivity main, int index) {
		int[] ids = {R.id.main_tab_msg, R.id.main_tab_group, R.id.main_tab_contacts, R.id.main_tab_find, R.id.main_tab_me};
		main.findViewById(ids[index]).performClick();
		idle();
	}

	/** The list inside the pull-to-refresh list view (R.id.refresh_listview) under root. */
	public static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.refresh_listview)).getRefreshableView();
	}

	/** The list's rows that show the text, as the list would draw them. */
	public static int rowWith(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && shows(row, text)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the first row of the list that shows the text. */
	public static void tapRow(ListView list, String text) {
		int i = rowWith(list, text);
		if (i < 0) {
			fail("no row shows " + text);
		}
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		idle();
	}

	/** Whether the view or a visible view inside it shows the text. */
	public static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Creates the message service the app asked for, as Android would. */
	public static MsgService startService() {
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull("the message service was not started", intent);
		} while (!MsgService.class.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildService(MsgService.class, intent).create().get();
	}
}
