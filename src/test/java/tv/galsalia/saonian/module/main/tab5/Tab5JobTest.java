/*
 * Signs a user in with a username set in the server's Store, opens the tab whose fragment is
 * Tab5Fragment and waits for the user info to show. It then opens the signature editor, types 40
 * characters and saves. The test proves that the field keeps only 30 of them and that those same
 * 30 reach both the tab's view and the stored user record.
 */
package tv.galsalia.saonian.module.main.tab5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import standin.server.Store;
import tv.galsalia.saonian.ChatTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.main.MainActivity;

public class Tab5JobTest extends ChatTestCase {

	@Test
	public void theSummaryAndTheSignatureOfAtMostThirtyCharacters() {
		String me = signIn("13800000001", "张三", true);
		// Every Store read or write in these tests holds Store.LOCK, so this write does too.
		synchronized (Store.LOCK) {
			Store.byUuid(me).username = "zhangsan";
		}
		MainActivity main = openMain();
		tab(main, 4);
		View tab5 = fragment(main, Tab5Fragment.class).getView();
		waitUntil("the user info", () -> texts(main).contains("骚年号:zhangsan"));
		assertTrue(texts(main).contains("张三"));

		tap(tab5, R.id.tv_qianming);
		View edit = dialog(main, "dialog_edit");
		EditText field = edit.findViewById(R.id.et_text);
		// Four runs of ten characters, 40 in all, which is longer than the field accepts.
		String forty = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
		field.setText(forty);
		// After setText the field holds 30 characters, so the limit is enforced by the field
		// itself before any save.
		assertEquals(30, field.getText().length());
		edit.findViewById(R.id.head_view_root).findViewById(R.id.head_view_btn_right).performClick();
		TextView signature = tab5.findViewById(R.id.tv_qianming);
		// The save finishes asynchronously, so this polls until the tab shows the first 30
		// characters, the same ones the field kept.
		waitUntil("the saved signature", () -> signature.getText().toString().equals(forty.substring(0, 30)));
		synchronized (Store.LOCK) {
			assertEquals(forty.substring(0, 30), Store.byUuid(me).personalized_signature);
		}
	}
}
