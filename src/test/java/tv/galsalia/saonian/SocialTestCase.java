/*
 * Steps shared by the friend and group tests, layered on the chat helpers. pushes collects
 * whatever has reached another user; fromContacts, newGroup and conditionSearch walk from the
 * contacts tab to the screens that pick users; tapInRow and assertPush check a row or a relayed
 * message. Each screen helper clicks a view and then takes the activity that the click started.
 */
package tv.galsalia.saonian;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import tv.galsalia.saonian.module.group.create.GroupUserSelectBaseFragnmet;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.main.tab3.Tab3Fragment;

/** Steps of the friend and group jobs: the other users' phones, screens opened from the app. */
public abstract class SocialTestCase extends ChatTestCase {

	/** The messages that reached the other phone, after waiting for at least one. */
	public static List<JsonObject> pushes(OtherPhone who) {
		// Unlike received, this needs no exact count: it takes every message present once at least
		// one has arrived.
		List<JsonObject> got = new ArrayList<>();
		waitUntil("a push to " + who.name, () -> {
			for (JsonElement e : who.poll()) {
				got.add(e.getAsJsonObject());
			}
			return !got.isEmpty();
		});
		return got;
	}

	/** Taps a header item of the contacts tab. */
	public static Activity fromContacts(MainActivity main, int itemId) {
		// Index 2 is the tab holding Tab3Fragment, whose header contains the item ids.
		tab(main, 2);
		fragment(main, Tab3Fragment.class).getView().findViewById(itemId).performClick();
		return next("the screen of the contacts tab");
	}

	/** The new group screen, from the first row of the contacts tab's groups list. */
	public static Activity newGroup(MainActivity main) {
		Activity groups = fromContacts(main, R.id.item_group);
		// The row view is built from the adapter and clicked directly, so the list never has to be
		// laid out.
		list(groups).getAdapter().getView(0, null, list(groups)).performClick();
		return next("the new group screen");
	}

	/** The condition search, from the menu of a friend picker (a new group's, or a group's invitation). */
	public static Activity conditionSearch(Activity picker) {
		// The right button of the picker's header opens a popup; its switch button starts the
		// condition search.
		fragment(picker, GroupUserSelectBaseFragnmet.class).getHeadView().getButtonRight().performClick();
		popup().findViewById(R.id.btn_switch).performClick();
		return next("the condition search");
	}

	/** The row of the list showing the text; taps its view with the id. */
	public static void tapInRow(ListView list, String text, int id) {
		int i = rowWith(list, text);
		// A fresh row view is built for the found index, so the tap reaches that row's own child
		// view.
		View row = list.getAdapter().getView(i, null, list);
		tap(row, id);
	}

	public static void assertPush(JsonObject push, String tag, String type, String purpose) {
		// The tag is on the relayed message itself, while type and purpose are inside its parsed
		// JSON content.
		assertEquals(tag, push.get("tag").getAsString());
		assertEquals(type, content(push).get("type").getAsString());
		assertEquals(purpose, content(push).get("purpose").getAsString());
	}
}
