/*
 * Drives the feedback chat from the About screen. The server is seeded with 12 questions and 12
 * staff replies, and the test checks the list's paging, sending, the server's refusal of a long
 * text, and that another channel keeps its own conversation.
 */
package tv.galsalia.saonian.module.about;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.galsalia.SDK.pulltorefresh.PullToRefreshListView;

import org.junit.Test;

import java.util.Arrays;

import standin.server.SettingsActions;
import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.module.chat.bean.ChatMessage;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class AboutJobTest extends AppTestCase {

	/** "text/is_me" of row i. */
	private static String row(ListAdapter rows, int i) {
		ChatMessage m = (ChatMessage) rows.getItem(i);
		return m.getMsg_content() + "/" + m.getIs_me();
	}

	@Test
	public void feedbackChatPagesSendsAndRefuses() {
		Activity main = mainTab("13800000031", 4);
		UserDataUtils ud = new UserDataUtils(main);
		// Twelve pairs in order give 24 messages: 问题1, 回复1, … 问题12, 回复12.
		for (int i = 1; i <= 12; i++) {
			as(ud.getUUID(), "add_problem_data", "data_type", "3", "msg", "问题" + i);
			SettingsActions.staffReply(ud.getUUID(), "3", "回复" + i);
		}
		Activity about = open(main, R.id.tv_about);
		Activity chat = open(about, R.id.btn_about_jianyi);
		PullToRefreshListView pull = chat.findViewById(R.id.refresh_listview);
		ListAdapter rows = pull.getRefreshableView().getAdapter();
		waitFor("the newest page", () -> rows.getCount() == 10);
		// The newest 10 are messages 15 to 24, so the list runs from 问题8 to 回复12.
		assertEquals(Arrays.asList("问题8/1", "回复12/0"), Arrays.asList(row(rows, 0), row(rows, 9)));
		pull.setRefreshing();
		// The previous page adds messages 5 to 14, so the first row becomes 问题3.
		waitFor("the page before", () -> rows.getCount() == 20);
		assertEquals("问题3/1", row(rows, 0));

		tap(chat, R.id.btn_send);
		assertEquals("请输入信息", toast());
		EditText input = chat.findViewById(R.id.et_msg);
		input.setText("怎样修改学籍？");
		tap(chat, R.id.btn_send);
		waitFor("the sent message", () -> rows.getCount() == 21);
		assertEquals("怎样修改学籍？/1", row(rows, 20));
		assertEquals("", input.getText().toString());
		// With 25 messages, the newest page of 10 ends with the sent one at index 9.
		assertEquals("怎样修改学籍？", as(ud.getUUID(), "message_reply_data", "data_type", "3", "last_id", "")
				.getAsJsonObject("data").getAsJsonArray("data_info").get(9).getAsJsonObject().get("msg").getAsString());

		// The server refuses an overlong message: its reason shows and the text stays for a retry.
		String tooLong = "很长".repeat(251);
		input.setText(tooLong);
		tap(chat, R.id.btn_send);
		waitToast("信息不能超过500个字");
		assertEquals(21, rows.getCount());
		assertEquals(tooLong, input.getText().toString());

		// Each channel keeps its own conversation.
		Activity market = open(about, R.id.btn_about_shichang);
		ListAdapter marketRows = list(market).getAdapter();
		// A channel with no history shows only its greeting, sent by staff.
		waitFor("the market channel", () -> marketRows.getCount() == 1);
		assertEquals("您好，这里是骚年市场合作，请留言，我们会尽快回复您。/0", row(marketRows, 0));
	}
}
