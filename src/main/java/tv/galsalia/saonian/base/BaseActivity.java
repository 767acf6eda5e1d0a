/*
 * Base for the app's screens. It registers each instance with the application, tints the status
 * bar, maps the volume keys to the music stream, and shows error and app-update dialogs posted on
 * EventBus. Status-bar changes all pass through onFragmentInteraction: fragments and the two
 * setter helpers build content URIs that sURIMatcher turns into a tint action, with the value
 * carried in the last path segment. The EventBus subscription is made in onCreate and onResume and
 * dropped in onPause and onDestroy, so events are handled only while the activity is in the
 * foreground. Share results are relayed from onActivityResult to the share module's own bus.
 */
package tv.galsalia.saonian.base;

import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;

import de.greenrobot.event.EventBus;
import com.galsalia.SDK.sns.Qzone.QzoneEventBus;
import com.galsalia.SDK.sns.utils.ShareUtil;
import com.galsalia.SDK.utils.SDLog;
import com.galsalia.SDK.utils.StringUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.eventbus.OnAppUpdateEvent;
import tv.galsalia.saonian.eventbus.OnErrEvent;
import tv.galsalia.saonian.eventbus.OnExitEvent;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.utils.AppUpdateUtil;
import tv.galsalia.saonian.utils.CacheUtils;
import tv.galsalia.saonian.view.TVBaseDialogFragment;

public abstract class BaseActivity extends AppCompatActivity implements
		BaseFragment.OnFragmentInteractionListener {

	private static final int THEME_TINT_SHOW_STATUS_BAR = 1000;
	private static final int THEME_TINT_COLOR = 1001;
	private static final int THEME_TINT_DRAWABLE = 1002;
	/**
	 * The three patterns share one authority and take a single trailing value, so each action can
	 * read its argument from getLastPathSegment().
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI("TVYYL", "/theme_tint_show_status_bar/*",
				THEME_TINT_SHOW_STATUS_BAR);
		sURIMatcher.addURI("TVYYL", "/theme_tint_color/*", THEME_TINT_COLOR);
		sURIMatcher.addURI("TVYYL", "/theme_tint_drawable/*",
				THEME_TINT_DRAWABLE);
	}

	BaseApplication application;
	AudioManager audio;
	public SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		application = (BaseApplication) getApplication();
		application.init();
		application.addActivity(this);

		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		/**
		 * 创建状态栏
		 */
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.drawable.head_view_bg);

		registerEventBus(this);
		OnExitEvent.register(this);
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
		// A URI that matches none of the patterns yields NO_MATCH, falls through the switch and is
		// only logged.
		int match = sURIMatcher.match(uri);
		SDLog.i("info", match + "   " + uri.getPath());
		switch (match) {
		case THEME_TINT_SHOW_STATUS_BAR:
			// parseBoolean returns true only for "true" in any letter case; any other segment
			// disables the tint.
			tintManager.setStatusBarTintEnabled(Boolean.parseBoolean(uri
					.getLastPathSegment()));
			break;
		case THEME_TINT_COLOR:
			tintManager
					.setStatusBarTintColor(Integer.valueOf(uri.getLastPathSegment()));
			break;
		case THEME_TINT_DRAWABLE:
			// The segment is read as a drawable resource id.
			tintManager
					.setStatusBarTintDrawable(getResources().getDrawable(Integer.valueOf(uri.getLastPathSegment())));
			break;
		}

	}

	/**
	 * 设置状态栏颜色
	 */
	public void setStatusBarColor(String color) {
		// Color.parseColor("#FF0000") yields -65536, so the URI ends in "/-65536" and the color
		// case parses it back to that int. An unrecognised color string makes parseColor throw
		// IllegalArgumentException.
		Uri uri = Uri.parse("content://" + "TVYYL" + "//"
				+ "theme_tint_color" + "/" + Color.parseColor(color) + "");
		onFragmentInteraction(uri);
	}

	/**
	 * 设置状态栏图片
	 */
	public void setStatusBarDrawable(int res) {
		Uri uri = Uri.parse("content://" + "TVYYL" + "//"
				+ "theme_tint_drawable" + "/" + res + "");
		onFragmentInteraction(uri);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed here so that they never reach the default handling.
		if (controlKeyCheck(keyCode)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean controlKeyCheck(int keyCode) {
		boolean isConsumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// The music stream is adjusted whatever is playing, and the change shows the system
			// volume UI and plays a feedback sound.
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		default:
			isConsumed = false;
			break;
		}
		return isConsumed;
	}

	/**
	 * Any activity still subscribed when an exit event is posted finishes itself.
	 */
	public void onEventMainThread(OnExitEvent event) {
		finish();
	}

	/**
	 * Shows the event's title and message in a dialog with a single confirm button and no click
	 * listener.
	 */
	public void onEventMainThread(final OnErrEvent event) {
		final TVBaseDialogFragment dialog_err = new TVBaseDialogFragment();
		String btn1 = StringUtil.getStringByID(this, R.string.enter);
		dialog_err.show(getSupportFragmentManager(), event.getTitle(),
				new SpannableString(event.getMsg()), null, btn1, null,
				"dialog_err", true, true, null, null, null);
	}
	/**
	 * 应用更新消息
	 */
	public void onEventMainThread(final OnAppUpdateEvent event) {
		// 应用自主更新,询问用户是否更新
		final TVBaseDialogFragment dialog = new TVBaseDialogFragment();
		String title = getString(R.string.dialog_app_update_title);
		String msg = event.getMsg();
		// An empty message from the update event is replaced by the default update text.
		if (StringUtil.isEmpty(msg)) {
			msg = getString(R.string.dialog_app_update_text);
		}
		SpannableString text = new SpannableString(msg);
		String btn1 = getString(R.string.dialog_app_update_now_btn);
		String btn2 = getString(R.string.dialog_app_update_later_btn);
		dialog.show(getSupportFragmentManager(), title, text, null, btn1, btn2,
				"dialog_update", true, true, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The APK is downloaded into the cache directory as update.apk, and the
						// dialog is closed right after the download is started.
						new AppUpdateUtil(BaseActivity.this).downloadApp(
								event.getDown_url(), CacheUtils.DIR_CACHE
										+ "update.apk");
						dialog.dismiss();
					}
				}, null, null);
	}
	/**
	 * The isRegistered check avoids registering the same subscriber twice, which EventBus rejects
	 * with an exception.
	 */
	public void registerEventBus(Object obj) {
		if (!EventBus.getDefault().isRegistered(obj)) {
			EventBus.getDefault().register(obj);
		}
	}
	public void unRegisterEventBus(Object obj) {
		if (EventBus.getDefault().isRegistered(obj)) {
			EventBus.getDefault().unregister(obj);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the subscription on pause keeps background activities from showing dialogs or
		// reacting to events.
		unRegisterEventBus(this);
		//清除角标数字
		MessageUtil.removeLauncerMessageCount(this);
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		registerEventBus(this);
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this instance from the list it was added to in onCreate.
		application.removeActivity(this);
		unRegisterEventBus(this);
		OnExitEvent.unRegister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// 11101: QQ/Qzone share result request code
		if (requestCode == 11101
				|| resultCode == RESULT_OK) {
			// Results with the share request code, or any result with RESULT_OK, are relayed to
			// the share module's bus. Every result still reaches super so that fragments get their
			// own results.
			ShareUtil.EVENT_BUS.post(new QzoneEventBus(requestCode, resultCode,
					data));
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
