/*
 * Second step of code login: the phone number arrives under the "phone" argument, is shown
 * grouped, and a 60-second resend countdown starts as soon as the screen is created. The user can
 * request a new code only after the countdown reaches zero, and submits the entered code through
 * UserApi.loginCodes. A successful login follows the same path as password login: parse user_info,
 * analytics, stored login, MsgService, StartPageActivity. RunnableCountDown is driven by the
 * fragment's post and postDelayed and removed in onDestroy.
 */
package tv.galsalia.saonian.module.user.ui.login.codelogin;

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
import tv.galsalia.saonian.eventbus.OnExitEvent;
import tv.galsalia.saonian.module.msgserver.MsgService;
import tv.galsalia.saonian.module.startpage.StartPageActivity;
import tv.galsalia.saonian.module.user.bean.LoginUserInfo;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.Utils;

/**
 * 验证码登录
 */
public class LoginCodesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * All four views are bound in onCreateView and null before it.
     */
    private EditText et_phone_codes;
    private Button btn_submit;
    private TextView tv_phone;
    private TextView tv_count_down;

    /**
     * Set once by init and used by both getCode and login.
     */
    private String phone;
    /**
     * One instance is reused, so start restarts the same runnable and onDestroy's removeCallbacks
     * can find it.
     */
    private RunnableCountDown run_count_down = new RunnableCountDown();

    public LoginCodesFragment() {
    }

    @Override
    public String getTitle() {
        return "登录";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_phone_codes, null);
        et_phone_codes = (EditText) view.findViewById(R.id.et_phone_code);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone_num);
        tv_count_down = (TextView) view.findViewById(R.id.tv_count_down);

        btn_submit.setOnClickListener(this);
        tv_count_down.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs before the countdown, and onActivityCreated follows onCreateView, so tv_phone
        // and tv_count_down exist. The countdown starts at once because LoginPhoneFragment has
        // already requested a code before opening this screen.
        init();
        run_count_down.start();
    }

    private void init() {
        // getArguments must be non-null here; a missing key yields an empty string, which setPhone
        // shows as empty text.
        phone = getArguments().getString("phone", "");
        setPhone(tv_phone, phone);
    }

    private void setPhone(TextView tv, String phone) {
        // Example: 13812345678 becomes "138 1234 5678". The substrings assume at least 11
        // characters once isPhoneNumber passes; any other value is shown unchanged.
        if (Utils.isPhoneNumber(phone)) {
            tv.setText(phone.substring(0, 3));
            tv.append(" ");
            tv.append(phone.substring(3, 7));
            tv.append(" ");
            tv.append(phone.substring(7, 11));
        } else {
            tv.setText(phone);
        }
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // Resends a code for the stored phone; on success the countdown restarts from 60.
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
                    // Shows the server's message if there is one, otherwise the default sent text.
                    showToast(getErrorMsg(responseString, "验证码已发送，签名为【同学少年】"));
                    // Reached only when onClick found the countdown at zero, so no earlier tick
                    // chain is still pending.
                    run_count_down.start();
                } else {
                    showToast(getErrorMsg(responseString, "获取验证码失败"));
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("获取验证码失败");
            }
        });
    }

    private void login() {
        // Trimmed, so a whitespace-only code is rejected before any request.
        String code = et_phone_codes.getText().toString().trim();
        if (StringUtil.isEmpty(code)) {
            showToast("验证码不能为空");
            return;
        }

        UserApi.getInstance(getActivity()).loginCodes(this, phone, code, new TVHttpResponseHandler() {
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

                if (isSuccess(responseString)) {
                    // As in password login, a success toast appears only when the server included
                    // a message.
                    String msg = getErrorMsg(responseString, "");
                    if (StringUtil.isNotEmpty(msg)) {
                        showToast(msg);
                    }
                    try {
                        JSONObject data = new JSONObject(responseString);
                        // A missing data or user_info object throws JSONException and ends in the
                        // failure toast.
                        JSONObject userInfo = data.getJSONObject("data").getJSONObject("user_info");
                        LoginUserInfo userBean = GsonUtil.fromJson(userInfo.toString(), LoginUserInfo.class);

                        MobclickAgent.onProfileSignIn(userBean.getUuid());
                        UserDataUtils.saveLogin(getActivity(), userBean, responseString);
                        OnExitEvent.post();
                        // 开启消息服务
                        MsgService.startService(getContext());

                        JumpActivityHelper.jump(getActivity(), StartPageActivity.class);
                        OnExitEvent.post();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures reuse the failure callback, showing the server's message
                        // or the default failure text.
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
        if (view == btn_submit) {
            login();
        } else if (view == tv_count_down && !run_count_down.isCountDown()) {
            getCode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so run cannot touch the views after the fragment is destroyed.
        removeCallbacks(run_count_down);
    }

    /**
     * 验证码计时
     */
    private class RunnableCountDown implements Runnable {

        /**
         * Seconds left. run shows the value before decrementing, so the label reads 60 down to 1
         * at one-second steps, and the tick after 1 finds 0 and calls stop.
         */
        private int time = 60;

        public boolean isCountDown() {
            return time > 0;
        }

        /**
         * Resets time, greys the label and posts the first tick; the text itself is set by run.
         */
        public void start() {
            time = 60;
            tv_count_down.setBackgroundResource(R.drawable.round_bg_gray);
            tv_count_down.setTextColor(getResources().getColor(R.color.text_color_grey));
            post(this);
        }

        /**
         * Restyles the label blue for resending and does not repost, so the tick chain ends here.
         */
        private void stop() {
            tv_count_down.setText("重新发送");
            tv_count_down.setBackgroundResource(R.drawable.round_bg_blue);
            tv_count_down.setTextColor(getResources().getColor(R.color.btn_blue));
        }

        @Override
        public void run() {
            if (time > 0) {
                tv_count_down.setText(time + "s后重发");
                time--;
                postDelayed(this, 1000);
            } else {
                stop();
            }
        }
    }
}
