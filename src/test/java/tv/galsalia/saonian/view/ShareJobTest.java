/*
 * Drives the share dialog from two entries on the main screen: item_tuijian on tab 3 and
 * item_add_friend_qq on the contacts tab. A target is picked by its name in the dialog's grid,
 * then the intent the app started is inspected. The QZone share is also given an OK result and
 * then a cancelled one, and the toast each one shows is checked.
 */
package tv.galsalia.saonian.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.sharedata.ShareData;
import tv.galsalia.saonian.utils.Utils;

/** WeChat and QQ are not installed: the shares go out through Android's share sheet. */
public class ShareJobTest extends AppTestCase {

	/** Taps the target in the share dialog now showing, which then closes. */
	private static void pick(String target) {
		// dialog() is the latest dialog shown, so pick works only right after the share dialog has
		// opened.
		Dialog dialog = dialog();
		assertTrue(dialog.isShowing());
		GridView targets = dialog.findViewById(R.id.gv_items);
		for (int i = 0; i < targets.getCount(); i++) {
			// When no item has the name, nothing is clicked and the dialog stays open, so the
			// isShowing check below fails.
			if (target.equals(((SnsShareDialog.SnsSharePopItem) targets.getItemAtPosition(i)).getName())) {
				// No view is passed; the listener gets i both as the position and as the id.
				targets.performItemClick(null, i, i);
			}
		}
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sharesGoThroughTheShareSheetAndQzoneReportsItsOutcome() {
		// Index 3 in TABS is main_tab_find.
		Activity main = mainTab("13800000071", 3);
		String url = "http://127.0.0.1:18080/protocol.html";
		// The URL is saved before the tap, so the shared text can be checked for it.
		new ShareData(main).saveShareUrl(url);
		tap(main, R.id.item_tuijian);
		pick("朋友圈");
		Intent sheet = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
		Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.share_text)));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
		assertEquals(Uri.fromFile(Utils.getSharePicFile(main)), send.getParcelableExtra(Intent.EXTRA_STREAM));

		tap(main, R.id.main_tab_contacts);
		tap(main, R.id.item_add_friend_qq);
		pick("QQ空间");
		// QZone's chooser is read from the queue of activities started for a result, since its
		// outcome comes back through onActivityResult.
		ShadowActivity.IntentForResult qzone = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, qzone.intent.getAction());
		// RESULT_OK with an empty intent must end in the toast "complete".
		shadowOf(main).receiveResult(qzone.intent, Activity.RESULT_OK, new Intent());
		idle();
		assertEquals("complete", toast());

		tap(main, R.id.item_add_friend_qq);
		pick("QQ空间");
		// RESULT_CANCELED with no data must end in the toast "cancel".
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("cancel", toast());
	}
}
