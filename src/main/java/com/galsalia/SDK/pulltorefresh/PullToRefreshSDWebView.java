package com.galsalia.SDK.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.galsalia.SDK.widget.SdWebView;

/**
 * 下拉刷新的 SdWebView，页面滚到顶部时才能下拉。
 */
public class PullToRefreshSDWebView extends PullToRefreshBase<SdWebView> {

	public PullToRefreshSDWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SdWebView createRefreshableView(Context context, AttributeSet attrs) {
		return new SdWebView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}
}
