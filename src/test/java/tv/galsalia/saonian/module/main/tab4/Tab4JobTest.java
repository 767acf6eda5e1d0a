/*
 * Checks the discover tab: its three entries, the unread badge that a Suiyuan push raises, and
 * what each entry opens. The push goes through ImRelay under Store.LOCK from sender "-1". The
 * badge is awaited because the push reaches the app asynchronously.
 */
package tv.galsalia.saonian.module.main.tab4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import standin.server.ImRelay;
import standin.server.Store;
import tv.galsalia.saonian.ChatTestCase;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.recommend.RecommendFragment;
import tv.galsalia.saonian.module.suiyuan.SuiYuanChatFragment;

public class Tab4JobTest extends ChatTestCase {

	@Test
	public void discoverEntriesWithTheSuiyuanBadge() {
		OtherPhone li = OtherPhone.register("13800000002", "李四");
		String me = signIn("13800000001", "张三", true);
		MainActivity main = openMain();
		tab(main, 3);
		View tab4 = fragment(main, Tab4Fragment.class).getView();
		assertTrue(texts(main).containsAll(java.util.List.of("随缘", "推荐骚年", "我的推荐")));
		TextView badge = tab4.findViewById(R.id.tv_no_read_msg_find);
		// Before any push, the badge is hidden.
		assertEquals(View.GONE, badge.getVisibility());

		synchronized (Store.LOCK) {
			ImRelay.push(me, ImRelay.PRIVATE, "-1", "APP:Suiyuan", "{\"type\":\"1\",\"target_id\":\"" + li.uuid + "\",\"sex\":\"0\"}");
		}
		waitUntil("the badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());

		tab4.findViewById(R.id.item_tuijian).performClick();
		// The recommend entry opens a dialog, not an activity. The dialog is dismissed so the next
		// clicks reach the tab.
		assertTrue(dialog().isShowing());
		dialog().dismiss();
		tab4.findViewById(R.id.item_suiyuan).performClick();
		// startNext() starts the activity the click asked for, and the fragment it holds
		// identifies which screen opened.
		assertNotNull(fragment(startNext(), SuiYuanChatFragment.class));
		tab4.findViewById(R.id.item_my_tuijian).performClick();
		assertNotNull(fragment(startNext(), RecommendFragment.class));
	}
}
