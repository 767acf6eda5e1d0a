/*
 * Lets the user enter an email address, pick who may see it, and submit both to the server.
 * onCreateView inflates the layout and keeps the text field and radio group, so it must run before
 * any click reaches addEmail. onActivityCreated turns the header's right button into a save button
 * that calls onClick. A save validates the address, sends the user's UUID, the email and a
 * visibility code through UserApi, shows a loading dialog while the request runs, and leaves the
 * screen on success.
 */
package tv.galsalia.saonian.module.user.ui.userinfo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.apache.http.Header;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.Utils;

public class AddEmailFragment extends BaseFragment implements View.OnClickListener {

    private EditText et_email;

    private RadioGroup rg_display;//展示范围

    @Override
    public String getTitle() {
        return "添加邮箱";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_email, null);
        et_email = (EditText)view.findViewById(R.id.et_email);
        rg_display = (RadioGroup)view.findViewById(R.id.rg_email);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        init();
        headView();
    }

    private void headView(){
        // The header's right button is shown and routed to this fragment's onClick, which is the
        // only path into addEmail.
        getHeadView().getButtonRight().setVisibility(View.VISIBLE);
        getHeadView().getButtonRight().setText("保存");
        getHeadView().getButtonRight().setOnClickListener(this);
    }

    private void init(){

    }

    /**
     * Maps the checked radio button to the visibility code the request sends. If no known button
     * is checked, the result stays "1"; for example, the friends-only button yields "2".
     */
    private String getDisplayRange() {
        String range = "1";
        switch (rg_display.getCheckedRadioButtonId()) {
            case R.id.rb_school_all:
                range = "1";//校园网所有人可见
                break;
            case R.id.rb_school_friend:
                range = "2";//校园网好友可见
                break;
            case R.id.rb_school_not_open:
                range = "0";//校园网不可见
                break;
        }
        return range;
    }

    /**
     * 添加邮箱
     */
    private void addEmail(){
        String email = et_email.getText().toString();
        // An invalid address stops here with a toast, so no request or loading dialog is started.
        if (!Utils.isEmail(email)){
            showToast("请输入正确的邮箱地址");
            return;
        }
        UserDataUtils ud = new UserDataUtils(getContext());
        UserApi.getInstance(getContext()).addEmail(this, ud.getUUID(), email, getDisplayRange(), new TVHttpResponseHandler() {
            @Override
            public void onStart() {
                AddEmailFragment.this.showLoadding("提交邮箱信息", false, false, null);
            }

            @Override
            public void onFinish() {
                // The dialog closes 200 ms after the request ends, on success and on failure
                // alike.
                AddEmailFragment.this.dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                // A successful HTTP response can still carry an error in its body, so the
                // decrypted body decides whether the screen closes or an error toast appears.
                if (isSuccess(responseString)){
                    AddEmailFragment.this.onBackPressed();
                }else{
                    AddEmailFragment.this.showToast(getErrorMsg(responseString, "提交信息失败"));
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AddEmailFragment.this.showToast(getErrorMsg(responseString, "提交信息失败"));
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Only the header's right button triggers a save.
        if (view == getHeadView().getButtonRight()){
            addEmail();
        }
    }
}
