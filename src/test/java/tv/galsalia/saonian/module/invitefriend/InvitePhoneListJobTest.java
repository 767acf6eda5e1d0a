/*
 * Feeds the app a fixed phone contacts list through the Contacts provider and checks the screen
 * that matches those numbers to registered users. The provider is registered with Robolectric
 * under the authority of Phone.CONTENT_URI, so the app's query for phone numbers reaches query()
 * here. Of the three contacts, two are registered users: li, who is already a friend, and wang,
 * who is not. The third has no account.
 */
package tv.galsalia.saonian.module.invitefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.SocialTestCase;

public class InvitePhoneListJobTest extends SocialTestCase {

	/** The phone's contacts, as Android's contacts provider gives their numbers. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true reports the provider as started. It keeps no state to set up.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query gets the same three rows, whatever uri, projection, selection or sort
			// order it passes.
			MatrixCursor c = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER});
			// The numbers are written with dashes, spaces and a +86 prefix. The assertions below
			// still expect li and wang to be matched to their registered numbers.
			c.addRow(new Object[]{1, "老李", "138-0000-0002"});
			c.addRow(new Object[]{2, "王五", "+86 138 0000 0003"});
			c.addRow(new Object[]{3, "没注册的", "13900000000"});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Only query is used by the test; the other operations change nothing and return null
			// or 0.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void addFriendsFromThePhonesContacts() {
		OtherPhone li = OtherPhone.register("13800000002", "李四"), wang = OtherPhone.register("13800000003", "王五");
		String me = signIn("13800000001", "张三", true);
		befriend(me, li.uuid);
		// This must run before the screen opens, so that the screen's query finds this provider.
		Robolectric.buildContentProvider(Contacts.class).create(Phone.CONTENT_URI.getAuthority());
		Activity screen = fromContacts(openMain(), R.id.item_add_friend_contacts);
		ListView lv = list(screen);
		waitFor("the people found", () -> rowWith(lv, "王五") >= 0);
		// Two rows are listed; the unregistered 13900000000 does not appear.
		assertEquals(2, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		// li appears under the registered name 李四 instead of the contact name 老李, and is marked as
		// already added.
		assertTrue(shows(lv.getAdapter().getView(rowWith(lv, "李四"), null, lv), "已添加"));

		tapInRow(lv, "王五", R.id.btn_ok);
		waitToast("好友请求已发送");
		assertPush(pushes(wang).get(0), "APP:AgreeFriend", "1", "1");
		// After the request is sent, wang's row changes to the sent state.
		assertTrue(shows(lv.getAdapter().getView(rowWith(lv, "王五"), null, lv), "请求已发送"));
	}
}
