/*
 * Confirmation page shown after a verification email is sent, or when the server reports an
 * already verified address. It displays the address passed as "email". It offers four actions:
 * return to the email form in reset mode, open MainActivity and post OnExitEvent, resend the mail,
 * or continue to photo verification. Each page change is an OnAuthChangeEvent naming this fragment
 * for removal, so the host rebuilds the target page. Outside registration, the photo and
 * main-screen buttons are hidden.
 */
package tv.galsalia.saonian.module.user.ui.authenticate.email;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.galsalia.SDK.utils.JumpActivityHelper;

import org.apache.http.Header;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.eventbus.OnAuthChangeEvent;
import tv.galsalia.saonian.eventbus.OnExitEvent;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.user.ui.authenticate.AuthenticateFragment;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;

/**
 * <p>Description :  email 验证完成页面</p>
 */
public class AuthEmailFinishFragment extends BaseFragment implements View.OnClickListener {
    private Button btn_reset_email;
    private Button btn_see;
    private View v_resend_email;
    private TextView tv_email;
    private Button btn_photo;

    /**
     * Defaults to true, but the host always puts a value into the arguments before adding this
     * page.
     */
    private boolean isRegister = true;
    /**
     * The full address, as received from the form or the server. Resending derives the part to
     * send from it.
     */
    private String email;

    @Override
    public String getTitle() {
        return "邮箱认证_完成";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.authenticate_email_end, null);
        btn_reset_email = (Button) view.findViewById(R.id.btn_reset_email);
        btn_see = (Button) view.findViewById(R.id.btn_go_main);
        v_resend_email = view.findViewById(R.id.tv_send_email_angin);
        tv_email = (TextView) view.findViewById(R.id.tv_email);
        btn_photo = (Button) view.findViewById(R.id.btn_photo);
        btn_reset_email.setOnClickListener(this);
        btn_see.setOnClickListener(this);
        btn_photo.setOnClickListener(this);
        v_resend_email.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        isRegister = getArguments().getBoolean("isRegister", true);
        if (!isRegister) {
            // 登录显示
            btn_photo.setVisibility(View.GONE);
            btn_see.setVisibility(View.GONE);
        }
        email = getArguments().getString("email", "");
        tv_email.setText(email);
    }

    private void sendAuthEmail() {
        // Sends the part before "@", as AuthEmailFragment does; the server adds the school's suffix.
        UserApi.getInstance(getContext()).sendAuthEmail(this, email.split("@")[0], new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadding(R.string.upload_data_loadding, false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                // On success the stage "5" and the full address are stored again. No navigation
                // follows because this is already the finished page.
                if (isSuccess(responseString)) {
                    showToast(getErrorMsg(responseString, "邮件发送成功，请注意查收！"));
                    String e_mail = email;
                    UserDataUtils ud = new UserDataUtils(getContext());
                    ud.savePersonalDataStage("5");
                    ud.saveEmail(e_mail);
                } else {
                    showToast(getErrorMsg(responseString, getString(R.string.upload_data_loadding)));
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, getString(R.string.upload_data_loadding)));
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == btn_reset_email) {
            // 重新输入邮箱
            Bundle bundle = new Bundle();
            // is_reset true stops the new email form from jumping straight back here when the
            // server reports the address as verified.
            bundle.putBoolean("is_reset", true);
            EventBus.getDefault().post(new OnAuthChangeEvent(AuthenticateFragment.TagsTab.tags_auth_email, bundle, this));
        } else if (view == btn_see) {
            // 查看
            JumpActivityHelper.jump(getActivity(), MainActivity.class);
            // The exit event is posted after MainActivity is started.
            OnExitEvent.post();
        } else if (view == v_resend_email) {
            // 重新发送
            sendAuthEmail();
        } else if (view == btn_photo) {
            // 照片 邮箱认证完成跳转到照片认证
            EventBus.getDefault().post(new OnAuthChangeEvent(AuthenticateFragment.TagsTab.tags_auth_photo, null, this));
        }
    }
}
