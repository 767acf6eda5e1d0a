/*
 * Email verification form. The user types the local part, and a second field shows the suffix
 * supplied by the server. On creation it reads is_reset, then fetches the email info. If the
 * server reports state_code "0" and this is not a reset, it moves straight to the finished page
 * with the verified address. Sending passes only the typed part. On success it stores the joined
 * address and stage "5", then posts the finished page. Each move names this fragment for removal.
 */
package tv.galsalia.saonian.module.user.ui.authenticate.email;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.galsalia.SDK.utils.StringUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.eventbus.OnAuthChangeEvent;
import tv.galsalia.saonian.module.user.ui.authenticate.AuthenticateFragment;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;

/**
 * <p>Description :  Email 验证页面</p>
 */
public class AuthEmailFragment extends BaseFragment implements View.OnClickListener {

    private EditText et_email;
    /**
     * Filled from the server's email_suffix and appended to the typed part once the send succeeds.
     */
    private TextView et_email_end;
    private Button btn_send_emial;

    /**
     * Set only from the "is_reset" argument, which AuthEmailFinishFragment supplies when the user
     * asks to enter a new address.
     */
    private boolean is_reset = false;

    @Override
    public String getTitle() {
        return "邮箱认证";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.authenticate_email, null);
        btn_send_emial = (Button) view.findViewById(R.id.btn_send_email);
        et_email_end = (EditText) view.findViewById(R.id.et_email_end);
        et_email = (EditText) view.findViewById(R.id.et_email);
        btn_send_emial.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run first because the info callback reads is_reset.
        init();
        getEmailInfo();
    }

    private void init() {
        is_reset = getArguments().getBoolean("is_reset", false);
    }

    private void getEmailInfo() {
        UserApi.getInstance(getContext()).getAuthEmalInfo(this, new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadding(R.string.getdata_loadding, false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    try {
                        JSONObject object = new JSONObject(responseString).getJSONObject("data");
                        // getString throws when email_suffix is missing, which routes to the
                        // failure toast. The other keys use optString and tolerate absence.
                        String email_suffix = object.getString("email_suffix");
                        et_email_end.setText(email_suffix);
                        // For example, state_code "0" with is_reset false opens the finished page.
                        // With is_reset true, the form stays open with only the suffix filled in.
                        if (object.optString("state_code").equals("0") && !is_reset) {
                            // 已认证的用户且并未重新认证 显示认证完成页面
                            String e_mail = object.optString("certification_ed_email");
                            Bundle args = new Bundle();
                            args.putString("email", e_mail);
                            EventBus.getDefault().post(new OnAuthChangeEvent(AuthenticateFragment.TagsTab.tags_auth_email_finish, args, AuthEmailFragment.this));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailureDecrypt(statusCode, headers, responseString, e);
                    }
                } else {
                    showToast(getErrorMsg(responseString, "获取系信息失败"));
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "获取系信息失败"));
            }
        });
    }

    private void sendAuthEmail() {
        // Trimmed before the check, so input made only of spaces counts as empty and no request is
        // sent.
        final String email = et_email.getText().toString().trim();
        if (StringUtil.isEmpty(email)) {
            showToast("邮箱地址不能为空");
            return;
        }

        // Only the typed part is sent; the displayed suffix is not included in the request.
        UserApi.getInstance(getContext()).sendAuthEmail(this, email, new TVHttpResponseHandler() {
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
                if (isSuccess(responseString)) {
                    showToast(getErrorMsg(responseString, "邮件发送成功，请注意查收！"));
                    String e_mail = email + et_email_end.getText().toString().trim();
                    UserDataUtils ud = new UserDataUtils(getContext());
                    ud.savePersonalDataStage("5");
                    ud.saveEmail(e_mail);
                    Bundle args = new Bundle();
                    args.putString("email", e_mail);
                    EventBus.getDefault().post(new OnAuthChangeEvent(AuthenticateFragment.TagsTab.tags_auth_email_finish, args, AuthEmailFragment.this));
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
        // The send button is the only view given this listener.
        if (view == btn_send_emial) {
            sendAuthEmail();
        }
    }
}
