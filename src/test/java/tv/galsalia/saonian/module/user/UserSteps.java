/*
 * Static steps the profile tests share, built on AppTestCase's helpers and on the server's Store
 * and ProfileActions. Some act on live screens: they locate rows by adapter position, fire long
 * presses and answer the album and crop requests with a generated PNG, running the main looper
 * afterwards so the app has reacted before the caller goes on. Others set up server state, either
 * by requests made as a given user or by reading the store under Store.LOCK. The mail step reads
 * the last mail the server sent and opens its link, which is how verifications are completed.
 */
package tv.galsalia.saonian.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowActivity;

import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.server.ProfileActions;
import standin.server.Store;

import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;

/** Steps the profile tests share: the profile screen of a signed-in user, rows of a list, photo picks, other users and their records. */
public final class UserSteps {

	/**
	 * Not meant to be instantiated; every member is static.
	 */
	private UserSteps() {
	}

	/** The profile screen (UserInfoFragment) from the 我 tab, its first load done. */
	public static Activity profileScreen() {
		Activity info = AppTestCase.open(AppTestCase.mainTab(4), R.id.rl_user_info);
		AppTestCase.settle();
		return info;
	}

	/** The row shown at adapter position pos. */
	public static View row(ListView lv, int pos) {
		// Only laid-out rows are children, header rows among them, so the adapter position is
		// shifted by the header count and the first visible position; e.g. pos 0 with one header
		// and first visible 0 is child 1.
		View v = lv.getChildAt(pos + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
		assertNotNull("no row " + pos, v);
		return v;
	}

	/** A long press on row pos. */
	public static void longPress(ListView lv, int pos) {
		// The listener takes the list position, which counts headers, while row() takes the
		// adapter position.
		int p = pos + lv.getHeaderViewsCount();
		// With headers, lv.getAdapter() is the wrapping adapter, so getItemId also takes the
		// header-counted position p.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, pos), p, lv.getAdapter().getItemId(p));
		AppTestCase.idle();
	}

	/** A small real PNG file. */
	public static File png(String name, int rgb) {
		try {
			BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			// 8 × 8 = 64 pixels in one colour: i % 8 gives the column and i / 8 the row.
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
		AppTestCase.tap(AppTestCase.dialog(a, tag), "从相册选择");
		ShadowActivity sa = shadowOf(a);
		ShadowActivity.IntentForResult pick = sa.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answers the album with the file's URI; idle then lets the app handle it, after which a
		// crop request is expected.
		sa.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		AppTestCase.idle();
		ShadowActivity.IntentForResult crop = sa.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop request names its output file; the image is copied there before the crop is
		// answered, as a crop would leave it.
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			Files.copy(img.toPath(), new File(out.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		// The crop's answer carries no data, so the image must already sit at the output path.
		sa.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		AppTestCase.idle();
	}

	public static Store.User user(String uuid) {
		// Reads the server's record under the store's lock.
		synchronized (Store.LOCK) {
			return Store.byUuid(uuid);
		}
	}

	/** A main school record: 北京大学 (mail pku.edu.cn), 计算机科学与技术. */
	public static void mainSchool(String uuid) {
		AppTestCase.as(uuid, "add_user_school_data", "school_id", "1", "major_id", "1111", "admission_time", "2015", "degree", "本科");
	}

	/** helper vouches for target (帮他认证 on target's profile). */
	public static void vouch(String helper, String target) {
		AppTestCase.as(helper, "initiative_help_certification", "fuuid", target);
	}

	/** The user verifies prefix@pku.edu.cn, the mail domain of the main school mainSchool() gives. */
	public static void emailVerified(String uuid, String prefix) {
		AppTestCase.as(uuid, "add_certification_email", "email_prefix", prefix);
		openMailLink(prefix + "@pku.edu.cn");
	}

	/** Opens the link in the last mail sent to address, as its owner would; returns the page's errmsg. */
	public static String openMailLink(String address) {
		String mail = ProfileActions.lastMail(address);
		assertNotNull("no mail to " + address, mail);
		// The link is the first run of non-space characters that starts with http.
		Matcher m = Pattern.compile("http\\S+").matcher(mail);
		assertTrue(m.find());
		try (InputStream in = new URL(m.group()).openStream()) {
			// The page answers JSON and only its errmsg is returned; without an errmsg the call
			// fails rather than returning null.
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("errmsg").getAsString();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Another registered user, certified or not, with a main school record. */
	public static String other(String tel, String name, boolean certified) {
		// Registers first, since the school record is added as that user.
		String uuid = AppTestCase.registered(tel, name, certified);
		mainSchool(uuid);
		return uuid;
	}
}
