/*
 * Drives the profile screen through the edits the server records: an avatar from a picked photo,
 * the sex, and the saonian number, which can be set once; a second test opens the QR card. Each
 * edit is checked on both sides, on the server's user through user() and on the phone's saved copy
 * through UserDataUtils. The number dialog is fed malformed and taken values, each of which must
 * raise its toast, keep the dialog open and leave the server's username empty, before a valid
 * value closes it. The card test waits for the school record and the download code before opening
 * the card, then checks its badge and QR text.
 */
package tv.galsalia.saonian.module.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tv.galsalia.saonian.module.user.UserSteps.*;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;

import org.junit.Test;

import standin.server.StandInServer;
import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.sharedata.ShareData;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class UserInfoJobTest extends AppTestCase {

	/**
	 * The toast every malformed number gets; a taken number gets its own message instead.
	 */
	private static final String RULE = "骚年号可以使用6—20个字母、数字、下划线和减号，必须以字母开头，不支持中文。";

	@Test
	public void avatarSexAndTheSaonianNumberOnce() {
		// Another user takes taken_one first, so trying it later hits the duplicate message.
		as(registered("13800000013", "别人", false), "update_personal_data", "username", "taken_one");
		String me = signIn("13800000011", "张三", false);
		Activity info = profileScreen();
		assertTrue(fragment(info, UserInfoFragment.class) != null);
		UserDataUtils ud = new UserDataUtils(info);

		tap(info, R.id.tv_head);
		pickPhoto(info, "select_photo", png("head", 0x3366CC));
		waitToast("修改头像成功");
		// The avatar must be a file the server hosts, and the phone must keep the same URL.
		assertTrue(user(me).avatar.startsWith("http://127.0.0.1:18080/files/"));
		assertEquals(user(me).avatar, ud.getHeadImage());

		info.findViewById(R.id.rb_woman).performClick();
		waitToast("修改性别成功");
		// rb_woman is stored as "0" on the server and on the phone.
		assertEquals("0", user(me).sex);
		assertEquals("0", ud.getSex());

		EditText number = info.findViewById(R.id.et_saonian_num);
		number.performClick();
		idle();
		View d = dialog(info, "dialog_edit");
		EditText et = d.findViewById(R.id.et_text);
		// Not in the rule (starting with a digit, too short, Chinese), or taken: refused, the dialog stays.
		for (String[] c : new String[][]{{"9abcdef", RULE}, {"abc12", RULE}, {"taken_one", "该骚年号已被使用"}, {"zhou九九九九", RULE}}) {
			et.setText(c[0]);
			d.findViewById(R.id.head_view_btn_right).performClick();
			waitToast(c[1]);
		}
		assertEquals("", user(me).username);
		assertTrue(((FragmentActivity) info).getSupportFragmentManager().findFragmentByTag("dialog_edit").isAdded());
		// The trailing space is trimmed before the number is saved, as the expected username
		// shows.
		et.setText("zhang_san ");
		d.findViewById(R.id.head_view_btn_right).performClick();
		waitToast("设置骚年号成功");
		idle();
		assertEquals("zhang_san", user(me).username);
		assertEquals("zhang_san", number.getText().toString());
		assertNull(((FragmentActivity) info).getSupportFragmentManager().findFragmentByTag("dialog_edit"));

		// Set once: a tap on the number no longer opens the dialog.
		number.performClick();
		idle();
		assertNull(((FragmentActivity) info).getSupportFragmentManager().findFragmentByTag("dialog_edit"));
	}

	@Test
	public void myQrCardShowsMeOnMySchoolBadgeWithTheDownloadCode() {
		String me = signIn("13800000012", "李四", false);
		mainSchool(me);
		Activity main = mainTab(4);
		// Both arrive after the tab opens, so the test waits for them before opening the card.
		waitUntil("the school record", () -> !UserDataUtils.getXiaoHui(main).isEmpty());
		waitUntil("the app's links", () -> !new ShareData(main).getAppDownloadCode().isEmpty());
		Activity card = open(main, R.id.iv_ewm_code);
		assertTrue(fragment(card, UserCodeFragment.class) != null);
		assertTrue(texts(card).containsAll(java.util.Arrays.asList("二维码", "李四")));
		ImageView badge = card.findViewById(R.id.iv_ewm_bg);
		// Passes only once the badge is a bitmap of width 96, not just any drawable.
		waitUntil("the badge of 北京大学", () -> badge.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) badge.getDrawable()).getBitmap().getWidth() == 96);
		String download = StandInServer.url("download/app-" + StandInServer.APP_VERSION + ".apk");
		// qrText reads the shown QR code back; it must hold the APK address for the server's
		// APP_VERSION.
		waitUntil("the code of the download address", () -> download.equals(qrText(card.findViewById(R.id.iv_ewm_code))));
	}
}
