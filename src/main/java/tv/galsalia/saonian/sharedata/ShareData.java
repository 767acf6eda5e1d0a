/*
 * Keeps small app settings in one SPFUtil store named by the share_name string resource plus
 * "_FOR_APP". Each setting constant has a save/get pair. The boolean getters default to true, so
 * the notification options and the first-start flag read as on until they are saved as false. Chat
 * text size is stored as a level and mapped to a size by getChatTextSize.
 */
package tv.galsalia.saonian.sharedata;

import android.content.Context;

import com.galsalia.SDK.utils.SPFUtil;
import com.galsalia.SDK.utils.StringUtil;

import tv.galsalia.saonian.R;

public class ShareData {
	private final static String SHARE_NAME = "_FOR_APP";

	/**
	 * These constant values are the stored key names; changing one leaves previously saved data
	 * under the old name, unread.
	 */
	private final static String DEVICES_UUID = "DEVICES_UUID";

	private final static String NOTIFY_NEW_MSG = "NOTIFY_NEW_MSG";

	private final static String NOTIFY_NEW_MSG_INFO = "NOTIFY_NEW_MSG_INFO";

	private final static String NOTIFY_NEW_MSG_VOICE = "NOTIFY_NEW_MSG_VOICE";

	private final static String NOTIFY_NEW_MSG_VIBRATION = "NOTIFY_NEW_MSG_VIBRATION";

	private final static String CHAT_TEXT_SIZE_LEVEL = "CHAT_TEXT_SIZE_LEVEL";

	private final static String FIRSTER_START = "FIRSTER_START";

	private final static String mp_qrcode = "mp_qrcode";

	private final static String durl = "durl";

	private final static String app_score_url = "app_score_url";

	private final static String share_url = "share_url";

	private Context context;

	private SPFUtil<String> spfutil;

	public ShareData(Context context) {
		this.context = context;
		// The store name depends on a string resource, so a different share_name value opens a
		// different store.
		spfutil = new SPFUtil<String>(context, StringUtil.getStringByID(
				context, R.string.share_name) + SHARE_NAME);
	}

	public void saveDevicesId(String devices_id) {
		spfutil.putString(DEVICES_UUID, devices_id);
	}

	public String getDevicesId() {
		return spfutil.getString(DEVICES_UUID);
	}

	public void saveNotifyMsg(boolean isNotify) {
		spfutil.putBoolean(NOTIFY_NEW_MSG, isNotify);
	}

	public boolean getNotifyMsg() {
		return spfutil.getBoolean(NOTIFY_NEW_MSG, true);
	}

	public void saveNotifyMsgInfo(boolean isNotifyInfo) {
		spfutil.putBoolean(NOTIFY_NEW_MSG_INFO, isNotifyInfo);
	}

	public boolean getNotifyMsgInfo() {
		return spfutil.getBoolean(NOTIFY_NEW_MSG_INFO, true);
	}

	public void saveNotifyMsgVoice(boolean isNotify) {
		spfutil.putBoolean(NOTIFY_NEW_MSG_VOICE, isNotify);
	}

	public boolean getNotifyMsgVoice() {
		return spfutil.getBoolean(NOTIFY_NEW_MSG_VOICE, true);
	}

	public void saveNotifyMsgVibration(boolean isNotify) {
		spfutil.putBoolean(NOTIFY_NEW_MSG_VIBRATION, isNotify);
	}

	public boolean getNotifyMsgVibration() {
		return spfutil.getBoolean(NOTIFY_NEW_MSG_VIBRATION, true);
	}

	public void saveChatTextSize(int size_level) {
		spfutil.putInt(CHAT_TEXT_SIZE_LEVEL, size_level);
	}

	public int getChatTextSizeLevel() {
		// Level 2 is returned when nothing has been saved yet.
		return spfutil.getInt(CHAT_TEXT_SIZE_LEVEL, 2);
	}

	/**
	 * Maps the level to a size: 0 gives 12, 2 gives 16, 3 gives 18 and 4 gives 20, while 1 or any
	 * other value falls back to 14. A fresh install reads level 2 and gets 16.
	 */
	public int getChatTextSize() {
		int size_level = getChatTextSizeLevel();
		int size = 14;
		switch (size_level) {
		case 0:
			size = 12;
			break;
		case 2:
			size = 16;
			break;
		case 3:
			size = 18;
			break;
		case 4:
			size = 20;
			break;
		default:
			break;
		}
		return size;
	}

	public void saveFirstStart(boolean isFirst) {
		spfutil.putBoolean(FIRSTER_START, isFirst);
	}

	public boolean getFirstStart() {
		// Stays true until saveFirstStart(false) is called.
		return spfutil.getBoolean(FIRSTER_START, true);
	}

	public void saveWxPublicCode(String code_url) {
		spfutil.putString(mp_qrcode, code_url);
	}

	public String getWxPublicCode() {
		return spfutil.getString(mp_qrcode);
	}

	public void saveAppDownloadCode(String code_url) {
		spfutil.putString(durl, code_url);
	}

	public String getAppDownloadCode() {
		return spfutil.getString(durl);
	}

	public void saveAppScoreUrl(String code_url) {
		spfutil.putString(app_score_url, code_url);
	}

	public String getAppScoreUrl() {
		return spfutil.getString(app_score_url);
	}

	public void saveShareUrl(String url) {
		spfutil.putString(share_url, url);
	}

	public String getShareUrl() {
		return spfutil.getString(share_url);
	}
}
