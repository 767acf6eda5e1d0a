package tv.galsalia.saonian.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.server.Social;
import standin.server.Store;
import tv.galsalia.saonian.ChatTestCase;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.main.tab1.Tab1Fragment;

public class ChatSingleJobTest extends ChatTestCase {

	@Test
	public void friendsTalkFromTheConversationList() {
		OtherPhone li = OtherPhone.register("13800000002", "李四");
		String me = signIn("13800000001", "张三", true);
		synchronized (Store.LOCK) {
			Social.befriend(me, li.uuid);
		}
		MainActivity main = openMain();
		waitUntil("the friends", () -> DBFriendTools.getInstance(main).getFriendWithID(li.uuid) != null);

		TextMessage hello = new TextMessage("在吗");
		hello.setUserInfo(new UserInfo(li.uuid, li.name, null));
		li.send("PRIVATE", me, hello);
		ListView conversations = list(fragment(main, Tab1Fragment.class).getView());
		waitUntil("the conversation row", () -> rowWith(conversations, "在吗") >= 0);
		tapRow(conversations, "在吗");

		Activity chat = startNext();
		assertTrue(texts(chat).contains("李四"));
		waitFor("the history", () -> texts(chat).contains("在吗"));
		((EditText) chat.findViewById(R.id.et_msg)).setText("在的");
		chat.findViewById(R.id.btn_send).performClick();
		List<JsonObject> got = new ArrayList<>();
		waitUntil("the reply at the other phone", () -> {
			for (com.google.gson.JsonElement e : li.poll()) {
				got.add(e.getAsJsonObject());
			}
			return !got.isEmpty();
		});
		assertEquals("IM:Text", got.get(0).get("tag").getAsString());
		assertTrue(got.get(0).get("content").getAsString().contains("在的"));
	}
}
