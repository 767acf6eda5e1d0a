package com.galsalia.SDK.sns.Qzone;

import android.content.Intent;

/**
 * Activity 收到的 QQ 分享结果，经 ShareUtil.EVENT_BUS 转给 ShareUtil。
 */
public class QzoneEventBus {
	private int requestCode;
	private int resultCode;
	private Intent data;

	public QzoneEventBus(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Intent getData() {
		return data;
	}
}
