/*
 * DialogFragment whose layout is built in code: a dark rounded panel holding a spinner and a text
 * line that hides when empty. The custom show stores the text, outside-touch and cancel settings
 * before the fragment creates its dialog, because onCreateDialog and onCreateView read them later.
 * Callers such as ViewHelper query a showing flag, which show sets and dismiss or cancel clears,
 * because the real fragment state lags behind the asynchronous transaction.
 */
package com.galsalia.SDK.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：一个转圈加一行文字。同一个实例可以反复 show 和 dismiss。
 */
public class LoaddingDialog extends DialogFragment {
	private String text = "";
	private boolean caceldOnTouchOutside = false;
	private DialogInterface.OnCancelListener cancel_l;
	private TextView tv_text;
	/**
	 * show 之后立刻为 true（事务是异步提交的），dismissAllowingStateLoss 或用户取消后立刻为 false
	 */
	private boolean showing = false;

	/**
	 * A public no-arg constructor lets the framework re-create the fragment.
	 */
	public LoaddingDialog() {
	}

	public void show(FragmentManager manager, String text, boolean caceldOnTouchOutside, boolean cancelable,
			String tag, DialogInterface.OnCancelListener l) {
		this.text = text;
		this.caceldOnTouchOutside = caceldOnTouchOutside;
		this.cancel_l = l;
		// The fragment applies this to its dialog, deciding whether the back key can cancel it.
		setCancelable(cancelable);
		showing = true;
		show(manager, tag);
	}

	public boolean isShowing() {
		return showing;
	}

	public void setText(String text) {
		this.text = text;
		// Before onCreateView runs, or after onDestroyView, there is no view, so only the field is
		// updated and onCreateView applies it later.
		if (null != tv_text) {
			tv_text.setText(text);
			tv_text.setVisibility(null == text || text.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme 0 keeps the default dialog theme; only the title area is removed.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(caceldOnTouchOutside);
		// Transparent window background, so only the rounded panel is visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		float dp = getResources().getDisplayMetrics().density;
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setMinimumWidth((int) (110 * dp));
		root.setPadding((int) (20 * dp), (int) (18 * dp), (int) (20 * dp), (int) (18 * dp));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * dp);
		root.setBackground(bg);
		root.addView(new ProgressBar(getActivity()));
		tv_text = new TextView(getActivity());
		tv_text.setTextColor(0xFFFFFFFF);
		tv_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv_text.setPadding(0, (int) (10 * dp), 0, 0);
		root.addView(tv_text);
		// Applies the text stored by show, or by a setText that ran before the view existed.
		setText(text);
		return root;
	}

	@Override
	public void dismissAllowingStateLoss() {
		// 没有显示（或已被用户取消）时没有可关闭的
		if (showing) {
			// The flag is cleared first, so repeated calls do nothing instead of dismissing twice.
			showing = false;
			super.dismissAllowingStateLoss();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// A cancel by the back key or an outside touch clears the flag, so the next showLoadding
		// creates a new dialog; the caller's listener runs after that.
		showing = false;
		if (null != cancel_l) {
			cancel_l.onCancel(dialog);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view reference, so a later setText only stores the text and does not touch a
		// detached TextView.
		tv_text = null;
	}
}
