package com.galsalia.SDK.sns.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galsalia.SDK.sns.Qzone.QzoneEventBus;
import com.galsalia.SDK.utils.SDLog;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.widget.SnsSharePopWindow.SNS;
import com.galsalia.SDK.widget.callback.OnSuccessCallbakListener;
import com.tencent.tauth.IUiListener;

import java.io.File;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * 分享到微博、微信、QQ。这些客户端不在本机时也能用：一律通过系统分享（ACTION_SEND，文字加图片）发出，
 * 分享界面打开即回调 onSuccess(SNS)，打不开回调 onFail(SNS, 原因)。
 * QQ 分享以请求码 11101 从 Activity 发起，结果由 Activity 经 EVENT_BUS 转回（先 registerEventBus），
 * 再交给 sendQzone 传入的 IUiListener：RESULT_OK 为 onComplete，否则 onCancel。
 */
public class ShareUtil {
	/** Activity 把 QQ 分享结果（QzoneEventBus）发到这里 */
	public static final EventBus EVENT_BUS = new EventBus();

	private static final String TAG = "ShareUtil";
	private static final int REQUEST_QQ = 11101;

	private Context context;
	private Fragment fragment;
	private OnSuccessCallbakListener callback;

	private String title;
	private String text;
	private File pic;
	private String url;

	/** 等待 QQ 分享结果 */
	private boolean qqPending = false;
	private IUiListener qqListener;

	public ShareUtil(Context context, Fragment fragment, OnSuccessCallbakListener callback) {
		this.context = context;
		this.fragment = fragment;
		this.callback = callback;
	}

	public void setShare(String title, String text, File pic, String url) {
		this.title = title;
		this.text = text;
		this.pic = pic;
		this.url = url;
	}

	public void sendSinaMsg() {
		share(SNS.SINA_WEIBO, "分享到微博", title, text, pic, url, -1);
	}

	/** 腾讯微博 */
	public void sendQQ() {
		share(SNS.TX_WEIBO, "分享到腾讯微博", title, text, pic, url, -1);
	}

	/** timeline 为 true 分享到朋友圈，否则分享给微信好友 */
	public void shareWX(boolean timeline) {
		if (timeline) {
			share(SNS.WX_FRIENDS, "分享到朋友圈", title, text, pic, url, -1);
		} else {
			share(SNS.WX_USER, "分享给微信好友", title, text, pic, url, -1);
		}
	}

	public void sendQf(String appId, Bundle params) {
		shareQQ(SNS.TX_QFRIENDS, "分享给QQ好友", appId, null, params);
	}

	public void sendQzone(String appId, IUiListener listener, Bundle params) {
		shareQQ(SNS.TX_QZONE, "分享到QQ空间", appId, listener, params);
	}

	public void registerEventBus() {
		if (!EVENT_BUS.isRegistered(this)) {
			EVENT_BUS.register(this);
		}
	}

	public void onEventMainThread(QzoneEventBus event) {
		authorizeCallBack(event.getRequestCode(), event.getResultCode(), event.getData());
	}

	/** 只处理本对象发起的 QQ 分享结果，其它请求码忽略 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_QQ || !qqPending) {
			return;
		}
		qqPending = false;
		if (EVENT_BUS.isRegistered(this)) {
			EVENT_BUS.unregister(this);
		}
		IUiListener l = qqListener;
		qqListener = null;
		if (l != null) {
			if (resultCode == Activity.RESULT_OK) {
				l.onComplete(data != null ? data.getExtras() : null);
			} else {
				l.onCancel();
			}
		}
	}

	private void shareQQ(SNS sns, String chooserTitle, String appId, IUiListener listener, Bundle params) {
		SDLog.i(TAG, "QQ appId " + appId);
		String path = params.getString("imageLocalUrl");
		ArrayList<String> images = params.getStringArrayList("imageUrl");
		if (path == null && images != null && !images.isEmpty()) {
			path = images.get(0);
		}
		qqListener = listener;
		qqPending = share(sns, chooserTitle, params.getString("title"), params.getString("summary"),
				path != null ? new File(path) : null, params.getString("targetUrl"), REQUEST_QQ);
		if (!qqPending) {
			qqListener = null;
		}
	}

	/** requestCode 小于 0 时不等结果 */
	private boolean share(SNS sns, String chooserTitle, String title, String text, File pic, String url,
			int requestCode) {
		Intent send = new Intent(Intent.ACTION_SEND);
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] { title, text, url }) {
			if (StringUtil.isNotEmpty(s) && sb.indexOf(s) < 0) {
				sb.append(sb.length() > 0 ? "\n" : "").append(s);
			}
		}
		if (StringUtil.isNotEmpty(title)) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		send.putExtra(Intent.EXTRA_TEXT, sb.toString());
		if (pic != null && pic.exists()) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pic));
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, chooserTitle);
		Activity activity = fragment != null && fragment.getActivity() != null ? fragment.getActivity()
				: context instanceof Activity ? (Activity) context : null;
		try {
			if (activity == null) {
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(chooser);
			} else if (requestCode >= 0) {
				activity.startActivityForResult(chooser, requestCode);
			} else {
				activity.startActivity(chooser);
			}
		} catch (ActivityNotFoundException e) {
			SDLog.e(TAG, "share " + sns + ": " + e);
			if (callback != null) {
				callback.onFail(sns, "没有可用于分享的应用");
			}
			return false;
		}
		if (callback != null) {
			callback.onSuccess(sns);
		}
		return true;
	}
}
