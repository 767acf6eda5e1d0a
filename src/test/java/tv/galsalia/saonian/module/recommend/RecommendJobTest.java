/*
 * Checks the screen listing the people a user recommended. Three users name an inviter by phone:
 * one is certified and awarded, one is uncertified, and one names a different phone. The first tab
 * must list only the certified invitee together with the award text, the second tab only the
 * uncertified one, and the third user never appears. The header button shows an overlay whose QR
 * code encodes the server's mp.html page, and tapping the overlay hides it.
 */
package tv.galsalia.saonian.module.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.server.SettingsActions;
import standin.server.StandInServer;
import standin.server.Store;
import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.sharedata.ShareData;

public class RecommendJobTest extends AppTestCase {

	/** A user who registered with inviter's phone as the one who recommended the app. */
	private static String invitee(String tel, String name, String inviter, boolean certified) {
		// Creates the user first, then sets inviter_tel under Store.LOCK, so the link to the
		// inviter exists only in the server's record.
		String uuid = registered(tel, name, certified);
		synchronized (Store.LOCK) {
			Store.byUuid(uuid).inviter_tel = inviter;
		}
		return uuid;
	}

	@Test
	public void myRecommendationsInTwoListsAndTheCodeOverlay() throws IOException {
		Activity main = mainTab("13800000051", 3);
		// Waits until the app has stored its links, so the QR overlay below has a code to show.
		waitUntil("the app's links", () -> !new ShareData(main).getWxPublicCode().isEmpty());
		// Only this invitee is awarded, which is why the award text must appear in the verified
		// list and nowhere else.
		SettingsActions.award(invitee("13800000052", "韩梅梅", "13800000051", true));
		invitee("13800000053", "王小明", "13800000051", false);
		// This user names a different inviter phone and must appear in neither list.
		invitee("13800000054", "路人甲", "13800000059", true);
		Activity mine = open(main, R.id.item_my_tuijian);
		waitFor("the verified list", () -> texts(mine).contains("韩梅梅"));
		List<String> verified = texts(mine);
		assertTrue(verified.contains("已中奖"));
		// The uncertified user and the other inviter's user are both kept out of the first list.
		assertTrue(!verified.contains("王小明") && !verified.contains("路人甲"));
		tap(mine, R.id.rb_tab2);
		List<String> unverified = texts(mine);
		assertTrue(unverified.contains("王小明"));
		assertTrue(!unverified.contains("韩梅梅") && !unverified.contains("已中奖") && !unverified.contains("路人甲"));

		View code = mine.findViewById(R.id.v_code);
		tap(mine, R.id.head_view_btn_right);
		assertEquals(View.VISIBLE, code.getVisibility());
		String page = StandInServer.url("mp.html");
		// Polls until the decoded QR text of iv_code equals the page's full URL.
		waitUntil("the code of the public account's page", () -> page.equals(qrText(mine.findViewById(R.id.iv_code))));
		// Fetches the page itself to prove the encoded URL serves the expected page.
		assertTrue(new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("关注公众号"));
		tap(mine, R.id.v_code);
		assertEquals(View.GONE, code.getVisibility());
	}
}
