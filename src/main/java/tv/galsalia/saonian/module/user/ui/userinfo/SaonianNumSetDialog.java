/*
 * Full-screen dialog with a header bar for entering a Saonian number; it checks the text and hands
 * it to a listener supplied by the caller. show creates the dialog, attaches the listener and
 * displays it. onCreateView binds the input views, and onActivityCreated builds the header, whose
 * left button closes the dialog and whose right "保存" button saves. After a valid save the dialog
 * itself does not dismiss.
 */
package tv.galsalia.saonian.module.user.ui.userinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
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
import tv.galsalia.saonian.view.HeadView;

public class SaonianNumSetDialog extends BaseDialogFragment implements View.OnClickListener {
    private HeadView hv;
    private EditText et_text;
    private TextView tv_text;

    private onEditCallbackListener onEditCallbackListener;


    @Override public void onStart() {
        super.onStart();
        // Sizes the window to the display's full pixel width and height each time the dialog
        // starts.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before the layout is inflated, since a window feature cannot be requested once the
        // dialog has content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_sn_num_set, null);
        et_text = (EditText) view.findViewById(R.id.et_text);
        tv_text = (TextView) view.findViewById(R.id.tv_text);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the default dialog window background so that only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        init();
        // headView needs getView(), which returns the root only after onCreateView has returned
        // it.
        headView();
    }

    private void init() {

    }

    private void headView() {
        hv = new HeadView(getContext(), (ViewGroup) getView().findViewById(R.id.head_view_root));
        hv.getTitleTextView().setText("设置骚年号");
        hv.getButtonLeft().setOnClickListener(this);
        Button btn_right = hv.getButtonRight();
        btn_right.setOnClickListener(this);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setText("保存");
    }


    public void setOnEditCallbackListener(onEditCallbackListener onEditCallbackListener) {
        this.onEditCallbackListener = onEditCallbackListener;
    }

    @Override
    public void onClick(View v) {
        // hv is created in headView, so clicks are handled only after onActivityCreated has run.
        if (v == hv.getButtonRight()) {
            if (onEditCallbackListener != null) {
                String sn_num = et_text.getText().toString();

                // The check runs on the raw text, while the callback receives the trimmed text.
                if (!checkNum(sn_num)) {
                    showToast("骚年号可以使用6—20个字母、数字、下划线和减号，必须以字母开头，不支持中文。");
                } else {
                    onEditCallbackListener.onTextCallback(et_text.getText().toString().trim());
                }

            } else {
                // With no listener, the save button just closes the dialog and skips validation.
                dismissAllowingStateLoss();
            }
        } else if (v == hv.getButtonLeft()) {
            dismissAllowingStateLoss();
        }

    }

    /**
     * Accepts text of 6 to 20 characters whose first character is an ASCII letter; no other
     * character is inspected. For example "a12345" passes, "1abcde" fails on its first character
     * and "abc" fails on length. An empty string fails the length test before charAt is reached,
     * so it cannot throw.
     */
    private boolean checkNum(String sao_num) {
        boolean isOK = false;
        if (sao_num.length() >= 6 && sao_num.length() <= 20) {
            char c = sao_num.charAt(0);
            if (c >= 'a' && c <= 'z'
                    || c >= 'A' && c <= 'Z') {
                isOK = true;
            } else {
                isOK = false;
            }
        } else {
            isOK = false;
        }
        return isOK;
    }

    /**
     * The listener is attached before show so that a save tap can reach it; the fragment is added
     * under the tag "dialog_edit".
     */
    public static SaonianNumSetDialog show(FragmentManager fm, onEditCallbackListener onEditCallbackListener) {
        SaonianNumSetDialog dialog = new SaonianNumSetDialog();
        dialog.setOnEditCallbackListener(onEditCallbackListener);
        dialog.show(fm, "dialog_edit");
        return dialog;
    }

    public interface onEditCallbackListener {
        public void onTextCallback(String text);
    }
}
