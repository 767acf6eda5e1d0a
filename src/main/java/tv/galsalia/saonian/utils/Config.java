/*
 * Holds process-wide settings in static fields and the setup that fills them. init generates a
 * fresh SKEY and loads or persists the device id. It then reads the version name, installs the
 * calendar theme, and keeps the context and notification title color. dbInit resets each table
 * helper, and getDbName names the database after the current user, so each uid gets its own file.
 * Callers such as AppUpdateUtil read NOTIFICATION_TITLE_COLOR, which stays 0 until init runs.
 */
package tv.galsalia.saonian.utils;

import android.content.Context;

import cn.aigestudio.datepicker.bizs.themes.DPTManager;

import com.galsalia.SDK.utils.MD5;
import com.galsalia.SDK.utils.NotificationUtils;
import com.galsalia.SDK.utils.Size;
import com.galsalia.SDK.utils.StringUtil;

import java.util.UUID;

import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.dbtools.DBGroupTools;
import tv.galsalia.saonian.dbtools.DBGroupUserTools;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.dbtools.DBNewFriendTools;
import tv.galsalia.saonian.dbtools.DBNewGroupTools;
import tv.galsalia.saonian.dbtools.DBUserMessageTools;
import tv.galsalia.saonian.sharedata.ShareData;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class Config {

	
	public static final String SERVER_VERSION = "1.0";
	/* 请求使用的加密串 */
	public static String SAFE_CODE = "YOUR_SAFE_CODE";
	public static final boolean isSecret = false;
	
	/* 接口是否需要添加参数get */
	public static final boolean isAddGetArg = false;
	
	public static String SKEY = "";
	public static String DEVICES_ID = "";
	public static String VERSION;
	
	/* sqlite 数据库名称前缀 */
	private static final String DBNAME = "saonian_db";
	
	public static Context context = null;
	public static int NOTIFICATION_TITLE_COLOR;

	public static void init(Context context) {
		/* SKEY 初始化 */
		initSkey();
		
		/* DEVICES_ID 初始化 */
		initDevicesId(context);
		
		/* 应用版本号初始化 */
		initVersion(context);
		
		/* 初始化年月日历 */
		DPTManager.getInstance().initCalendar(new SNDateTheme(context));
		
		/* 初始化 context */
		Config.context = context;
		
		/* 初始化 notification title 颜色 */
		NOTIFICATION_TITLE_COLOR = NotificationUtils.getNotificatonTitleColor(context);
	}
	
	
	/**
	 * Calls resetDB on all seven table helpers.
	 */
	public static void dbInit(){
		DBFriendTools.resetDB();
		DBGroupTools.resetDB();
		DBGroupUserTools.resetDB();
		DBMessageTools.resetDB();
		DBNewFriendTools.resetDB();
		DBNewGroupTools.resetDB();
		DBUserMessageTools.resetDB();
	}
	

	private static void initVersion(Context context) {
		VERSION = Utils.getAppVersionName(context);
	}

	private static void initSkey() {
		String tmp = UUID.randomUUID().toString();
		// Keeps the first 24 characters of the MD5 of a random UUID, so SKEY changes on every
		// init.
		SKEY = MD5.getMD5(tmp).substring(0, 24);
	}

	private static void initDevicesId(Context context) {
		ShareData shareData = new ShareData(context);
		// A device id is generated only when none is stored; later runs reuse the persisted value.
		if (StringUtil.isEmpty(shareData.getDevicesId())) {
			shareData.saveDevicesId(Utils.getDevicesID(context));
		}
		DEVICES_ID =shareData.getDevicesId();
	}
	
	
	public static String getDbName(Context context){
		UserDataUtils ud = new UserDataUtils(context);
		// For example, uid 42 gives "saonian_db_42.db".
		String dbname = DBNAME+"_"+ud.getUid()+".db";
		
		return dbname;
	}
	
	/* 聚焦图标比例 */
	public static Size getFocusSize(Context context){
		// Scales a 320×140 reference box to the screen width while keeping its ratio. For example,
		// 1080 px wide gives scale 3.375 and a height of (int)472.5 = 472.
		int max_width = 320;
		int max_height = 140;
		int screen_width = context.getResources().getDisplayMetrics().widthPixels;
		float scale = (float)screen_width/(float)max_width;
		int new_height = (int)((float)max_height*scale);
		
		Size size = new Size(screen_width, new_height);
		
		return size;
	} 
	
	public static final String CACHE_ROOT = "/SAONIAN/";
}
