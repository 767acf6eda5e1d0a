/*
 * Carries the message kind and the raw IM Message to subscribers. Both start null and change only
 * through the setters, so a receiver should expect either one to be missing when a sender skipped
 * a setter.
 */
package tv.galsalia.saonian.module.msgserver.eventbus;

import io.rong.imlib.model.Message;
import tv.galsalia.saonian.module.msgserver.utils.MessageUtil;

/**
 * 收到新消息的事件：MessageUtil 存好数据库后发出，列表和聊天页面据此刷新
 */
public class OnMessageEvent {
    private MessageUtil.MSG_TYPE type;
    private Message message;

    public MessageUtil.MSG_TYPE getType() {
        return type;
    }

    public void setType(MessageUtil.MSG_TYPE type) {
        this.type = type;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
