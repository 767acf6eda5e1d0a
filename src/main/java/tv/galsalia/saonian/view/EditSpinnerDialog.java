/*
 * Shows a full-screen dialog whose text field doubles as a drop-down. The field starts
 * unfocusable; a click makes it focusable and focused, and the resulting focus change shows the
 * list of spinner_data entries together with the soft keyboard. Focus is dropped again either by
 * picking an entry, which copies that entry into the field, or by a touch on v_help_top outside
 * the field; losing focus hides both the list and the keyboard. The header's right button passes
 * the trimmed field text to the callback. show sets the title, hint, entries and listener before
 * adding the dialog.
 */
package tv.galsalia.saonian.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsalia.SDK.utils.ScreenTools;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseDialogFragment;

public class EditSpinnerDialog extends BaseDialogFragment implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {
    private EditText et_text;
    private String hint;
    private String title;
    private HeadView hv;
    private onEditCallbackListener onEditCallbackListener;
    /**
     * These entries back the list and must be non-null by the time the list is laid out, since the
     * adapter reads their length.
     */
    private String[] spinner_data;
    private SpinnerAdapter adapter;
    private ListView listView;
    private View v_help_top;

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The window is stretched in onStart, once it exists, to the full display size in pixels.
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_edit_spinner, null);
        et_text = (EditText) view.findViewById(R.id.et_text);
        listView = (ListView) view.findViewById(R.id.list_view);
        v_help_top = view.findViewById(R.id.v_help_top);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        init();
        headView();
    }

    private void init() {
        if (hint != null) {
            et_text.setHint(hint);
        }

        // Starting unfocusable keeps the keyboard and list closed; the focus listener is
        // registered only afterwards, so this initial state fires no callback.
        et_text.setFocusable(false);
        et_text.setFocusableInTouchMode(false);
        et_text.requestFocus();
        ///点击可输入
        et_text.setOnFocusChangeListener(this);
        et_text.setOnClickListener(this);
        v_help_top.setOnTouchListener(this);
        adapter = new SpinnerAdapter();
        listView.setAdapter(adapter);
        // The list stays hidden until the field gains focus.
        listView.setVisibility(View.GONE);
    }

    private void headView() {
        hv = new HeadView(getContext(), (ViewGroup) getView().findViewById(R.id.head_view_root));
        if (title != null) {
            hv.getTitleTextView().setText(title);
        } else {
            hv.getTitleTextView().setText("编辑");
        }
        hv.getButtonLeft().setOnClickListener(this);
        Button btn_right = hv.getButtonRight();
        btn_right.setOnClickListener(this);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setText("保存");
    }

    public void setOnEditCallbackListener(onEditCallbackListener onEditCallbackListener) {
        this.onEditCallbackListener = onEditCallbackListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setSpinner_data(String[] spinner_data) {
        this.spinner_data = spinner_data;
    }

    @Override
    public void onDismiss() {
        et_text.setFocusable(false);
        et_text.setFocusableInTouchMode(false);
        et_text.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v == hv.getButtonRight()) {
            if (onEditCallbackListener != null) {
                onEditCallbackListener.onTextCallback(et_text.getText().toString().trim());
            } else {
                dismissAllowingStateLoss();
            }
        } else if (v == hv.getButtonLeft()) {
            dismissAllowingStateLoss();
        } else if (et_text == v) {
            // Turning focusability on and requesting focus triggers onFocusChange with hasFocus
            // true, which opens the list and the keyboard.
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus changes are the one switch for the list and the keyboard: losing focus hides both,
        // while gaining it scrolls the list back to its first entry and shows both.
        if (hasFocus == false) {
            listView.setVisibility(View.GONE);
            ScreenTools.hideShowSoftKeybord(getContext());
        } else {
            listView.setSelection(0);
            listView.setVisibility(View.VISIBLE);
            ScreenTools.showSoftKeybord(getContext(), v);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true, consuming the touch, only when that touch clears the field's focus; every
        // other touch passes through.
        return checkEditTextTouch(event, et_text);
    }

    /***
     * 判断全屏项 监听点击 外部位置去除焦点
     */
    private boolean checkEditTextTouch(MotionEvent event, EditText et) {
        // Without focus the list is already hidden, so the touch is left alone.
        if (et.hasFocus() == false)
            return false;

        Rect r = new Rect();
        et.getGlobalVisibleRect(r);
        int status_bar_h = ScreenTools.getStatusBarHeight(getActivity());
        // Event coordinates are relative to v_help_top, so the status bar height is added to y
        // before comparing it with the field's global rect; x is compared unchanged. With a 50px
        // status bar and a rect top of 200, a touch at y 120 maps to 170, lies above the field and
        // clears focus.
        if (event.getY() + status_bar_h < r.top
                || event.getY() + status_bar_h > r.top + et.getHeight()
                || event.getX() < r.left
                || event.getX() > r.left + et.getWidth()) {
            // Making the field unfocusable removes its focus, which fires onFocusChange with false
            // and so hides the list and the keyboard.
            et.setFocusable(false);
            et.setFocusableInTouchMode(false);
            et.requestFocus();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes spinner_data directly because the adapter maps each row to the same
        // index and the list has no header rows.
        et_text.setText(spinner_data[position]);
        listView.setVisibility(View.GONE);
        // Dropping focusability here closes the keyboard and list through onFocusChange, so the
        // picked value is shown without the field staying in edit mode.
        et_text.setFocusable(false);
        et_text.setFocusableInTouchMode(false);
        et_text.requestFocus();
    }

    public interface onEditCallbackListener {
        void onTextCallback(String text);
    }

    public static EditSpinnerDialog show(FragmentManager fragmentManager, String title, String hint_edit, String[] spinner_data, onEditCallbackListener onEditCallbackListener) {
        EditSpinnerDialog dialog = new EditSpinnerDialog();
        dialog.setTitle(title);
        dialog.setHint(hint_edit);
        dialog.setSpinner_data(spinner_data);
        dialog.setOnEditCallbackListener(onEditCallbackListener);
        dialog.show(fragmentManager, "dialog_edit");
        return dialog;
    }

    class SpinnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows the array length, so an empty array shows an empty list.
            return spinner_data.length;
        }

        @Override
        public Object getItem(int position) {
            return spinner_data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered; a recycled row just has
                // its text replaced.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_spinner_item, null);
            }
            TextView tv1 = (TextView) convertView.findViewById(R.id.tv_text);
            tv1.setText((String) getItem(position));
            return convertView;
        }
    }
}
