/*
 * Password login screen: the account and password fields are checked for non-empty text and sent
 * through UserApi.loginPswd. A successful response is parsed from data.user_info into a
 * LoginUserInfo and records the analytics sign-in. It is then stored with UserDataUtils,
 * MsgService is started, StartPageActivity opens and an OnExitEvent is posted. The code-login link
 * opens LoginPhoneFragment inside SDActivity instead. All view fields are bound in onCreateView,
 * so login and onClick rely on it having run first.
 */
package tv.galsalia.saonian.module.user.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.JumpActivityHelper;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.exception.SDException;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.eventbus.OnExitEvent;
import tv.galsalia.saonian.module.msgserver.MsgService;
import tv.galsalia.saonian.module.startpage.StartPageActivity;
import tv.galsalia.saonian.module.user.bean.LoginUserInfo;
import tv.galsalia.saonian.module.user.ui.login.codelogin.LoginPhoneFragment;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound in onCreateView and null before it runs.
     */
    private EditText et_phone, et_pswd;
    private Button btn_login;
    private TextView tv_login_code;

    public LoginFragment() {
    }

    @Override
    public String getTitle() {
        return "登录";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the view is not attached here; the fragment framework
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.login, null);
        et_phone = (EditText) view.findViewById(R.id.et_phone);
        et_pswd = (EditText) view.findViewById(R.id.et_pswd);
        btn_login = (Button) view.findViewById(R.id.btn_login);
        tv_login_code = (TextView) view.findViewById(R.id.tv_login_codes);

        btn_login.setOnClickListener(this);
        tv_login_code.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void login() {
        // Both inputs are trimmed, so whitespace-only text counts as empty and no request is sent.
        // The account field takes any non-empty text, with no phone-format check.
        final String phone = et_phone.getText().toString().trim();
        if (StringUtil.isEmpty(phone)) {
            showToast("请输入手机号或骚年号");
            return;
        }
        final String pswd = et_pswd.getText().toString().trim();
        if (StringUtil.isEmpty(pswd)) {
            showToast("密码不能为空");
            return;
        }

        // onStart and onFinish bracket the request with a loading dialog, and the dialog is hidden
        // 300 ms after the request ends, whatever the outcome.
        UserApi.getInstance(getActivity()).loginPswd(this, phone, pswd, new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadding("登录...", false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(300);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {

                // isSuccess judges the status inside the body, so a delivered response can still
                // land in the else branch, showing the server's message or the default failure
                // text.
                if (isSuccess(responseString)) {
                    // The empty default means a toast appears only when the server supplied a
                    // message.
                    String msg = getErrorMsg(responseString, "");
                    if (StringUtil.isNotEmpty(msg)) {
                        showToast(msg);
                    }
                    try {
                        JSONObject data = new JSONObject(responseString);
                        // getJSONObject throws JSONException if either data or user_info is
                        // missing, which sends the user to the failure toast below.
                        JSONObject userInfo = data.getJSONObject("data").getJSONObject("user_info");
                        LoginUserInfo userBean = GsonUtil.fromJson(userInfo.toString(), LoginUserInfo.class);

                        // Steps run in a fixed order: analytics id, stored login, message service,
                        // navigation, exit event. Only JSONException and SDException are caught,
                        // so other exceptions are not handled here.
                        MobclickAgent.onProfileSignIn(userBean.getUuid());
                        UserDataUtils.saveLogin(getActivity(), userBean, responseString);

                        // 开启消息服务
                        MsgService.startService(getContext());

                        JumpActivityHelper.jump(getActivity(), StartPageActivity.class);
                        OnExitEvent.post();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures reuse the failure callback, so the user sees the server's
                        // message or the default failure text.
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    } catch (SDException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }
                } else {
                    showToast(getErrorMsg(responseString, "登录失败"));
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "登录失败"));
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity with the bound fields; clicks from any other view do
        // nothing.
        if (view == btn_login) {
            login();
        } else if (view == tv_login_code) {
            // A null bundle is passed because LoginPhoneFragment reads no arguments.
            SDActivity.startActivity(getActivity(), null, LoginPhoneFragment.class.getName());
        }
    }

}
