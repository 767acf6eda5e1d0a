/*
 * Sets a chat background from the chat's settings in two ways, a built-in picture and a file from
 * the album, and checks the stored file byte for byte. The chat is opened by a message from a
 * friend, and the setting is tied to that friend: another user's chat does not get it.
 */
package tv.galsalia.saonian.module.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import tv.galsalia.saonian.ChatTestCase;
import tv.galsalia.saonian.OtherPhone;
import tv.galsalia.saonian.R;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.utils.ChatBgUtils;

public class ChatBackgroundJobTest extends ChatTestCase {

	/**
	 * Resolves the stored URI to a file; null when it is missing, so the byte comparison fails
	 * instead of throwing.
	 */
	private static byte[] background(String chat) throws Exception {
		File f = new File(Uri.parse(ChatBgUtils.getChatBg(RuntimeEnvironment.getApplication(), chat)).getPath());
		return f.exists() ? Files.readAllBytes(f.toPath()) : null;
	}

	@Test
	public void aBuiltInOrAnAlbumPictureKeptForEachChat() throws Exception {
		OtherPhone li = OtherPhone.register("13800000002", "李四");
		OtherPhone wang = OtherPhone.register("13800000003", "王五");
		String me = signIn("13800000001", "张三", true);
		befriend(me, li.uuid);
		MainActivity main = openMain();
		waitUntil("the friends", () -> DBFriendTools.getInstance(main).getFriendWithID(li.uuid) != null);
		say(li, me, "在吗");
		Activity chat = chatFromConversations(main, "在吗");
		chat.findViewById(R.id.head_view_btn_right).performClick();
		Activity settings = startNext();

		settings.findViewById(R.id.tv_set_chat_bg).performClick();
		tap(dialog(settings, "select_photo"), "选择背景图");
		Activity choose = startNext();
		GridView grid = choose.findViewById(R.id.gv_bg);
		// The picker offers 11 built-in backgrounds.
		assertEquals(11, grid.getAdapter().getCount());
		choose.findViewById(R.id.head_view_btn_right).performClick();
		assertEquals("请选择图片", toast());
		// Picking position 3 should store the bytes of chat_bg03.
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		choose.findViewById(R.id.head_view_btn_right).performClick();
		// The picker's result goes back to the settings screen, which copies the picture and shows
		// the toast.
		returnResult(choose, settings);
		assertEquals("已设置聊天背景", toast());
		try (InputStream in = settings.getResources().openRawResource(R.drawable.chat_bg03)) {
			assertArrayEquals(in.readAllBytes(), background(li.uuid));
		}

		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
		// The bytes only need to come back unchanged; their values are otherwise unused.
		Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, 9, 9, 9});
		settings.findViewById(R.id.tv_set_chat_bg).performClick();
		tap(dialog(settings, "select_photo"), "从相册选择");
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		// The album result arrives as a file URI, which the settings screen copies into the chat's
		// background.
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), background(li.uuid));
		// wang's chat has no background of its own, so its file name does not begin with wang's
		// uuid.
		assertFalse(new File(Uri.parse(ChatBgUtils.getChatBg(main, wang.uuid)).getPath()).getName().startsWith(wang.uuid));
	}
}
