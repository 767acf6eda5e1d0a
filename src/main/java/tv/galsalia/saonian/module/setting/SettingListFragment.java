/*
 * Shows the settings menu, where each row either opens a settings page hosted by SDActivity, opens
 * the chat-background picker, or starts the logout flow. When have_password is "1", logging out
 * first shows a warning dialog that offers to set a password or to continue to ExitDialog. The
 * picker reports back through the OnPhotoSelectedCallback methods, which save the chosen
 * background via ChatBgUtils. onActivityResult forwards results to the picker, so the picker
 * created in init must exist before any result arrives.
 */
package tv.galsalia.saonian.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.CacheUtils;
import tv.galsalia.saonian.utils.ChatBgUtils;
import tv.galsalia.saonian.view.SelectChatBgDialog;
import tv.galsalia.saonian.view.TVBaseDialogFragment;

public class SettingListFragment extends BaseFragment implements View.OnClickListener,
        SelectChatBgDialog.OnPhotoSelectedCallback {

    private View v_set_pswd;
    private View v_set_msg_notify;
    private View v_set_text_size;
    private View v_set_chat_bg;
    private View v_set_gongneng;
    private View v_set_mimi;
    private View v_set_black_user;
    private View v_login_out;

    /**
     * Created once in init and reused for every click on the chat-background row and for every
     * forwarded activity result.
     */
    private SelectChatBgDialog selectPhotoDialog;

    @Override
    public String getTitle() {
        return "设置";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_list, null);

        v_set_pswd = view.findViewById(R.id.btn_set_pswd);
        v_set_msg_notify = view.findViewById(R.id.btn_set_msg_notify);
        v_set_text_size = view.findViewById(R.id.btn_set_text_size);
        v_set_chat_bg = view.findViewById(R.id.btn_set_chat_bg);
        v_set_gongneng = view.findViewById(R.id.btn_set_gongneng);
        v_set_mimi = view.findViewById(R.id.btn_set_mimi);
        v_set_black_user = view.findViewById(R.id.btn_set_black_user);
        v_login_out = view.findViewById(R.id.btn_login_out);

        v_set_pswd.setOnClickListener(this);
        v_set_msg_notify.setOnClickListener(this);
        v_set_text_size.setOnClickListener(this);
        v_set_chat_bg.setOnClickListener(this);
        v_set_gongneng.setOnClickListener(this);
        v_set_mimi.setOnClickListener(this);
        v_set_black_user.setOnClickListener(this);
        v_login_out.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init(){
        // The picker is given the image cache directory, and cropping is turned off.
        selectPhotoDialog = new SelectChatBgDialog(getActivity(), this, CacheUtils.DIR_CACHE_IMAGE);
        selectPhotoDialog.setIsCrop(false);
    }

    @Override
    public void onClick(View v) {
        if(v_set_pswd==v){
            SDActivity.startActivity(getContext(), null, NewPswdFragment.class.getName());
        }else if(v_set_msg_notify==v){
            SDActivity.startActivity(getContext(), null, SettingNotifyFragment.class.getName());
        }else if(v_set_chat_bg==v){
            // Opens the picker with this fragment as the callback, under the tag "select_photo".
            selectPhotoDialog.show(true, getFragmentManager(), "select_photo", this);
        }else if(v_set_text_size==v){
            SDActivity.startActivity(getContext(), null, SettingTextSizeFragment.class.getName());
        }else if(v_set_black_user==v){

        }else if(v_set_gongneng==v){
            SDActivity.startActivity(getContext(), null, FunListFragment.class.getName());
        }else if(v_set_mimi==v){
            SDActivity.startActivity(getContext(), null, SettingYinsiFragment.class.getName());
        }else if(v_login_out==v){
            // With have_password "1", a confirmation dialog offers two buttons. 设置密码 opens
            // NewPswdFragment, and 退出 opens ExitDialog; each button also dismisses the
            // confirmation. Any other flag goes straight to ExitDialog.
            if("1".equals(new UserDataUtils(getContext()).getHave_password())){
                final TVBaseDialogFragment dialog = new TVBaseDialogFragment();
                dialog.show(getFragmentManager(), "提示", new SpannableString("您还未设置密码，是否退出？"), "", "设置密码", "退出", "dialog_pswd"
                        , true, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SDActivity.startActivity(getContext(), null, NewPswdFragment.class.getName());
                                dialog.dismissAllowingStateLoss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ExitDialog.show(getFragmentManager());
                                dialog.dismissAllowingStateLoss();
                            }
                        }, null);
            }else {
                ExitDialog.show(getFragmentManager());
            }
        }
    }

    @Override
    public void onPhotoselectedRes(int res_id) {
        ChatBgUtils.saveChatBg(getContext(), "", res_id);
        showToast("已设置聊天背景");
    }

    @Override
    public void onPhotoselectedPath(String s) {
        ChatBgUtils.saveChatBg(getContext(), "", s);
        showToast("已设置聊天背景");
    }

    @Override
    public void onPhotoselectedFinal(String s) {
        // Called when picking fails; only a failure toast is shown, and no background is saved.
        showToast("设置聊天背景失败");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes every result to the picker so it can finish its selection, which the picker
        // reports through the callbacks above.
        selectPhotoDialog.onActivityResult(requestCode, resultCode, data);
    }
}
