package tv.galsalia.saonian.module.main.tab2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.junit.Test;

import standin.server.ChatGroups;
import standin.server.ImRelay;
import standin.server.Store;
import tv.galsalia.saonian.ChatTestCase;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.dbtools.DBGroupTools;
import tv.galsalia.saonian.module.chat.ChatGroupFragment;
import tv.galsalia.saonian.module.main.MainActivity;

public class Tab2JobTest extends ChatTestCase {

	@Test
	public void groupConversationsOpenTheGroupChat() {
		OtherPhone li = OtherPhone.register("13800000002", "李四");
		String me = signIn("13800000001", "张三", true);
		String sn;
		synchronized (Store.LOCK) {
			ChatGroups.Group g = ChatGroups.create(me, "篮球队");
			g.join(li.uuid);
			sn = g.sn;
		}
		MainActivity main = openMain();
		waitUntil("the groups", () -> DBGroupTools.getInstance(main).queryWithGroupID(sn) != null);

		TextMessage text = new TextMessage("今晚训练");
		text.setUserInfo(new UserInfo(li.uuid, li.name, null));
		li.send(ImRelay.GROUP, sn, text);
		tab(main, 1);
		ListView rows = list(fragment(main, Tab2Fragment.class).getView());
		waitUntil("the group row", () -> rowWith(rows, "今晚训练") >= 0);
		assertTrue(rowWith(rows, "篮球队") >= 0);

		tapRow(rows, "篮球队");
		Activity chat = startNext();
		assertNotNull(fragment(chat, ChatGroupFragment.class));
		assertTrue(texts(chat).contains("篮球队"));
		waitFor("the message", () -> texts(chat).contains("今晚训练"));
	}
}
