/*
 * Checks the update offer shown at start. A newer version published on the server, with or without
 * notes, brings up the update dialog showing the notes or a default text. Tapping update downloads
 * the package, writes it to the cache directory, shows progress in notification 0 and starts the
 * install view. When the download fails, the notification says so and no install is started.
 */
package tv.galsalia.saonian.module.startpage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.user.AccountTestCase;
import tv.galsalia.saonian.sharedata.ShareData;
import tv.galsalia.saonian.utils.CacheUtils;

public class AppUpdateJobTest extends AccountTestCase {

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws IOException {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// 100000 bytes with one of them non-zero, so the comparison below proves the right bytes
		// were saved.
		byte[] apk = new byte[100000];
		apk[7] = 42;
		StandInServer.publishVersion("1.1.0", "修复了若干问题", apk);
		// Marks the first start as done so that launch goes to the start page, where the update
		// offer appears, instead of the guide.
		new ShareData(app).saveFirstStart(false);
		Activity start = launch();
		View update = dialog(start, "dialog_update");
		assertEquals("修复了若干问题", ((TextView) update.findViewById(R.id.dialog_tv_basic_text)).getText().toString());
		tap(update, "立即更新");

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The install activity starts only after the download completes, so its start marks the
		// end of the download.
		waitUntil("the download", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(CacheUtils.DIR_CACHE + "update.apk").toPath()));
		Notification n = shadowOf(nm).getNotification(0);
		// Inflates the notification's RemoteViews so the progress text can be read like an
		// ordinary view.
		View progress = n.contentView.apply(app, null);
		assertEquals("100%", ((TextView) progress.findViewById(R.id.notification_down_app_progress)).getText().toString());
	}

	@Test
	public void aDownloadThatFailsSaysSoInTheNotification() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		StandInServer.publishVersion("1.1.0", "");
		new ShareData(app).saveFirstStart(false);
		Activity start = launch();
		View update = dialog(start, "dialog_update");
		// With empty notes the dialog shows its default text.
		assertEquals("骚年有新版本了，是否现在更新？", ((TextView) update.findViewById(R.id.dialog_tv_basic_text)).getText().toString());
		// A second version is published between the offer and the tap; the test then expects the
		// download to fail.
		StandInServer.publishVersion("1.1.1", "");
		tap(update, "立即更新");

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil("the failure", () -> shadowOf(nm).getNotification(0) != null
				&& "下载失败！".contentEquals(shadowOf(nm).getNotification(0).tickerText));
		View progress = shadowOf(nm).getNotification(0).contentView.apply(app, null);
		assertEquals("下载失败!", ((TextView) progress.findViewById(R.id.notification_down_app_progress)).getText().toString());
		// After a failed download no install view is started.
		assertTrue(shadowOf(app).peekNextStartedActivity() == null);
	}
}
