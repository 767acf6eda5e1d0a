/*
 * Plain mutable holder for one group's values, with a constructor that takes all 17 fields, an
 * empty constructor, and a getter and setter for each field. No method here validates or converts
 * anything, so each value is stored and returned exactly as it was passed.
 */
package tv.galsalia.saonian.module.group.bean;

public class Groups {

    /**
     * Every field uses a boxed type, so any of them can be null, for example after the no-argument
     * constructor. Unboxing a null Integer or Boolean, such as is_top into an int, throws
     * NullPointerException.
     */
    private Long id;
    private String avatar;
    private String chat_group_sn;
    private String name;
    private String master_main_school_name;
    /**
     * type and group_class are raw integer codes. This class defines no constants and makes no
     * range checks, so whatever value is set is kept.
     */
    private Integer type;
    private Integer group_class;
    /**
     * is_top is an Integer while is_disturb and is_show_name are Boolean, so callers read these
     * two kinds of flag differently.
     */
    private Integer is_top;
    private Boolean is_disturb;
    private String my_level;
    private String joined_state;
    /**
     * The member counts are held as text, not numbers. A caller that needs arithmetic has to parse
     * them and deal with null or non-numeric strings.
     */
    private String joined_user_count;
    private String inviting_user_count;
    private String my_alias;
    private String my_note;
    private Boolean is_show_name;
    private String bulletin;

    /**
     * Parameters map one for one onto the fields in declaration order. Many neighbouring
     * parameters are Strings, so swapping two arguments still compiles and silently stores the
     * values in the wrong fields.
     */
    public Groups(Long id, String avatar, String chat_group_sn, String name, String master_main_school_name, Integer type, Integer group_class, Integer is_top, Boolean is_disturb, String my_level, String joined_state, String joined_user_count, String inviting_user_count, String my_alias, String my_note, Boolean is_show_name, String bulletin) {
        this.id = id;
        this.avatar = avatar;
        this.chat_group_sn = chat_group_sn;
        this.name = name;
        this.master_main_school_name = master_main_school_name;
        this.type = type;
        this.group_class = group_class;
        this.is_top = is_top;
        this.is_disturb = is_disturb;
        this.my_level = my_level;
        this.joined_state = joined_state;
        this.joined_user_count = joined_user_count;
        this.inviting_user_count = inviting_user_count;
        this.my_alias = my_alias;
        this.my_note = my_note;
        this.is_show_name = is_show_name;
        this.bulletin = bulletin;
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public Groups() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Accessor names keep the field's underscores, as in getChat_group_sn. Anything that maps by
     * JavaBeans property names therefore sees names such as chat_group_sn.
     */
    public String getChat_group_sn() {
        return chat_group_sn;
    }

    public void setChat_group_sn(String chat_group_sn) {
        this.chat_group_sn = chat_group_sn;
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getGroup_class() {
        return group_class;
    }

    public void setGroup_class(Integer group_class) {
        this.group_class = group_class;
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

    public String getMy_level() {
        return my_level;
    }

    public void setMy_level(String my_level) {
        this.my_level = my_level;
    }

    public String getJoined_state() {
        return joined_state;
    }

    public void setJoined_state(String joined_state) {
        this.joined_state = joined_state;
    }

    public String getJoined_user_count() {
        return joined_user_count;
    }

    public void setJoined_user_count(String joined_user_count) {
        this.joined_user_count = joined_user_count;
    }

    public String getInviting_user_count() {
        return inviting_user_count;
    }

    public void setInviting_user_count(String inviting_user_count) {
        this.inviting_user_count = inviting_user_count;
    }

    public String getMy_alias() {
        return my_alias;
    }

    public void setMy_alias(String my_alias) {
        this.my_alias = my_alias;
    }

    public String getMy_note() {
        return my_note;
    }

    public void setMy_note(String my_note) {
        this.my_note = my_note;
    }

    public Boolean getIs_show_name() {
        return is_show_name;
    }

    public void setIs_show_name(Boolean is_show_name) {
        this.is_show_name = is_show_name;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }
}
