package tv.galsalia.saonian.module.user.ui.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.galsalia.saonian.module.user.UserSteps.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.time.LocalDate;
import java.time.Period;

import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.dbtools.DBAreaTools;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class ProfileItemsJobTest extends AppTestCase {

	@Test
	public void birthdayPickedWorksOutTheLunarDateAgeAndSigns() {
		signIn("13800000021", "王五", false);
		Activity info = profileScreen();
		Activity birthday = open(info, R.id.tv_birth_day);
		assertTrue(fragment(birthday, BirthdayFragment.class) != null);
		birthday.findViewById(R.id.tv_birthday_yang).performClick();
		idle();
		View picker = dialog(birthday, "date_picker_dialog");
		assertTrue(withText(picker, "1990年1月") != null);
		for (int i = 0; i < 4; i++) {
			tap(picker, "›");
		}
		tap(picker, "25");
		TextView yang = birthday.findViewById(R.id.tv_birthday_yang);
		waitUntil("the new birthday", () -> "1990-05-25".equals(yang.getText().toString()));
		assertEquals("庚午年五月初二", ((TextView) birthday.findViewById(R.id.tv_birthday_yin)).getText().toString());
		assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 5, 25), LocalDate.now()).getYears()),
				((TextView) birthday.findViewById(R.id.tv_age)).getText().toString());
		assertEquals("双子座", ((TextView) birthday.findViewById(R.id.tv_xinzuo)).getText().toString());
		assertEquals("马", ((TextView) birthday.findViewById(R.id.tv_shuxiang)).getText().toString());

		// The picker opens again at the stored month.
		birthday.findViewById(R.id.tv_birthday_yin).performClick();
		idle();
		assertTrue(withText(dialog(birthday, "date_picker_dialog"), "1990年5月") != null);
	}

	@Test
	public void birthplaceByProvinceCityAndCounty() {
		String me = signIn("13800000022", "赵六", false);
		Activity info = profileScreen();
		DBAreaTools areas = DBAreaTools.getInstance(info);
		waitUntil("the area table", () -> areas.getProvinceList().size() > 0);
		Activity place = open(info, R.id.tv_birth_place);
		assertTrue(fragment(place, UserBirthPlaceFragment.class) != null);
		place.findViewById(R.id.tv_birth_place_sheng).performClick();
		idle();
		pick(place, "fast_dialog", "四川省");
		pick(place, "fast_dialog", "绵阳市");
		pick(place, "fast_dialog", "涪城区");
		assertEquals("涪城区", ((TextView) place.findViewById(R.id.tv_birth_place_qu)).getText().toString());
		place.findViewById(R.id.head_view_btn_right).performClick();
		waitToast("籍贯信息已保存");
		assertEquals("510703", user(me).native_place_area_code);
		assertEquals("绵阳市", new UserDataUtils(place).getNative_place_city());
	}
}
