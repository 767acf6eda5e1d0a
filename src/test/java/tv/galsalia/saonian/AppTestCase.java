package tv.galsalia.saonian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsalia.SDK.http.AsyncHttpClient;
import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import io.rong.imlib.RongIMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.server.Social;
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
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.msgserver.MsgService;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.module.startpage.StartPageActivity;
import tv.galsalia.saonian.net.FriendApi;
import tv.galsalia.saonian.net.GroupApi;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.ApiUtil;
import tv.galsalia.saonian.sharedata.ShareData;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.view.sortlistview.SortModel;

/**
 * Runs the app as Android would under Robolectric (AppApplication from the manifest, then the launcher
 * activity), against the stand-in server started in this process; with the steps of a user (tap, type, wait)
 * and of the server's other users that the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	private static final int[] TABS = {R.id.main_tab_msg, R.id.main_tab_group, R.id.main_tab_contacts, R.id.main_tab_find, R.id.main_tab_me};

	/** The app's HTTP requests of this test, counted from when the app sends each until its replies are posted. */
	private static Requests requests;

	/** The screens startNext() created in this test, for back(). */
	private static final Map<Activity, ActivityController<? extends Activity>> SCREENS = new HashMap<>();

	@Before
	public void startServer() {
		StandInServer.start();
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
		SCREENS.clear();
		requests = new Requests();
		Field field = ApiUtil.class.getDeclaredField("client");
		field.setAccessible(true);
		AsyncHttpClient client = (AsyncHttpClient) field.get(null);
		client.setThreadPool(requests);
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

	/** Runs the main looper until the condition holds, giving the network threads time. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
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

	/** As waitUntil, with the main looper's clock moving on 100 ms a round, so delayed work (pages, timers) runs too. */
	public static void waitFor(String what, BooleanSupplier condition) {
		waitUntil(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** Moves the main looper's clock on by ms in small steps, running what falls due on the way, as time passing would. */
	public static void later(long ms) {
		for (long done = 0; done < ms; done += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - done)));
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
		Intent intent = started();
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			SCREENS.put(c.get(), c);
			idle();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The user comes back to a screen that startNext() created from the one above it, which has closed. */
	public static void back(Activity a) {
		SCREENS.get(a).pause().stop().restart().start().resume();
		idle();
	}

	/**
	 * Waits for the app to start an activity, creates it and waits for what it asked the server on opening
	 * (many screens show what the phone stored first and then the server's copy).
	 */
	public static Activity next(String what) {
		waitFor(what, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Activity a = startNext();
		settle();
		return a;
	}

	/** The intent of the activity the app started next, not created. */
	public static Intent started() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		return intent;
	}

	/** The screen (SDActivity's fragment_class_name) of the activity the app started next, not created. */
	public static String nextScreen() {
		return started().getStringExtra("fragment_class_name");
	}

	/** Taps the view and creates the activity it started. */
	public static Activity open(Activity activity, int id) {
		tap(activity, id);
		return startNext();
	}

	/** Taps the view showing text inside the view id and creates the activity it started. */
	public static Activity open(Activity activity, int id, String text) {
		if (activity.findViewById(id) instanceof ListView) {
			shownList(activity);
		}
		tap(activity.findViewById(id), text);
		return startNext();
	}

	/** Hands the result that the finished screen set back to the screen that started it. */
	public static void returnResult(Activity finished, Activity caller) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	/** Signs a user (李雷, not verified) in and opens a tab of the main screen (0..4), as mainTab(index). */
	public static Activity mainTab(String tel, int index) {
		signIn(tel, "李雷", false);
		return mainTab(index);
	}

	/**
	 * Starts the app from the launcher for the signed-in user and, once the main screen has what it asked the
	 * server for, shows a tab (0..4).
	 */
	public static Activity mainTab(int index) {
		launch();
		Activity main = startNext();
		assertEquals(MainActivity.class, main.getClass());
		settle();
		tab(main, index);
		return main;
	}

	/** Taps a bottom tab of the main screen (0..4). */
	public static void tab(Activity main, int index) {
		tap(main, TABS[index]);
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

	public static void tap(Activity activity, int id) {
		tap(activity.getWindow().getDecorView(), id);
	}

	public static void tap(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull("no view " + root.getResources().getResourceEntryName(id), v);
		v.performClick();
		idle();
	}

	/**
	 * Taps the first shown view under root that shows exactly the text, or the nearest view around it that
	 * takes the tap (a row, a menu item).
	 */
	public static void tap(View root, String text) {
		View v = withText(root, text);
		assertNotNull("nothing shows " + text, v);
		while (!v.hasOnClickListeners() && !(v instanceof CompoundButton) && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	/** Types the text into the field, as the keyboard would leave it. */
	public static void type(Activity activity, int id, String text) {
		type(activity.getWindow().getDecorView(), id, text);
	}

	public static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** The first shown view under root that shows exactly this text, or null. */
	public static TextView withText(View root, String text) {
		if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Whether the view or a visible view inside it shows the text. */
	public static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The list inside the pull-to-refresh list view (R.id.refresh_listview) under root. */
	public static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.refresh_listview)).getRefreshableView();
	}

	/** The list inside the screen's pull-to-refresh list view. */
	public static ListView list(Activity activity) {
		return list(activity.getWindow().getDecorView());
	}

	/** The list of a list screen (BaseRefreshListFragment), laid out as on a 720x1280 screen, so that its rows are views. */
	public static ListView shownList(Activity activity) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		return list(activity);
	}

	/** The text of the QR code that the image view shows; null while it shows none (a placeholder). */
	public static String qrText(ImageView v) {
		if (!(v.getDrawable() instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/** The first of the list's rows that shows the text, as the list would draw them; -1 if none. */
	public static int rowWith(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && shows(row, text)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the first row of the list that shows the text. */
	public static void tapRow(ListView list, String text) {
		int i = rowWith(list, text);
		if (i < 0) {
			fail("no row shows " + text);
		}
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		idle();
	}

	/** The window of the dialog fragment shown under tag, once it shows. */
	public static View dialog(Activity activity, String tag) {
		waitUntil("the dialog " + tag, () -> shown(activity, tag) != null);
		return shown(activity, tag).getDialog().getWindow().getDecorView();
	}

	protected static DialogFragment shown(Activity activity, String tag) {
		DialogFragment d = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
		return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
	}

	/** Taps the row named name in the list dialog (FastSearchDiloag, SelectSchoolDiloag) shown under tag. */
	public static void pick(Activity activity, String tag, String name) {
		ListView lv = dialog(activity, tag).findViewById(R.id.lv_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof SortModel && ((SortModel) item).getSortName().equals(name)) {
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i + lv.getHeaderViewsCount(), i);
				idle();
				return;
			}
		}
		throw new AssertionError(name + " is not in the list of " + tag);
	}

	/** The content of the popup window shown last. */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The dialog shown last. */
	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The text of the last toast shown. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the app's replies, then for a toast of the text, shown since the last one waited for. */
	public static void waitToast(String text) {
		settle();
		try {
			waitFor("the toast " + text, () -> text.equals(toast()));
		} catch (AssertionError e) {
			throw new AssertionError("expected the toast " + text + " but the last was " + toast());
		}
		ShadowToast.reset();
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

	/**
	 * A user who registered by phone on the stand-in server with the SMS code it sent and went through the
	 * registration steps (birthplace 北京市 东城区, name, sex 1), certified or not; not logged in on any phone.
	 * Returns the user's uuid.
	 */
	public static String registered(String tel, String name, boolean certified) {
		post("get_code", "tel", tel, "from_model", "1");
		String uuid = post("register", "tel", tel, "sms_code", StandInServer.lastSmsCode(tel))
				.getAsJsonObject("data").getAsJsonObject("user_info").get("uuid").getAsString();
		as(uuid, "add_native_place", "native_place_province_code", "110000", "native_place_city_code", "110100",
				"native_place_area_code", "110101");
		synchronized (Store.LOCK) {
			Store.User u = Store.byUuid(uuid);
			u.name = name;
			u.sex = "1";
			u.personal_data_stage = "4";
			u.certification_ed = certified ? "1" : "0";
		}
		return uuid;
	}

	/**
	 * A user registered as by registered(), logged in on this phone the way LoginFragment saves a login.
	 * Returns the user's uuid; certified users pass Utils.checkAuth.
	 */
	public static String signIn(String tel, String name, boolean certified) {
		String uuid = registered(tel, name, certified);
		String json = as(uuid, "personal_data_info").toString();
		try {
			UserDataUtils.saveLogin(RuntimeEnvironment.getApplication(), UserDataUtils.paserUserInfo(json), json);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		new ShareData(RuntimeEnvironment.getApplication()).saveFirstStart(false);
		return uuid;
	}

	/** Makes the user a friend of each of the others on the server. */
	public static void befriend(String uuid, String... others) {
		synchronized (Store.LOCK) {
			for (String o : others) {
				Social.befriend(uuid, o);
			}
		}
	}

	/** A request of the user's own (another phone's, or this one's), as the app sends it with the login. */
	public static JsonObject as(String uuid, String action, String... fields) {
		String[] all = new String[fields.length + 6];
		synchronized (Store.LOCK) {
			Store.User u = Store.byUuid(uuid);
			System.arraycopy(new String[] {"login_token", u.login_token, "uid", u.uid, "uuid", u.uuid}, 0, all, 0, 6);
		}
		System.arraycopy(fields, 0, all, 6, fields.length);
		return post(action, all);
	}

	/** A form POST of one action to the stand-in server, as the app sends it; fails unless errno is "0". */
	public static JsonObject post(String action, String... fields) {
		return form("api", "action", action, fields);
	}

	/**
	 * A form POST to a path of the stand-in server (the API, or the IM relay as a phone's IM client calls
	 * it): key=value, then the fields (name, value, ...); fails unless errno is "0".
	 */
	public static JsonObject form(String path, String key, String value, String... fields) {
		StringBuilder body = new StringBuilder(key + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8));
		for (int i = 0; i < fields.length; i += 2) {
			body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.ROOT + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			assertEquals(path + " " + key + "=" + value + ": " + reply, "0", reply.get("errno").getAsString());
			return reply;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
