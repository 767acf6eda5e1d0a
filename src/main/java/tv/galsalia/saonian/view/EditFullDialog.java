/*
 * Shows a full-screen edit dialog with a header bar, an optional HTML-formatted label and one text
 * field, and hands the trimmed field text to a callback when the header's right button is pressed.
 * Configuration lives in plain fields that the setters fill before the dialog is shown. init and
 * headView read those fields once in onActivityCreated, after onCreateView has bound the views.
 * The static show methods create the dialog, apply the setters and add it under the tag
 * "dialog_edit".
 */
package tv.galsalia.saonian.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseDialogFragment;

public class EditFullDialog extends BaseDialogFragment implements View.OnClickListener {
    private EditText et_text;
    private TextView tv_text;

    private String hint;
    private String title;
    private String text;
    private String def_text = "";
    private HeadView hv;
    private int row = 1;//编辑框 行数，默认1
    /**
     * Upper bound on the characters the field accepts; 0 means no length filter is installed.
     */
    private int max_lenght = 0;
    private onEditCallbackListener onEditCallbackListener;

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sizing happens in onStart because the dialog window exists only once the dialog is
        // started; the window is stretched to the full display size in pixels.
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be removed before the dialog's content view is attached, which
        // is why this runs before the layout is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_edit_full, null);
        et_text = (EditText) view.findViewById(R.id.et_text);
        tv_text = (TextView) view.findViewById(R.id.tv_text);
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
        if (row > 1) {
            et_text.setSingleLine(false);
            // A multi-line height is row times the button_height dimension in pixels, truncated to
            // int: with row 3 and a 48px dimension the field becomes 144px tall. A row of 1 or
            // less keeps the layout's own height and single-line setting.
            et_text.getLayoutParams().height = (int) (row * getResources().getDimension(R.dimen.button_height));
        }
        if (max_lenght != 0) {
            // setFilters replaces any filters already on the field, so this length filter becomes
            // the only one.
            et_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_lenght)});
        }
        // def_text defaults to an empty string, so the field is always preset here, unlike hint
        // and text, which are applied only when non-null.
        et_text.setText(def_text);
        if (text != null) {
            // text is rendered as HTML into the label, so tags in it become formatting rather than
            // literal characters.
            tv_text.setText(Html.fromHtml(text));
        }
        if (hint != null) {
            et_text.setHint(hint);
        }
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

    public interface onEditCallbackListener {
        void onTextCallback(String text);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setDef_text(String def_text) {
        this.def_text = def_text;
    }

    public void setMax_lenght(int max_lenght) {
        this.max_lenght = max_lenght;
    }

    public void setOnEditCallbackListener(EditFullDialog.onEditCallbackListener onEditCallbackListener) {
        this.onEditCallbackListener = onEditCallbackListener;
    }

    @Override
    public void onClick(View v) {
        if (v == hv.getButtonRight()) {
            if (onEditCallbackListener != null) {
                // When a listener is present, the trimmed text is delivered and the dialog is not
                // dismissed here; without one, the right button only closes the dialog.
                onEditCallbackListener.onTextCallback(et_text.getText().toString().trim());
            } else {
                dismissAllowingStateLoss();
            }
        } else if (v == hv.getButtonLeft()) {
            dismissAllowingStateLoss();
        }
    }

    public static EditFullDialog show(FragmentManager fragmentManager, String title, String hint, String def_text, String text,
                                      int row, int max_lenght, onEditCallbackListener onEditCallbackListener) {
        EditFullDialog dialog = new EditFullDialog();
        dialog.setTitle(title);
        dialog.setHint(hint);
        dialog.setText(text);
        dialog.setDef_text(def_text);
        dialog.setRow(row);
        dialog.setMax_lenght(max_lenght);
        dialog.setOnEditCallbackListener(onEditCallbackListener);
        dialog.show(fragmentManager, "dialog_edit");
        return dialog;
    }

    public static EditFullDialog show(FragmentManager fragmentManager, String title, String hint, String text, onEditCallbackListener onEditCallbackListener) {
        // Shortcut for a single-line field with no length limit and an empty preset.
        return show(fragmentManager, title, hint, "", text, 1, 0, onEditCallbackListener);
    }
}
