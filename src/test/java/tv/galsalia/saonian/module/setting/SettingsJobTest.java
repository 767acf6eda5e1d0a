/*
 * Drives one pass through the settings screens. Turning off new-message alerts hides the alert
 * options and stores the flag. Dragging the text-size bar near its end picks the largest size,
 * which a chat row later shows. Picking the fourth background stores a file with the same bytes as
 * chat_bg03. Each row of the functions screen must open its matching fragment.
 */
package tv.galsalia.saonian.module.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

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
		Activity main = mainTab("13800000011", 4);
		Activity settings = open(main, R.id.tv_setting);

		Activity notify = open(settings, R.id.btn_set_msg_notify);
		tap(notify, R.id.cb_notify_new_msg);
		// Turning off the alert hides the detailed alert options and stores false in ShareData.
		assertEquals(View.GONE, notify.findViewById(R.id.l_notify).getVisibility());
		assertFalse(new ShareData(notify).getNotifyMsg());

		// Dragged near the end, the thumb snaps to the largest of the five sizes.
		Activity size = open(settings, R.id.btn_set_text_size);
		SeekBar bar = size.findViewById(R.id.seek_bar_text_size);
		drag(bar, 0.97f);
		// Dropped at 97% of the track, the thumb ends at progress 100.
		assertEquals(100, bar.getProgress());
		// The largest size is 20sp converted to pixels for this display, compared with a tolerance
		// of 0.01.
		float largest = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, size.getResources().getDisplayMetrics());
		assertEquals(largest, ((TextView) size.findViewById(R.id.tv_text_1)).getTextSize(), 0.01);

		tap(settings, R.id.btn_set_chat_bg);
		tap(dialog(settings, "select_photo"), "选择背景图");
		Activity backgrounds = startNext();
		((GridView) backgrounds.findViewById(R.id.gv_bg)).performItemClick(null, 3, 3);
		tap(backgrounds, R.id.head_view_btn_right);
		// Hands the background screen's result back to settings, which then shows the toast and
		// stores the file.
		returnResult(backgrounds, settings);
		assertEquals("已设置聊天背景", toast());
		// getChatBg returns a URI string for the conversation id, which is turned into a File here
		// to read the stored bytes.
		File chatBg = new File(URI.create(ChatBgUtils.getChatBg(settings, "friend1")));
		assertArrayEquals(settings.getResources().openRawResource(R.drawable.chat_bg03).readAllBytes(), Files.readAllBytes(chatBg.toPath()));

		Activity functions = open(settings, R.id.btn_set_gongneng);
		// rows and screens are parallel arrays: tapping rows[i] must open a screen named after
		// screens[i].
		int[] rows = {R.id.btn_fun_add_friend_num, R.id.btn_fun_add_friend_switch, R.id.btn_fun_add_friend_label,
				R.id.btn_fun_find_group, R.id.btn_fun_suiyuan, R.id.btn_fun_recommend};
		Class<?>[] screens = {FindFriendToNumFragment.class, AddFriendSwitchFragment.class, AddFrinendLabelFragment.class,
				FindGroupFromKeyFragment.class, SuiYuanChatFragment.class, RecommendFragment.class};
		for (int i = 0; i < rows.length; i++) {
			tap(functions, rows[i]);
			assertEquals(screens[i].getName(), nextScreen());
		}

		// A chat's rows show their text in the chosen size.
		Activity chat = open(open(main, R.id.tv_about), R.id.btn_about_jianyi);
		String first = "您好，这里是建议与意见，请留言，我们会尽快回复您。";
		waitFor("the first row", () -> withText(chat.getWindow().getDecorView(), first) != null);
		assertEquals(largest, ((TextView) withText(chat.getWindow().getDecorView(), first)).getTextSize(), 0.01);
	}

	/**
	 * Sends a down, move and up event at one point, so the bar sees a complete drag ending where
	 * it started; at is the fraction of the track between the paddings.
	 */
	private static void drag(SeekBar bar, float at) {
		long t = SystemClock.uptimeMillis();
		// Example: width 200 with 10 px padding on each side gives a 180 px track, so at 0.97 the
		// x is 10 + 174.6 = 184.6, at half the bar's height.
		float x = bar.getPaddingLeft() + at * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the bar's listeners run, so the snapped progress and the new text size are in place
		// before the asserts.
		idle();
	}
}
