/*
 * Holds one group application or invitation as plain mutable data, with every field a nullable
 * Long or String. The state stays a digit string in status. Once a join succeeds, clone builds the
 * group record from it. Only the identity and display fields are carried over. The caller supplies
 * the group's type, class and do-not-disturb flag.
 */
package tv.galsalia.saonian.module.group.bean;

/**
 * 组织申请/邀请，NEW_GROUP 表。也由 Gson 从 chat_group_list 解析；other_id 为群号。
 * status: "0" 等待，"1" 已添加，"2" 拒绝，"3" 已退出，"4" 被移除。
 */
public class NewGroup {
    private Long id;
    private String uuid;
    private String name;
    private String master_main_school_name;
    private String avatar;
    private String purpose;
    /**
     * Holds the group number, which clone copies into the new record's chat group serial.
     */
    private String other_id;
    /**
     * Compared as text, so "1" and 1 are different; no other value is rejected.
     */
    private String status;
    private String note;

    public NewGroup(Long id, String uuid, String name, String master_main_school_name, String avatar, String purpose, String other_id, String status, String note) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
        this.master_main_school_name = master_main_school_name;
        this.avatar = avatar;
        this.purpose = purpose;
        this.other_id = other_id;
        this.status = status;
        this.note = note;
    }

    public NewGroup() {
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

    public String getMaster_main_school_name() {
        return master_main_school_name;
    }

    public void setMaster_main_school_name(String master_main_school_name) {
        this.master_main_school_name = master_main_school_name;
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

    /**
     * 加入成功后转成群记录，交给 DBGroupTools.insertWithGroupID
     */
    public Groups clone(int type, int group_class, boolean is_disturb) {
        // This overloads rather than overrides Object.clone, since it takes arguments. It always
        // returns a new Groups, never a NewGroup copy.
        Groups groups = new Groups();
        groups.setChat_group_sn(other_id);
        groups.setName(name);
        groups.setAvatar(avatar);
        groups.setMaster_main_school_name(master_main_school_name);
        // These three values come only from the arguments. uuid, purpose, status, note and id are
        // not carried over.
        groups.setType(type);
        groups.setGroup_class(group_class);
        groups.setIs_disturb(is_disturb);
        return groups;
    }
}
