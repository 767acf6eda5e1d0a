package tv.galsalia.saonian.module.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.friend.FindFriendToNumFragment;
import tv.galsalia.saonian.module.friend.addfriend.AddFriendSwitchFragment;
import tv.galsalia.saonian.module.friend.addfriend.AddFrinendLabelFragment;
import tv.galsalia.saonian.module.group.FindGroupFromKeyFragment;
import tv.galsalia.saonian.module.recommend.RecommendFragment;
import tv.galsalia.saonian.module.suiyuan.SuiYuanChatFragment;
import tv.galsalia.saonian.sharedata.ShareData;
import tv.galsalia.saonian.utils.ChatBgUtils;

public class SettingsJobTest extends AppTestCase {

	@Test
	public void settingsChangeAlertsTextSizeAndChatBackgroundAndOpenTheFunctions() throws IOException {
		Activity main = Taps.mainTab("13800000011", 5);
		Activity settings = Taps.open(main, R.id.tv_setting);

		Activity notify = Taps.open(settings, R.id.btn_set_msg_notify);
		Taps.tap(notify, R.id.cb_notify_new_msg);
		assertEquals(View.GONE, notify.findViewById(R.id.l_notify).getVisibility());
		assertFalse(new ShareData(notify).getNotifyMsg());

		// Dragged near the end, the thumb snaps to the largest of the five sizes.
		Activity size = Taps.open(settings, R.id.btn_set_text_size);
		SeekBar bar = size.findViewById(R.id.seek_bar_text_size);
		drag(bar, 0.97f);
		assertEquals(100, bar.getProgress());
		float largest = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, size.getResources().getDisplayMetrics());
		assertEquals(largest, ((TextView) size.findViewById(R.id.tv_text_1)).getTextSize(), 0.01);

		Taps.tap(settings, R.id.btn_set_chat_bg);
		DialogFragment menu = (DialogFragment) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("select_photo");
		Taps.tapText(menu.getDialog().getWindow().getDecorView(), "选择背景图");
		Intent pick = shadowOf(settings).peekNextStartedActivityForResult().intent;
		Activity backgrounds = startNext();
		((GridView) backgrounds.findViewById(R.id.gv_bg)).performItemClick(null, 3, 3);
		Taps.tap(backgrounds, R.id.head_view_btn_right);
		shadowOf(settings).receiveResult(pick, shadowOf(backgrounds).getResultCode(), shadowOf(backgrounds).getResultIntent());
		idle();
		assertEquals("已设置聊天背景", ShadowToast.getTextOfLatestToast());
		File chatBg = new File(URI.create(ChatBgUtils.getChatBg(settings, "friend1")));
		assertArrayEquals(settings.getResources().openRawResource(R.drawable.chat_bg03).readAllBytes(), Files.readAllBytes(chatBg.toPath()));

		Activity functions = Taps.open(settings, R.id.btn_set_gongneng);
		int[] rows = {R.id.btn_fun_add_friend_num, R.id.btn_fun_add_friend_switch, R.id.btn_fun_add_friend_label,
				R.id.btn_fun_find_group, R.id.btn_fun_suiyuan, R.id.btn_fun_recommend};
		Class<?>[] screens = {FindFriendToNumFragment.class, AddFriendSwitchFragment.class, AddFrinendLabelFragment.class,
				FindGroupFromKeyFragment.class, SuiYuanChatFragment.class, RecommendFragment.class};
		for (int i = 0; i < rows.length; i++) {
			Taps.tap(functions, rows[i]);
			assertEquals(screens[i].getName(), Taps.started().getStringExtra("fragment_class_name"));
		}

		// A chat's rows show their text in the chosen size.
		Activity chat = Taps.open(Taps.open(main, R.id.tv_about), R.id.btn_about_jianyi);
		String first = "您好，这里是建议与意见，请留言，我们会尽快回复您。";
		Taps.waitUntil("the first row", () -> Taps.withText(chat.getWindow().getDecorView(), first) != null);
		assertEquals(largest, ((TextView) Taps.withText(chat.getWindow().getDecorView(), first)).getTextSize(), 0.01);
	}

	private static void drag(SeekBar bar, float at) {
		long t = SystemClock.uptimeMillis();
		float x = bar.getPaddingLeft() + at * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
