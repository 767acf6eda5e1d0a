/*
 * Checks what a tap on the chat notification does. Three messages from two senders collapse into
 * one summary notification, with id 100; tapping it while no task is running opens
 * StartPageActivity. After the counts restart, a fake running task with MainActivity as its base
 * is reported, and the same tap then starts no activity.
 */
package tv.galsalia.saonian.module.msgserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import tv.galsalia.saonian.ChatTestCase;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.startpage.StartPageActivity;
import tv.galsalia.saonian.sharedata.ShareData;

public class NotificationClickJobTest extends ChatTestCase {

	/**
	 * Returns the notification posted under id 100, or null while none has been posted.
	 */
	private static Notification shown(MainActivity main) {
		return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
	}

	@Test
	public void aTapClearsTheCountsAndOpensTheApp() throws Exception {
		OtherPhone li = OtherPhone.register("13800000002", "李四");
		OtherPhone wang = OtherPhone.register("13800000003", "王五");
		String me = signIn("13800000001", "张三", true);
		// Stored before any message arrives, so every notification below is built with this
		// setting.
		new ShareData(RuntimeEnvironment.getApplication()).saveNotifyMsgInfo(false);
		MainActivity main = openMain();
		say(li, me, "一");
		say(li, me, "二");
		say(wang, me, "三");
		// Two distinct senders and three messages in all give the summary text "2个联系人发来3条消息".
		waitUntil("three messages", () -> shown(main) != null && shadowOf(shown(main)).getContentText().toString().equals("2个联系人发来3条消息"));

		shown(main).contentIntent.send();
		// Runs the queued work so that the activity start caused by the PendingIntent is recorded
		// before it is read.
		idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StartPageActivity.class.getName(), start.getComponent().getClassName());

		// Reports one running task whose base is MainActivity, so the app appears to be open
		// already when the notification is tapped.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(main, MainActivity.class);
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
		say(wang, me, "四");
		// The count shown starts again at one contact and one message, which proves the earlier
		// tap cleared the counts.
		waitUntil("the next one", () -> shadowOf(shown(main)).getContentText().toString().equals("1个联系人发来1条消息"));
		shown(main).contentIntent.send();
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
