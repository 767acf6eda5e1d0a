/*
 * Holds one chat message as a mutable record: which user it is matched to, its direction and
 * content kind, the sender's profile fields, its send state, image paths, a location and a shared
 * contact card. Values arrive either all at once through the 25-argument constructor or one at a
 * time through setters after the no-argument constructor. Getters return the stored references as
 * they are. No field is checked, converted or derived from another, so each one stays exactly as
 * last assigned, including null.
 */
package tv.galsalia.saonian.module.msgserver.bean;

public class UserMessage {

    /**
     * Boxed Long, so a record built with the no-argument constructor has no id (null) until setId
     * runs.
     */
    private Long id;
    private String target_id;//消息匹配用户ID
    private String msg_id;//消息ID
    /**
     * Kept as text and never parsed here, so any ordering or date arithmetic is left to the
     * caller.
     */
    private String msg_time;//消息时间
    /**
     * Only the values in the comment are meaningful, but nothing in this class rejects other
     * integers or null.
     */
    private Integer msg_type;//消息类型 1发送，2接收
    private Integer msg_kind;//消息内容类型 3语音，2位置，1图文
    private String msg_content;//消息内容
    /**
     * Only filled for voice messages when the caller sets it; other kinds leave it null.
     */
    private Integer msg_voice_length;//语音消息时长
    private String from_user_id;//发消息者ID
    private String from_user_name;//发消息者昵称
    private String from_user_head;//发消息者头像
    private String from_user_place;//发消息者所在地
    private String from_user_school;//发消息者学校
    /**
     * An Integer flag rather than a boolean, so it has three states: null, 0 or 1, and anything
     * else the caller stores.
     */
    private Integer is_me;//是否是自己发的消息
    /**
     * Holds the send state as the caller sets it; this class never moves it from sending to
     * success or failure itself.
     */
    private Integer is_send;// 发送状态 0发送中，1发送成功，2发送失败
    private String img_url;// 图像的远程地址
    private String img_thum;// 图像的远程缩略图地址
    private String img_local;// 图像的本地地址
    /**
     * Latitude and longitude are boxed Doubles, so null can mark a message without a location; no
     * range check is applied.
     */
    private Double latitude;
    private Double longitude;
    private String poi;
    private String extra;
    private String card_user_id;// 名片的用户id
    private String card_user_name;// 名片的用户名字
    private String card_user_head;// 名片的用户头像


    /**
     * Arguments are assigned in field order. Many neighbouring parameters share the String type,
     * so swapping two of them, for example from_user_name and from_user_head, still compiles but
     * stores each value in the wrong field.
     */
    public UserMessage(Long id, String target_id, String msg_id, String msg_time, Integer msg_type, Integer msg_kind, String msg_content, Integer msg_voice_length, String from_user_id, String from_user_name, String from_user_head, String from_user_place, String from_user_school, Integer is_me, Integer is_send, String img_url,
        String img_thum, String img_local, Double latitude, Double longitude, String poi, String extra, String card_user_id, String card_user_name, String card_user_head) {
        this.id = id;
        this.target_id = target_id;
        this.msg_id = msg_id;
        this.msg_time = msg_time;
        this.msg_type = msg_type;
        this.msg_kind = msg_kind;
        this.msg_content = msg_content;
        this.msg_voice_length = msg_voice_length;
        this.from_user_id = from_user_id;
        this.from_user_name = from_user_name;
        this.from_user_head = from_user_head;
        this.from_user_place = from_user_place;
        this.from_user_school = from_user_school;
        this.is_me = is_me;
        this.is_send = is_send;
        this.img_url = img_url;
        this.img_thum = img_thum;
        this.img_local = img_local;
        this.latitude = latitude;
        this.longitude = longitude;
        this.poi = poi;
        this.extra = extra;
        this.card_user_id = card_user_id;
        this.card_user_name = card_user_name;
        this.card_user_head = card_user_head;
    }

    /**
     * Leaves all 25 fields null, so readers of a partly filled record must handle null for every
     * getter, including the Integer and Double ones, which would throw when unboxed.
     */
    public UserMessage() {
        super();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Accessor names keep the underscore form of their fields, so renaming a field means renaming
     * its getter and setter by hand.
     */
    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getMsg_time() {
        return msg_time;
    }

    public void setMsg_time(String msg_time) {
        this.msg_time = msg_time;
    }

    public Integer getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(Integer msg_type) {
        this.msg_type = msg_type;
    }

    public Integer getMsg_kind() {
        return msg_kind;
    }

    public void setMsg_kind(Integer msg_kind) {
        this.msg_kind = msg_kind;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public Integer getMsg_voice_length() {
        return msg_voice_length;
    }

    public void setMsg_voice_length(Integer msg_voice_length) {
        this.msg_voice_length = msg_voice_length;
    }

    public String getFrom_user_id() {
        return from_user_id;
    }

    public void setFrom_user_id(String from_user_id) {
        this.from_user_id = from_user_id;
    }

    public String getFrom_user_name() {
        return from_user_name;
    }

    public void setFrom_user_name(String from_user_name) {
        this.from_user_name = from_user_name;
    }

    public String getFrom_user_head() {
        return from_user_head;
    }

    public void setFrom_user_head(String from_user_head) {
        this.from_user_head = from_user_head;
    }

    public String getFrom_user_place() {
        return from_user_place;
    }

    public void setFrom_user_place(String from_user_place) {
        this.from_user_place = from_user_place;
    }

    public String getFrom_user_school() {
        return from_user_school;
    }

    public void setFrom_user_school(String from_user_school) {
        this.from_user_school = from_user_school;
    }

    public Integer getIs_me() {
        return is_me;
    }

    public void setIs_me(Integer is_me) {
        this.is_me = is_me;
    }

    /**
     * Returns the boxed value; comparing it with == against another Integer compares references,
     * so use equals or unbox after a null check.
     */
    public Integer getIs_send() {
        return is_send;
    }

    public void setIs_send(Integer is_send) {
        this.is_send = is_send;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getImg_thum() {
        return img_thum;
    }

    public void setImg_thum(String img_thum) {
        this.img_thum = img_thum;
    }

    public String getImg_local() {
        return img_local;
    }

    public void setImg_local(String img_local) {
        this.img_local = img_local;
    }

    /**
     * May return null on records that never had a location set.
     */
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getCard_user_id() {
        return card_user_id;
    }

    public void setCard_user_id(String card_user_id) {
        this.card_user_id = card_user_id;
    }

    public String getCard_user_name() {
        return card_user_name;
    }

    public void setCard_user_name(String card_user_name) {
        this.card_user_name = card_user_name;
    }

    /**
     * Last of the three card fields; they are independent, so setting the card id does not fill in
     * the name or head.
     */
    public String getCard_user_head() {
        return card_user_head;
    }

    public void setCard_user_head(String card_user_head) {
        this.card_user_head = card_user_head;
    }
}
