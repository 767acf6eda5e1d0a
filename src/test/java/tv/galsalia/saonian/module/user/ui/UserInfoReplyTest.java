/*
 * Checks two failure paths of the profile screen's personal_data_info request by swapping that
 * server action for the length of one test body. withAction reaches StandInServer's private
 * ACTIONS map by reflection, installs a wrapper built around the real action, runs the body and
 * puts the real action back even when the body throws. Each test first renames the user on the
 * server only, so a reply the app applied would show as a changed nickname saved on the phone. One
 * test corrupts the reply's shape; the other holds the reply until the screen has been destroyed.
 */
package tv.galsalia.saonian.module.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import standin.server.StandInServer;
import standin.server.Store;
import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.sharedata.UserDataUtils;

/** The profile screen's request (personal_data_info) when its reply is malformed or comes back after the screen closed. */
public class UserInfoReplyTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aReplyOfTheWrongShapeEndsInTheFailureToastAndKeepsTheProfile() throws Exception {
		String uuid = signIn("13800000021", "张三", false);
		// The server now says 李四 while the phone keeps 张三, so 张三 afterwards proves the reply was
		// not applied.
		rename(uuid, "李四");
		// user_info.constellation_pairing is a list; a server sending "" for an empty one breaks GsonUtil's parse.
		withAction("personal_data_info", real -> req -> {
			JsonObject data = real.run(req);
			data.getAsJsonObject("user_info").addProperty("constellation_pairing", "");
			return data;
		}, () -> {
			SDActivity screen = open().get();
			// Exactly one toast, the failure one, and nothing else shown.
			waitUntil("the failure toast", () -> ShadowToast.shownToastCount() == 1);
			assertEquals("张三", ((EditText) screen.findViewById(R.id.et_name)).getText().toString());
		});
		// The saved nickname is checked after the real action is back in place.
		assertEquals("张三", new UserDataUtils(app).getNickName());
	}

	@Test
	public void aClosedScreenDropsTheReplyOfItsPendingRequest() throws Exception {
		String uuid = signIn("13800000022", "张三", false);
		rename(uuid, "李四");
		// A first open with the normal action brings 李四 in, so the later rename to 王五 is the only
		// change a late reply could carry.
		open();
		waitUntil("the profile", () -> "李四".equals(new UserDataUtils(app).getNickName()));

		rename(uuid, "王五");
		// hold keeps the server from answering until the screen exists; answered tells the test
		// the server has passed the hold and is about to reply.
		CountDownLatch hold = new CountDownLatch(1), answered = new CountDownLatch(1);
		withAction("personal_data_info", real -> req -> {
			try {
				// Waits at most 10 seconds; if hold is never released, the request is answered
				// anyway once the wait times out.
				hold.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// An interrupted wait fails the request on the server side.
				throw new StandInServer.Fail("中断");
			}
			answered.countDown();
			return real.run(req);
		}, () -> {
			ActivityController<SDActivity> screen = open();
			hold.countDown();
			// Fails the test if the server did not get past the hold within 10 seconds.
			assertTrue(answered.await(10, TimeUnit.SECONDS));
			Thread.sleep(500); // the reply reaches the app and waits for the main thread
			// The screen is destroyed before idle runs the main looper, so the queued reply
			// reaches a closed screen.
			screen.pause().stop().destroy();
			idle();
		});
		// Still 李四 and no toast: the reply carrying 王五 was neither saved nor reported.
		assertEquals("李四", new UserDataUtils(app).getNickName());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** The profile screen as Tab5Fragment opens it. */
	private ActivityController<SDActivity> open() {
		Intent intent = new Intent(app, SDActivity.class).putExtra("fragment_class_name", UserInfoFragment.class.getName());
		// setup() takes the activity through create, start and resume, so the screen's first
		// request goes out here.
		return Robolectric.buildActivity(SDActivity.class, intent).setup();
	}

	private static void rename(String uuid, String name) {
		synchronized (Store.LOCK) {
			Store.byUuid(uuid).name = name;
		}
	}

	/**
	 * Like Runnable but allowed to throw, so a body can await latches and sleep.
	 */
	interface Body {
		void run() throws Exception;
	}

	/** Runs body with the server's action replaced by change(action), then puts the action back. */
	@SuppressWarnings("unchecked")
	private static void withAction(String action, UnaryOperator<StandInServer.Action> change, Body body) throws Exception {
		// ACTIONS is private and static, hence setAccessible and get(null).
		Field f = StandInServer.class.getDeclaredField("ACTIONS");
		f.setAccessible(true);
		Map<String, StandInServer.Action> actions = (Map<String, StandInServer.Action>) f.get(null);
		StandInServer.Action real;
		synchronized (Store.LOCK) {
			// put returns the action it replaced, which is both the input change wraps and what
			// finally restores; the swap happens under Store.LOCK.
			real = actions.put(action, change.apply(actions.get(action)));
		}
		try {
			body.run();
		} finally {
			synchronized (Store.LOCK) {
				actions.put(action, real);
			}
		}
	}
}
