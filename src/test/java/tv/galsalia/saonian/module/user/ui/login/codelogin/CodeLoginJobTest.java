package tv.galsalia.saonian.module.user.ui.login.codelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.startpage.StartPageActivity;
import tv.galsalia.saonian.module.user.AccountTestCase;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class CodeLoginJobTest extends AccountTestCase {

	@Test
	public void logInWithAnSmsCodeAfterAResend() {
		String tel = "13800000012";
		// The test number gets a password first, so it passes the phone check that the
		// unregistered 13900000012 below fails.
		withPassword(tel, "abc123");
		Activity start = launch();
		tap(start, R.id.btn_login);
		tap(startNext(), R.id.tv_login_codes);
		Activity phone = startNext();
		assertNotNull(fragment(phone, LoginPhoneFragment.class));
		// Ten digits are refused before any request, so the toast is read at once.
		type(phone, R.id.et_phone, "1380000001");
		tap(phone, R.id.btn_next);
		assertEquals("请输入正确的手机号", toast());
		type(phone, R.id.et_phone, "13900000012");
		tap(phone, R.id.btn_next);
		waitToast("该手机号尚未注册");
		type(phone, R.id.et_phone, tel);
		tap(phone, R.id.btn_next);
		waitToast("验证码已发送，请查收短信");

		Activity codes = startNext();
		assertNotNull(fragment(codes, LoginCodesFragment.class));
		TextView countDown = codes.findViewById(R.id.tv_count_down);
		// The number is shown split 3-4-4.
		assertEquals("138 0000 0012", ((TextView) codes.findViewById(R.id.tv_phone_num)).getText().toString());
		assertEquals("60s后重发", countDown.getText().toString());
		String first = StandInServer.lastSmsCode(tel);
		// A tap while the count-down runs sends nothing: the server's last code for the number is
		// unchanged.
		tap(codes, R.id.tv_count_down);
		assertEquals(first, StandInServer.lastSmsCode(tel));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(countDown.getText().toString().endsWith("s后重发"));
		// After 30 + 31 = 61 s of idling, past the 60 s count, the label offers a resend.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("重新发送", countDown.getText().toString());
		tap(codes, R.id.tv_count_down);
		waitUntil("the count-down again", () -> countDown.getText().toString().equals("60s后重发"));

		tap(codes, R.id.btn_submit);
		assertEquals("验证码不能为空", toast());
		// The first code was replaced by the resend, so the server refuses it.
		type(codes, R.id.et_phone_code, first);
		tap(codes, R.id.btn_submit);
		waitToast("验证码错误");
		type(codes, R.id.et_phone_code, StandInServer.lastSmsCode(tel));
		tap(codes, R.id.btn_submit);
		UserDataUtils ud = new UserDataUtils(RuntimeEnvironment.getApplication());
		waitUntil("the login", ud::isLogin);
		// This flow stores login type "3".
		assertEquals("3", ud.getLoginType());
		assertTrue(startNext() instanceof StartPageActivity);
		assertTrue(startNext() instanceof MainActivity);
	}
}
