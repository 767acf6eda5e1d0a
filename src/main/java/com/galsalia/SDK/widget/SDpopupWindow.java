/*
 * Holds one fixed-size PopupWindow whose content is inflated from a layout id, and forwards show,
 * dismiss and the dismiss callback to it. setContentView must run before either show method so the
 * window has a view. The inflated view is kept so callers can look up its children.
 */
package com.galsalia.SDK.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow 的简单封装：用布局 id 设置内容，点外面或返回键关闭。
 */
public class SDpopupWindow {

	/**
	 * 弹窗关闭时回调，不论是怎样关闭的
	 */
	public interface DismissListener {
		void Dismiss();
	}

	private Context context;
	private PopupWindow popWindow;
	private View contentView;

	public SDpopupWindow(Context context, int width, int height, boolean focusable) {
		this.context = context;
		// Width and height are in pixels or a LayoutParams constant such as WRAP_CONTENT.
		popWindow = new PopupWindow(width, height);
		popWindow.setFocusable(focusable);
		popWindow.setOutsideTouchable(true);
		// 有背景时点外面和返回键才会关闭弹窗
		popWindow.setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setContentView(int layoutRes) {
		// A null parent means the root's layout size attributes are not applied; the window size
		// comes from the constructor.
		contentView = LayoutInflater.from(context).inflate(layoutRes, null);
		popWindow.setContentView(contentView);
	}

	public View getContextView() {
		return contentView;
	}

	public PopupWindow getPopWindow() {
		return popWindow;
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popWindow.showAtLocation(parent, gravity, x, y);
	}

	public void showAsDropDown(View anchor, int xoff, int yoff) {
		popWindow.showAsDropDown(anchor, xoff, yoff);
	}

	public void dismiss() {
		popWindow.dismiss();
	}

	public void setOnDismissListener(final DismissListener l) {
		// A null listener clears the callback instead of wrapping null.
		popWindow.setOnDismissListener(null == l ? null : new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				l.Dismiss();
			}
		});
	}
}
