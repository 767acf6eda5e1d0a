/*
 * Checks the contacts tab's friend list: its sort order and section titles, that the order holds
 * when the tab is shown again, the friend-request badge, and the side bar that jumps to a letter.
 * rows() flattens the list into section titles and names from the top down, so the whole expected
 * order can be compared in one assertion. Friends are made on the server with befriend and read
 * back from DBFriendTools, where one of them is starred locally before the tab is opened.
 */
package tv.galsalia.saonian.module.main.tab3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.server.ImRelay;
import standin.server.Social;
import standin.server.Store;
import tv.galsalia.saonian.ChatTestCase;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.module.friend.NewFriendListFragment;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.main.bean.Friend;
import tv.galsalia.saonian.view.sortlistview.SideBar;

public class Tab3JobTest extends ChatTestCase {

	/** The names the list shows, with the section titles before them, top down. */
	private static List<String> rows(ListView lv) {
		List<String> out = new ArrayList<>();
		// Each row adds its title first when tv_sort_title is visible, so each title appears once,
		// just before the first name in its section.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView title = row.findViewById(R.id.tv_sort_title);
			if (title.getVisibility() == View.VISIBLE) {
				out.add(title.getText().toString());
			}
			out.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		}
		return out;
	}

	/** The friends by the pinyin of their remark or name, the starred ones first, other first characters last (#). */
	@Test
	public void friendsSortedByPinyinWithTheStarredFirst() {
		String me = signIn("13800000001", "张三", true);
		// The names cover each sorting case: Chinese names, a Latin name, a leading digit and a
		// leading underscore.
		String[] names = {"王五", "李四", "阿强", "张伟", "Bob", "3号", "吕布", "_x"};
		String[] uuids = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			// Phones run from 13800000010 to 13800000017, made by appending the index to the
			// prefix.
			uuids[i] = OtherPhone.register("1380000001" + i, names[i]).uuid;
		}
		befriend(me, uuids);
		synchronized (Store.LOCK) {
			// li is shown and sorted by the note 老李 instead of his name.
			Social.friend(me, uuids[1]).note = "老李";
			// A pending friend request from wang gives the request badge its count of 1.
			ImRelay.push(me, ImRelay.PRIVATE, uuids[0], "APP:AgreeFriend", "{\"type\":\"1\",\"purpose\":\"1\",\"other_id\":\"9\","
					+ "\"message\":\"加个好友\",\"uuids\":\"\",\"user\":{\"id\":\"" + uuids[0] + "\",\"name\":\"王五\"}}");
		}
		MainActivity main = openMain();
		DBFriendTools friends = DBFriendTools.getInstance(main);
		waitUntil("the friends", () -> friends.queryAll().size() == names.length);
		Friend star = friends.getFriendWithID(uuids[3]);
		// The star is set in the local table only. 张伟 then heads the list under 星标用户 and is not
		// repeated under any letter.
		star.setIs_markfriend(true);
		friends.insertWithFirendID(star);

		tab(main, 2);
		View tab3 = fragment(main, Tab3Fragment.class).getView();
		ListView lv = tab3.findViewById(R.id.lv_list);
		// 阿强 goes under A by pinyin and Bob under B. 老李 comes before 吕布 within L. 3号 and _x start
		// with no letter and end up under #.
		List<String> sorted = List.of("星标用户", "张伟", "A", "阿强", "B", "Bob", "L", "老李", "吕布", "W", "王五", "#", "3号", "_x");
		waitUntil("the list", () -> rows(lv).size() == sorted.size());
		assertEquals(sorted, rows(lv));
		// shown again, the tab sorts the list again: it stays as it was
		tab(main, 0);
		tab(main, 2);
		assertEquals(sorted, rows(lv));
		TextView badge = tab3.findViewById(R.id.tv_no_read_msg_friend);
		waitUntil("the request badge", () -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));

		SideBar bar = tab3.findViewById(R.id.side_bar);
		String[] letters = {"↑", "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
				"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
		// The side bar splits its height evenly among the 29 letters, and index 24 is W. Adding
		// 0.5 aims at the middle of that slot, so a touch at y = 24.5 × height / 29 lands on W.
		float y = (24 + 0.5f) * bar.getHeight() / letters.length;
		bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("W", ((TextView) tab3.findViewById(R.id.tv_dialog)).getText().toString());
		idle();
		// The jump selects the first W row. Counting from the first row after the headers, 张伟 is
		// 0, 阿强 1, Bob 2, 老李 3, 吕布 4 and 王五 5, which gives headers + 5.
		assertEquals(lv.getHeaderViewsCount() + 5, lv.getSelectedItemPosition());

		tab3.findViewById(R.id.item_new_friend).performClick();
		Activity requests = startNext();
		assertNotNull(fragment(requests, NewFriendListFragment.class));
	}
}
