/*
 * Holds one friend request as plain mutable data, with every field a nullable Long or String. The
 * state stays a digit string in status. The direction stays a digit string in my_request. Once a
 * request is accepted, clone builds the Friend record from it.
 */
package tv.galsalia.saonian.module.main.bean;

/**
 * 好友申请，NEW_FRIENDS 表。也由 Gson 从 fuser_list 解析。
 * status: "0" 等待，"1" 已同意，"2" 已拒绝；my_request: "1" 对方发来，"2" 我发出。
 */
public class NewFriends {
    private Long id;
    private String uuid;
    private String name;
    private String avatar;
    private String purpose;
    /**
     * Copied by neither clone nor any other method here; it is only stored.
     */
    private String other_id;
    private String status;
    private String note;
    private String my_request;

    public NewFriends(Long id, String uuid, String name, String avatar, String purpose, String other_id, String status, String note, String my_request) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
        this.avatar = avatar;
        this.purpose = purpose;
        this.other_id = other_id;
        this.status = status;
        this.note = note;
        this.my_request = my_request;
    }

    /**
     * Leaves every field null until setters or parsing fill it in.
     */
    public NewFriends() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getOther_id() {
        return other_id;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getMy_request() {
        return my_request;
    }

    public void setMy_request(String my_request) {
        this.my_request = my_request;
    }

    /**
     * 申请通过后转成好友记录，交给 DBFriendTools.insertWithFirendID
     */
    public Friend clone() {
        // This overrides Object.clone with a covariant return type. Calling clone() on a
        // NewFriends therefore yields a new Friend, not a NewFriends copy, and super.clone is
        // never used.
        Friend friend = new Friend();
        friend.setUser_id(uuid);
        friend.setUser_name(name);
        friend.setUser_head(avatar);
        // Always true, whatever status holds; other_id, purpose, status, note and my_request are
        // dropped.
        friend.setIs_friend(true);
        return friend;
    }
}
