/*
 * Stand-in for the RongCloud IM client library (not served): one message of a conversation, i.e. its
 * content with the target (friend or group id), the conversation type and the sender.
 */
package io.rong.imlib.model;

public class Message {
    private String targetId;
    private Conversation.ConversationType conversationType;
    private MessageContent content;
    private String senderUserId;
    private String extra;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        return message;
    }

    public MessageContent getContent() {
        return content;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    /**
     * Set by RongIMClient: the connected user on sending, the relay's sender on receiving.
     */
    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    /**
     * Unlike the library's Message, this stub has no getExtra, so the value stored here is never
     * read back.
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }
}
