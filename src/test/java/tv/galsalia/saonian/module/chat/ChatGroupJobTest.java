/*
 * Checks that a group chat shows members by name or as anonymous and sends the app user's messages
 * both ways. The group and its members are created directly in the server store, the other members
 * post into it through the relay, and the app's three sends are then read back from each member's
 * queue.
 */
package tv.galsalia.saonian.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.junit.Test;

import java.util.List;

import standin.server.ChatGroups;
import standin.server.ImRelay;
import standin.server.Store;
import tv.galsalia.saonian.ChatTestCase;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.dbtools.DBGroupTools;
import tv.galsalia.saonian.module.main.MainActivity;

public class ChatGroupJobTest extends ChatTestCase {

	/**
	 * Sends into a group, with id and name chosen freely so a member can post as "-1"; the extra
	 * field supplies place and school for the row.
	 */
	private static void say(OtherPhone from, String sn, String id, String name, String text) {
		TextMessage m = new TextMessage(text);
		m.setUserInfo(new UserInfo(id, name, null));
		m.setExtra("{\"type\":\"1\",\"sex\":\"1\",\"place\":\"北京市\",\"school\":\"北京大学\"}");
		from.send(ImRelay.GROUP, sn, m);
	}

	@Test
	public void membersTalkAnonymouslyOrByName() {
		OtherPhone li = OtherPhone.register("13800000002", "李四");
		OtherPhone wang = OtherPhone.register("13800000003", "王五");
		String me = signIn("13800000001", "张三", true);
		String sn;
		// The group is made under the store lock, before the app starts, so the app loads it at
		// startup.
		synchronized (Store.LOCK) {
			ChatGroups.Group g = ChatGroups.create(me, "篮球队");
			g.join(li.uuid);
			g.join(wang.uuid);
			sn = g.sn;
		}
		MainActivity main = openMain();
		waitUntil("the groups", () -> DBGroupTools.getInstance(main).queryWithGroupID(sn) != null);
		say(li, sn, li.uuid, "李四", "今晚训练");
		say(wang, sn, "-1", "神秘人", "我不去");
		Activity chat = groupChatFromConversations(main, "篮球队", "我不去");
		assertNotNull(fragment(chat, ChatGroupFragment.class));
		assertTrue(texts(chat).contains("篮球队"));
		ListView rows = list(chat);
		waitFor("the messages", () -> rowWith(rows, "我不去") >= 0);
		View named = rows.getAdapter().getView(rowWith(rows, "今晚训练"), null, rows);
		assertEquals("李四", ((TextView) named.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("北京市", ((TextView) named.findViewById(R.id.tv_place)).getText().toString());
		assertEquals("北京大学", ((TextView) named.findViewById(R.id.tv_school)).getText().toString());
		// The row for sender "-1" shows the given name but leaves the school empty, unlike the
		// named row.
		View masked = rows.getAdapter().getView(rowWith(rows, "我不去"), null, rows);
		assertEquals("神秘人", ((TextView) masked.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("", ((TextView) masked.findViewById(R.id.tv_school)).getText().toString());

		EditText input = chat.findViewById(R.id.et_msg);
		input.setText("都来");
		// The first send goes out under the user's own name.
		chat.findViewById(R.id.btn_send).performClick();
		CheckBox anonymous = chat.findViewById(R.id.cb_niming);
		assertEquals(View.VISIBLE, anonymous.getVisibility());
		anonymous.performClick();
		// Checking the anonymous box asks for an alias in a popup; the next send uses it.
		type(popup(), R.id.et_name, "小透明");
		popup().findViewById(R.id.btn_ok).performClick();
		input.setText("谁是小透明");
		chat.findViewById(R.id.btn_send).performClick();
		// Unchecking the box switches back to the real name for the next send.
		anonymous.performClick();
		input.setText("是我");
		chat.findViewById(R.id.btn_send).performClick();

		// Expected senders of the app's three sends in order: the user, then "-1" under the alias,
		// then the user again.
		String[][] senders = {{me, "张三"}, {"-1", "小透明"}, {me, "张三"}};
		for (OtherPhone member : new OtherPhone[] {li, wang}) {
			// Each member gets four messages, and only the last three are the app's sends; the
			// first is skipped.
			List<JsonObject> got = received(member, 4).subList(1, 4);
			for (int i = 0; i < 3; i++) {
				assertEquals(sn, got.get(i).get("target_id").getAsString());
				JsonObject user = content(got.get(i)).getAsJsonObject("user");
				assertEquals(senders[i][0], user.get("id").getAsString());
				assertEquals(senders[i][1], user.get("name").getAsString());
			}
		}
	}
}
