/*
 * Drives the address book of the profile: an add form filled from the phone's location, its
 * validation messages in turn, an edit, and a delete by long press. The location comes from a
 * granted permission and a last known GPS fix set on the LocationManager shadow. MianyangGeocoder,
 * installed for this class through @Config, turns any coordinates into one fixed province, city
 * and district. Each saved change is checked in the list after going back, and the delete is
 * checked on the server through get_user_address.
 */
package tv.galsalia.saonian.module.user.ui.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.galsalia.saonian.module.user.UserSteps.*;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.google.gson.JsonArray;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;

@Config(shadows = AddressJobTest.MianyangGeocoder.class)
public class AddressJobTest extends AppTestCase {

	/** The phone's geocoder: every place is in 绵阳 here. */
	@Implements(Geocoder.class)
	public static class MianyangGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Reports a geocoder available, so callers that check isPresent go on to
			// getFromLocation.
			return true;
		}

		@Implementation
		protected List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
			// Ignores the coordinates and max; the one address it returns joins to 四川省绵阳市涪城区, the
			// text the form must show.
			android.location.Address a = new android.location.Address(Locale.CHINA);
			a.setAdminArea("四川省");
			a.setLocality("绵阳市");
			a.setSubLocality("涪城区");
			return Collections.singletonList(a);
		}
	}

	private static void save(Activity a, String message) {
		// The title bar's right button is the save action.
		a.findViewById(R.id.head_view_btn_right).performClick();
		waitToast(message);
	}

	@Test
	public void addWithTheLocationEditAndDelete() {
		String me = signIn("13800000031", "吴九", false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.4675);
		here.setLongitude(104.6790);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		Activity addresses = open(profileScreen(), R.id.tv_address);
		AddressListFragment f = fragment(addresses, AddressListFragment.class);
		settle();
		// A new user starts with no addresses.
		assertEquals(0, f.getCount());
		Activity add = open(addresses, R.id.refresh_listview, "+ 添加");
		assertTrue(texts(add).contains("新增地址"));
		waitToast("GPS定位成功");
		assertEquals("四川省绵阳市涪城区", ((TextView) add.findViewById(R.id.et_gps)).getText().toString());

		// Each save stops at the first empty or wrong field, in this order: name, phone, detailed
		// address, postcode.
		save(add, "收货人不能为空");
		type(add, R.id.et_name, "吴九");
		save(add, "电话号码不能为空");
		type(add, R.id.et_tel, "1380000003");
		// Ten digits are refused as a phone number.
		save(add, "请输入正确的电话号码");
		type(add, R.id.et_tel, "13800000031");
		save(add, "详细地址不能为空");
		type(add, R.id.et_address, "临园路1号");
		save(add, "邮编不能为空");
		type(add, R.id.et_address_code, "62100");
		// A five-digit postcode is refused; 621000 has the six digits required.
		save(add, "邮编应为6位数字");
		type(add, R.id.et_address_code, "621000");
		save(add, "保存地址成功");
		// A successful save closes the form.
		assertTrue(add.isFinishing());

		back(addresses);
		settle();
		ListView lv = shownList(addresses);
		assertEquals(1, f.getCount());
		// The row joins the located area and the typed street.
		assertEquals("四川省绵阳市涪城区临园路1号", ((TextView) row(lv, 0).findViewById(R.id.tv_address)).getText().toString());

		// Clicks adapter position 0, id 0, which opens the edit form.
		lv.performItemClick(row(lv, 0), 0, 0);
		Activity edit = startNext();
		assertTrue(texts(edit).contains("编辑地址"));
		assertEquals("621000", ((TextView) edit.findViewById(R.id.et_address_code)).getText().toString());
		type(edit, R.id.et_address, "临园路2号");
		save(edit, "保存地址成功");
		back(addresses);
		settle();
		assertEquals("四川省绵阳市涪城区临园路2号", ((TextView) row(shownList(addresses), 0).findViewById(R.id.tv_address)).getText().toString());

		longPress(lv, 0);
		// The long press shows the delete icon on the row.
		View del = row(shownList(addresses), 0).findViewById(R.id.img_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		waitUntil("the address deleted", () -> f.getCount() == 0);
		// The server must hold no address either, not just the list.
		JsonArray left = as(me, "get_user_address").getAsJsonObject("data").getAsJsonArray("address_lists");
		assertEquals(0, left.size());
	}
}
