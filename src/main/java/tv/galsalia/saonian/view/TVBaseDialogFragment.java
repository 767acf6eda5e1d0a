/*
 * Shows a dialog fragment with an optional title, text, image and up to two buttons. show() only
 * stores its arguments in fields and then adds the fragment. onActivityCreated applies those
 * fields to the views once they exist, in this order: cancel flags, view lookup, content binding,
 * cancel listener, button listeners. A title, image or button whose text or path is empty is
 * hidden. A button without its own listener dismisses the dialog and reports a cancel instead.
 */
package tv.galsalia.saonian.view;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.StringUtil;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseDialogFragment;

public class TVBaseDialogFragment extends BaseDialogFragment {
	private TextView tv_title, tv_text;
	private ImageView iv_img;
	private Button btn_btn1, btn_btn2;
	private LinearLayout ll_btn2;
	private String title, img_path, btn1_text, btn2_text;
	private View.OnClickListener l_btn1, l_btn2;
	private Spannable text;
	private OnCancelListener l_cancel;
	private boolean outSideTouch = true;
	private boolean cancelable = true;
	private int gravity_text = Gravity.CENTER;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A DialogFragment style only takes effect if it is set before the dialog is created,
		// which is why it is set in onCreate.
		setStyle(STYLE_NO_TITLE, R.style.DialogNoBackgroud);// 无边框无title
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root layout params in dialog_base are not applied.
		View view = inflater.inflate(R.layout.dialog_base, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// The cancel flags are applied here because show() could only store them before the dialog
		// existed.
		getDialog().setCanceledOnTouchOutside(outSideTouch);
		setCancelable(cancelable);
		init();
		initView();
		// This is set after super.onActivityCreated, so it replaces the cancel listener the
		// DialogFragment installed on its dialog there. Back presses and outside taps then report
		// to l_cancel.
		getDialog().setOnCancelListener(l_cancel);
		onBtnListener();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		tv_title = (TextView) getView().findViewById(R.id.dialog_tv_basic_title);
		tv_text = (TextView) getView().findViewById(R.id.dialog_tv_basic_text);
		iv_img = (ImageView) getView().findViewById(R.id.dialog_tv_basic_img);
		btn_btn1 = (Button) getView().findViewById(R.id.dialog_tv_basic_btn1);
		btn_btn2 = (Button) getView().findViewById(R.id.dialog_tv_basic_btn2);
		ll_btn2 = (LinearLayout) getView().findViewById(R.id.ll_btn2);
		// gravity_text comes from show(). The shorter overload passes Gravity.CENTER.
		tv_text.setGravity(gravity_text);
	}

	/**
	 * 绑定控件内容
	 */
	private void initView() {
		// title
		if (StringUtil.isEmpty(title)) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}
		// text
		if (text == null || StringUtil.isEmpty(text.toString())) {
			// Null or empty text becomes an empty SpannableString, so setText never receives null.
			text = new SpannableString("");
		}
		tv_text.setText(text);
		if (StringUtil.isEmpty(img_path)) {
			iv_img.setVisibility(View.GONE);
		} else {
			iv_img.setVisibility(View.VISIBLE);
			// def_img stands in while the image loads, for an empty URI and on failure. Results
			// are cached in memory and on disc.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.def_img)
					.showImageForEmptyUri(R.drawable.def_img)
					.showImageOnFail(R.drawable.def_img)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build();
			ImageLoader.getInstance().displayImage(img_path, iv_img, options);
		}
		// btn1
		if (StringUtil.isEmpty(btn1_text)) {
			btn_btn1.setVisibility(View.GONE);
			btn_btn1.setClickable(false);
		} else {
			btn_btn1.setVisibility(View.VISIBLE);
			btn_btn1.setText(btn1_text);
			btn_btn1.setClickable(true);
		}
		// btn2
		if (StringUtil.isEmpty(btn2_text)) {
			// The wrapper layout is hidden along with the second button so that its space
			// collapses too.
			ll_btn2.setVisibility(View.GONE);
			btn_btn2.setVisibility(View.GONE);
			btn_btn2.setClickable(false);
		} else {
			ll_btn2.setVisibility(View.VISIBLE);
			btn_btn2.setVisibility(View.VISIBLE);
			btn_btn2.setText(btn2_text);
			btn_btn2.setClickable(true);
		}

	}

	/**
	 * 绑定按钮事件
	 */
	private void onBtnListener() {
		View.OnClickListener on_click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBtnListener(v);
			}
		};
		btn_btn1.setOnClickListener(on_click);
		btn_btn2.setOnClickListener(on_click);
	}

	/**
	 * The two buttons are told apart by reference. A supplied listener is responsible for
	 * dismissing the dialog, because nothing dismisses it on that path.
	 */
	void onBtnListener(View v) {
		if (v == btn_btn1) {
			if (l_btn1 != null) {
				l_btn1.onClick(v);
			} else {
				// Dismissing allowing state loss avoids the exception a normal dismiss throws
				// after the host has saved its state. l_cancel then receives the dialog from
				// getDialog().
				dismissAllowingStateLoss();
				if (l_cancel != null) {
					l_cancel.onCancel(getDialog());
				}
			}
		} else if (v == btn_btn2) {
			if (l_btn2 != null) {
				l_btn2.onClick(v);
			} else {
				dismissAllowingStateLoss();
				if (l_cancel != null) {
					l_cancel.onCancel(getDialog());
				}
			}
		}
	}

	/**
	 * 显示dialog
	 *
	 * @param manager
	 * @param title
	 * @param text
	 * @param img_path
	 * @param btn1
	 * @param btn2
	 * @param tag
	 * @param outSideTouch 点击外面
	 * @param cancelable   点击后退按钮
	 * @param l_btn1
	 * @param l_btn2
	 * @param l_cancel
	 */
	public void show(FragmentManager manager, String title, Spannable text, int gravity_text, String img_path,
	                 String btn1, String btn2, String tag, boolean outSideTouch, boolean cancelable,
	                 View.OnClickListener l_btn1, View.OnClickListener l_btn2, DialogInterface.OnCancelListener l_cancel) {
		// Every field is set before show(manager, tag), because onActivityCreated reads them
		// later. With a null manager the values are stored but nothing is shown.
		this.outSideTouch = outSideTouch;
		this.title = title;
		this.text = text;
		this.img_path = img_path;
		this.btn1_text = btn1;
		this.btn2_text = btn2;
		this.l_btn1 = l_btn1;
		this.l_btn2 = l_btn2;
		this.l_cancel = l_cancel;
		this.cancelable = cancelable;
		this.gravity_text = gravity_text;
		if (manager != null) {
			show(manager, tag);
		}
	}

	public void show(FragmentManager manager, String title, Spannable text, String img_path, String btn1, String btn2,
	                 String tag, boolean outSideTouch, boolean cancelable, View.OnClickListener l_btn1,
	                 View.OnClickListener l_btn2, DialogInterface.OnCancelListener l_cancel) {
		show(manager, title, text, Gravity.CENTER, img_path, btn1, btn2, tag, outSideTouch, cancelable, l_btn1, l_btn2, l_cancel);
	}
}
