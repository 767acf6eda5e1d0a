/*
 * Holds only the SNS enum of share targets; the outer class has no members of its own.
 */
package com.galsalia.SDK.widget;

/**
 * 分享平台。
 */
public class SnsSharePopWindow {

	public enum SNS {
		/** 新浪微博 */
		SINA_WEIBO,
		/** 腾讯微博 */
		TX_WEIBO,
		/** 微信好友 */
		WX_USER,
		/** 微信朋友圈 */
		WX_FRIENDS,
		/** QQ好友 */
		TX_QFRIENDS,
		/** QQ空间 */
		TX_QZONE
	}
}
