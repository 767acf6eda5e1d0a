/*
 * Exercises the two people searches on the add-friend side. One searches by sex, birthplace and
 * star sign and is reached through newGroup and conditionSearch; the other searches by the tags
 * shown for the signed-in user and is reached from the contacts tab. person() writes the
 * searchable fields straight into the server user under Store.LOCK, so each test decides exactly
 * who should match. Both tests first tap search with nothing chosen to check the warning toast,
 * then set conditions, tick a match and act on it, and finally check the push the chosen user
 * receives.
 */
package tv.galsalia.saonian.module.friend.addfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

import java.util.List;

import com.google.gson.JsonObject;

import standin.server.ChatGroups;
import standin.server.Store;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.SocialTestCase;
import tv.galsalia.saonian.module.chat.ChatGroupFragment;

public class AddFriendJobTest extends SocialTestCase {

	/** A user of the server with a sex, birthplace county (of 北京市) and star sign. */
	private static OtherPhone person(String tel, String name, String sex, String county, String star) {
		OtherPhone p = OtherPhone.register(tel, name);
		// The fields are set under Store.LOCK after register returns, so they replace whatever
		// register stored for these fields.
		synchronized (Store.LOCK) {
			Store.User u = Store.byUuid(p.uuid);
			u.sex = sex;
			u.native_place_area_code = county;
			u.constellation = star;
		}
		return p;
	}

	@Test
	public void findPeopleByConditionsAndAddThem() {
		// Each other user differs from li in one field, sex for wang and county for zhao. The
		// single-result assertion below relies on this.
		OtherPhone li = person("13800000002", "李四", "1", "110101", "白羊座");
		person("13800000003", "王五", "0", "110101", "白羊座");
		person("13800000004", "赵六", "1", "110102", "白羊座");
		signIn("13800000001", "张三", true);
		Activity search = conditionSearch(newGroup(openMain()));

		tap(search, R.id.btn_search);
		assertEquals("请设置搜索条件", toast());
		tap(search, R.id.btn_birth_place);
		tap(search, R.id.rb_sex_man);
		GridView stars = search.findViewById(R.id.grid_view_xz);
		// The first star sign is picked by building cell 0 from the grid's adapter and clicking
		// that view.
		stars.getAdapter().getView(0, null, stars).performClick();
		tap(search, R.id.btn_search);
		ListView found = list(search);
		waitFor("the people found", () -> found.getAdapter().getCount() > found.getHeaderViewsCount());
		// Rows are counted without header and footer views. For example, with one header, one
		// footer and one match the adapter counts 3, and 3 - 1 - 1 = 1.
		assertEquals(1, found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount());
		assertTrue(rowWith(found, "李四") >= 0);

		tap(search, R.id.btn_add_friend);
		assertEquals("请选择用户", toast());
		// Ticking the row's checkbox is what selects a user; the toast above shows that the add
		// button refuses to act before any row is ticked.
		tapInRow(found, "李四", R.id.cb_check);
		tap(search, R.id.btn_add_friend);
		waitToast("好友请求已发送");
		assertPush(pushes(li).get(0), "APP:AgreeFriend", "1", "1");
	}

	@Test
	public void findPeopleByTagsAndStartAGroup() {
		OtherPhone wang = person("13800000003", "王五", "0", "110101", "狮子座");
		person("13800000004", "赵六", "0", "110101", "金牛座");
		String me = signIn("13800000001", "张三", true);
		synchronized (Store.LOCK) {
			Store.byUuid(me).constellation = "白羊座";
			// Giving me a constellation_pairing of 狮子座 is what the test expects to make that sign
			// appear among my tags. wang has that sign and zhao does not, so only wang should be
			// found.
			Store.byUuid(me).constellation_pairing = new String[]{"狮子座"};
		}
		Activity search = fromContacts(openMain(), R.id.item_add_friend_biaoqian);
		View stars = search.findViewById(R.id.tag_xinzuo);
		waitFor("my tags", () -> withText(stars, "狮子座") != null);
		assertTrue(withText(search.findViewById(R.id.tag_xinbie), "男") != null);
		tap(search, R.id.btn_search);
		assertEquals("请选择搜索标签", toast());
		withText(stars, "狮子座").performClick();
		tap(search, R.id.btn_search);
		ListView found = list(search);
		waitFor("the people found", () -> rowWith(found, "王五") >= 0);
		assertTrue(rowWith(found, "赵六") < 0);

		tapInRow(found, "王五", R.id.cb_check);
		tap(search, R.id.btn_group_chat);
		Dialog named = dialog();
		// The group-name dialog starts out filled with the text of the chosen tag.
		assertEquals("狮子座", ((EditText) named.findViewById(R.id.et_name)).getText().toString());
		named.findViewById(R.id.btn_ok).performClick();
		Activity chat = next("the group's chat");
		assertEquals(ChatGroupFragment.class.getName(), chat.getIntent().getStringExtra("fragment_class_name"));
		List<JsonObject> got = pushes(wang);
		assertPush(got.get(0), "APP:AgreeGroup", "1", "3");
		synchronized (Store.LOCK) {
			// The push content's other_id carries the new group's sn. It is used to look the group
			// up on the server and check its name and that wang is in its invited map.
			ChatGroups.Group g = ChatGroups.bySn(content(got.get(0)).get("other_id").getAsString());
			assertEquals("狮子座", g.name);
			assertTrue(g.invited.containsKey(wang.uuid));
		}
	}
}
