/*
 * Shows a string picker on a wheel in a dialog that is anchored to the bottom of the screen and as
 * wide as the screen. The static show() creates the fragment, sets the data, title, starting index
 * and listener, then adds it. The lifecycle methods read those fields later, so they must be set
 * before the fragment is shown. Confirming passes the text of the wheel's current item to the
 * listener, and escaping only dismisses.
 */
package tv.galsalia.saonian.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.galsalia.SDK.widget.WheelView.WheelVerticalView;
import com.galsalia.SDK.widget.WheelView.adapter.ArrayWheelAdapter;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseDialogFragment;

public class WheelDialog extends BaseDialogFragment implements View.OnClickListener {
    private WheelVerticalView wheel;
    private ArrayWheelAdapter<String> adapter;
    private String[] data;
    private View v_esc, v_enter;
    private TextView tv_title;
    private String title = "";
    /**
     * The starting wheel index, 0 if never set.
     */
    private int def_select_item;
    /**
     * The field has the same name as its interface type, so the setter qualifies the type as
     * WheelDialog.onItemSelectedListener.
     */
    private onItemSelectedListener onItemSelectedListener;

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //设定宽度为屏幕宽度
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // This must come before the DialogFragment sets the dialog's content, which happens after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        View view = inflater.inflate(R.layout.dialog_wheel, null, false);
        wheel = (WheelVerticalView) view.findViewById(R.id.wheel);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        v_esc = view.findViewById(R.id.tv_esc);
        v_enter = view.findViewById(R.id.tv_enter);
        v_esc.setOnClickListener(this);
        v_enter.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A transparent window background lets the dialog_wheel layout draw its own edges.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tv_title.setText(title);

        // data must already have been set through setData or show() before this point.
        adapter = new ArrayWheelAdapter<String>(getActivity(), data);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(def_select_item);
        // The text styling is set on the adapter after it is attached to the wheel.
        adapter.setTextColor(getResources().getColor(R.color.text_color_drak_black));
        adapter.setTextSize(18);
        adapter.setTextTypeface(Typeface.DEFAULT);
    }



    public void setOnItemSelectedListener(WheelDialog.onItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setData(String[] data) {
        this.data = data;
    }

    public void setDef_select_item(int def_select_item) {
        this.def_select_item = def_select_item;
    }

    @Override
    public void onClick(View v) {
        if (v == v_esc) {
            dismissAllowingStateLoss();
        } else if (v == v_enter) {
            // The wheel view is still referenced after dismiss, so its current item is read after
            // the dialog closes and then passed to the listener.
            dismissAllowingStateLoss();
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(adapter.getItemText(wheel.getCurrentItem()).toString());
            }
        }
    }

    public static WheelDialog show(FragmentManager fragmentManager, String[] data, String title, int def_select_item,
                                   onItemSelectedListener onItemSelectedListener) {
        WheelDialog dialog = new WheelDialog();
        dialog.setOnItemSelectedListener(onItemSelectedListener);
        dialog.setData(data);
        dialog.setDef_select_item(def_select_item);
        dialog.setTitle(title);
        // Every dialog is added under the same fixed tag, "wheel_dialog".
        dialog.show(fragmentManager, "wheel_dialog");
        return dialog;
    }

    /**
     * Receives the text of the item selected when the user confirms.
     */
    public interface onItemSelectedListener {
        void onItemSelected(String text);
    }

}
