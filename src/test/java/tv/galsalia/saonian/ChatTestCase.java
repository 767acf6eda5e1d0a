package tv.galsalia.saonian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import static org.junit.Assert.fail;

import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.ImRelay;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.main.tab1.Tab1Fragment;
import tv.galsalia.saonian.module.msgserver.MsgService;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;

/** A logged-in user's main screen with the message service the app started, connected to the IM relay. */
public abstract class ChatTestCase extends AppTestCase {

	/** The notification counts live in a static; each test starts them afresh, as a new process would. */
	@Before
	public void freshNotifyCounts() {
		MessageUtil.clearNotifyMsg();
	}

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

	/** Moves the main looper's clock on by ms in small steps, running what falls due on the way, as time passing would. */
	public static void later(long ms) {
		for (long done = 0; done < ms; done += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - done)));
		}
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

	/** Taps the first view under root that shows exactly the text. */
	public static void tapText(View root, String text) {
		View v = withText(root, text);
		if (v == null) {
			fail("nothing shows " + text);
		}
		v.performClick();
		idle();
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The view of the dialog fragment shown under tag. */
	public static View dialog(Activity activity, String tag) {
		idle();
		Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
		if (f == null) {
			fail("no dialog " + tag);
		}
		return f.getView();
	}

	/** Hands the result that the finished screen set back to the screen that started it. */
	public static void returnResult(Activity finished, Activity caller) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	/** Pulls the list down by a finger's drag, as to load more. */
	public static void pullDown(PullToRefreshListView v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 60, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 600, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 600, 0));
		idle();
	}

	/** A text from the other phone to the user to, as that phone's app sends it. */
	public static void say(OtherPhone from, String to, String text) {
		TextMessage m = new TextMessage(text);
		m.setUserInfo(new UserInfo(from.uuid, from.name, null));
		from.send(ImRelay.PRIVATE, to, m);
	}

	/** Opens the chat from the conversation row that shows text, once it is there, and waits for its history. */
	public static Activity chatFromConversations(MainActivity main, String text) {
		ListView conversations = list(fragment(main, Tab1Fragment.class).getView());
		waitUntil("the conversation row", () -> rowWith(conversations, text) >= 0);
		tapRow(conversations, text);
		Activity chat = startNext();
		ListView rows = list(chat.getWindow().getDecorView());
		waitFor("the history", () -> rowWith(rows, text) >= 0);
		return chat;
	}

	/** The next n messages that reach the other phone. */
	public static List<JsonObject> received(OtherPhone phone, int n) {
		List<JsonObject> got = new ArrayList<>();
		waitFor(n + " messages at " + phone.name, () -> {
			for (JsonElement e : phone.poll()) {
				got.add(e.getAsJsonObject());
			}
			return got.size() >= n;
		});
		assertEquals(n, got.size());
		return got;
	}

	/** The JSON content of a relayed message. */
	public static JsonObject content(JsonObject message) {
		return JsonParser.parseString(message.get("content").getAsString()).getAsJsonObject();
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
