package tv.galsalia.saonian.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import java.util.ArrayList;
import java.util.List;

import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.sharedata.ShareData;

public class SettingsJobTest extends AppTestCase {

	@Test
	public void settingsChangeNotifyTextSizeAndBackground() {
		Activity main = Taps.mainTab("13800000011", 5);
		Activity settings = Taps.open(main, R.id.tv_setting);
		System.out.println("SETTINGS " + texts(settings));

		Activity notify = Taps.open(settings, R.id.btn_set_msg_notify);
		System.out.println("NOTIFY " + texts(notify));
		Taps.tap(notify, R.id.cb_notify_new_msg);
		assertEquals(View.GONE, notify.findViewById(R.id.l_notify).getVisibility());
		assertFalse(new ShareData(notify).getNotifyMsg());

		Activity size = Taps.open(settings, R.id.btn_set_text_size);
		SeekBar bar = size.findViewById(R.id.seek_bar_text_size);
		System.out.println("SIZE " + texts(size) + " w=" + bar.getWidth() + " p=" + bar.getProgress());
		drag(bar, 0.98f);
		System.out.println("SIZE after p=" + bar.getProgress() + " level=" + new ShareData(size).getChatTextSizeLevel()
				+ " ts=" + ((TextView) size.findViewById(R.id.tv_text_1)).getTextSize());

		Taps.tap(settings, R.id.btn_set_chat_bg);
		android.support.v4.app.DialogFragment menu = (android.support.v4.app.DialogFragment) ((android.support.v4.app.FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("select_photo");
		System.out.println("MENU " + menu + " " + (menu == null ? "" : texts(menu.getDialog().getWindow().getDecorView())));
		click(menu.getDialog().getWindow().getDecorView(), "选择背景图");
		Intent req = shadowOf(settings).peekNextStartedActivityForResult().intent;
		Activity bg = startNext();
		System.out.println("BG " + texts(bg));
		android.widget.GridView gv = bg.findViewById(R.id.gv_bg);
		gv.performItemClick(gv.getChildAt(3), 3, 3);
		click(bg.getWindow().getDecorView(), "确定");
		System.out.println("BG result " + shadowOf(bg).getResultCode() + " " + shadowOf(bg).getResultIntent() + " fin=" + bg.isFinishing());
		shadowOf(settings).receiveResult(req, shadowOf(bg).getResultCode(), shadowOf(bg).getResultIntent());
		idle();
		System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		System.out.println("BGFILE " + tv.galsalia.saonian.utils.ChatBgUtils.getChatBg(settings, "x"));
	}

	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) { View f = find(((android.view.ViewGroup) v).getChildAt(i), text); if (f != null) return f; }
		return null;
	}

	static void click(View root, String text) {
		View v = find(root, text);
		assertTrue("no " + text, v != null);
		v.performClick();
		idle();
	}

	private static void drag(SeekBar bar, float frac) {
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		float x = bar.getPaddingLeft() + frac * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
