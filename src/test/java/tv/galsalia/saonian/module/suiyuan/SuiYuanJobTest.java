package tv.galsalia.saonian.module.suiyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.Store;
import tv.galsalia.saonian.ChatTestCase;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.main.MainActivity;

public class SuiYuanJobTest extends ChatTestCase {

	private OtherPhone her;
	private String herLogin;

	/** She is a woman from 北京 (110000) on the server, searching through it with her own filters. */
	private String me() {
		her = OtherPhone.register("13800000002", "小红");
		synchronized (Store.LOCK) {
			Store.User u = Store.byUuid(her.uuid);
			u.sex = "0";
			u.native_place_province_code = "110000";
			herLogin = u.login_token;
		}
		return signIn("13800000001", "张三", true);
	}

	private void herSearch() {
		post("search_suiyuan", "login_token", herLogin, "sex", "1");
	}

	/** The Suiyuan pushes and texts that reached her since her last poll. */
	private List<JsonObject> herInbox() {
		List<JsonObject> got = new ArrayList<>();
		for (JsonElement e : her.poll()) {
			got.add(e.getAsJsonObject());
		}
		return got;
	}

	private static Activity openSuiyuan() {
		MainActivity main = openMain();
		tab(main, 3);
		main.findViewById(R.id.item_suiyuan).performClick();
		return startNext();
	}

	@Test
	public void guideFiltersMatchChatNextAndClose() throws Exception {
		String me = me();
		Activity a = openSuiyuan();
		View guide = a.findViewById(R.id.iv_yindao);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals("page_1", guide.getTag());
		a.findViewById(R.id.btn_chat_next).performClick();
		assertEquals("page_2", guide.getTag());
		a.findViewById(R.id.btn_chat_next).performClick();
		assertEquals(View.GONE, guide.getVisibility());
		assertTrue(((RadioButton) a.findViewById(R.id.rb_sex_woman)).isChecked());
		waitFor("the search", () -> "换一个".equals(((Button) a.findViewById(R.id.btn_chat_next)).getText().toString()));
		assertEquals("缘分在向你款款走来~", ShadowToast.getTextOfLatestToast());
	}
}
