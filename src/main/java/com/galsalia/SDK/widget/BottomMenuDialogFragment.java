/*
 * Bottom-anchored menu dialog built in code: a vertical card of full-width buttons separated by
 * thin dividers, plus an optional separate cancel card. A show overload first stores the items,
 * colors, callback and cancel flags in fields and then calls DialogFragment.show. onCreateView
 * returns an empty root layout tagged "root_view". onActivityCreated then configures the dialog
 * window, which is stretched to full width, aligned to the bottom and animated, and calls init.
 * init finds that root by its tag and fills it from the stored fields. A tapped button reports its
 * index to the callback, and dismissals are forwarded to an optional external listener.
 */
package com.galsalia.SDK.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galsalia.SDK.R;
import com.galsalia.SDK.utils.ScreenTools;
import com.galsalia.SDK.utils.StringUtil;

public class BottomMenuDialogFragment extends DialogFragment implements DialogInterface.OnDismissListener {
	
	/**
	 * 选中按钮　回掉类
	 */
	public interface OnItemCheckCallback {
		void onItemCheckCallback(int item);
	}
	
	/**
	 * Receives every dismissal after this fragment has handled it in onDismiss.
	 */
	private DialogInterface.OnDismissListener dismiss_l;
	private OnItemCheckCallback callback;
	
	/**
	 * These fields are written by show before the dialog exists and read later in
	 * onActivityCreated and init.
	 */
	private String[] items;
	private boolean has_esc_btn = false;
	private boolean caceldOnTouchOutside = true;
	private boolean cancelable = true;
	
	/**
	 * Interpreted as dp units by getAddButton.
	 */
	private int text_size = 16;
	/**
	 * 0 is a marker meaning init should substitute the default color resource.
	 */
	private int text_color = 0;
	private int line_color = 0xFFDCDCDC;
	/**
	 * Set in init to 44dp in pixels; it must be assigned before any getAddButton call.
	 */
	private int btn_height;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DialogFragment 会自动创建一个Dialog 所以需要设置style而不是用SetContentView
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogNoBackgroud);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return createView(getActivity());
	}
	
	/**
	 * The tag set here is how init locates this root later, since no reference to it is kept.
	 */
	private View createView(Context context) {
		// root
		LinearLayout l_root = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lp_root = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		l_root.setLayoutParams(lp_root);
		l_root.setOrientation(LinearLayout.VERTICAL);
		int padding = ScreenTools.dip2px(context, 10f);
		int paddingTop = ScreenTools.dip2px(context, 5f);
		l_root.setPadding(padding, paddingTop, padding, padding);
		l_root.setTag("root_view");
		return l_root;
	}

	/**
	 * 显示Dailog
	 * @param fm FragmentManager
	 * @param items 菜单按钮文字
	 * @param has_esc_btn 是否有取消按钮 true:有 false:无
	 * @param caceldOnTouchOutside 外部点击是否取消 true:可以 false:不可以
	 * @param fragment_tag 自己指定tag
	 * @param callback 按钮回掉callback
	 */
	public void show(
			FragmentManager fm,
			String[] items,
			Boolean has_esc_btn,
			boolean caceldOnTouchOutside,
			boolean cancelable,
			String fragment_tag,
			OnItemCheckCallback callback) {
		// Passes text_color 0 so that init falls back to the default color resource.
		show(fm, items, 0, has_esc_btn, caceldOnTouchOutside, cancelable, fragment_tag, callback);
	}
	
	/**
	 * 显示Dailog
	 * @param fm FragmentManager
	 * @param items 菜单按钮文字
	 * @param text_color 字体颜色，0 表示使用默认颜色
	 * @param has_esc_btn 是否有取消按钮 true:有 false:无
	 * @param caceldOnTouchOutside 外部点击是否取消 true:可以 false:不可以
	 * @param fragment_tag 自己指定tag
	 * @param callback 按钮回掉callback
	 */
	public void show(
			FragmentManager fm,
			String[] items,
			int text_color,
			Boolean has_esc_btn,
			boolean caceldOnTouchOutside,
			boolean cancelable,
			String fragment_tag,
			OnItemCheckCallback callback
			) {
		this.text_color = text_color;
		this.items = items;
		this.callback = callback;
		// has_esc_btn is unboxed here, so passing a null Boolean throws a NullPointerException.
		this.has_esc_btn = has_esc_btn;
		this.caceldOnTouchOutside = caceldOnTouchOutside;
		this.cancelable = cancelable;
		// The fields must be assigned before this call because the dialog reads them only once it
		// is created.
		show(fm, fragment_tag);
	}
	
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		setCancelable(cancelable);
		// getDialog() is non-null here because DialogFragment creates the dialog before
		// onActivityCreated.
		getDialog().setCanceledOnTouchOutside(caceldOnTouchOutside);
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		getDialog().getWindow().setGravity(Gravity.BOTTOM);
		getDialog().getWindow().setWindowAnimations(
				R.style.Animations_PopDown_ShowBottom);
		// Registering this fragment as the listener means every dismissal, including cancel and
		// outside touches, goes through onDismiss below.
		getDialog().setOnDismissListener(this);
		// init relies on getView(), which exists only after onCreateView has run.
		init();
	}

	
	private void init() {
		btn_height = ScreenTools.dip2px(getActivity(), 44f);
		if(text_color == 0) {
			text_color = getResources().getColor(R.color.dialog_bottom_text_color);
		}
		LinearLayout l_root = (LinearLayout) getView().findViewWithTag("root_view");
		
		// menu
		LinearLayout l_menu = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lp_root = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		l_menu.setLayoutParams(lp_root);
		l_menu.setOrientation(LinearLayout.VERTICAL);
		l_menu.setBackgroundResource(R.drawable.dialog_bg_bottom);
		l_root.addView(l_menu);
		
		int height = ScreenTools.dip2px(getActivity(), 0.5f);
		
		// 各个按钮
		for (int i = 0; items != null && i < items.length; i++) {
			if (i > 0) {
				View v_line = new View(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
				v_line.setLayoutParams(lp);
				v_line.setBackgroundColor(line_color);
				l_menu.addView(v_line);
			}
			Button btn = getAddButton(items[i]);
			l_menu.addView(btn);		
			//注意， 回掉函数  按钮索引

			final int item = i;
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When a callback is set, tapping an item does not close the dialog, so
					// dismissing is up to the caller; without a callback, the tap just dismisses.
					if(callback != null) {
						callback.onItemCheckCallback(item);
					} else {
						dismissAllowingStateLoss();
					}
				}
			});
		}


		// esc
		if(has_esc_btn) {
			LinearLayout l_esc = new LinearLayout(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = ScreenTools.dip2px(getActivity(), 10f);  
			l_esc.setLayoutParams(lp);
			l_esc.setOrientation(LinearLayout.VERTICAL);	
			l_esc.setBackgroundResource(R.drawable.dialog_bg_bottom);
			l_root.addView(l_esc);
			Button btn = getAddButton(StringUtil.getStringByID(getActivity(), R.string.cancel));
			l_esc.addView(btn);	
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAllowingStateLoss();
				}
			});
		}
	}
	
	private Button getAddButton(String text) {
		Button btn = new Button(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, btn_height);
		btn.setLayoutParams(lp);
		// Clearing the button's own background lets the card's dialog_bg_bottom drawable show
		// through.
		btn.setBackgroundResource(0);
		btn.setTextColor(text_color);
		btn.setText(text);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
		return btn;
	}
	
	
	/**
	 * 注册Dialog dismiss 回掉函数
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener l) {
		dismiss_l = l;
	}
	
	
	/**
	 * DialogFragment	继承了DialogInterface.OnDismissListener 所以监听 会导致DialogFragment 失效
	 * 此处恢复即可
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// The listener then receives the same dialog instance.
		dismissAllowingStateLoss();
		if(dismiss_l != null) {
			dismiss_l.onDismiss(dialog);
		}
	}
}
