/*
 * Drives the three ways a user proves a school record: classmates vouching at the end of
 * registration, a mail sent to the school's domain, and a document photo for a reviewer. Each test
 * signs in, gives the user a main school with mainSchool, and reaches the verification pages
 * either through the registration flow or through status(). It then checks the pages along with
 * the server state: personal_data_stage, certification flags and the mails sent. The email test
 * also shows that an address taken by another user is refused and that only the newest mail's link
 * verifies. The photo test accepts the photo on the server directly, then checks where the status
 * screen leads.
 */
package tv.galsalia.saonian.module.user.ui.authenticate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static tv.galsalia.saonian.module.user.UserSteps.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.ProfileActions;
import standin.server.Store;
import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.user.ui.authenticate.email.AuthEmailFinishFragment;
import tv.galsalia.saonian.module.user.ui.authenticate.email.AuthEmailFragment;
import tv.galsalia.saonian.module.user.ui.authenticate.frinds.AuthFriendsFinishFragment;
import tv.galsalia.saonian.module.user.ui.authenticate.frinds.AuthFriendsFragment;
import tv.galsalia.saonian.module.user.ui.authenticate.photo.AuthPhotoFinishFragment;
import tv.galsalia.saonian.module.user.ui.authenticate.photo.AuthPhotoFragment;
import tv.galsalia.saonian.module.user.ui.userinfo.auth.photo.PhotoAuthFragment;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class AuthenticateJobTest extends AppTestCase {

	/** The verification status screen, from 我 → 认证 → 我的认证. */
	private static Activity status() {
		// Two screens deep: the 认证 screen from the 我 tab, then 我的认证 on it.
		Activity status = open(open(mainTab(4), R.id.tv_auth), R.id.btn_my_auth);
		settle();
		return status;
	}

	@Test
	public void friendsVouchingAtTheEndOfRegistration() {
		String me = signIn("13800000041", "陈甲", false);
		mainSchool(me);
		// Three friends with school records, two of them certified; the vouching grid later holds
		// two entries.
		String f1 = other("13800000042", "陈乙", true), f2 = other("13800000043", "陈丙", true), f3 = other("13800000044", "陈丁", false);
		befriend(me, f1, f2, f3);
		// With stage "3" on the server and on the phone, launch() starts in the registration flow
		// at the profile step instead of the main screen.
		user(me).personal_data_stage = "3";
		new UserDataUtils(RuntimeEnvironment.getApplication()).savePersonalDataStage("3");

		launch();
		Activity info = startNext();
		tap(info, R.id.img_head);
		pickPhoto(info, "dialog_photo", png("me", 0x884422));
		((EditText) info.findViewById(R.id.et_user_name)).setText("陈甲");
		info.findViewById(R.id.rb_man).performClick();
		// Avatar, name and sex are filled before 下一步, which leads to the verification choice.
		info.findViewById(R.id.btn_next).performClick();
		settle();
		Activity auth = startNext();
		// The choice between methods is shown in the registration flow; reached from status, the
		// email test finds it hidden.
		assertEquals(View.VISIBLE, auth.findViewById(R.id.rg_auth).getVisibility());
		settle();
		View page = fragment(auth, AuthFriendsFragment.class).getView();
		GridView gv = page.findViewById(R.id.gv_friends);
		assertEquals(2, gv.getAdapter().getCount());
		// With nothing picked, the toast is read at once with toast(), so it comes before any
		// request.
		page.findViewById(R.id.btn_enter).performClick();
		assertEquals("请选择同学进行认证", toast());
		// Picks grid positions 0 and 1, both entries.
		gv.performItemClick(null, 0, 0);
		gv.performItemClick(null, 1, 1);
		page.findViewById(R.id.btn_enter).performClick();
		// Two are invited while three confirmations are required, yet the flow moves on and the
		// server's stage becomes "5".
		waitToast("已邀请2位同学帮您认证，需3位同学确认");
		idle();
		page = fragment(auth, AuthFriendsFinishFragment.class).getView();
		assertEquals(2, ((GridView) page.findViewById(R.id.gv_friends)).getAdapter().getCount());
		assertEquals("5", user(me).personal_data_stage);
		page.findViewById(R.id.btn_see).performClick();
		// 去看看 leaves registration for MainActivity.
		assertEquals(MainActivity.class, startNext().getClass());
	}

	@Test
	public void schoolEmailWithResendAndAnotherAddress() {
		String me = signIn("13800000045", "林一", false);
		mainSchool(me);
		emailVerified(other("13800000047", "林三", false), "lin3");
		Activity status = status();
		assertEquals("本科认证信息", ((TextView) status.findViewById(R.id.tv_degree)).getText().toString());
		Activity auth = open(status, R.id.l_auth_email);
		settle();
		assertEquals(View.GONE, auth.findViewById(R.id.rg_auth).getVisibility());
		View page = fragment(auth, AuthEmailFragment.class).getView();
		// The fixed domain shown comes from the main school's mail domain.
		assertEquals("@pku.edu.cn", ((TextView) page.findViewById(R.id.et_email_end)).getText().toString());
		page.findViewById(R.id.btn_send_email).performClick();
		// An empty prefix is refused on the spot.
		assertEquals("邮箱地址不能为空", toast());
		// An address another user verified, in any case, is refused.
		((EditText) page.findViewById(R.id.et_email)).setText("LIN3");
		page.findViewById(R.id.btn_send_email).performClick();
		waitToast("该邮箱已被其他用户认证");
		assertTrue(fragment(auth, AuthEmailFragment.class).isVisible());
		// The refusal leaves the user's email unset on the server.
		assertEquals("", user(me).email);
		((EditText) page.findViewById(R.id.et_email)).setText("linyi");
		page.findViewById(R.id.btn_send_email).performClick();
		waitToast("认证邮件已发送至linyi@pku.edu.cn，请注意查收！");
		idle();
		page = fragment(auth, AuthEmailFinishFragment.class).getView();
		assertEquals("linyi@pku.edu.cn", ((TextView) page.findViewById(R.id.tv_email)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.btn_go_main).getVisibility());

		// Kept to show the resend sends a new mail, not the same one again.
		String first = ProfileActions.lastMail("linyi@pku.edu.cn");
		page.findViewById(R.id.tv_send_email_angin).performClick();
		settle();
		assertEquals("认证邮件已发送至linyi@pku.edu.cn，请注意查收！", toast());
		assertNotEquals(first, ProfileActions.lastMail("linyi@pku.edu.cn"));

		// 重新填写 goes back to the address form for another prefix.
		page.findViewById(R.id.btn_reset_email).performClick();
		settle();
		page = fragment(auth, AuthEmailFragment.class).getView();
		((EditText) page.findViewById(R.id.et_email)).setText("lin.yi");
		page.findViewById(R.id.btn_send_email).performClick();
		waitToast("认证邮件已发送至lin.yi@pku.edu.cn，请注意查收！");
		idle();
		assertEquals("lin.yi@pku.edu.cn", ((TextView) fragment(auth, AuthEmailFinishFragment.class).getView().findViewById(R.id.tv_email)).getText().toString());

		// Only the link of the last mail verifies.
		assertEquals("链接无效或已过期", openMailLink("linyi@pku.edu.cn"));
		// The old link leaves the user uncertified; the new one sets certification_ed and the main
		// record's email flag.
		assertEquals("0", user(me).certification_ed);
		assertEquals("邮箱认证成功", openMailLink("lin.yi@pku.edu.cn"));
		assertEquals("1", user(me).certification_ed);
		assertEquals("1", user(me).mainXueJi().email_certification_ed);
	}

	@Test
	public void documentPhoto() {
		String me = signIn("13800000046", "林二", false);
		mainSchool(me);
		Activity status = status();
		status.findViewById(R.id.l_auth_zhengjian).performClick();
		settle();
		Activity auth = startNext();
		View page = fragment(auth, AuthPhotoFragment.class).getView();
		// Uploading with no photo only raises a toast.
		page.findViewById(R.id.btn_upload).performClick();
		assertEquals("请选择证件照片", toast());
		tap(page, R.id.iv_photo);
		pickPhoto(auth, "dialog_photo", png("card", 0x224488));
		page.findViewById(R.id.btn_upload).performClick();
		waitToast("证件照片已提交，请等待审核");
		idle();
		page = fragment(auth, AuthPhotoFinishFragment.class).getView();
		assertEquals(View.GONE, page.findViewById(R.id.btn_email).getVisibility());
		// The server reports state_code "0" while the photo waits for review.
		assertEquals("0", as(me, "certification_photo_info").getAsJsonObject("data").get("state_code").getAsString());

		// Waiting for the reviewer, the status leads to the photo sent.
		status.findViewById(R.id.l_auth_zhengjian).performClick();
		settle();
		Activity sent = startNext();
		assertTrue(fragment(sent, AuthPhotoFinishFragment.class) != null);
		// The pending screen gets the uploaded photo's URL in path_img; it is compared with the
		// accepted screen's photo below.
		String photo = sent.getIntent().getStringExtra("path_img");
		assertTrue(photo.startsWith("http://127.0.0.1:18080/files/"));

		// Once the reviewer accepts it, the user is certified and the status shows the photo.
		synchronized (Store.LOCK) {
			// Accepts the photo on the server, under the store's lock.
			ProfileActions.reviewPhoto(user(me), true);
		}
		assertEquals("1", user(me).mainXueJi().photo_certification_ed);
		status.findViewById(R.id.l_auth_zhengjian).performClick();
		settle();
		Activity shown = startNext();
		assertTrue(fragment(shown, PhotoAuthFragment.class) != null);
		// The accepted screen shows the same URL under the extra photo.
		assertEquals(photo, shown.getIntent().getStringExtra("photo"));
	}
}
