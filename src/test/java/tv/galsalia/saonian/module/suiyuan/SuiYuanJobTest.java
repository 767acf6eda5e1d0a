/*
 * Tests the random-match chat against the server, with a second phone searching through server
 * actions. The helpers open the feature past its two guide pages, which starts a search, and they
 * change the birthplace filter and restart, confirming the restart dialog. The test checks that
 * two users meet only when each fits the other's filters, that messages pass both ways under a
 * chosen name and the id "-1", and that "换一个" tells the partner and searches again. It also checks
 * that the partner leaving shows in the chat, and that closing from the back dialog removes the
 * user from the pool.
 */
package tv.galsalia.saonian.module.suiyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.server.Store;
import tv.galsalia.saonian.ChatTestCase;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class SuiYuanJobTest extends ChatTestCase {

	/**
	 * Text of the dialog that asks before starting again; both the filter change and "换一个" show
	 * it.
	 */
	private static final String AGAIN = "再见或许再也不见，你确定另觅良缘？";
	/**
	 * The other phone; it is set by me(), so me() must run before any helper that uses it.
	 */
	private OtherPhone her;

	/** Signs me in (a man from 北京, 110000); she is a woman from 北京 on the server, searching through it. */
	private String me() {
		her = OtherPhone.register("13800000002", "小红");
		synchronized (Store.LOCK) {
			Store.byUuid(her.uuid).sex = "0";
		}
		return signIn("13800000001", "张三", true);
	}

	/** She searches for this sex ("1" a man, "0" a woman), through the server. */
	private void herSearch(String sex) {
		as(her.uuid, "search_suiyuan", "sex", sex);
	}

	/** What reached her phone since her last look. */
	private List<JsonObject> herInbox() {
		List<JsonObject> got = new ArrayList<>();
		// Each polled element is turned into its content object, and the element's tag is copied
		// into it as "tag", so callers see both in one object.
		for (JsonElement e : her.poll()) {
			got.add(content(e.getAsJsonObject()));
			got.get(got.size() - 1).addProperty("tag", e.getAsJsonObject().get("tag").getAsString());
		}
		return got;
	}

	/** From the launcher to 发现 → 随缘, through both guide pages, which starts the search. */
	private static Activity openAndStart() {
		MainActivity main = openMain();
		tab(main, 3);
		main.findViewById(R.id.item_suiyuan).performClick();
		Activity a = startNext();
		// The guide view shows page_1, then page_2, and is hidden after the second press, which
		// also starts the search.
		View guide = a.findViewById(R.id.iv_yindao);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals("page_1", guide.getTag());
		a.findViewById(R.id.btn_chat_next).performClick();
		assertEquals("page_2", guide.getTag());
		a.findViewById(R.id.btn_chat_next).performClick();
		assertEquals(View.GONE, guide.getVisibility());
		// The search starts wanting a woman by default.
		assertTrue(((RadioButton) a.findViewById(R.id.rb_sex_woman)).isChecked());
		// The button label changes to "换一个" once the search is running.
		waitFor("the search", () -> "换一个".equals(((Button) a.findViewById(R.id.btn_chat_next)).getText().toString()));
		assertEquals("缘分在向你款款走来~", toast());
		assertTrue("the chat rows have room above the input bar", list(a).getHeight() > 0);
		return a;
	}

	/** 籍贯 = my own province, 同省 (rb_1) or 外省 (rb_2); then starts again, which asks first. */
	private static void birthplaceFilter(Activity a, int range) {
		// Opens the filter panel only when it is hidden, since a second click on the switch button
		// could toggle it.
		if (a.findViewById(R.id.v_switch).getVisibility() != View.VISIBLE) {
			a.findViewById(R.id.btn_chat_switch).performClick();
		}
		tap(a, R.id.rb_tab2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.v_tab2).getVisibility());
		assertTrue("the filter panel has room on the screen", a.findViewById(R.id.v_switch).getHeight() > 0);
		a.findViewById(R.id.btn_birth_place).performClick();
		a.findViewById(range).performClick();
		tap(a, R.id.btn_ok);
		// Changing the filter restarts the search, which asks first; the second button confirms.
		confirm(AGAIN, R.id.dialog_tv_basic_btn2);
		settle();
	}

	private static void waitMatch(Activity a, String count) {
		// tv_chat_num counts the matches so far, so the expected text rises from "1" to "2"
		// through the test.
		waitFor("match " + count, () -> count.equals(((TextView) a.findViewById(R.id.tv_chat_num)).getText().toString()));
	}

	@Test
	public void guideFiltersMatchChatNextAndClose() {
		String me = me();
		Activity a = openAndStart();
		// nobody matched yet: the overlay on the input bar takes a touch there and says why
		int[] at = new int[2];
		a.findViewById(R.id.et_msg).getLocationInWindow(at);
		// Touches one pixel inside the input bar's top-left corner, in window coordinates, so the
		// overlay over it receives the touch.
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
		assertEquals("严于律己，宽以待人，放宽条件试一试~", toast());
		// Only users who fit each other's filters meet.
		herSearch("0");
		birthplaceFilter(a, R.id.rb_2);
		herSearch("1");
		assertTrue("she wants a woman, then I want someone from outside 北京", herInbox().isEmpty());
		birthplaceFilter(a, R.id.rb_1);
		waitMatch(a, "1");
		View popup = popup();
		type(popup, R.id.et_name, "路人甲");
		// The name typed in the popup is the one she sees on my messages.
		popup.findViewById(R.id.btn_ok).performClick();
		JsonObject matched = herInbox().get(0);
		assertEquals("APP:Suiyuan", matched.get("tag").getAsString());
		// The match notice carries type "1" and my id as target_id.
		assertEquals("1", matched.get("type").getAsString());
		assertEquals(me, matched.get("target_id").getAsString());

		// the anonymous chat, both ways
		type(a, R.id.et_msg, "你好");
		a.findViewById(R.id.btn_send).performClick();
		List<JsonObject> got = new ArrayList<>();
		// addAll returns true only when something was added, so this polls until at least one
		// message arrives and keeps it in got.
		waitUntil("my text at her phone", () -> got.addAll(herInbox()));
		assertEquals("你好", got.get(0).get("content").getAsString());
		assertEquals("路人甲", got.get(0).getAsJsonObject("user").get("name").getAsString());
		// My real id is not sent: messages in this chat carry "-1" as the sender id.
		assertEquals("-1", got.get(0).getAsJsonObject("user").get("id").getAsString());
		TextMessage reply = new TextMessage("你也好");
		reply.setUserInfo(new UserInfo("-1", "匿名", null));
		reply.setExtra("{\"type\":\"2\"}");
		her.send("PRIVATE", me, reply);
		ListView chat = list(a);
		waitFor("her reply", () -> rowWith(chat, "你也好") >= 0);

		// 换一个: she is told, I search again and meet her again; then she leaves
		tap(a, R.id.btn_chat_next);
		confirm(AGAIN, R.id.dialog_tv_basic_btn2);
		waitUntil("her notice", () -> got.addAll(herInbox()));
		assertEquals("2", got.get(1).get("type").getAsString());
		assertEquals("对方已退出随缘", got.get(1).get("msg").getAsString());
		herSearch("1");
		// Meeting her again raises the match count to "2".
		waitMatch(a, "2");
		assertEquals(me, herInbox().get(0).get("target_id").getAsString());
		popup().findViewById(R.id.btn_ok).performClick();
		as(her.uuid, "quit_suiyuan");
		waitFor("her leaving", () -> rowWith(chat, "对方已退出随缘") >= 0);

		// 换一个 without a partner searches at once; back, 关闭 leaves the pool and the screen
		a.findViewById(R.id.btn_chat_next).performClick();
		// Without a partner, "换一个" starts a new search at once, with no confirmation dialog.
		waitFor("the search", () -> new UserDataUtils(a).isSuiyuan());
		a.onBackPressed();
		idle();
		// The first dialog button is "关闭", which leaves the pool and finishes the screen.
		confirm("“关闭”彻底离开随缘", R.id.dialog_tv_basic_btn1);
		waitFor("closing", a::isFinishing);
		herSearch("1");
		assertTrue(herInbox().isEmpty());
	}

	/**
	 * Checks that the dialog from dialog() contains the text, clicks the given button and idles so
	 * its effect is in place before the next step.
	 */
	private static void confirm(String text, int button) {
		Dialog d = dialog();
		assertTrue(((TextView) d.findViewById(R.id.dialog_tv_basic_text)).getText().toString().contains(text));
		d.findViewById(button).performClick();
		idle();
	}
}
