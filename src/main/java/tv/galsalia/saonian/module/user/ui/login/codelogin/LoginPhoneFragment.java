/*
 * First step of code login: the typed phone number is checked with Utils.isPhoneNumber and a login
 * code is requested through UserApi.getLoginCode. When the server reports success,
 * LoginCodesFragment opens in SDActivity with the number under the "phone" key, which that screen
 * reads in init before starting its countdown. Invalid numbers and failed requests only show a
 * toast and leave the user on this screen.
 */
package tv.galsalia.saonian.module.user.ui.login.codelogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.apache.http.Header;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.utils.Utils;

/**
 * 验证码登录
 */
public class LoginPhoneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound in onCreateView.
     */
    private EditText et_phone;
    private Button btn_next;

    public LoginPhoneFragment() {
    }

    @Override
    public String getTitle() {
        return "登录";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_phone, null);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 获取验证码
     */
    private void startCodes() {
        // Final so the callback can capture it and put the same value into the bundle.
        final String phone = et_phone.getText().toString().trim();
        UserApi.getInstance(getActivity()).getLoginCode(this, phone, new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadding("获取验证码...", false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(300);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {

                if (isSuccess(responseString)) {
                    // Shows the server's message if present, otherwise the default sent text,
                    // before moving on.
                    showToast(getErrorMsg(responseString, "验证码已发送，签名为【同学少年】"));

                    Bundle bundle = new Bundle();
                    // The key must match the one LoginCodesFragment.init reads.
                    bundle.putString("phone", phone);
                    SDActivity.startActivity(getActivity(), bundle, LoginCodesFragment.class.getName());
                } else {
                    showToast(getErrorMsg(responseString, "获取验证码失败"));
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Shows fixed text and ignores the response body, unlike the failure handling in
                // the login screens.
                showToast("获取验证码失败");
            }
        });
    }

    /**
     * 检测手机号码是否准确
     */
    private void getCodes()  {
        // Only a number accepted by isPhoneNumber triggers the request; anything else shows a
        // toast and makes no network call.
        String phone = et_phone.getText().toString();
        if (Utils.isPhoneNumber(phone)) {
            startCodes();
        } else {
            showToast("请输入正确的手机号");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == btn_next) {
            getCodes();
        }
    }

}
