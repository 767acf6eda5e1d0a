/*
 * Holds one conversation-list row as plain mutable data. Every field is boxed or a String, so any
 * of them may be null. The class does no ordering, counting or formatting itself. Unread count,
 * pin state and mute state live alongside the last message's text and image.
 */
package tv.galsalia.saonian.module.msgserver.bean;

/**
 * 会话列表的一行，MESSAGES 表。msg_id 为会话对象（好友 uuid / 群号，"-1" 为系统消息），
 * type 为 MessageUtil.MSG_KIND 序号，time 为毫秒数文本。
 */
public class Messages {
    private Long id;
    private String msg_id;
    /**
     * Boxed Integer: unboxing it into an int throws NullPointerException when it is unset.
     */
    private Integer type;
    private String title;
    private String msg;
    private String image;
    /**
     * Milliseconds kept as text. Parse it to long before comparing, because as strings "999" sorts
     * after "1000".
     */
    private String time;
    private String notes;
    /**
     * Boxed like type, so a row built with the no-arg constructor has null here, not 0.
     */
    private Integer not_read_msg_num;
    /**
     * An Integer, unlike the Boolean is_disturb, so callers test it by value rather than as a
     * flag.
     */
    private Integer is_top;
    private Boolean is_disturb;

    public Messages(Long id, String msg_id, Integer type, String title, String msg, String image, String time, String notes, Integer not_read_msg_num, Integer is_top, Boolean is_disturb) {
        this.id = id;
        this.msg_id = msg_id;
        this.type = type;
        this.title = title;
        this.msg = msg;
        this.image = image;
        this.time = time;
        this.notes = notes;
        this.not_read_msg_num = not_read_msg_num;
        this.is_top = is_top;
        this.is_disturb = is_disturb;
    }

    public Messages() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Integer getNot_read_msg_num() {
        return not_read_msg_num;
    }

    public void setNot_read_msg_num(Integer not_read_msg_num) {
        this.not_read_msg_num = not_read_msg_num;
    }

    public Integer getIs_top() {
        return is_top;
    }

    public void setIs_top(Integer is_top) {
        this.is_top = is_top;
    }

    public Boolean getIs_disturb() {
        return is_disturb;
    }

    public void setIs_disturb(Boolean is_disturb) {
        this.is_disturb = is_disturb;
    }
}
