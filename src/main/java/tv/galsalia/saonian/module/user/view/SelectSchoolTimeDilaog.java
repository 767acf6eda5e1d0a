/*
 * A bottom dialog with two wheels for choosing an education level and a school time, reported
 * together to a callback. show creates the dialog, sets the onSchoolTimeSelected callback and
 * displays it under the tag "select_school". onCreateView removes the title, docks the window to
 * the bottom and wires the cancel and confirm views. onActivityCreated fills and styles both
 * wheels from the xueli and school_time arrays, and onStart stretches the window to the screen
 * width. Confirm reads the current item of each wheel from its adapter.
 */
package tv.galsalia.saonian.module.user.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.galsalia.SDK.widget.WheelView.WheelVerticalView;
import com.galsalia.SDK.widget.WheelView.adapter.ArrayWheelAdapter;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseDialogFragment;

public class SelectSchoolTimeDilaog extends BaseDialogFragment implements
		OnClickListener {
	private WheelVerticalView wheel_1;
	private View v_esc;
	private View v_enter;
	private WheelVerticalView wheel_2;
	private onSchoolTimeSelected schoolTimeSelected;
	private ArrayWheelAdapter<String> adapter_1;
	private ArrayWheelAdapter<String> adapter_2;

	@Override
	public void onStart() {
		super.onStart();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Only the width changes, to the display width in pixels (1080 on a 1080-pixel-wide
		// screen); the height stays at the window's current attribute value.
		getDialog()
				.getWindow()
				.setLayout(dm.widthPixels,
						getDialog().getWindow().getAttributes().height);
	}
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Requested before the view is inflated and returned, since a window feature must be set
		// before content is added.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题
		getDialog().getWindow().setGravity(Gravity.BOTTOM);// 靠底部显示
		View view = inflater.inflate(R.layout.dialog_school_time, null, false);

		wheel_1 = (WheelVerticalView) view.findViewById(R.id.wheel_1);
		wheel_2 = (WheelVerticalView) view.findViewById(R.id.wheel_2);
		v_esc = view.findViewById(R.id.tv_esc);
		v_enter = view.findViewById(R.id.tv_enter);
		v_esc.setOnClickListener(this);
		v_enter.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		// A transparent window background keeps the dialog's default frame from showing around the
		// layout.
		getDialog().getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		
		String[] arr_1 = getResources().getStringArray(R.array.xueli);
		String[] arr_2 = getResources().getStringArray(R.array.school_time);
		adapter_1 = new ArrayWheelAdapter<>(getActivity(), arr_1);
		adapter_2 = new ArrayWheelAdapter<>(getActivity(), arr_2);
		wheel_1.setViewAdapter(adapter_1);
		wheel_2.setViewAdapter(adapter_2);
		// The education wheel opens on index 1, the second xueli entry; wheel_2 keeps its own
		// default position.
		wheel_1.setCurrentItem(1);
		adapter_1.setTextColor(getResources().getColor(R.color.text_color_drak_black));
		adapter_1.setTextSize(18);
		adapter_1.setTextTypeface(Typeface.DEFAULT);
		adapter_2.setTextColor(getResources().getColor(R.color.text_color_drak_black));
		adapter_2.setTextSize(18);
		adapter_2.setTextTypeface(Typeface.DEFAULT);
	}

	public void setSchoolTimeSelected(onSchoolTimeSelected schoolTimeSelected) {
		this.schoolTimeSelected = schoolTimeSelected;
	}

	/**
	 * degree is the xueli text from wheel_1 and time is the school_time text from wheel_2.
	 */
	public interface onSchoolTimeSelected {
		public void onSelected(String degree, String time);
	}

	@Override
	public void onClick(View v) {
		if (v == v_esc) {
			// Cancel closes the dialog without calling the callback. dismissAllowingStateLoss also
			// works after the host's state has been saved.
			dismissAllowingStateLoss();
		} else if (v == v_enter) {
			dismissAllowingStateLoss();
			if (schoolTimeSelected != null) {
				// getItemText returns a CharSequence, hence toString. Confirming without scrolling
				// reports xueli[1] and whichever entry wheel_2 currently shows.
				schoolTimeSelected.onSelected(adapter_1.getItemText(wheel_1.getCurrentItem()).toString(), adapter_2.getItemText(wheel_2.getCurrentItem()).toString());
			}
		}
	}

	/**
	 * Each call creates a new instance, so the wheels do not remember an earlier choice.
	 */
	public static void show(FragmentManager fragmentManager,
			onSchoolTimeSelected selected) {
		SelectSchoolTimeDilaog dialog = new SelectSchoolTimeDilaog();
		dialog.setSchoolTimeSelected(selected);
		dialog.show(fragmentManager, "select_school");
	}
}
