/*
 * Drives the system notices screen against the server, from twelve seeded notices to where two
 * kinds of row lead. The screen is opened as the main tab opens it, then paged: the first load
 * must hold the newest ten in order (通知3 to 通知12). A pull to refresh then adds the two older
 * notices above them, and a second pull adds one row of type -1 at the top. Taps on rows check the
 * intents they start: the notice with a URL opens WebDefActivity with its title and URL, and the
 * type -1 row opens UserAuthInfoFragment for the user's uuid.
 */
package tv.galsalia.saonian.module.systemmsg;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;

import org.junit.Test;

import standin.server.StandInServer;
import standin.server.Store;
import standin.server.SystemNotices;
import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.systemmsg.bean.SystemMsg;
import tv.galsalia.saonian.module.user.ui.userinfo.auth.UserAuthInfoFragment;
import tv.galsalia.saonian.module.web.WebDefActivity;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class SystemMsgJobTest extends AppTestCase {

	private static SystemMsg item(ListView list, int i) {
		// The cast holds because the adapter's items are SystemMsg beans; i counts from the top,
		// so each pull shifts every index by the rows it adds above.
		return (SystemMsg) list.getAdapter().getItem(i);
	}

	/** Taps row i as it is drawn. */
	private static void tapRow(ListView list, int i) {
		// The row comes from the adapter's getView, not from the list's children, so it can be
		// tapped whether or not it is laid out.
		tap(list.getAdapter().getView(i, null, list), R.id.l_msg_root);
	}

	@Test
	public void noticesPageBackToTheVerificationReminderAndOpenTheirPages() {
		Activity main = mainTab("13800000061", 0);
		String uuid = new UserDataUtils(main).getUUID();
		String page = StandInServer.url("protocol.html");
		synchronized (Store.LOCK) {
			SystemNotices.Notice terms = SystemNotices.add(uuid, 1, "用户协议已更新，点击查看");
			terms.jz_message = "用户协议更新";
			terms.url = page;
			// Notices 2 to 12 add eleven to the first, twelve in all, so a first page of ten
			// leaves exactly two for the first pull.
			for (int i = 2; i <= 12; i++) {
				SystemNotices.add(uuid, 1, "通知" + i);
			}
		}
		// As Tab1's system row opens it.
		SDActivity.startActivity(main, null, SystemMsgFragment.class.getName());
		Activity notices = startNext();
		PullToRefreshListView pull = notices.findViewById(R.id.refresh_listview);
		ListView list = pull.getRefreshableView();
		waitFor("the newest notices", () -> list.getAdapter().getCount() == 10);
		assertEquals("通知3", item(list, 0).getContent());
		assertEquals("通知12", item(list, 9).getContent());
		pull.setRefreshing();
		waitFor("the older ones", () -> list.getAdapter().getCount() == 12);
		assertEquals("用户协议已更新，点击查看", item(list, 0).getContent());
		pull.setRefreshing();
		waitFor("the reminder", () -> list.getAdapter().getCount() == 13);
		assertEquals(-1, item(list, 0).getType());

		// Row 1 is the terms notice, pushed down one place by the reminder now at row 0.
		tapRow(list, 1);
		Intent web = started();
		assertEquals(WebDefActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("用户协议更新", web.getStringExtra("title"));
		assertEquals(page, web.getStringExtra("main_url"));
		tapRow(list, 0);
		Intent auth = started();
		assertEquals(UserAuthInfoFragment.class.getName(), auth.getStringExtra("fragment_class_name"));
		assertEquals(uuid, auth.getStringExtra("uuid"));
	}
}
