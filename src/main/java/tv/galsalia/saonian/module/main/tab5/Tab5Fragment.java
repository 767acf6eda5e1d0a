package tv.galsalia.saonian.module.main.tab5;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.exception.SDException;

import org.apache.http.Header;
import org.json.JSONException;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.main.TabBaseFragment;
import tv.galsalia.saonian.module.setting.AboutListFragment;
import tv.galsalia.saonian.module.setting.SettingListFragment;
import tv.galsalia.saonian.module.user.bean.LoginUserInfo;
import tv.galsalia.saonian.module.user.ui.UserCodeFragment;
import tv.galsalia.saonian.module.user.ui.UserInfoFragment;
import tv.galsalia.saonian.module.user.ui.userinfo.SchoolFragment;
import tv.galsalia.saonian.module.user.ui.userinfo.TagFragment;
import tv.galsalia.saonian.module.user.ui.userinfo.auth.UserAuthFragment;
import tv.galsalia.saonian.net.UserApi;
import tv.galsalia.saonian.net.decryption.TVHttpResponseHandler;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.view.EditFullDialog;

public class Tab5Fragment extends TabBaseFragment implements View.OnClickListener, EditFullDialog.onEditCallbackListener {
    
    private View v_head, v_ewm_code, v_setting, v_school, v_renzhen, v_biaoqian, v_about;
    private ImageView iv_head;
    private TextView tv_name, tv_saonian_num, tv_qianming;
    
    private EditFullDialog editFullDialog;
    
    @Override
    public String getTitle() {
        return "我";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_tab5, null);
        v_head = view.findViewById(R.id.rl_user_info);
        v_setting = view.findViewById(R.id.tv_setting);
        
        tv_qianming = (TextView) view.findViewById(R.id.tv_qianming);
        v_school = view.findViewById(R.id.tv_school_info);
        v_renzhen = view.findViewById(R.id.tv_auth);
        v_biaoqian = view.findViewById(R.id.tv_biaoqian);
        v_about = view.findViewById(R.id.tv_about);
        
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_saonian_num = (TextView) view.findViewById(R.id.tv_snh);
        v_ewm_code = view.findViewById(R.id.iv_ewm_code);
        
        tv_qianming.setOnClickListener(this);
        v_school.setOnClickListener(this);
        v_renzhen.setOnClickListener(this);
        v_biaoqian.setOnClickListener(this);
        v_about.setOnClickListener(this);
        v_head.setOnClickListener(this);
        v_setting.setOnClickListener(this);
        v_ewm_code.setOnClickListener(this);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        upadateUserInfo();
        getUserInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            upadateUserInfo();
            getUserInfo();
        }
    }

    private void getUserInfo() {
        UserApi.getInstance(getContext()).getUserInfo(
                this,
                new TVHttpResponseHandler() {
                    public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                        if (isSuccess(responseString)) {
                            try {
                                LoginUserInfo userInfo = UserDataUtils.paserUserInfo(responseString);
                                UserDataUtils.updateUserInfo(Tab5Fragment.this.getContext(), userInfo, responseString);
                                upadateUserInfo();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFailureDecrypt(statusCode, headers, responseString, e);
                            } catch (SDException e) {
                                e.printStackTrace();
                                onFailureDecrypt(statusCode, headers, responseString, e);
                            }
                        } else {
                            Tab5Fragment.this.showToast(getErrorMsg(responseString, ""));
                        }
                    }

                    public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Tab5Fragment.this.showToast(getErrorMsg(responseString, ""));
                    }
                });
    }
    
    private void upadateUserInfo(){
        UserDataUtils ud = new UserDataUtils(getContext());
        ImageLoader.getInstance().displayImage(ud.getHeadImage(),
                iv_head,
                getDisplayImageOptions(true, R.drawable.def_head_img));
        tv_name.setText(ud.getNickName());
        tv_saonian_num.setText("骚年号:" + ud.getLoginName());
        tv_qianming.setText(ud.getPersonalized_signature());
    }
    
    private void updatePersonalizedSignature(final String text) {
        UserApi.getInstance(getContext()).updatePersonalizedSignature(this, text, new TVHttpResponseHandler() {

            @Override
            public void onStart() {
                Tab5Fragment.this.showLoadding("修改个性签名...", false, false, null);
            }

            @Override
            public void onFinish() {
                Tab5Fragment.this.dismissLoaddingDelayed(200);
            }

            @Override
            public void onSuccessDecrypt(int statusCode, Header[] headers, String responseString) {
                if (isSuccess(responseString)) {
                    tv_qianming.setText(text);
                    new UserDataUtils(Tab5Fragment.this.getContext()).savePersonalized_signature(text);
                    editFullDialog.dismissAllowingStateLoss();
                } else {
                    onFailureDecrypt(statusCode, headers, responseString, null);
                }
            }

            @Override
            public void onFailureDecrypt(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Tab5Fragment.this.showToast(getErrorMsg(responseString, "修改个性签名失败"));
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == v_head) {
            SDActivity.startActivity(getActivity(), null, UserInfoFragment.class.getName());
        } else if (view == v_setting) {
            SDActivity.startActivity(getActivity(), null, SettingListFragment.class.getName());
        } else if (view == tv_qianming) {
            UserDataUtils ud = new UserDataUtils(getContext());
            editFullDialog = EditFullDialog.show(getFragmentManager(), "个性签名", "个性签名", ud.getPersonalized_signature(), "*最多输入30字", 3, 30, this);
        } else if (view == v_school) {
            SchoolFragment.startActivity(getActivity(), new UserDataUtils(getContext()).getUUID());
        } else if (view == v_renzhen) {
            SDActivity.startActivity(getContext(), null, UserAuthFragment.class.getName());
        } else if (view == v_biaoqian) {
            SDActivity.startActivity(getContext(), null, TagFragment.class.getName());
        } else if(view == v_about){
            SDActivity.startActivity(getContext(), null, AboutListFragment.class.getName());
        } else if(view == v_ewm_code){
            UserDataUtils ud = new UserDataUtils(getContext());
            UserCodeFragment.startActivity(getContext(), false, ud.getUUID(), ud.getHeadImage(), ud.getNickName(), UserDataUtils.getXiaoHui(getContext()));
        }
    }

    @Override
    public void onTextCallback(String text) {
        updatePersonalizedSignature(text);
    }
}
