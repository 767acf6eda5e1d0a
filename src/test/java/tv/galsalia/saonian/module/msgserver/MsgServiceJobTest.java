package tv.galsalia.saonian.module.msgserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import tv.galsalia.saonian.ChatTestCase;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.dbtools.DBUserMessageTools;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.msgserver.bean.Messages;
import tv.galsalia.saonian.module.msgserver.bean.UserMessage;
import tv.galsalia.saonian.module.msgserver.message.UserCardMessage;

public class MsgServiceJobTest extends ChatTestCase {

	@Test
	public void messagesFromAnotherUserAreStoredListedAndNotified() throws Exception {
		OtherPhone li = OtherPhone.register("13800000002", "李四");
		String me = signIn("13800000001", "张三", true);
		MainActivity main = openMain();

		UserInfo from = new UserInfo(li.uuid, li.name, null);
		TextMessage text = new TextMessage("晚上一起吃饭？");
		text.setUserInfo(from);
		text.setExtra("{\"type\":\"3\",\"place\":\"北京市\",\"school\":\"北京大学\"}");
		li.send("PRIVATE", me, text);
		byte[] photo = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
		ImageMessage image = ImageMessage.obtain(null, null);
		image.setRemoteUri(Uri.parse(li.upload("p.jpg", photo)));
		image.setUserInfo(from);
		li.send("PRIVATE", me, image);
		UserCardMessage card = new UserCardMessage();
		card.setUser_id(li.uuid);
		card.setUser_name("王五");
		card.setMsg("[名片:王五]");
		card.setUserInfo(from);
		li.send("PRIVATE", me, card);

		DBUserMessageTools chat = DBUserMessageTools.getInstance(main);
		waitUntil("three messages", () -> chat.queryWithUserID(li.uuid, 0).size() == 3);
		ArrayList<UserMessage> rows = chat.queryWithUserID(li.uuid, 0);
		assertEquals("晚上一起吃饭？", rows.get(0).getMsg_content());
		assertEquals("北京大学", rows.get(0).getFrom_user_school());
		assertEquals("[名片:王五]", rows.get(2).getMsg_content());
		waitUntil("the image downloaded", () -> !TextUtils.isEmpty(chat.queryWithUserID(li.uuid, 0).get(1).getImg_local()));
		assertArrayEquals(photo, Files.readAllBytes(new File(chat.queryWithUserID(li.uuid, 0).get(1).getImg_local()).toPath()));

		Messages row = DBMessageTools.getInstance(main).querySingleMsgAll().get(0);
		assertEquals("李四", row.getTitle());
		assertEquals(3, (int) row.getNot_read_msg_num());
		assertEquals("[名片:王五]", row.getMsg());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(100);
		assertEquals("李四", shadowOf(n).getContentTitle().toString());
		assertEquals("[名片:王五]", shadowOf(n).getContentText().toString());
	}
}
