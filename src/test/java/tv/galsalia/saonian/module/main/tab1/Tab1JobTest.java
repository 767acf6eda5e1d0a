/*
 * Follows the system-messages row on the first tab. Notices added on the server appear as one row,
 * whose unread count is kept in DBMessageTools under message id "-1" and kind 0. Opening that row
 * sets the count to 0, and a notice added later counts up from 0 again. The waits are needed
 * because the notices reach the list asynchronously.
 */
package tv.galsalia.saonian.module.main.tab1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import standin.server.Store;
import standin.server.SystemNotices;
import tv.galsalia.saonian.ChatTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.systemmsg.SystemMsgFragment;

public class Tab1JobTest extends ChatTestCase {

	@Test
	public void theSystemRowCountsNewSystemMessagesAndOpensThem() {
		String me = signIn("13800000001", "张三", true);
		synchronized (Store.LOCK) {
			SystemNotices.add(me, 1, "欢迎来到骚年");
			SystemNotices.add(me, 1, "你的学籍认证已通过");
		}
		MainActivity main = openMain();
		ListView rows = list(fragment(main, Tab1Fragment.class).getView());
		waitUntil("the system row", () -> rowWith(rows, "你的学籍认证已通过") >= 0);
		View row = rows.getAdapter().getView(rowWith(rows, "系统消息"), null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_no_show_msg).getVisibility());
		// Two notices were added, so the row counts 2 unread.
		assertEquals(2, (int) DBMessageTools.getInstance(main).queryWithMsgID("-1", 0).get(0).getNot_read_msg_num());

		tapRow(rows, "系统消息");
		Activity system = startNext();
		assertNotNull(fragment(system, SystemMsgFragment.class));
		// Opening the system messages resets the count to 0.
		assertEquals(0, (int) DBMessageTools.getInstance(main).queryWithMsgID("-1", 0).get(0).getNot_read_msg_num());

		synchronized (Store.LOCK) {
			SystemNotices.add(me, 1, "李四请你为他认证");
		}
		// Switching away and back to tab 0 is the step after which the new notice is expected in
		// the list.
		tab(main, 1);
		tab(main, 0);
		waitUntil("the new one only", () -> rowWith(rows, "李四请你为他认证") >= 0);
		// Only the notice added after the reset is counted: 1, not 3.
		assertEquals(1, (int) DBMessageTools.getInstance(main).queryWithMsgID("-1", 0).get(0).getNot_read_msg_num());
	}
}
