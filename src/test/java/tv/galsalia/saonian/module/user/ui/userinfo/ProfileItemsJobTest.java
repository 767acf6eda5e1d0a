/*
 * Drives the profile-editing screens end to end through shared test steps: every test signs in an
 * account, opens a profile entry, taps through its dialogs, then checks the shown views, toasts
 * and the stored user data. Where invalid input is tried, its refusal toast is checked before
 * valid input is saved. The list screens share one flow: open the add screen from the list's "+
 * 添加" row, save, wait for that screen to finish, go back, then long-press a row to show the delete
 * buttons. The private helpers find the picker's month title, step the picker to a month and read
 * tag texts from the view tree.
 */
package tv.galsalia.saonian.module.user.ui.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.galsalia.saonian.module.user.UserSteps.*;

import android.app.Activity;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.google.gson.JsonArray;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.time.Period;

import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.dbtools.DBAreaTools;
import tv.galsalia.saonian.module.friend.FriendInfoFragment;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class ProfileItemsJobTest extends AppTestCase {

	@Test
	public void birthdayPickedWorksOutTheLunarDateAgeAndSigns() {
		// The last argument is false in every sign-in and in the other account this file creates.
		signIn("13800000021", "王五", false);
		Activity info = profileScreen();
		Activity birthday = open(info, R.id.tv_birth_day);
		assertTrue(fragment(birthday, BirthdayFragment.class) != null);
		tap(birthday, R.id.tv_birthday_yang);
		View picker = dialog(birthday, "date_picker_dialog");
		// A birthday not yet set opens the picker at January 1990, which is the month pickDay
		// starts stepping from.
		assertTrue(withText(picker, "1990年1月") != null);
		pickDay(picker, 1990, 5, 25);
		TextView yang = birthday.findViewById(R.id.tv_birthday_yang);
		// Polls until the picked date is shown instead of reading the field at once.
		waitUntil("the new birthday", () -> "1990-05-25".equals(yang.getText().toString()));
		assertEquals("庚午年五月初二", ((TextView) birthday.findViewById(R.id.tv_birthday_yin)).getText().toString());
		// The expected age is the whole years from the birthday to today, so the assertion holds
		// whatever day the test runs.
		assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 5, 25), LocalDate.now()).getYears()),
				((TextView) birthday.findViewById(R.id.tv_age)).getText().toString());
		assertEquals("双子座", ((TextView) birthday.findViewById(R.id.tv_xinzuo)).getText().toString());
		assertEquals("马", ((TextView) birthday.findViewById(R.id.tv_shuxiang)).getText().toString());

		// The picker opens again at the stored month; a day to come is refused and the birthday stays.
		tap(birthday, R.id.tv_birthday_yin);
		picker = dialog(birthday, "date_picker_dialog");
		assertTrue(withText(picker, "1990年5月") != null);
		// The first day of next month is always after today, so this pick is a future date that
		// the app must refuse.
		LocalDate next = LocalDate.now().plusMonths(1);
		pickDay(picker, next.getYear(), next.getMonthValue(), 1);
		waitToast("修改生日失败");
		// The solar date is unchanged after the refused pick.
		assertEquals("1990-05-25", yang.getText().toString());
	}

	/** Picks year-month-day in the birthday picker shown, from the month it shows. */
	private static void pickDay(View picker, int year, int month, int day) {
		// The title must be a four-digit year followed by a one- or two-digit month, or the match
		// assertion fails.
		Matcher shown = Pattern.compile("(\\d{4})年(\\d{1,2})月").matcher(monthTitle(picker));
		assertTrue(shown.matches());
		// Months are counted as year * 12 + month - 1, so two months can be compared and stepped
		// between; for example, a title of 1990年1月 gives 23880, and May 1990 gives 23884.
		int from = Integer.parseInt(shown.group(1)) * 12 + Integer.parseInt(shown.group(2)) - 1;
		int to = year * 12 + month - 1;
		// Taps the next arrow when the target month is later and the previous arrow when it is
		// earlier, once per month; from 23880 to 23884 that is four taps on "›", and no taps when
		// the picker already shows the target month.
		for (int i = from; i != to; i += to > from ? 1 : -1) {
			tap(picker, to > from ? "›" : "‹");
		}
		// The day is chosen by tapping the text of its number in the month now shown.
		tap(picker, String.valueOf(day));
		settle();
	}

	/**
	 * Searches the view tree depth first and returns the text of the first TextView ending in 月,
	 * or null when the tree has none.
	 */
	private static String monthTitle(View v) {
		if (v instanceof TextView && ((TextView) v).getText().toString().endsWith("月")) {
			return ((TextView) v).getText().toString();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = monthTitle(((ViewGroup) v).getChildAt(i));
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void birthplaceByProvinceCityAndCounty() {
		String me = signIn("13800000022", "赵六", false);
		Activity info = profileScreen();
		DBAreaTools areas = DBAreaTools.getInstance(info);
		// The province list is loaded before the birthplace picker opens, so the test waits until
		// it has at least one entry.
		waitUntil("the area table", () -> areas.getProvinceList().size() > 0);
		Activity place = open(info, R.id.tv_birth_place);
		assertTrue(fragment(place, UserBirthPlaceFragment.class) != null);
		tap(place, R.id.tv_birth_place_sheng);
		// Province, city and county are chosen in order from the same dialog tag, each choice
		// leading to the next list.
		pick(place, "fast_dialog", "四川省");
		pick(place, "fast_dialog", "绵阳市");
		pick(place, "fast_dialog", "涪城区");
		assertEquals("涪城区", ((TextView) place.findViewById(R.id.tv_birth_place_qu)).getText().toString());
		place.findViewById(R.id.head_view_btn_right).performClick();
		waitToast("籍贯信息已保存");
		// The saved record holds the county's area code, while the city name is kept in the local
		// user data.
		assertEquals("510703", user(me).native_place_area_code);
		assertEquals("绵阳市", new UserDataUtils(place).getNative_place_city());
	}

	@Test
	public void extraEmailsListAddCheckedAndDelete() {
		String me = signIn("13800000023", "孙七", false);
		Activity emails = open(profileScreen(), R.id.tv_email_address);
		EmailFragment f = fragment(emails, EmailFragment.class);
		settle();
		assertEquals(0, f.getCount());
		// The new account starts with no extra email.
		Activity add = open(emails, R.id.refresh_listview, "+ 添加");
		EditText et = add.findViewById(R.id.et_email);
		et.setText("zs@mail");
		add.findViewById(R.id.head_view_btn_right).performClick();
		// The first address is refused with a toast, and the add screen stays open until a valid
		// one is saved.
		assertEquals("请输入正确的邮箱地址", toast());
		et.setText("zs@example.com");
		add.findViewById(R.id.rb_school_friend).performClick();
		add.findViewById(R.id.head_view_btn_right).performClick();
		waitUntil("the email saved", add::isFinishing);
		back(emails);
		settle();
		ListView lv = shownList(emails);
		assertEquals(1, f.getCount());
		// The row label is numbered from 1 for the first extra email.
		assertEquals("邮箱-1", ((TextView) row(lv, 0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("zs@example.com", ((TextView) row(lv, 0).findViewById(R.id.tv_text)).getText().toString());

		longPress(lv, 0);
		View del = shownList(emails).getChildAt(0).findViewById(R.id.img_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		waitToast("删除邮箱成功");
		assertEquals(0, f.getCount());
		// The server's email list is also empty after the delete.
		assertEquals(0, as(me, "extra_email_list").getAsJsonObject("data").getAsJsonArray("email_list").size());
	}

	@Test
	public void phoneNumbersListAddCheckedAndDelete() {
		signIn("13800000024", "周八", false);
		Activity phones = open(profileScreen(), R.id.tv_phone_num);
		PhoneFragment f = fragment(phones, PhoneFragment.class);
		settle();
		ListView lv = shownList(phones);
		// The account's own number is listed before any is added.
		assertEquals(1, f.getCount());
		assertEquals("13800000024", ((TextView) row(lv, 0).findViewById(R.id.tv_text)).getText().toString());
		Activity add = open(phones, R.id.refresh_listview, "+ 添加");
		// The number field is shown when adding to one's own list.
		assertEquals(View.VISIBLE, add.findViewById(R.id.l_tel).getVisibility());
		EditText et = add.findViewById(R.id.et_tel);
		et.setText("1391234567");
		add.findViewById(R.id.head_view_btn_right).performClick();
		assertEquals("请输入正确的手机号码", toast());
		et.setText("13912345678");
		add.findViewById(R.id.head_view_btn_right).performClick();
		waitUntil("the number saved", add::isFinishing);
		back(phones);
		settle();
		lv = shownList(phones);
		assertEquals(2, f.getCount());
		assertEquals("电话-2", ((TextView) row(lv, 1).findViewById(R.id.tv_name)).getText().toString());

		// Editing: the account's own number cannot be deleted, the added one can.
		longPress(lv, 0);
		lv = shownList(phones);
		// The account's own number in row 0 has its delete button hidden, so only the added number
		// in row 1 can be removed.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.img_del).getVisibility());
		row(lv, 1).findViewById(R.id.img_del).performClick();
		waitUntil("the number deleted", () -> f.getCount() == 1);
		assertEquals("删除电话成功", toast());
	}

	@Test
	public void aFriendsPhoneNumbersWithOneOfMineAddedAndDeleted() {
		String me = signIn("13800000027", "冯一", false);
		String friend = other("13800000028", "冯二", false);
		befriend(me, friend);
		Activity main = mainTab(4);
		// Opens the friend's card from the fourth main tab, then startNext takes the activity it
		// started.
		FriendInfoFragment.startActivityForResult(null, main, friend);
		Activity card = startNext();
		settle();
		Activity phones = open(card, R.id.tv_phone_num);
		PhoneFragment f = fragment(phones, PhoneFragment.class);
		settle();
		assertEquals("13800000028", ((TextView) row(shownList(phones), 0).findViewById(R.id.tv_text)).getText().toString());
		Activity add = open(phones, R.id.refresh_listview, "+ 添加");
		// When adding a number to a friend's card, the field group shown on one's own list stays
		// hidden.
		assertEquals(View.GONE, add.findViewById(R.id.l_tel).getVisibility());
		((EditText) add.findViewById(R.id.et_tel)).setText("13712345678");
		add.findViewById(R.id.head_view_btn_right).performClick();
		waitUntil("the number saved", add::isFinishing);
		back(phones);
		settle();
		assertEquals(2, f.getCount());

		// Row 0 is the friend's own number, so the delete button on row 1 removes the added
		// number.
		longPress(shownList(phones), 0);
		row(shownList(phones), 1).findViewById(R.id.img_del).performClick();
		waitUntil("the number deleted", () -> f.getCount() == 1);
		assertEquals("删除电话成功", toast());
	}

	/** Leaving the app parcels the open picker's arguments, as the system saves its state; then picks. */
	private static void pickAfterLeaving(Activity add, String name) {
		dialog(add, "fast_dialog");
		// Writing the open dialog's arguments into a Parcel makes the test fail if any value in
		// them cannot be parcelled, as would happen when the system saves state; the parcel is
		// then recycled unused.
		Parcel saved = Parcel.obtain();
		saved.writeBundle(shown(add, "fast_dialog").getArguments());
		saved.recycle();
		pick(add, "fast_dialog", name);
	}

	@Test
	public void schoolRecordsAddWithThePickersAndDeleteAnExtraOne() {
		String me = signIn("13800000025", "郑十", false);
		// Gives the account its main school record, which is the single row in the list before
		// adding.
		mainSchool(me);
		Activity schools = open(mainTab(4), R.id.tv_school_info);
		SchoolFragment f = fragment(schools, SchoolFragment.class);
		settle();
		assertEquals(1, f.getCount());
		Activity add = open(schools, R.id.refresh_listview, "+ 添加");
		// Saving with nothing chosen shows the toasts in order: college first, then entry time,
		// then major.
		add.findViewById(R.id.head_view_btn_right).performClick();
		assertEquals("请选择学院信息", toast());
		add.findViewById(R.id.tv_school_name).performClick();
		pick(add, "select_school_dialog", "清华大学");
		add.findViewById(R.id.head_view_btn_right).performClick();
		assertEquals("请选入学时间", toast());
		tap(add, R.id.tv_school_time);
		tap(dialog(add, "select_school"), R.id.tv_enter);
		// Confirming the time dialog without changes fills in the text expected here.
		assertEquals("本科   2025", ((TextView) add.findViewById(R.id.tv_school_time)).getText().toString());
		add.findViewById(R.id.head_view_btn_right).performClick();
		assertEquals("请选择专业信息", toast());
		add.findViewById(R.id.tv_school_xueyuan).performClick();
		settle();
		pick(add, "fast_dialog", "信息科学技术学院");
		add.findViewById(R.id.tv_school_xi).performClick();
		settle();
		pickAfterLeaving(add, "电子工程系");
		add.findViewById(R.id.tv_school_zhuanye).performClick();
		settle();
		pickAfterLeaving(add, "通信工程");
		tap(add, R.id.tv_school_class);
		tap(dialog(add, "wheel_dialog"), R.id.tv_enter);
		add.findViewById(R.id.rb_school_friend).performClick();
		add.findViewById(R.id.head_view_btn_right).performClick();
		waitUntil("the record saved", add::isFinishing);

		back(schools);
		settle();
		ListView lv = shownList(schools);
		assertEquals(2, f.getCount());
		assertEquals("清华大学", ((TextView) row(lv, 1).findViewById(R.id.tv_text)).getText().toString());
		// The added record is the second one in the stored list and holds the chosen major's id.
		assertEquals("2112", user(me).xueji_list.get(1).major_info.id);

		longPress(lv, 0);
		lv = shownList(schools);
		// The main record cannot be deleted and is shown as not yet verified; only the added
		// record is deleted.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.img_del).getVisibility());
		assertEquals("未认证", ((TextView) row(lv, 0).findViewById(R.id.cb_auth)).getText().toString());
		row(lv, 1).findViewById(R.id.img_del).performClick();
		waitToast("删除学籍成功");
		assertEquals(1, f.getCount());
		assertEquals(1, user(me).xueji_list.size());
	}

	@Test
	public void myTagsWithAHotTagAddedAsMyOwn() {
		String me = signIn("13800000026", "钱一", false);
		mainSchool(me);
		Activity tags = open(mainTab(4), R.id.tv_biaoqian);
		assertTrue(fragment(tags, TagFragment.class) != null);
		settle();
		ViewGroup flow = tags.findViewById(R.id.tag);
		// Four tags are shown before any is added by hand.
		assertEquals(Arrays.asList("北京大学", "北京市", "钱一", "男"), texts(flow));

		tags.findViewById(R.id.ibtn_add).performClick();
		settle();
		View d = dialog(tags, "dialog_edit");
		d.findViewById(R.id.head_view_btn_right).performClick();
		assertEquals("标签不能为空", toast());
		d.findViewById(R.id.et_text).performClick();
		ListView hot = d.findViewById(R.id.list_view);
		assertEquals(View.VISIBLE, hot.getVisibility());
		// Tapping the text field shows the hot tag list, whose third item is taken as the new tag.
		assertEquals("摄影", hot.getAdapter().getItem(2));
		hot.performItemClick(null, 2, 2);
		d.findViewById(R.id.head_view_btn_right).performClick();
		waitToast("添加自定义标签成功");
		assertEquals(Arrays.asList("北京大学", "北京市", "钱一", "男", "摄影"), texts(flow));

		// Adding the same tag again is refused, and the stored count stays at one.
		tap(tags, R.id.ibtn_add);
		d = dialog(tags, "dialog_edit");
		((EditText) d.findViewById(R.id.et_text)).setText("摄影");
		d.findViewById(R.id.head_view_btn_right).performClick();
		waitToast("添加自定义标签失败");
		assertEquals(1, tagCount(me));
	}

	private static int tagCount(String uuid) {
		// Takes the last kind in the stored tag list and counts its tags; the test above expects
		// the tag added by hand to be counted there.
		JsonArray kinds = as(uuid, "personal_tags_list").getAsJsonObject("data").getAsJsonArray("tags_list");
		return kinds.get(kinds.size() - 1).getAsJsonObject().getAsJsonArray("tag_list").size();
	}

	private static List<String> texts(ViewGroup g) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) {
			// Each child of the tag layout holds its text in a tv_name view.
			out.add(((TextView) g.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
		}
		return out;
	}
}
