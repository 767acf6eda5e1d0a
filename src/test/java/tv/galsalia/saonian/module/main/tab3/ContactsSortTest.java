package tv.galsalia.saonian.module.main.tab3;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.module.main.bean.Friend;
import tv.galsalia.saonian.utils.Config;

public class ContactsSortTest extends AppTestCase {

	@Test
	public void contactsAreSortedByPinyinWithStarredFirstAndOthersLast() {
		signIn("13800000041", "我", false);
		String[][] friends = {{"张三", null}, {"李四", "1"}, {"阿强", null}, {"Bob", null}, {"3号", null}, {"周五", "小明"}, {"吕布", null}, {"_x", null}};
		ArrayList<Friend> list = new ArrayList<>();
		for (int i = 0; i < friends.length; i++) {
			Friend f = new Friend();
			f.setUser_id("u" + i);
			f.setUser_name(friends[i][0]);
			f.setIs_markfriend("1".equals(friends[i][1]));
			f.setRemark("1".equals(friends[i][1]) ? null : friends[i][1]);
			list.add(f);
		}
		DBFriendTools.getInstance(Config.context).insertListWithFirendID(list);

		launch();
		Activity main = startNext();
		List<String> expected = List.of("星标用户 李四", "A 阿强", "B Bob", "L 吕布", "X 小明", "Z 张三", "# 3号", "_x");
		main.findViewById(R.id.main_tab_contacts).performClick();
		idle();
		assertEquals(expected, rows(main));
		// shown again, the tab sorts the list again: it stays as it was
		main.findViewById(R.id.main_tab_msg).performClick();
		main.findViewById(R.id.main_tab_contacts).performClick();
		idle();
		assertEquals(expected, rows(main));
	}

	/** Each friend row's name, after its section title where the row shows one. */
	private static List<String> rows(Activity main) {
		ListView lv = main.findViewById(R.id.lv_list);
		ListAdapter adapter = lv.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = lv.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, lv);
			TextView title = row.findViewById(R.id.tv_sort_title);
			rows.add((title.getVisibility() == View.VISIBLE ? title.getText() + " " : "") + ((TextView) row.findViewById(R.id.tv_name)).getText());
		}
		return rows;
	}
}
