package tv.galsalia.saonian.sharedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.server.Store;
import tv.galsalia.saonian.AppTestCase;
import tv.galsalia.saonian.utils.Config;

public class ShareDataTest extends AppTestCase {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void settingsReadTheirDefaultsUntilSavedAndTextLevelsGiveSizes() {
		ShareData sd = new ShareData(app);
		assertTrue(sd.getFirstStart());
		assertTrue(sd.getNotifyMsg() && sd.getNotifyMsgInfo() && sd.getNotifyMsgVoice() && sd.getNotifyMsgVibration());
		assertEquals(2, sd.getChatTextSizeLevel());
		assertEquals(16, sd.getChatTextSize());
		// The index is the level saved. The default level 2 gives 16, which matches the checks
		// just above. The sixth entry pins level 5 to 14.
		int[] sizes = {12, 14, 16, 18, 20, 14};
		for (int level = 0; level < sizes.length; level++) {
			sd.saveChatTextSize(level);
			// A fresh ShareData for each read shows that the level reached storage and was not
			// only held by the instance that saved it.
			assertEquals(sizes[level], new ShareData(app).getChatTextSize());
		}
		sd.saveFirstStart(false);
		sd.saveNotifyMsgVoice(false);
		ShareData again = new ShareData(app);
		assertFalse(again.getFirstStart());
		assertFalse(again.getNotifyMsgVoice());
		// A key that was never saved keeps its default after other keys are saved.
		assertTrue(again.getNotifyMsg());
	}

	@Test
	public void aSavedLoginIsKeptUntilLoginOutClearsIt() {
		UserDataUtils ud = new UserDataUtils(app);
		assertFalse(ud.isLogin());
		assertEquals("*", ud.getNickName());
		assertEquals("匿名", ud.getSuiyuanNameNiming());
		assertTrue(ud.isFindMeNum() && ud.isFindMeTel());

		// signIn goes through registered() with certified true, so the stored user has
		// certification "1", stage "4" and area code 110101 (东城区).
		String uuid = signIn("13800000011", "张三", true);
		Store.User u = Store.byUuid(uuid);
		assertTrue(ud.isLogin());
		assertEquals(uuid, ud.getUUID());
		assertEquals(u.uid, ud.getUid());
		assertEquals(u.login_token, ud.getLoginToken());
		assertEquals(u.rongcloud_token, ud.getRYToken());
		assertEquals("13800000011", ud.getTel());
		assertEquals("张三", ud.getNickName());
		assertEquals("1", ud.getCertificationEd());
		assertEquals("4", ud.getPersonalDataStage());
		assertEquals("110101", ud.getNative_place_area_code());
		// The database name embeds the uid, so each user gets a database of their own. After
		// loginOut the uid is "", which gives "saonian_db_.db".
		assertEquals("saonian_db_" + u.uid + ".db", Config.getDbName(app));
		// The saved count is added to, not replaced: 2 + 1 = 3.
		ud.addNewFriendRequestCount(2);
		ud.addNewFriendRequestCount(1);
		assertEquals(3, ud.getNewFriendRequestCount());
		ud.saveFindMeTel(false);
		ud.saveIsSuiyuan(true);

		// The same ud instance is checked afterwards, so the test requires its getters to read the
		// stored values at each call.
		UserDataUtils.loginOut(app);
		assertFalse(ud.isLogin());
		assertEquals("", ud.getUid());
		assertEquals("", ud.getLoginToken());
		assertEquals("*", ud.getNickName());
		assertEquals("", ud.getNative_place_area_code());
		assertEquals(0, ud.getNewFriendRequestCount());
		// Settings saved while logged in return to their defaults after loginOut.
		assertTrue(ud.isFindMeTel());
		assertFalse(ud.isSuiyuan());
		assertEquals("saonian_db_.db", Config.getDbName(app));
	}
}
