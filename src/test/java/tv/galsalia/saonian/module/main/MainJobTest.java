/*
 * Checks the main screen's tab bar: its six labels, and the unread badges after a chat message, a
 * friend request and a Suiyuan push reach the signed-in user. badge() reads a tab's tv_tab_count
 * and gives an empty result when that view is hidden, so the hidden group badge can be compared
 * directly.
 */
package tv.galsalia.saonian.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import standin.server.ImRelay;
import standin.server.Store;
import tv.galsalia.saonian.ChatTestCase;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.main.tab3.Tab3Fragment;

public class MainJobTest extends ChatTestCase {

	private static String badge(MainActivity main, int tabId) {
		TextView count = main.findViewById(tabId).findViewById(R.id.tv_tab_count);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	@Test
	public void fiveTabsWithUnreadBadges() {
		OtherPhone li = OtherPhone.register("13800000002", "李四");
		String me = signIn("13800000001", "张三", true);
		MainActivity main = openMain();
		assertTrue(texts(main).containsAll(java.util.Arrays.asList("骚年", "消息", "群聊", "通讯录", "发现", "我")));

		say(li, me, "你好");
		synchronized (Store.LOCK) {
			// The friend request and the Suiyuan notice are pushed straight through ImRelay under
			// Store.LOCK, as JSON strings in the form the app reads.
			ImRelay.push(me, ImRelay.PRIVATE, li.uuid, "APP:AgreeFriend", "{\"type\":\"1\",\"purpose\":\"1\",\"other_id\":\"9\","
					+ "\"message\":\"我是李四\",\"uuids\":\"\",\"user\":{\"id\":\"" + li.uuid + "\",\"name\":\"李四\"}}");
			ImRelay.push(me, ImRelay.PRIVATE, "-1", "APP:Suiyuan", "{\"type\":\"1\",\"target_id\":\"" + li.uuid + "\",\"sex\":\"1\"}");
		}
		// Only the find badge is awaited. The message badge is expected from li's chat, the
		// contacts badge from the friend request, and the group badge stays hidden.
		waitUntil("the badges", () -> badge(main, R.id.main_tab_find).equals("1"));
		assertEquals("1", badge(main, R.id.main_tab_msg));
		assertEquals("", badge(main, R.id.main_tab_group));
		assertEquals("1", badge(main, R.id.main_tab_contacts));

		// Tab index 2 shows Tab3Fragment, which holds the friend-requests entry and the contacts
		// header.
		tab(main, 2);
		assertFalse(fragment(main, Tab3Fragment.class).isHidden());
		assertTrue(texts(main).contains("好友申请管理"));
		assertTrue(texts(main).contains("通讯录"));
	}
}
