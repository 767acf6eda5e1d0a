/*
 * Drives the one-to-one chat screen end to end. A second user is registered on the server as an
 * OtherPhone, and `signIn` and `befriend` link that user to the signed-in one. Each chat is then
 * opened from the conversation list. Sent messages are checked from the other phone's side through
 * `received`, whose JSON carries a `tag` and a `content` object. The helpers `meAndLi` and
 * `chatWithLi` fill the shared fields `li`, `me` and `main`, so a test must call one of them
 * before it uses those fields. Voice notes are faked by writing bytes to the file path the app
 * gives its recorder service, and time only moves through `later`.
 */
package tv.galsalia.saonian.module.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import tv.galsalia.saonian.ChatTestCase;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.dbtools.DBUserMessageTools;
import tv.galsalia.saonian.module.chat.bean.ChatMessage;
import tv.galsalia.saonian.module.msgserver.bean.UserMessage;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.main.tab1.Tab1Fragment;

public class ChatSingleJobTest extends ChatTestCase {

	private OtherPhone li;
	private String me;
	private MainActivity main;

	/** Me and my friend 李四, on the main screen. */
	private void meAndLi() {
		li = OtherPhone.register("13800000002", "李四");
		me = signIn("13800000001", "张三", true);
		befriend(me, li.uuid);
		main = openMain();
	}

	/** Me and my friend 李四, who has just written; the chat with him opened from the conversation list. */
	private Activity chatWithLi() {
		meAndLi();
		// Waits until the friendship is in the local database before the friend writes, so his
		// message arrives from an established friend; `aStrangerCannotBeWrittenTo` shows how a
		// chat behaves without that link.
		waitUntil("the friends", () -> DBFriendTools.getInstance(main).getFriendWithID(li.uuid) != null);
		say(li, me, "在吗");
		return chatFromConversations(main, "在吗");
	}

	/**
	 * Reads the whole body served at a URL, so that what the server hands out for a message's URI
	 * can be compared byte for byte with what was sent.
	 */
	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void friendsTalkFromTheConversationList() {
		Activity chat = chatWithLi();
		assertTrue(texts(chat).contains("李四"));
		type(chat, R.id.et_msg, "在的");
		chat.findViewById(R.id.btn_send).performClick();
		// The reply must reach the friend's phone as an `IM:Text` message whose content carries
		// both the text and the sender's own display name.
		JsonObject sent = received(li, 1).get(0);
		assertEquals("IM:Text", sent.get("tag").getAsString());
		assertEquals("在的", content(sent).get("content").getAsString());
		assertEquals("张三", content(sent).getAsJsonObject("user").get("name").getAsString());

		say(li, me, "出来吃饭");
		waitFor("his answer", () -> texts(chat).contains("出来吃饭"));
		// A message from a third user must add its own row to the conversation list, stay out of
		// the open chat with the friend, and leave the friend's row in place.
		OtherPhone wang = OtherPhone.register("13800000003", "王五");
		say(wang, me, "借我点钱");
		ListView conversations = list(fragment(main, Tab1Fragment.class).getView());
		waitUntil("the other conversation", () -> rowWith(conversations, "借我点钱") >= 0);
		assertFalse(texts(chat).contains("借我点钱"));
		assertTrue(rowWith(conversations, "出来吃饭") >= 0);
	}

	@Test
	public void emojiPhotoVoiceLocationAndCard() throws Exception {
		Activity chat = chatWithLi();
		EditText input = chat.findViewById(R.id.et_msg);
		chat.findViewById(R.id.iv_face).performClick();
		waitFor("the emoji", () -> emojiGrid(chat) != null);
		emojiGrid(chat).getChildAt(0).performClick();
		// Code points are counted rather than chars because an emoji can take two UTF-16 chars;
		// the first grid cell must add exactly one emoji.
		assertEquals(1, input.getText().toString().codePointCount(0, input.getText().length()));
		// With one emoji typed, tapping the cell at index 20 must empty the field again, so that
		// cell acts as a delete key.
		emojiGrid(chat).getChildAt(20).performClick();
		assertEquals("", input.getText().toString());
		emojiGrid(chat).getChildAt(0).performClick();
		String emoji = input.getText().toString();
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(emoji, content(received(li, 1).get(0)).get("content").getAsString());

		// Writes a real 640x480 JPEG into the cache directory, so the picker's result points at an
		// existing file whose bytes can later be compared with the uploaded image.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		chat.findViewById(R.id.iv_add).performClick();
		chat.findViewById(R.id.tv_menu_photo).performClick();
		tap(dialog(chat, "select_photo"), "从相册选择");
		// No gallery app runs under Robolectric, so the ACTION_PICK request is answered by hand
		// with the photo's file URI and RESULT_OK.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		JsonObject image = received(li, 1).get(0);
		assertEquals("IM:Image", image.get("tag").getAsString());
		assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(content(image).get("imageUri").getAsString()));

		// Frames of the pulsing microphone would move the clock on by themselves: time is kept by hand here.
		ShadowChoreographer.setPaused(true);
		chat.findViewById(R.id.iv_voice).performClick();
		View mic = chat.findViewById(R.id.iv_voice_input);
		// The bytes begin with the AMR file header, followed by three payload bytes that the test
		// later expects back from the uploaded voice URI.
		byte[] voice = {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3};
		// Trace of the three recordings: a 500 ms press sends nothing, a 3500 ms press sends one
		// note with duration 3, and a press held for 61000 ms without release is cut off by the
		// app with a toast and sent with duration 60. That is why exactly two voice messages are
		// expected.
		press(mic, voice);
		later(500);
		release(mic);
		later(1000);
		press(mic, voice);
		later(3500);
		release(mic);
		later(1000);
		press(mic, voice);
		later(61000);
		List<JsonObject> voices = received(li, 2);
		assertEquals("录音超过最大时间", toast());
		assertEquals(3, content(voices.get(0)).get("duration").getAsInt());
		assertEquals(60, content(voices.get(1)).get("duration").getAsInt());
		assertArrayEquals(voice, fetch(content(voices.get(0)).get("uri").getAsString()));
		ShadowChoreographer.setPaused(false);

		// A simulated GPS fix, needed before the map screen can report it has a location; only the
		// latitude is checked, to within 1e-9.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.99);
		here.setLongitude(116.31);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) chat.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		chat.findViewById(R.id.iv_add).performClick();
		chat.findViewById(R.id.tv_menu_local).performClick();
		Activity map = startNext();
		waitFor("the location", () -> texts(map).contains("定位成功"));
		type(map, R.id.et_poi, "北京大学");
		tap(map.getWindow().getDecorView(), "发送");
		// Carries the map activity's result back into the chat, which then sends the location with
		// the typed place name as `poi`.
		returnResult(map, chat);
		JsonObject place = content(received(li, 1).get(0));
		assertEquals(39.99, place.get("latitude").getAsDouble(), 1e-9);
		assertEquals("北京大学", place.get("poi").getAsString());

		chat.findViewById(R.id.iv_add).performClick();
		chat.findViewById(R.id.tv_menu_card).performClick();
		// Picking the friend in the card dialog sends his own card to him, tagged `APP:UserCard`,
		// whose text is the name wrapped in the `[名片:...]` form.
		ListView friends = dialog(chat, "select_friend_dialog").findViewById(R.id.lv_list);
		tapRow(friends, "李四");
		JsonObject card = received(li, 1).get(0);
		assertEquals("APP:UserCard", card.get("tag").getAsString());
		assertEquals("[名片:李四]", content(card).get("msg").getAsString());
	}

	@Test
	public void historyIsPagedFifteenAtATimeWithTimeRows() {
		meAndLi();
		// Twenty numbered messages are stored. The first ten in the stored list are then moved
		// back exactly one day (24 * 3600 * 1000 = 86,400,000 ms), so the history spans two days
		// and needs two time rows.
		for (int i = 1; i <= 20; i++) {
			say(li, me, "第" + i + "条");
		}
		DBUserMessageTools history = DBUserMessageTools.getInstance(main);
		waitUntil("the history", () -> history.queryWithUserID(li.uuid, 0).size() == 20);
		List<UserMessage> stored = history.queryWithUserID(li.uuid, 0);
		for (int i = 0; i < 10; i++) {
			UserMessage m = stored.get(i);
			m.setMsg_time(String.valueOf(Long.parseLong(m.getMsg_time()) - 24 * 3600 * 1000L));
			history.updateUserMessage(m);
		}
		Activity chat = chatFromConversations(main, "第20条");
		PullToRefreshListView pull = chat.findViewById(R.id.refresh_listview);
		ListView rows = pull.getRefreshableView();
		// The newest page is 15 adapter rows including one time row; message 7 is the oldest shown
		// and message 6 is not yet loaded.
		waitFor("the newest page", () -> rows.getAdapter().getCount() == 15);
		assertTrue(rowWith(rows, "第7条") >= 0);
		assertEquals(-1, rowWith(rows, "第6条"));
		assertEquals(1, timeRows(rows));

		// Scrolls to the top and lets the list settle before pulling, so the gesture is taken as a
		// pull for older history.
		rows.setSelection(0);
		later(100);
		pullDown(pull);
		// After the older page, 22 rows means all 20 messages plus 2 time rows, and the first
		// message must sit below the row for the previous day.
		waitFor("the older page", () -> rows.getAdapter().getCount() == 22);
		assertEquals(2, timeRows(rows));
		assertTrue(rowWith(rows, "第1条") > rowWith(rows, "昨天"));
	}

	/**
	 * Counts adapter items whose message type is the INFORMATION type, which the chat uses for its
	 * time rows; every item must be a `ChatMessage`, or the cast fails.
	 */
	private static int timeRows(ListView rows) {
		int n = 0;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((ChatMessage) rows.getAdapter().getItem(i)).getMsg_type() == MessageUtil.getMsgType(MessageUtil.MSG_TYPE.INFORMATION)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void aStrangerCannotBeWrittenTo() {
		OtherPhone wang = OtherPhone.register("13800000003", "王五");
		me = signIn("13800000001", "张三", true);
		main = openMain();
		say(wang, me, "认识一下？");
		// No `befriend` call here: the chat is with a stranger, and sending must neither add a row
		// nor reach his phone within a second.
		Activity chat = chatFromConversations(main, "认识一下？");
		ListView rows = list(chat);
		int shown = rows.getAdapter().getCount();
		type(chat, R.id.et_msg, "好啊");
		chat.findViewById(R.id.btn_send).performClick();
		later(1000);
		assertEquals(shown, rows.getAdapter().getCount());
		assertEquals(0, wang.poll().size());
	}

	/**
	 * Returns null until the emoji panel has laid out a non-empty grid, which is why callers wait
	 * on it first.
	 */
	private static GridView emojiGrid(Activity chat) {
		return find((ViewGroup) chat.findViewById(R.id.emoji_face));
	}

	/**
	 * Depth-first search that checks each child before that child's descendants and skips grids
	 * with no children. It returns the first filled `GridView`, or null when there is none.
	 */
	private static GridView find(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			if (c instanceof GridView && ((GridView) c).getChildCount() > 0) {
				return (GridView) c;
			}
			GridView inner = c instanceof ViewGroup ? find((ViewGroup) c) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	/** Holds the microphone button down; the recorder the app starts writes these bytes. */
	private static void press(View mic, byte[] sound) throws Exception {
		long t = SystemClock.uptimeMillis();
		mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Intent recorder = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		File file = new File(recorder.getStringExtra("path"));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), sound);
	}

	/**
	 * Lifts the finger at the same point as `press` and at the current uptime; the held duration
	 * comes from `later` calls made between the two.
	 */
	private static void release(View mic) {
		long t = SystemClock.uptimeMillis();
		mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
	}
}
