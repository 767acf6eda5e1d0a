package tv.galsalia.saonian.module.main.bean;

import java.io.Serializable;

/**
 * Plain bean for one friend record. Every field is a boxed type, so any of them may be null, and
 * callers null-check the Booleans before unboxing them.
 */
public class Friend implements Serializable {
	/**
	 * Local row key, kept apart from user_id. Chat and message lookups go by user_id.
	 */
	private Long id;
    private String user_id;
    private String user_name;
    private String user_head;
    private String user_account_num;
    private Integer sex;
    private Boolean is_friend;//是否是好友
    private Boolean is_email;
    private Boolean is_photo;
    private Boolean is_verified;//认证
    /**
     * When not empty, Friend4UI shows and sorts by this value ahead of user_name.
     * paserToFriendInfo copies it into the personalized signature.
     */
    private String remark;
    private String phone_num;
    private String school;
    private String birthplace;
    private String native_place_province_code;
    private String native_place_city_code;
    private String native_place_area_code;
    private Integer is_top;//是否置顶；0：否，1：是
    private Boolean is_disturb;//是否开启免打扰
    private Boolean is_markfriend;//是否是星标好友

	/**
	 * Arguments are assigned to the fields in this exact order. Several neighbouring parameters
	 * share a type (String, Boolean), so two swapped arguments still compile and quietly land in
	 * the wrong field.
	 */
	public Friend(Long id, String user_id, String user_name, String user_head, String user_account_num, Integer sex,
				  Boolean is_friend, Boolean is_email, Boolean is_photo, Boolean is_verified, String remark,
				  String phone_num, String school, String birthplace, String native_place_province_code,
				  String native_place_city_code, String native_place_area_code, Integer is_top, Boolean is_disturb,
				  Boolean is_markfriend) {
		this.id = id;
		this.user_id = user_id;
		this.user_name = user_name;
		this.user_head = user_head;
		this.user_account_num = user_account_num;
		this.sex = sex;
		this.is_friend = is_friend;
		this.is_email = is_email;
		this.is_photo = is_photo;
		this.is_verified = is_verified;
		this.remark = remark;
		this.phone_num = phone_num;
		this.school = school;
		this.birthplace = birthplace;
		this.native_place_province_code = native_place_province_code;
		this.native_place_city_code = native_place_city_code;
		this.native_place_area_code = native_place_area_code;
		this.is_top = is_top;
		this.is_disturb = is_disturb;
		this.is_markfriend = is_markfriend;
	}

	/**
	 * Leaves every field null. Friend4UI's implicit constructor calls this one, and then clone
	 * fills the fields.
	 */
	public Friend() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_head() {
		return user_head;
	}

	public void setUser_head(String user_head) {
		this.user_head = user_head;
	}

	public String getUser_account_num() {
		return user_account_num;
	}

	public void setUser_account_num(String user_account_num) {
		this.user_account_num = user_account_num;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public Boolean getIs_friend() {
		return is_friend;
	}

	public void setIs_friend(Boolean is_friend) {
		this.is_friend = is_friend;
	}

	public Boolean getIs_email() {
		return is_email;
	}

	public void setIs_email(Boolean is_email) {
		this.is_email = is_email;
	}

	public Boolean getIs_photo() {
		return is_photo;
	}

	public void setIs_photo(Boolean is_photo) {
		this.is_photo = is_photo;
	}

	public Boolean getIs_verified() {
		return is_verified;
	}

	public void setIs_verified(Boolean is_verified) {
		this.is_verified = is_verified;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getBirthplace() {
		return birthplace;
	}

	public void setBirthplace(String birthplace) {
		this.birthplace = birthplace;
	}

	public String getNative_place_province_code() {
		return native_place_province_code;
	}

	public void setNative_place_province_code(String native_place_province_code) {
		this.native_place_province_code = native_place_province_code;
	}

	public String getNative_place_city_code() {
		return native_place_city_code;
	}

	public void setNative_place_city_code(String native_place_city_code) {
		this.native_place_city_code = native_place_city_code;
	}

	public String getNative_place_area_code() {
		return native_place_area_code;
	}

	public void setNative_place_area_code(String native_place_area_code) {
		this.native_place_area_code = native_place_area_code;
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

	public Boolean getIs_markfriend() {
		return is_markfriend;
	}

	public void setIs_markfriend(Boolean is_markfriend) {
		this.is_markfriend = is_markfriend;
	}

}
