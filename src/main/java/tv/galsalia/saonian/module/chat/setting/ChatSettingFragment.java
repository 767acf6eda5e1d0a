/*
 * Settings screen for a one-to-one chat, launched through startActivityForResult with the peer's
 * UserInfo under "user_info". onCreateView binds the views and click handlers; onActivityCreated
 * then reads the argument, loads the matching Friend row from the database and fills the head, the
 * name and the two checkboxes. Toggling "top" or "do not disturb" writes both flags to the message
 * list row and to the friend row. Clearing deletes the stored history after confirmation and
 * returns result 1100 with is_clear, and a picked background is saved per user id through
 * ChatBgUtils.
 */
package tv.galsalia.saonian.module.chat.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsalia.SDK.utils.ImageLoaderUtil;

import io.rong.imlib.model.UserInfo;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.dbtools.DBFriendTools;
import tv.galsalia.saonian.dbtools.DBMessageTools;
import tv.galsalia.saonian.dbtools.DBUserMessageTools;
import tv.galsalia.saonian.module.friend.FriendInfoFragment;
import tv.galsalia.saonian.module.group.create.CreateGroupFragment;
import tv.galsalia.saonian.module.main.bean.Friend;
import tv.galsalia.saonian.module.msgserver.bean.Messages;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.utils.CacheUtils;
import tv.galsalia.saonian.utils.ChatBgUtils;
import tv.galsalia.saonian.utils.Utils;
import tv.galsalia.saonian.view.SelectChatBgDialog;
import tv.galsalia.saonian.view.TVBaseDialogFragment;

/**
 * 聊天设置
 *
 */
public class ChatSettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,SelectChatBgDialog.OnPhotoSelectedCallback {

    private ImageView iv_head;
    private TextView tv_name;

    private View v_add;
    private View v_chat_bg;
    private View v_chat_clear;

    private CheckBox cb_notify;
    private CheckBox cb_top;

    private UserInfo userInfo;
    /**
     * Null when the peer has no row in the friend table; the toggles then change only the
     * checkboxes and nothing is stored.
     */
    private Friend friend;

    private DisplayImageOptions options = ImageLoaderUtil.getDisplayImageOptions(true,R.drawable.def_head_img);
    /**
     * Created in init and used by the background click and by onActivityResult.
     */
    private SelectChatBgDialog selectPhotoDialog;

    @Override
    public String getTitle() {
        return "聊天信息";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.chat_setting,null);
        iv_head = (ImageView) view.findViewById(R.id.iv_user_head);
        tv_name = (TextView) view.findViewById(R.id.tv_user_name);
        v_add = view.findViewById(R.id.ibtn_add);
        cb_notify = (CheckBox) view.findViewById(R.id.cb_notify_msg);
        cb_top = (CheckBox) view.findViewById(R.id.cb_top_msg);
        v_chat_bg = view.findViewById(R.id.tv_set_chat_bg);
        v_chat_clear = view.findViewById(R.id.tv_set_clear_msg);
        v_add.setOnClickListener(this);
        v_chat_bg.setOnClickListener(this);
        v_chat_clear.setOnClickListener(this);
        iv_head.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init must run first, because initUI reads userInfo and friend, which init sets.
        init();
        initUI();
    }

    private void init(){
        getHeadView().getTitleTextView().setText("");
        getHeadView().getButtonLeft().setText("聊天信息");
        // Expects the Parcelable that startActivityForResult stores under "user_info"; without it
        // userInfo is null and the next line throws.
        userInfo = getArguments().getParcelable("user_info");

        friend = DBFriendTools.getInstance(getContext()).getFriendWithID(userInfo.getUserId());
        selectPhotoDialog = new SelectChatBgDialog(getActivity(), this, CacheUtils.DIR_CACHE_IMAGE);
        selectPhotoDialog.setIsCrop(false);
    }

    private void initUI(){
        ImageLoader.getInstance().displayImage(Utils.getPathByUri(getContext(), userInfo.getPortraitUri()),iv_head,options);
        tv_name.setText(userInfo.getName());

        // is_top is an Integer where 1 means pinned; a missing friend, a null value or any other
        // number leaves the box unchecked.
        boolean isTop = false;

        if (friend != null && friend.getIs_top() != null && friend.getIs_top() == 1) {
            isTop = true;
        }

        cb_top.setChecked(isTop);


        // A null friend or a null is_disturb shows notifications as not disturbed.
        if (friend != null && friend.getIs_disturb() != null) {
            cb_notify.setChecked(friend.getIs_disturb());
        } else {
            cb_notify.setChecked(false);
        }

        // The listeners are attached only after the initial setChecked calls, so filling the UI
        // does not fire onCheckedChanged and write to the database.
        cb_top.setOnCheckedChangeListener(this);
        cb_notify.setOnCheckedChangeListener(this);
    }

    private void clearMsg(){

        final TVBaseDialogFragment dialog = new TVBaseDialogFragment();

        // Only the confirm button has an action; cancelling just closes the dialog and deletes
        // nothing.
        dialog.show(getFragmentManager(), "提示", new SpannableString("清空了可就没了啊~"), null, "确定", "取消", "clear_msg_dialog", true, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes both the conversation entry and the stored messages for this user id,
                // each under the USER message kind.
                DBMessageTools.getInstance(getContext()).deleteMessageWithMsgID(userInfo.getUserId(), MessageUtil.getMsgKind(MessageUtil.MSG_KIND.USER));
                DBUserMessageTools.getInstance(getContext()).deleteMessageWithUserID(userInfo.getUserId(),MessageUtil.getMsgKind(MessageUtil.MSG_KIND.USER));

                Intent intent = new Intent();
                intent.putExtra("is_clear", true);
                // Result code 1100 with is_clear true tells the opening screen that the history
                // was cleared.
                getActivity().setResult(1100, intent);
                showToast("已清空聊天记录");
                dialog.dismissAllowingStateLoss();
            }
        },null,null);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing against the stored view references.
        if (v == v_add){
            // The new group starts with this chat's peer preselected.
            CreateGroupFragment.startActivity(getContext(),new String[]{userInfo.getUserId()});
        }else if (v == v_chat_bg){
            selectPhotoDialog.show(true,getFragmentManager(), "select_photo", this);
        }else if (v == v_chat_clear){
            clearMsg();
        }else if (v == iv_head){
            FriendInfoFragment.startActivityForResult(this,getActivity(),userInfo.getUserId());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (friend != null) {

            if (buttonView == cb_notify) {
                // The in-memory Friend is changed first, so the Messages record built below
                // carries both current flags. For example, turning "top" on while disturb is true
                // writes is_top 1 and is_disturb true.
                friend.setIs_disturb(isChecked);
            } else if (buttonView == cb_top) {
                friend.setIs_top(isChecked ? 1 : 0);
            }

            Messages messages = new Messages();

            messages.setMsg_id(userInfo.getUserId());
            messages.setIs_top(friend.getIs_top());
            messages.setIs_disturb(friend.getIs_disturb());
            messages.setType(MessageUtil.getMsgKind(MessageUtil.MSG_KIND.USER));

            // The conversation row, matched by user id and the USER kind, and then the friend row
            // are updated with the same values.
            DBMessageTools.getInstance(getContext()).updatedMessage(messages);

            DBFriendTools.getInstance(getContext()).updateFriend(friend);

        }
    }

    @Override
    public void onPhotoselectedRes(int res_id) {
        // A built-in background arrives as a resource id and a picked photo arrives as a file
        // path; both are saved under this peer's id.
        ChatBgUtils.saveChatBg(getContext(), userInfo.getUserId(), res_id);
        showToast("已设置聊天背景");
    }

    @Override
    public void onPhotoselectedPath(String path) {
        ChatBgUtils.saveChatBg(getContext(), userInfo.getUserId(), path);
        showToast("已设置聊天背景");
    }

    @Override
    public void onPhotoselectedFinal(String errormsg) {
        showToast("设置聊天背景失败");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the picker dialog so it can handle the images it requested.
        selectPhotoDialog.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Packs the UserInfo under the same "user_info" key that init reads, then opens this fragment
     * in an SDActivity for a result.
     */
    public static void startActivityForResult(Activity context,Fragment fragment, int requestCode, UserInfo userInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("user_info", userInfo);
        SDActivity.startActivityForResult(context, fragment, requestCode, bundle, ChatSettingFragment.class.getName());
    }

}
