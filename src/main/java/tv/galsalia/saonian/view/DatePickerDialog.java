/*
 * Dialog fragment that hosts a DatePicker opened on a given year and month. show() stores the year
 * and month in the arguments, which onCreateView reads back, and hands the listener over directly.
 */
package tv.galsalia.saonian.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.aigestudio.datepicker.views.DatePicker;

import tv.galsalia.saonian.base.BaseDialogFragment;

/**
 * 日期选择对话框：显示指定年月的日历，选中日期后以 "yyyy-M-d" 回调
 */
public class DatePickerDialog extends BaseDialogFragment {
	private DatePicker.OnDatePickedListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A window feature must be requested before the dialog's content is set, so this runs at
		// the start of onCreateView.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		DatePicker picker = new DatePicker(getContext());
		Bundle args = getArguments();
		picker.setDate(args.getInt("year"), args.getInt("month"));
		picker.setOnDatePickedListener(listener);
		return picker;
	}

	/**
	 * @param month 1-12
	 */
	public static DatePickerDialog show(FragmentManager fragmentManager, int year, int month,
			DatePicker.OnDatePickedListener listener) {
		DatePickerDialog dialog = new DatePickerDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("year", year);
		bundle.putInt("month", month);
		dialog.setArguments(bundle);
		// The listener is a plain field, not an argument, so a dialog the system recreates after a
		// configuration change has null here.
		dialog.listener = listener;
		dialog.show(fragmentManager, "date_picker_dialog");
		return dialog;
	}
}
