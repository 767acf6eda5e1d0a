/*
 * Keeps an app-wide list of activities that callers add and remove. addActivity creates the list
 * on first use through init, and removeActivity does nothing if no add has happened yet.
 */
package tv.galsalia.saonian.base;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用基类：记录当前存活的 Activity。
 * BaseActivity 每次 onCreate 都会调用 init()，所以 init() 只在第一次真正初始化。
 */
public class BaseApplication extends Application {

	private List<Activity> activities;

	/**
	 * 懒初始化，可重复调用
	 */
	public void init() {
		if (activities == null) {
			activities = new LinkedList<Activity>();
		}
	}

	public void addActivity(Activity activity) {
		init();
		// The contains check uses equals, so adding the same activity twice still leaves only one
		// entry.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		if (activities != null) {
			activities.remove(activity);
		}
	}
}
