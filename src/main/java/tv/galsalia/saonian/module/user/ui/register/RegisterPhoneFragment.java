/*
 * First step of user registration: takes a phone number, asks the server for a verification code,
 * and on success opens RegisterCodesFragment in an SDActivity. A click on the register button runs
 * getCodes, which checks the number's format before startCodes sends the request; a click on the
 * protocol link opens a web page instead.
 */
package tv.galsalia.saonian.module.user.ui.register;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.apache.http.Header;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.web.WebDefActivity;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.ApiUtil;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.utils.Utils;

/**
 * 用户注册（第一步），获取验证码+手机号
 * 
 */
public class RegisterPhoneFragment extends BaseFragment implements View.OnClickListener {
    // 步骤View
    private EditText et_phone;
    private Button btn_register;
    private TextView tv_register_protocol;

    @Override
    public String getTitle() {
	return "注册";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.register_phone, null);
	et_phone = (EditText) view.findViewById(R.id.et_phone);
	btn_register = (Button) view.findViewById(R.id.btn_register);
	tv_register_protocol = (TextView) view.findViewById(R.id.tv_register_protocol);
	// 下划线
	tv_register_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	// setFlags replaces every paint flag, so anti-aliasing is turned back on after the underline
	// is set.
	tv_register_protocol.getPaint().setAntiAlias(true);
	// 事件
	btn_register.setOnClickListener(this);
	tv_register_protocol.setOnClickListener(this);
	return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
    }

    /** 注册获取验证码 **/
    private void startCodes() {
	// Kept final so the response handler can pass the same trimmed number on to the next step.
	final String phone = et_phone.getText().toString().trim();
	UserApi.getInstance(getActivity()).getRegisterCode(this, phone, new TVHttpResponseHandler() {

	    @Override
	    public void onStart() {
		showLoadding("获取验证码...",false,false,null);
	    }

	    @Override
	    public void onFinish() {
		// The loading dialog opened in onStart is dismissed 300 ms after the request ends.
		dismissLoaddingDelayed(300);
	    }

	    @Override
	    public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
		if (isSuccess(responseString)) {
		    showToast(getErrorMsg(responseString, "验证码已发送，签名为【同学少年】"));
		    Bundle bundle = new Bundle();
		    bundle.putString("phone", phone);
		    // The number goes to RegisterCodesFragment in the bundle under the key "phone".
		    SDActivity.startActivity(getActivity(), bundle, RegisterCodesFragment.class.getName());
		} else {
		    showToast(getErrorMsg(responseString, "获取验证码失败"));
		}
	    }

	    @Override
	    public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		// A failed request gets a fixed message, unlike a success reply that the server marks as
		// failed.
		showToast("获取验证码失败");
	    }
	});
    }

    private void getCodes() {
	String phone = et_phone.getText().toString();
	// Bad input stops here with a toast, so no request is sent.
	if (Utils.isPhoneNumber(phone)) {
	    startCodes();
	} else {
	    showToast("请输入正确的手机号");
	}
    }

    @Override
    public void onClick(View v) {
	// Both views share this listener, so the clicked view is matched by identity.
	if (v == btn_register) {// 注册
	    getCodes();
	} else if (v == tv_register_protocol) {// 注册协议
	    // The protocol URL comes from a string resource, resolved through ApiUtil.
	    WebDefActivity.startWebAcitivity(getActivity(), "用户注册协议",
		    ApiUtil.throughEffectiveHostNet(getActivity(), R.string.url_register_protocol), false);
	}
    }
}
