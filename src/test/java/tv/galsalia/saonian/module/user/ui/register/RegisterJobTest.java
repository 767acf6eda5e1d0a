package tv.galsalia.saonian.module.user.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.galsalia.SDK.widget.WheelView.WheelVerticalView;

import standin.server.StandInServer;
import standin.server.Store;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.dbtools.DBAreaTools;
import tv.galsalia.saonian.module.user.AccountTestCase;
import tv.galsalia.saonian.module.user.UserSteps;
import tv.galsalia.saonian.module.startpage.StartPageActivity;
import tv.galsalia.saonian.module.user.bean.School;
import tv.galsalia.saonian.module.user.ui.authenticate.AuthenticateFragment;
import tv.galsalia.saonian.sharedata.ShareData;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class RegisterJobTest extends AccountTestCase {

	@Test
	public void registerByPhoneThroughEveryStep() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		// The first-start flag is cleared before launch, so the launch is not treated as a first
		// start.
		new ShareData(app).saveFirstStart(false);
		// Location permission and a simulated GPS fix are in place before launch; the school list
		// below is expected to open with an entry marked "↑".
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.99);
		here.setLongitude(116.31);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		UserDataUtils ud = new UserDataUtils(app);
		String tel = "13800000021";

		// A second number is given a password so it can trip the already-registered refusal.
		withPassword("13800000022", "abc123");
		Activity start = launch();
		DBAreaTools areas = DBAreaTools.getInstance(start);
		// The area table must hold provinces before the birthplace stage, or its pickers would
		// have nothing to list.
		waitUntil("the area table", () -> areas.getProvinceList().size() > 0);
		tap(start, R.id.btn_register);
		Activity phone = startNext();
		// A number starting with 2 fails the local phone check.
		type(phone, R.id.et_phone, "2380000002");
		tap(phone, R.id.btn_register);
		assertEquals("请输入正确的手机号", toast());
		type(phone, R.id.et_phone, "13800000022");
		tap(phone, R.id.btn_register);
		waitToast("该手机号已注册，请直接登录");
		type(phone, R.id.et_phone, tel);
		tap(phone, R.id.btn_register);
		waitToast("验证码已发送，请查收短信");
		Activity codes = startNext();
		assertNotNull(fragment(codes, RegisterCodesFragment.class));
		tap(codes, R.id.btn_submit);
		assertEquals("请输入注册码", toast());
		type(codes, R.id.et_phone_code, StandInServer.lastSmsCode(tel));
		tap(codes, R.id.btn_submit);
		waitUntil("the login", ud::isLogin);
		// A correct code logs the new user in at stage "1", the school roll.
		assertEquals("1", ud.getPersonalDataStage());

		// 学籍
		Activity roll = startNext();
		assertNotNull(fragment(roll, RegisterSchoolRollFragment.class));
		tap(roll, R.id.btn_next);
		assertEquals("请选择学院信息", toast());
		// College is asked for before any school is chosen and is refused.
		tap(roll, R.id.tv_school_xueyuan);
		assertEquals("请先选择学校", toast());
		tap(roll, R.id.tv_school_name);
		ListView schools = dialog(roll, "select_school_dialog").findViewById(R.id.lv_list);
		School first = (School) schools.getAdapter().getItem(0);
		assertEquals("↑", first.getSortLetters());
		assertEquals("北京大学", first.getName());
		pick(roll, "select_school_dialog", "北京大学");
		tap(roll, R.id.btn_next);
		assertEquals("请选入学时间", toast());
		tap(roll, R.id.tv_school_time);
		((WheelVerticalView) dialog(roll, "select_school").findViewById(R.id.wheel_2)).setCurrentItem(3);
		tap(dialog(roll, "select_school"), R.id.tv_enter);
		assertEquals("本科   2022", text(roll, R.id.tv_school_time));
		tap(roll, R.id.btn_next);
		assertEquals("请选择专业信息", toast());
		tap(roll, R.id.tv_school_xueyuan);
		pick(roll, "fast_dialog", "信息科学技术学院");
		tap(roll, R.id.tv_school_xi);
		pick(roll, "fast_dialog", "计算机系");
		tap(roll, R.id.tv_school_zhuanye);
		pick(roll, "fast_dialog", "计算机科学与技术");
		tap(roll, R.id.tv_school_class);
		((WheelVerticalView) dialog(roll, "wheel_dialog").findViewById(R.id.wheel)).setCurrentItem(2);
		tap(dialog(roll, "wheel_dialog"), R.id.tv_enter);
		assertEquals("3班", text(roll, R.id.tv_school_class));
		tap(roll, R.id.btn_next);
		waitUntil("stage 2", () -> "2".equals(ud.getPersonalDataStage()));
		assertEquals("北京大学", ud.getMain_school_name());

		// 籍贯
		Activity place = startNext();
		assertNotNull(fragment(place, RegisterBirthPlaceFragment.class));
		tap(place, R.id.btn_next);
		assertEquals("请选择籍贯信息", toast());
		tap(place, R.id.tv_birth_place_shi);
		assertEquals("请先选择省份", toast());
		tap(place, R.id.tv_birth_place_sheng);
		pick(place, "fast_dialog", "江苏省");
		// Choosing a province leads straight on to city and then county, with no further taps.
		pick(place, "fast_dialog", "苏州市");
		pick(place, "fast_dialog", "昆山市");
		tap(place, R.id.btn_next);
		waitUntil("stage 3", () -> "3".equals(ud.getPersonalDataStage()));
		// The county's area code is what gets stored.
		assertEquals("320583", ud.getNative_place_area_code());

		// A restart resumes at the saved stage.
		launch();
		Activity info = startNext();
		assertNotNull(fragment(info, RegisterInfoFragment.class));
		tap(info, R.id.btn_next);
		assertEquals("请设置用户头像", toast());
		tap(info, R.id.img_head);
		UserSteps.pickPhoto(info, "dialog_photo", UserSteps.png("album", 0x3366cc));
		tap(info, R.id.btn_next);
		assertEquals("请输入您的姓名", toast());
		// The surrounding spaces are dropped: the name is stored as "王小明".
		type(info, R.id.et_user_name, " 王小明 ");
		tap(info, R.id.btn_next);
		assertEquals("请选择您的性别", toast());
		((RadioButton) info.findViewById(R.id.rb_woman)).setChecked(true);
		tap(info, R.id.btn_next);
		waitUntil("stage 4", () -> "4".equals(ud.getPersonalDataStage()));
		assertEquals("王小明", ud.getNickName());
		// The head image is stored as an uploaded file URL under the server's files/ path.
		assertTrue(ud.getHeadImage().startsWith(StandInServer.ROOT + "files/"));
		// Stage 4 leads on to authentication.
		assertNotNull(fragment(startNext(), AuthenticateFragment.class));
		// The stored user record is read while holding Store.LOCK.
		synchronized (Store.LOCK) {
			Store.User u = Store.byTel(tel);
			assertEquals("4", u.personal_data_stage);
			assertEquals("0", u.sex);
			// The main school record holds the admission year and class chosen above; the server
			// stores "0" for the woman option.
			assertEquals("2022", u.mainXueJi().admission_time);
			assertEquals("3班", u.mainXueJi().clazz);
			assertEquals("昆山市", u.native_place_area);
		}
	}

	@Test
	public void schoolRollPickersClearLowerLevelsAndBackAbandonsRegistration() {
		signIn("13800000023", "张三", false);
		UserDataUtils ud = new UserDataUtils(RuntimeEnvironment.getApplication());
		// Forcing stage "1" makes the next launch open the school roll directly.
		ud.savePersonalDataStage("1");
		launch();
		Activity roll = startNext();
		tap(roll, R.id.tv_school_name);
		pick(roll, "select_school_dialog", "北京大学");
		tap(roll, R.id.tv_school_xueyuan);
		pick(roll, "fast_dialog", "信息科学技术学院");
		tap(roll, R.id.tv_school_xi);
		pick(roll, "fast_dialog", "计算机系");
		tap(roll, R.id.tv_school_zhuanye);
		pick(roll, "fast_dialog", "计算机科学与技术");
		tap(roll, R.id.tv_school_xueyuan);
		pick(roll, "fast_dialog", "信息科学技术学院");
		// Picking the same college again keeps the lower levels that were already set.
		assertEquals("计算机科学与技术", text(roll, R.id.tv_school_zhuanye));
		tap(roll, R.id.tv_school_name);
		pick(roll, "select_school_dialog", "清华大学");
		// A different school clears college, department and major: all three are empty.
		assertEquals("", text(roll, R.id.tv_school_xueyuan) + text(roll, R.id.tv_school_xi) + text(roll, R.id.tv_school_zhuanye));
		tap(roll, R.id.tv_school_xi);
		assertEquals("请先选择学院", toast());
		tap(roll, R.id.tv_school_time);
		// Confirming the time wheel unchanged still sets a time, so the next check complains about
		// the major.
		tap(dialog(roll, "select_school"), R.id.tv_enter);
		tap(roll, R.id.btn_next);
		assertEquals("请选择专业信息", toast());

		tap(roll, R.id.tv_school_class);
		WheelVerticalView wheel = dialog(roll, "wheel_dialog").findViewById(R.id.wheel);
		// The last entry of the class array opens a popup for a custom class name.
		wheel.setCurrentItem(roll.getResources().getStringArray(R.array.school_banji).length - 1);
		tap(dialog(roll, "wheel_dialog"), R.id.tv_enter);
		View custom = popup();
		tap(custom, R.id.btn_ok);
		assertEquals("请设置自定义班级名称", toast());
		type(custom, R.id.et_name, "计算机1501班");
		tap(custom, R.id.btn_ok);
		assertEquals("计算机1501班", text(roll, R.id.tv_school_class));

		// Back on the school roll finishes the screen, logs out and returns to the start page.
		roll.onBackPressed();
		assertTrue(roll.isFinishing());
		assertFalse(ud.isLogin());
		assertTrue(startNext() instanceof StartPageActivity);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
