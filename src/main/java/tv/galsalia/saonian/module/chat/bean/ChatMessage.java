/*
 * Chat message model that adds an attached UserInfo to UserMessage and tells the list which view
 * provider draws it. getViewProviderClass sends information messages to MsgInformationProvider,
 * messages with is_me equal to 1 to MsgRightProvider, and every other message to MsgLeftProvider.
 * clone fills this message from another UserMessage, field by field.
 */
package tv.galsalia.saonian.module.chat.bean;

import io.rong.imlib.model.UserInfo;

import tv.galsalia.saonian.module.chat.adapter.MsgInformationProvider;
import tv.galsalia.saonian.module.chat.adapter.MsgLeftProvider;
import tv.galsalia.saonian.module.chat.adapter.MsgRightProvider;
import tv.galsalia.saonian.module.msgserver.bean.UserMessage;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;
import tv.galsalia.saonian.view.ListViewProvider.IItemBean;
import tv.galsalia.saonian.view.ListViewProvider.IViewProvider;

/**
 * 消息bean
 *
 */
public class ChatMessage extends UserMessage implements IItemBean{

    /**
     * clone does not touch this field, so it keeps whatever was set before.
     */
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        // The raw msg_type is compared with the code MessageUtil gives for INFORMATION, and that
        // check comes before is_me. For example, a text message with is_me 1 gets
        // MsgRightProvider, while is_me 0 or any other value gets MsgLeftProvider.
        return getMsg_type() == MessageUtil.getMsgType(MessageUtil.MSG_TYPE.INFORMATION)
                ? MsgInformationProvider.class :
                getIs_me() == 1 ? MsgRightProvider.class : MsgLeftProvider.class;
    }

    /**
     * Overwrites each listed UserMessage field of this object with the value from msg; userInfo is
     * left as it was.
     */
    public void clone(UserMessage msg){
        this.setMsg_id(msg.getMsg_id());
        this.setMsg_time(msg.getMsg_time());
        this.setMsg_type(msg.getMsg_type());
        this.setMsg_kind(msg.getMsg_kind());
        this.setMsg_content(msg.getMsg_content());
        this.setMsg_voice_length(msg.getMsg_voice_length());
        this.setFrom_user_id(msg.getFrom_user_id());
        this.setFrom_user_head(msg.getFrom_user_head());
        this.setFrom_user_name(msg.getFrom_user_name());
        this.setFrom_user_place(msg.getFrom_user_place());
        this.setFrom_user_school(msg.getFrom_user_school());
        this.setIs_me(msg.getIs_me());
        this.setIs_send(msg.getIs_send());
        this.setImg_url(msg.getImg_url());
        this.setLatitude(msg.getLatitude());
        this.setLongitude(msg.getLongitude());
        this.setPoi(msg.getPoi());
        this.setExtra(msg.getExtra());
        this.setImg_thum(msg.getImg_thum());
        setImg_local(msg.getImg_local());
        setTarget_id(msg.getTarget_id());
        setCard_user_id(msg.getCard_user_id());
        setCard_user_name(msg.getCard_user_name());
        setCard_user_head(msg.getCard_user_head());
    }
}
