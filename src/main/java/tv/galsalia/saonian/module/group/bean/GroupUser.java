/*
 * Holds one group member as plain mutable data: every field is a nullable Long or String with a
 * matching getter and setter, and nothing is checked or derived. One object serves both as a
 * stored row and as a parsed server entry, so renaming a field changes the name it maps to in both
 * places. Roles and flags stay digit strings, so callers compare them as text, e.g.
 * "1".equals(getLevel()).
 */
package tv.galsalia.saonian.module.group.bean;

/**
 * 群成员，GROUP_USER 表。也由 Gson 从 joined_user_list / inviting_user_list 解析，字段名即服务器字段名。
 * level: "1" 群主，"2" 管理员；is_group_user: "1" 成员，"0" 已邀请。
 */
public class GroupUser {
    /**
     * Boxed, so it can be null; only the full constructor and setId ever assign it.
     */
    private Long id;
    private String uuid;
    private String group_id;
    private String name;
    private String avatar;
    /**
     * Kept exactly as received: a value other than "1" or "2" is stored unchanged and no default
     * is applied.
     */
    private String level;
    private String alias;
    private String is_friend;
    private String certification_ed;
    private String is_group_user;

    /**
     * Assigns each argument to the field of the same name in declaration order. Swapping two
     * String arguments still compiles, so keep call sites aligned with this order.
     */
    public GroupUser(Long id, String uuid, String group_id, String name, String avatar, String level, String alias, String is_friend, String certification_ed, String is_group_user) {
        this.id = id;
        this.uuid = uuid;
        this.group_id = group_id;
        this.name = name;
        this.avatar = avatar;
        this.level = level;
        this.alias = alias;
        this.is_friend = is_friend;
        this.certification_ed = certification_ed;
        this.is_group_user = is_group_user;
    }

    /**
     * Leaves every field null until setters or parsing fill it in.
     */
    public GroupUser() {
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

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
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

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getIs_friend() {
        return is_friend;
    }

    public void setIs_friend(String is_friend) {
        this.is_friend = is_friend;
    }

    public String getCertification_ed() {
        return certification_ed;
    }

    public void setCertification_ed(String certification_ed) {
        this.certification_ed = certification_ed;
    }

    public String getIs_group_user() {
        return is_group_user;
    }

    public void setIs_group_user(String is_group_user) {
        this.is_group_user = is_group_user;
    }
}
