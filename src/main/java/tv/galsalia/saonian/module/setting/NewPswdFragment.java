/*
 * Sets or changes the user's password. The have_password flag from UserDataUtils decides whether
 * the old-password row is hidden ("1") or whether an old password is required ("2"). The header's
 * right button, labelled 完成, runs the checks in setPswd and then sends the request through
 * UserApi. On success, the flag is saved as "2" and the screen closes.
 */
package tv.galsalia.saonian.module.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galsalia.SDK.utils.StringUtil;

import org.apache.http.Header;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;

public class NewPswdFragment extends BaseFragment implements View.OnClickListener{

    private View v_old_pswd;
    private EditText et_old;
    private EditText et_new;
    /**
     * The repeated entry of the new password, which must match et_new.
     */
    private EditText et_new_repaet;

    @Override
    public String getTitle() {
        return "设置密码";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_pswd, null);
        v_old_pswd = view.findViewById(R.id.l_old_pswd);
        et_old = (EditText)view.findViewById(R.id.et_old_pswd);
        et_new = (EditText)view.findViewById(R.id.et_new_pswd);
        et_new_repaet = (EditText)view.findViewById(R.id.et_new_pswd_repeat);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        headView();
    }

    /**
     * With have_password "1", the old-password row is hidden, and setPswd then sends whatever the
     * hidden field contains, normally an empty string.
     */
    private void init(){
        if("1".equals(new UserDataUtils(getContext()).getHave_password())){
            v_old_pswd.setVisibility(View.GONE);
        }
    }

    private void headView(){
        getHeadView().getButtonRight().setVisibility(View.VISIBLE);
        getHeadView().getButtonRight().setText("完成");
        getHeadView().getButtonRight().setOnClickListener(this);
    }

    /**
     * The checks run in order, and the first failure shows its toast and stops. They are: an old
     * password when the flag is "2"; a non-empty new password; a non-empty repeat; both entries
     * equal; and a length from 6 to 12. For example, "abc12" is rejected at 5 characters and
     * "abc123" passes. The length check counts only characters, not which kinds.
     */
    private void setPswd(){
        String old_pswd = et_old.getText().toString();
        if("2".equals(new UserDataUtils(getContext()).getHave_password()) && StringUtil.isEmpty(old_pswd)){
            showToast("请输入原密码");
            return;
        }

        String new_pswd = et_new.getText().toString();
        String new_pswd1 = et_new_repaet.getText().toString();
        if(StringUtil.isEmpty(new_pswd)){
            showToast("请设置新密码");
            return;
        }

        if(StringUtil.isEmpty(new_pswd1)){
            showToast("请再次输入新密码");
            return;
        }

        if(!new_pswd.equals(new_pswd1)){
            showToast("请确认2次密码输入一致");
            return;
        }

        if(!(new_pswd.length()>=6 && new_pswd.length()<=12)){
            showToast("密码须由6-12位的字母或数字的组合构成");
            return;
        }

        UserApi.getInstance(getContext()).setPswd(this, old_pswd, new_pswd, new TVHttpResponseHandler(){
            @Override
            public void onStart() {
                showLoadding("设置密码...", false, false, null);
            }

            @Override
            public void onFinish() {
                dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if(isSuccess(responseString)){
                    // The toast shows the server's message if getErrorMsg finds one, and otherwise
                    // 设置密码成功.
                    showToast(getErrorMsg(responseString, "设置密码成功"));

                    // Marks that a password now exists, so the next visit asks for the old
                    // password and the settings logout skips the no-password warning.
                    new UserDataUtils(getContext()).saveHave_password("2");
                    onBackPressed();
                }else {
                    onFailureDecrypt(statusCode, headers, responseString, null);
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(getErrorMsg(responseString, "设置密码失败"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v== getHeadView().getButtonRight()){
            setPswd();
        }
    }
}
