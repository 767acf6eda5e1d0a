/*
 * Runs process-wide startup in a fixed order: logging and analytics settings, cache directories,
 * app configuration, the shared image loader, and finally the instant-messaging client. The
 * messaging setup runs only when the current process name equals the package name, since the
 * Application is created again in every process of the app. That setup also registers the app's
 * custom message types and starts the message service for a logged-in user.
 */
package tv.galsalia.saonian;

import android.app.ActivityManager;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.galsalia.SDK.utils.SDLog;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;

import tv.galsalia.saonian.base.BaseApplication;
import tv.galsalia.saonian.module.msgserver.MsgService;
import tv.galsalia.saonian.module.msgserver.message.AgreedFriendRequestMessage;
import tv.galsalia.saonian.module.msgserver.message.AgreedGroupRequestMessage;
import tv.galsalia.saonian.module.msgserver.message.SuiyuanRequestMessage;
import tv.galsalia.saonian.module.msgserver.message.UserCardMessage;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.CacheUtils;
import tv.galsalia.saonian.utils.Config;

public class AppApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		initSN();
		CacheUtils.initDir();
		Config.init(getApplicationContext());
		initImageLoader(getApplicationContext());
		rongYunInit();
	}

	/**
	 * SDK初始化
	 */
	private void initSN() {
		SDLog.setDebugLog(false);
		MobclickAgent.setScenarioType(getApplicationContext(),
				MobclickAgent.EScenarioType.E_UM_NORMAL);
		// Automatic per-activity duration tracking in the analytics SDK is turned off here.
		MobclickAgent.openActivityDurationTrack(false);
	}

	/**
	 * 图片缓存工具配置初始化
	 */
	public static void initImageLoader(Context context) {
		// Three loader threads, with LIFO order so the most recently requested image loads first.
		// Images are held in a weak-reference memory cache with one decoded size per URI. The disc
		// cache is capped at 50*1024*1024 = 52,428,800 bytes and 100 files, using MD5-hashed file
		// names.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new WeakMemoryCache()).discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100).build();
		// The configuration is applied to the singleton loader, so this must run before any image
		// is displayed.
		ImageLoader.getInstance().init(config);
	}

	private void rongYunInit() {
		// getCurProcessName returns null when no running process matches, in which case equals is
		// false and the whole messaging setup is skipped.
		if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {
			// 融云初始化
			RongIMClient.init(getApplicationContext());

			/**
			 * 注册自定义消息
			 */
			try {
				// All four registrations share one try block, so an exception on an earlier type
				// skips the types after it.
				RongIMClient.registerMessageType(AgreedFriendRequestMessage.class);
				RongIMClient.registerMessageType(AgreedGroupRequestMessage.class);
				RongIMClient.registerMessageType(SuiyuanRequestMessage.class);
				RongIMClient.registerMessageType(UserCardMessage.class);
			} catch (AnnotationNotFoundException e) {
				e.printStackTrace();
			}
			// 融云消息服务启动
			if (new UserDataUtils(getApplicationContext()).isLogin()) {
				MsgService.startService(getApplicationContext());
			}
		}
	}
	/**
	 * Finds the current process name by scanning the running app processes for this process's pid.
	 * It returns null when the list has no match.
	 */
	public String getCurProcessName(Context context) {

		int pid = android.os.Process.myPid();

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager

				.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {

				return appProcess.processName;

			}

		}
		return null;

	}
}
