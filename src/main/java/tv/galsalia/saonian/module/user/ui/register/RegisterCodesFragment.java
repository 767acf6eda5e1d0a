/*
 * Second step of phone registration: the user enters the SMS code sent to the number passed in the
 * "phone" argument, and a successful register call logs the user in and moves on to
 * RegisterSchoolRollFragment. A 60-second RunnableCountDown, started when the activity is created
 * and again after each successful resend, blocks taps on the resend label until it reaches zero.
 * On success the user_info object is parsed into LoginUserInfo and saved, then an exit event is
 * posted and the message service restarted before navigating. onDestroy removes the pending
 * countdown callback.
 */
package tv.galsalia.saonian.module.user.ui.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsalia.SDK.utils.GsonUtil;
import com.galsalia.SDK.utils.StringUtil;
import com.galsalia.SDK.utils.exception.SDException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.eventbus.OnExitEvent;
import tv.galsalia.saonian.module.msgserver.MsgService;
import tv.galsalia.saonian.module.user.bean.LoginUserInfo;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.Utils;

/**
 * 注册 输入验证码
 * 
 */
public class RegisterCodesFragment extends BaseFragment implements View.OnClickListener{
	private EditText et_phone_codes;
	private Button btn_submit;
	private TextView tv_phone, tv_count_down;
	
	private String phone;
	
	/**
	 * A single instance is reused, so every start() resets and reposts this same Runnable.
	 */
	private RunnableCountDown run_count_down = new RunnableCountDown();
	
	@Override
	public String getTitle() {
		return "注册";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register_phone_codes, null);
		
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
		init();
		// Started on entry, so resending is blocked for the first 60 seconds on this screen.
		run_count_down.start();//开始计时
	}
	
	private void init(){
		// Falls back to an empty string when the key is absent, but the fragment must have been
		// created with an arguments Bundle.
		phone = getArguments().getString("phone", "");
		setPhone(tv_phone, phone);
	}
	
	private void setPhone(TextView tv, String phone){
		// A number that Utils.isPhoneNumber accepts is shown in 3-4-4 groups, e.g. 13812345678
		// becomes "138 1234 5678"; the split needs at least 11 characters. Anything else is shown
		// unchanged.
		if(Utils.isPhoneNumber(phone)){
			tv.setText(phone.substring(0, 3));
			tv.append(" ");
			tv.append(phone.substring(3, 7));
			tv.append(" ");
			tv.append(phone.substring(7, 11));
		}else{
			tv.setText(phone);
		}
	}
	/**
	 * 获取验证码
	 */
	private void getCode(){
		// Requests a new code for the stored phone. The countdown restarts only when the server
		// reports success, so after a failed request the label stays tappable.
		UserApi.getInstance(getActivity()).getRegisterCode(this, phone, new TVHttpResponseHandler() {
			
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
				if(isSuccess(responseString)){
					showToast(getErrorMsg(responseString, "验证码已发送，签名为【同学少年】"));
					run_count_down.start();
				}else{
					showToast(getErrorMsg(responseString, "获取验证码失败"));
				}
			}
			
			@Override
			public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				showToast("获取验证码失败");
			}
		});
	}
	
	
	private void register(){
		// Trimmed, so a code of only spaces counts as empty.
		String code = et_phone_codes.getText().toString().trim();
		if(StringUtil.isEmpty(code)){
			showToast("验证码不能为空");
		}else {
			UserApi.getInstance(getActivity()).register(this, phone, code, new TVHttpResponseHandler() {
				@Override
				public void onStart() {
					showLoadding("提交注册...", false, false, null);
				}
				
				@Override
				public void onFinish() {
					dismissLoaddingDelayed(300);
				}

				@Override
				public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
					// Success path in order: show any message, parse the user, save it, reload the
					// screens, restart messaging, then navigate.
					if (isSuccess(responseString)){
						//1.显示开放的错误信息
						String msg = getErrorMsg(responseString, "");
						if(StringUtil.isNotEmpty(msg)){
							showToast(msg);
						}
						try {
							//2. 解析用户数据
							JSONObject obj = new JSONObject(responseString);
							// Expects data.user_info in the response. A missing key throws
							// JSONException, and a Gson failure throws SDException; both are
							// routed to onFailureDecrypt, so the user sees the "注册失败" fallback
							// instead of a crash.
							obj = obj.getJSONObject("data").getJSONObject("user_info");
							LoginUserInfo info = GsonUtil.fromJson(obj.toString(), LoginUserInfo.class);
							UserDataUtils.saveLogin(getActivity(), info, responseString);	//3. 保存用户数据
							
							// Runs after saveLogin, so the exit event and the message service
							// start only once the new login is stored.
							OnExitEvent.post();//4. 重新加载界面
							MsgService.startService(getContext());//5. 重新推送消息
							
							//6. 跳转到 选择学籍
							SDActivity.startActivity(getContext(), null, RegisterSchoolRollFragment.class.getName());
						} catch (JSONException e) {
							e.printStackTrace();
							onFailureDecrypt(statusCode, headers, responseString, e);
						} catch (SDException e) {
							e.printStackTrace();
							onFailureDecrypt(statusCode, headers, responseString, e);
						}
						
					} else {
						showToast(getErrorMsg(responseString, "注册失败"));
					}
				}
				
				@Override
				public void onFailureDecrypt(int statusCode,Header[] headers, String responseString,Throwable throwable) {
					showToast(getErrorMsg(responseString, "注册失败"));
				}
			});
		}
	}

	/**
	 * 提交注册信息
	 */
	private void submitRegister(){
		String codes = et_phone_codes.getText().toString().trim();
		// Empty input stops here with its own toast, before register() is called.
		if(StringUtil.isEmpty(codes)){
			showToast("请输入注册码");
		}else{
			register();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == btn_submit){
			submitRegister();
		}else if(v == tv_count_down){
			// While time > 0 the tap does nothing, which limits resend requests to one per
			// countdown.
			if(!run_count_down.isCountDown()){
				getCode();
			}
		}
	}
	
	/**
	 * 验证码 倒计时
	 */
	private class RunnableCountDown implements Runnable{
		/**
		 * Seconds left. It starts at 60, so isCountDown is already true from construction, before
		 * start() first runs.
		 */
		private int time = 60;
		
		public boolean isCountDown(){
			return time > 0;
		}
		
		public RunnableCountDown() {
			
		}
		
		/**
		 * Resets to 60 and greys out the label, then posts the first tick to run right away.
		 */
		public void start(){
			time = 60;
			tv_count_down.setBackgroundResource(R.drawable.round_bg_gray);
			tv_count_down.setTextColor(getResources().getColor(R.color.text_color_grey));
			post(this);
		}
		
		private void stop(){
			tv_count_down.setText("重新发送");
			tv_count_down.setBackgroundResource(R.drawable.round_bg_blue);
			tv_count_down.setTextColor(getResources().getColor(R.color.btn_blue));
		}
		
		@Override
		public void run() {
			// Each tick shows the remaining seconds, decrements, and reschedules one second later:
			// the label goes from 60s down to 1s, and the 61st run, about 60 s after start, finds
			// zero and calls stop() instead of reposting.
			if(time > 0){
				tv_count_down.setText(time+"s后重发");
				time = time - 1;
				postDelayed(this, 1000);
			}else{
				stop();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes pending ticks so run() does not touch tv_count_down or getResources() after the
		// fragment is destroyed.
		removeCallbacks(run_count_down);
	}
}
