package tv.galsalia.saonian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galsalia.SDK.http.AsyncHttpClient;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import standin.server.Store;
import tv.galsalia.saonian.dbtools.DBAreaTools;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.dbtools.DBGroupTools;
import tv.galsalia.saonian.dbtools.DBGroupUserTools;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.dbtools.DBNewFriendTools;
import tv.galsalia.saonian.dbtools.DBNewGroupTools;
import tv.galsalia.saonian.dbtools.DBUserMessageTools;
import tv.galsalia.saonian.eventbus.OnExitEvent;
import tv.galsalia.saonian.module.msgserver.MsgService;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.net.decryption.ApiUtil;
import tv.galsalia.saonian.net.FriendApi;
import tv.galsalia.saonian.net.GroupApi;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.sharedata.ShareData;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.module.startpage.StartPageActivity;

/**
 * Runs the app as Android would under Robolectric (AppApplication from the manifest, then the launcher
 * activity), against the stand-in server started in this process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startServer() {
		StandInServer.ensureStarted();
		StandInServer.reset();
	}

	/**
	 * Robolectric makes a new Application for each test but keeps static fields, while the app's API clients,
	 * DB tools and message service keep what the first caller gave them, the event buses keep the screens
	 * that subscribed (right for one process, where they unsubscribe when destroyed): each test starts them
	 * afresh, as a new process would. The app's HTTP client runs its requests on a pool of the test's own,
	 * counted for settle().
	 */
	@Before
	public void freshProcess() throws ReflectiveOperationException {
		for (Class<?> c : new Class<?>[] {UserApi.class, FriendApi.class, GroupApi.class, DBAreaTools.class,
				DBFriendTools.class, DBGroupTools.class, DBGroupUserTools.class, DBMessageTools.class,
				DBNewFriendTools.class, DBNewGroupTools.class, DBUserMessageTools.class, MsgService.class}) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		Field bus = EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		bus.set(null, null);
		OnExitEvent.eventBus = new EventBus();
		MessageUtil.clearNotifyMsg();
		requests = new Requests();
		Field client = ApiUtil.class.getDeclaredField("client");
		client.setAccessible(true);
		((AsyncHttpClient) client.get(null)).setThreadPool(requests);
	}

	/**
	 * Ends what the test left running in the background, so that none of it reaches the next test: the HTTP
	 * requests still open and the IM client's queued work (sends, downloads) are let finish (interrupted, they
	 * would leave the shared connections broken) and what they hand to the main thread is dropped with the
	 * main looper's queue after the test; the image loader is set up again by the next Application.
	 */
	@After
	public void endProcess() throws Exception {
		requests.shutdown();
		requests.awaitTermination(10, TimeUnit.SECONDS);
		Field worker = RongIMClient.class.getDeclaredField("WORKER");
		worker.setAccessible(true);
		((ExecutorService) worker.get(null)).submit(() -> { }).get(10, TimeUnit.SECONDS);
		ImageLoader.getInstance().destroy();
	}

	/** The app's HTTP requests of this test, counted from when the app sends each until its replies are posted. */
	private static Requests requests;

	private static final class Requests extends ThreadPoolExecutor {
		final AtomicInteger open = new AtomicInteger();

		Requests() {
			super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>());
		}

		@Override
		public void execute(Runnable command) {
			open.incrementAndGet();
			super.execute(command);
		}

		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			open.decrementAndGet();
		}
	}

	/**
	 * Waits until every request the app has sent is answered and its reply handled (a screen has finished
	 * loading what it asked for, as a user waits for it).
	 */
	public static void settle() {
		waitUntil("the app's requests answered", () -> {
			if (requests.open.get() > 0) {
				return false;
			}
			idle();
			return requests.open.get() == 0;
		});
	}

	/** Runs the main looper until the condition holds, giving the network threads time. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the launcher activity as the home screen would. */
	public static Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(RuntimeEnvironment.getApplication(), StartPageActivity.class);
		return Robolectric.buildActivity(StartPageActivity.class, intent).setup().get();
	}

	/** Creates the next activity that the app started, with the intent it was started with. */
	@SuppressWarnings("unchecked")
	public static Activity startNext() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The visible fragment of the given type in the activity, or null. */
	public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
		for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/**
	 * A user who registered by phone on the stand-in server and went through the registration steps (name,
	 * sex, birthplace 北京市 东城区), logged in on this phone the way LoginFragment saves a login. Returns the
	 * user's uuid; certified users pass Utils.checkAuth.
	 */
	public static String signIn(String tel, String name, boolean certified) {
		post("get_code", "tel", tel, "from_model", "1");
		JsonObject info = post("register", "tel", tel, "sms_code", StandInServer.lastSmsCode(tel))
				.getAsJsonObject("data").getAsJsonObject("user_info");
		String uuid = info.get("uuid").getAsString();
		synchronized (Store.LOCK) {
			Store.User u = Store.byUuid(uuid);
			u.name = name;
			u.sex = "1";
			u.native_place_province_code = "110000";
			u.native_place_city_code = "110100";
			u.native_place_area_code = "110101";
			u.personal_data_stage = "4";
			u.certification_ed = certified ? "1" : "0";
		}
		String json = post("personal_data_info", "login_token", info.get("login_token").getAsString(),
				"uid", info.get("uid").getAsString(), "uuid", uuid).toString();
		try {
			UserDataUtils.saveLogin(RuntimeEnvironment.getApplication(), UserDataUtils.paserUserInfo(json), json);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		new ShareData(RuntimeEnvironment.getApplication()).saveFirstStart(false);
		return uuid;
	}

	/** A form POST of one action to the stand-in server, as the app sends it; fails unless errno is "0". */
	public static JsonObject post(String action, String... fields) {
		StringBuilder body = new StringBuilder("action=" + action);
		for (int i = 0; i < fields.length; i += 2) {
			body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.ROOT + "api").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			assertEquals(action + ": " + reply, "0", reply.get("errno").getAsString());
			return reply;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Every text shown in the activity's window, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collectTexts(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collectTexts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectTexts(g.getChildAt(i), out);
			}
		}
	}
}
