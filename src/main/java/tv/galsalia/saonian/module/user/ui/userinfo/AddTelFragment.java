/*
 * Lets the user enter a phone number, pick who may see it, and send it to the server for the user
 * identified by `uuid`; a successful save closes the screen. `startActivity` puts the uuid in a
 * bundle, and `init` reads it back. `onActivityCreated` calls `init` before `headView`, so `uuid`
 * is resolved before the save button is wired up. Pressing save runs `addTel`, which checks the
 * number and passes `uuid`, the number and the visibility code from `getDisplayRange` to
 * `UserApi.addTel`.
 */
package tv.galsalia.saonian.module.user.ui.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.galsalia.SDK.utils.StringUtil;

import org.apache.http.Header;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.Utils;

/**
 * 添加手机号码
 */

public class AddTelFragment extends BaseFragment implements View
        .OnClickListener {
    /**
     * Container of the phone input; `init` hides it when the screen was opened for a uuid other
     * than the logged-in user's.
     */
    private View v_tel;
    private EditText et_tel;
    private RadioGroup rg_display;

    /**
     * User whose number is added; taken from the arguments, falling back to the stored logged-in
     * uuid.
     */
    private String uuid;

    @Override
    public String getTitle() {
        return "添加手机";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.add_tel, null);
        v_tel = view.findViewById(R.id.l_tel);
        et_tel = (EditText) view.findViewById(R.id.et_tel);
        rg_display = (RadioGroup) view.findViewById(R.id.rg_email);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both calls need the views bound in `onCreateView`, which runs before this callback.
        init();
        headView();
    }

    private void headView() {
        getHeadView().getButtonRight().setVisibility(View.VISIBLE);
        getHeadView().getButtonRight().setText("保存");
        getHeadView().getButtonRight().setOnClickListener(this);
    }

    private void init() {
        // Reads the key that `startActivity` writes; a null or empty value falls back to the
        // logged-in uuid below.
        uuid = getArguments().getString("uuid");
        if (StringUtil.isEmpty(uuid)) {
            uuid = new UserDataUtils(getContext()).getUUID();
        }

        // Example: a uuid that differs from the logged-in one hides `l_tel`; the same uuid leaves
        // the layout unchanged.
        if (!uuid.equals(new UserDataUtils(getContext()).getUUID())) {
            v_tel.setVisibility(View.GONE);
        }
    }

    private String getDisplayRange() {
        // Stays "1" when no button is checked, because `getCheckedRadioButtonId` then returns -1,
        // or when the checked id matches no case.
        String display = "1";
        switch (rg_display.getCheckedRadioButtonId()) {
            case R.id.rb_school_all:
                display = "1";
                break;
            case R.id.rb_school_friend:
                display = "2";
                break;
            case R.id.rb_school_not_open:
                display = "0";
                break;
        }
        return display;
    }

    private void addTel() {
        String tel = et_tel.getText().toString();
        // An invalid number only shows a toast, and no request is sent.
        if (!Utils.isPhoneNumber(tel)) {
            showToast("请输入正确的手机号码");
            return;
        }

        // The visibility code sent is "1" for `rb_school_all`, "2" for `rb_school_friend` and "0"
        // for `rb_school_not_open`.
        UserApi.getInstance(getContext()).addTel(this, uuid, tel, getDisplayRange(), new
                TVHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoadding("提交手机信息", false, false, null);
                    }

                    @Override
                    public void onFinish() {
                        dismissLoaddingDelayed(200);
                    }

                    @Override
                    public void onSuccessDecrypt(int statusCode, Header[] headers, String
                            responseString) {
                        // On success, `onBackPressed` leaves the screen; a reply without success
                        // shows the server's message, or the fallback text.
                        if (isSuccess(responseString)) {
                            onBackPressed();
                        } else {
                            showToast(getErrorMsg(responseString, "提交信息失败"));
                        }
                    }

                    @Override
                    public void onFailureDecrypt(int statusCode, Header[] headers, String
                            responseString, Throwable throwable) {
                        showToast(getErrorMsg(responseString, "提交信息失败"));
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Only the right button of the head view triggers a save.
        if (view == getHeadView().getButtonRight()) {
            addTel();
        }
    }

    /**
     * Opens the host `SDActivity` with this fragment's class name; passing a null uuid makes
     * `init` use the logged-in user.
     */
    public static void startActivity(Context context, String uuid) {
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        SDActivity.startActivity(context, bundle, AddTelFragment.class.getName());

    }
}
