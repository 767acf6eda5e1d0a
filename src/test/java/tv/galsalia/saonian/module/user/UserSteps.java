package tv.galsalia.saonian.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.HashMap;
import java.util.Map;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.server.ProfileActions;
import standin.server.Social;
import standin.server.StandInServer;
import standin.server.Store;
import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;

import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.Replies;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.view.sortlistview.SortModel;

/** Steps the profile tests share: the 我 tab of a signed-in user, taps, dialogs, photo picks and the user's own requests. */
public final class UserSteps {

	private static final Map<Activity, ActivityController<Activity>> SCREENS = new HashMap<>();

	private UserSteps() {
	}

	/** Starts the app from the launcher for the signed-in user; returns the screen it opens. */
	public static Activity start() {
		SCREENS.clear();
		Replies.count();
		AppTestCase.launch();
		return next();
	}

	/** Starts the app from the launcher for the signed-in user and opens the 我 tab; returns MainActivity. */
	public static Activity meTab() {
		Activity main = start();
		assertEquals(MainActivity.class, main.getClass());
		main.findViewById(R.id.main_tab_me).performClick();
		AppTestCase.idle();
		return main;
	}

	/** The profile screen (UserInfoFragment) from the 我 tab, its first load done. */
	public static Activity profileScreen() {
		Activity info = open(meTab(), R.id.rl_user_info);
		Replies.settle();
		return info;
	}

	/** Taps the view and returns the screen it opened. */
	public static Activity open(Activity a, int id) {
		a.findViewById(id).performClick();
		AppTestCase.idle();
		return next();
	}

	/** Taps the view showing text inside the view id and returns the screen it opened. */
	public static Activity open(Activity a, int id, String text) {
		if (a.findViewById(id) instanceof ListView) {
			list(a);
		}
		tap(a.findViewById(id), text);
		return next();
	}

	/** Creates the next activity the app started, as AppTestCase.startNext, keeping its controller for back(). */
	@SuppressWarnings("unchecked")
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		try {
			ActivityController<Activity> c = Robolectric.buildActivity(
					(Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
			SCREENS.put(c.get(), c);
			AppTestCase.idle();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The user comes back to screen a from the one above it, which has closed. */
	public static void back(Activity a) {
		SCREENS.get(a).pause().stop().restart().start().resume();
		AppTestCase.idle();
	}

	/** The list of a list screen (BaseRefreshListFragment), laid out. */
	public static ListView list(Activity a) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.refresh_listview)).getRefreshableView();
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		return lv;
	}

	/** The row shown at adapter position pos. */
	public static View row(ListView lv, int pos) {
		View v = lv.getChildAt(pos + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
		assertNotNull("no row " + pos, v);
		return v;
	}

	/** A long press on row pos. */
	public static void longPress(ListView lv, int pos) {
		int p = pos + lv.getHeaderViewsCount();
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, pos), p, lv.getAdapter().getItemId(p));
		AppTestCase.idle();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the replies, then for the toast with this text. */
	public static void waitToast(String text) {
		Replies.settle();
		AppTestCase.waitUntil("toast " + text, () -> text.equals(toast()));
	}

	/** The window of the dialog fragment shown under tag. */
	public static View dialog(Activity a, String tag) {
		Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull("no dialog " + tag, f);
		Dialog d = ((DialogFragment) f).getDialog();
		return d.getWindow().getDecorView();
	}

	/** The first shown view under root with this text. */
	public static TextView withText(View root, String text) {
		if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = withText(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	public static void tap(View root, String text) {
		View t = withText(root, text);
		assertNotNull("nothing shows " + text, t);
		while (!t.hasOnClickListeners() && t.getParent() instanceof View) {
			t = (View) t.getParent();
		}
		t.performClick();
		AppTestCase.idle();
	}

	/** Picks the entry called name in the list dialog (FastSearchDiloag, SelectSchoolDiloag) shown under tag. */
	public static void pick(Activity a, String tag, String name) {
		ListView lv = dialog(a, tag).findViewById(R.id.lv_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getAdapter().getItem(i);
			if (item instanceof SortModel && name.equals(((SortModel) item).getSortName())) {
				lv.performItemClick(null, i, i);
				AppTestCase.idle();
				return;
			}
		}
		throw new AssertionError(name + " is not in " + tag);
	}

	/** A small real PNG file. */
	public static File png(String name, int rgb) {
		try {
			BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 64; i++) {
				img.setRGB(i % 8, i / 8, rgb);
			}
			File f = File.createTempFile("img_" + name, ".png");
			ImageIO.write(img, "png", f);
			return f;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Picks img from the album in the SDK's photo menu shown under tag, and answers the album and then
	 * the crop as Android would.
	 */
	public static void pickPhoto(Activity a, String tag, File img) {
		tap(dialog(a, tag), "从相册选择");
		ShadowActivity sa = shadowOf(a);
		ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		AppTestCase.idle();
		ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			Files.copy(img.toPath(), new File(out.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		AppTestCase.idle();
	}

	public static Store.User user(String uuid) {
		synchronized (Store.LOCK) {
			return Store.byUuid(uuid);
		}
	}

	/** A request of the user's own, as the app sends it with the login. */
	public static JsonObject as(String uuid, String action, String... fields) {
		Store.User u = user(uuid);
		String[] all = new String[fields.length + 6];
		System.arraycopy(new String[]{"login_token", u.login_token, "uid", u.uid, "uuid", u.uuid}, 0, all, 0, 6);
		System.arraycopy(fields, 0, all, 6, fields.length);
		return AppTestCase.post(action, all);
	}

	/** A main school record: 北京大学 (mail pku.edu.cn), 计算机科学与技术. */
	public static void mainSchool(String uuid) {
		as(uuid, "add_user_school_data", "school_id", "1", "major_id", "1111", "admission_time", "2015", "degree", "本科");
	}

	/** Makes a and b friends (the pairs the friend actions keep). */
	public static void befriend(String a, String b) {
		synchronized (Store.LOCK) {
			Social.befriend(a, b);
		}
	}

	/** helper vouches for target (帮他认证 on target's profile). */
	public static void vouch(String helper, String target) {
		as(helper, "initiative_help_certification", "fuuid", target);
	}

	/** Opens the link in the last mail sent to address, as its owner would; returns the page's errmsg. */
	public static String openMailLink(String address) {
		String mail = ProfileActions.lastMail(address);
		assertNotNull("no mail to " + address, mail);
		Matcher m = Pattern.compile("http\\S+").matcher(mail);
		assertTrue(m.find());
		try (InputStream in = new URL(m.group()).openStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("errmsg").getAsString();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Another registered user, certified or not, with a main school record. */
	public static String other(String tel, String name, boolean certified) {
		AppTestCase.post("get_code", "tel", tel, "from_model", "1");
		String uuid = AppTestCase.post("register", "tel", tel, "sms_code", StandInServer.lastSmsCode(tel))
				.getAsJsonObject("data").getAsJsonObject("user_info").get("uuid").getAsString();
		mainSchool(uuid);
		synchronized (Store.LOCK) {
			Store.User u = Store.byUuid(uuid);
			u.name = name;
			u.certification_ed = certified ? "1" : "0";
		}
		return uuid;
	}
}
