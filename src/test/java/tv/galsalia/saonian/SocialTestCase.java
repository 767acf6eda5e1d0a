package tv.galsalia.saonian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.Store;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.main.tab3.Tab3Fragment;

/** Steps of the friend and group jobs: the other users acting through the server, screens opened from the app. */
public abstract class SocialTestCase extends ChatTestCase {

	/** An action posted by another user (their login) to the server; fails unless errno is "0". */
	public static JsonObject as(OtherPhone who, String action, String... fields) {
		String token;
		synchronized (Store.LOCK) {
			token = Store.byUuid(who.uuid).login_token;
		}
		String[] all = new String[fields.length + 2];
		all[0] = "login_token";
		all[1] = token;
		System.arraycopy(fields, 0, all, 2, fields.length);
		return post(action, all);
	}

	/** The messages that reached the other phone, as {tag, content (parsed)}, after waiting for at least one. */
	public static List<JsonObject> pushes(OtherPhone who) {
		List<JsonObject> got = new ArrayList<>();
		waitUntil("a push to " + who.name, () -> {
			for (JsonElement e : who.poll()) {
				JsonObject o = e.getAsJsonObject();
				o.add("json", JsonParser.parseString(o.get("content").getAsString()));
				got.add(o);
			}
			return !got.isEmpty();
		});
		return got;
	}

	/** Waits for the app to start an activity, creates it and waits for the replies to its first requests. */
	public static Activity next(String what) {
		waitFor(what, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Activity a = startNext();
		Replies.settle();
		return a;
	}

	/** The fragment the next started activity would show (SDActivity's fragment_class_name), without starting it. */
	public static String nextScreen() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getStringExtra("fragment_class_name");
	}

	/** Taps a header item of the contacts tab. */
	public static Activity fromContacts(MainActivity main, int itemId) {
		tab(main, 2);
		fragment(main, Tab3Fragment.class).getView().findViewById(itemId).performClick();
		return next("the screen of the contacts tab");
	}

	/** The last toast's text. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Waits for the toast to show the text. */
	public static void waitToast(String text) {
		waitFor("the toast " + text, () -> text.equals(toast()));
	}

	/** Taps the view. */
	public static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** The row of the list showing the text; taps its view with the id. */
	public static void tapInRow(ListView list, String text, int id) {
		int i = rowWith(list, text);
		View row = list.getAdapter().getView(i, null, list);
		row.findViewById(id).performClick();
		idle();
	}

	public static void assertPush(JsonObject push, String tag, String type, String purpose) {
		assertEquals(tag, push.get("tag").getAsString());
		assertEquals(type, push.getAsJsonObject("json").get("type").getAsString());
		assertEquals(purpose, push.getAsJsonObject("json").get("purpose").getAsString());
	}

	public static JsonArray data(JsonObject reply, String key) {
		return reply.getAsJsonObject("data").getAsJsonArray(key);
	}
}
