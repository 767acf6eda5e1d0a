/*
 * Lets the user choose a school class name from a wheel list, or type a custom one. show stores
 * the caller's listener and opens WheelDialog over the school_banji array, with this object as the
 * selection callback. onItemSelected forwards ordinary items directly. For the "自定义" (custom)
 * entry it opens a bottom popup with the keyboard, whose OK button forwards the typed text. The
 * popup is built once in the constructor and reused on every later show.
 */
package tv.galsalia.saonian.module.user.view;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;

import com.galsalia.SDK.utils.ScreenTools;
import com.galsalia.SDK.utils.ViewHelper;
import com.galsalia.SDK.widget.SDpopupWindow;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.view.WheelDialog;
import tv.galsalia.saonian.view.WheelDialog.onItemSelectedListener;

public class ClassWheelDialog implements onItemSelectedListener {

	private Activity context;
	FragmentManager fragmentManager;
	private SDpopupWindow popwindow;
	private EditText et_custom;
	/**
	 * Set by show; both reporting paths check it for null, so nothing is reported before show is
	 * called.
	 */
	onItemSelectedListener listener;

	public ClassWheelDialog(final Activity context, FragmentManager fragmentManager) {
		this.context = context;
		this.fragmentManager = fragmentManager;
		popwindow = new SDpopupWindow(context, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		popwindow.setContentView(R.layout.dialog_class_custom);
		// Resizes the popup's window for the soft keyboard that showEditPop opens, so the input
		// and OK button stay visible.
		popwindow.getPopWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		et_custom = (EditText) popwindow.getContextView().findViewById(
				R.id.et_name);
		View v_ok = popwindow.getContextView().findViewById(R.id.btn_ok);
		v_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = et_custom.getText().toString();
				// Empty text leaves the popup open with a prompt; only non-empty text is reported
				// and closes the popup.
				if (text.equals("")) {
					ViewHelper.showToast(context, "请设置自定义班级名称");
				} else {
					if (listener != null) {
						listener.onItemSelected(text);
					}
					popwindow.dismiss();
				}
			}
		});
	}

	private void showEditPop() {
		popwindow.showAtLocation(context.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		ScreenTools.showSoftKeybord(context, et_custom);
	}

	public void show(onItemSelectedListener listener) {
		this.listener = listener;
		WheelDialog.show(fragmentManager, context.getResources().getStringArray(R.array.school_banji), "选择班级", 0,
				this);
	}

	@Override
	public void onItemSelected(String item) {
		if (listener != null) {
			// The custom entry itself is never reported; the listener only receives the name typed
			// later in the popup.
			if (item.equals("自定义")) {
				showEditPop();
			} else {
				listener.onItemSelected(item);
			}
		}
	}

}
