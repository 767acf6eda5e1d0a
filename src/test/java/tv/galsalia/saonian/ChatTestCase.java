/*
 * Helpers that drive a signed-in user's app through its chat screens. openMain must run first: it
 * follows the launcher into the main activity, creates the message service that launch queued, and
 * waits until the IM client reports CONNECTED. The other helpers then act on that main activity:
 * say and OtherPhone put messages onto the relay, the conversation helpers open chats once rows
 * appear, and received and content read back what the app sent.
 */
package tv.galsalia.saonian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import standin.server.ImRelay;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.main.tab1.Tab1Fragment;
import tv.galsalia.saonian.module.main.tab2.Tab2Fragment;
import tv.galsalia.saonian.module.msgserver.MsgService;

/** A logged-in user's main screen with the message service the app started, connected to the IM relay. */
public abstract class ChatTestCase extends AppTestCase {

	/**
	 * From the launcher to the main screen; runs the message service it started and waits for the IM
	 * connection and the replies to the first requests.
	 */
	public static MainActivity openMain() {
		launch();
		MainActivity main = (MainActivity) startNext();
		// The app only asks for the service here; nothing runs it until startService builds it
		// from the queued intent, and without that the IM connection below never comes up.
		startService();
		waitUntil("the IM connection", () -> RongIMClient.getInstance().getCurrentConnectionStatus()
				== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
		settle();
		return main;
	}

	/** Pulls the list down by a finger's drag, as to load more. */
	public static void pullDown(PullToRefreshListView v) {
		// All events share one down time, and their event times step by 50 ms, so the view sees a
		// single continuous gesture.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 60, 0));
		// The finger moves from y=5 through 60 to 600, far enough past the top for the list to
		// trigger its pull action; x stays at 10.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 600, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 600, 0));
		// Runs the work the pull posted, such as a load request, before the caller checks the
		// list.
		idle();
	}

	/** A text from the other phone to the user to, as that phone's app sends it. */
	public static void say(OtherPhone from, String to, String text) {
		TextMessage m = new TextMessage(text);
		// The sender's UserInfo travels inside the message, so the receiving app can show a name
		// without looking it up.
		m.setUserInfo(new UserInfo(from.uuid, from.name, null));
		from.send(ImRelay.PRIVATE, to, m);
	}

	/** Opens the chat from the conversation row that shows text, once it is there, and waits for its history. */
	public static Activity chatFromConversations(MainActivity main, String text) {
		ListView conversations = list(fragment(main, Tab1Fragment.class).getView());
		// The row appears only after the message service has stored the incoming text, so the wait
		// must come before the tap.
		waitUntil("the conversation row", () -> rowWith(conversations, text) >= 0);
		tapRow(conversations, text);
		Activity chat = startNext();
		ListView rows = list(chat);
		// The chat loads its history separately, so the same text is awaited again in the chat's
		// own list.
		waitFor("the history", () -> rowWith(rows, text) >= 0);
		return chat;
	}

	/** Opens the group's chat from its row on the 群聊 tab, once the row shows text. */
	public static Activity groupChatFromConversations(MainActivity main, String group, String text) {
		// Index 1 is the tab that holds the group list shown by Tab2Fragment.
		tab(main, 1);
		ListView groups = list(fragment(main, Tab2Fragment.class).getView());
		waitUntil("the group row", () -> rowWith(groups, text) >= 0);
		// The row is found by text and tapped by group name, so the group must already show the
		// awaited text.
		tapRow(groups, group);
		return startNext();
	}

	/** The next n messages that reach the other phone. */
	public static List<JsonObject> received(OtherPhone phone, int n) {
		List<JsonObject> got = new ArrayList<>();
		// Each poll returns only messages that are new since the last poll, so they are kept in
		// got across retries.
		waitFor(n + " messages at " + phone.name, () -> {
			for (JsonElement e : phone.poll()) {
				got.add(e.getAsJsonObject());
			}
			return got.size() >= n;
		});
		// One poll can bring more than n messages; this check then fails instead of silently
		// dropping the extras.
		assertEquals(n, got.size());
		return got;
	}

	/** The JSON content of a relayed message. */
	public static JsonObject content(JsonObject message) {
		// The relay keeps the message body as a JSON string in the "content" field, so it is
		// parsed a second time.
		return JsonParser.parseString(message.get("content").getAsString()).getAsJsonObject();
	}

	/** Creates the message service the app asked for, as Android would. */
	public static MsgService startService() {
		Intent intent;
		do {
			// Services started by the app come off a queue in order; other services are skipped,
			// and running out of the queue fails the assertion.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull("the message service was not started", intent);
		} while (!MsgService.class.getName().equals(intent.getComponent().getClassName()));
		// Only create() runs, so the service is set up as Android would do it but is not started
		// with the intent.
		return Robolectric.buildService(MsgService.class, intent).create().get();
	}
}
