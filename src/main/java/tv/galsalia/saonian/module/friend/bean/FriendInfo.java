/*
 * Holds one user's profile as sent by the server, as a Serializable bean of string fields with
 * plain getters and setters, and turns it into the Friend model. The static paserToFriend reads
 * this bean through its getters and resolves the birthplace through the DBAreaTools lookup from
 * the three native-place codes. It folds the "1" certification strings into booleans and takes the
 * school and the education flags from the first entry of xueji_list only. It fills a Friend
 * supplied by the caller, or a new one when none is given, and returns it.
 */
package tv.galsalia.saonian.module.friend.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import tv.galsalia.saonian.dbtools.DBAreaTools;
import tv.galsalia.saonian.module.bean.XueLi;
import tv.galsalia.saonian.module.main.bean.Friend;
import tv.galsalia.saonian.module.user.bean.School;

public class FriendInfo implements Serializable {

	private String uuid;
	private String tel;
	private String name;
	private String sex;
	private String inviter_tel;
	private String avatar;
	private String username;

	/**
	 * Native-place codes; paserToFriend hands these three to the area lookup to build the
	 * birthplace text, and also copies them unchanged onto the Friend.
	 */
	private String native_place_province_code;
	private String native_place_city_code;
	private String native_place_area_code;

	private String email;
	private String personalized_signature;
	private String constellation;

	private String chinese_zodiac;
	/**
	 * Certification flag kept as a string; paserToFriend treats only the exact value "1" as
	 * verified, and treats null or any other value as not verified.
	 */
	private String certification_ed;

	private String note;
	private String personal_data_stage;
	private String is_friend;

	private String birthday_yangli;
	private String birthday_yinli;

	private String[] constellation_pairing;
	private String[] chinese_zodiac_pairing;
	/**
	 * Readable native-place and school names; paserToFriend does not read these, because it builds
	 * the birthplace from the codes and takes the school from xueji_list.
	 */
	private String native_place_province;
	private String native_place_city;
	private String native_place_area;
	private String main_school_name;

	/**
	 * Education entries; only index 0 is used by paserToFriend, and any later entries are ignored
	 * there.
	 */
	private ArrayList<XueLi> xueji_list;

	public String getBirthday_yangli() {
		return birthday_yangli;
	}

	public void setBirthday_yangli(String birthday_yangli) {
		this.birthday_yangli = birthday_yangli;
	}

	public String getBirthday_yinli() {
		return birthday_yinli;
	}

	public void setBirthday_yinli(String birthday_yinli) {
		this.birthday_yinli = birthday_yinli;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getInviter_tel() {
		return inviter_tel;
	}

	public void setInviter_tel(String inviter_tel) {
		this.inviter_tel = inviter_tel;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPersonalized_signature() {
		return personalized_signature;
	}

	public void setPersonalized_signature(String personalized_signature) {
		this.personalized_signature = personalized_signature;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getChinese_zodiac() {
		return chinese_zodiac;
	}

	public void setChinese_zodiac(String chinese_zodiac) {
		this.chinese_zodiac = chinese_zodiac;
	}

	public String getCertification_ed() {
		return certification_ed;
	}

	public void setCertification_ed(String certification_ed) {
		this.certification_ed = certification_ed;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPersonal_data_stage() {
		return personal_data_stage;
	}

	public void setPersonal_data_stage(String personal_data_stage) {
		this.personal_data_stage = personal_data_stage;
	}

	public String getIs_friend() {
		return is_friend;
	}

	public void setIs_friend(String is_friend) {
		this.is_friend = is_friend;
	}

	public String[] getConstellation_pairing() {
		return constellation_pairing;
	}

	public void setConstellation_pairing(String[] constellation_pairing) {
		this.constellation_pairing = constellation_pairing;
	}

	public String[] getChinese_zodiac_pairing() {
		return chinese_zodiac_pairing;
	}

	public void setChinese_zodiac_pairing(String[] chinese_zodiac_pairing) {
		this.chinese_zodiac_pairing = chinese_zodiac_pairing;
	}

	public String getNative_place_province() {
		return native_place_province;
	}

	public void setNative_place_province(String native_place_province) {
		this.native_place_province = native_place_province;
	}

	public String getNative_place_city() {
		return native_place_city;
	}

	public void setNative_place_city(String native_place_city) {
		this.native_place_city = native_place_city;
	}

	public String getNative_place_area() {
		return native_place_area;
	}

	public void setNative_place_area(String native_place_area) {
		this.native_place_area = native_place_area;
	}

	public String getMain_school_name() {
		return main_school_name;
	}

	public void setMain_school_name(String main_school_name) {
		this.main_school_name = main_school_name;
	}

	public ArrayList<XueLi> getXueji_list() {
		return xueji_list;
	}

	public void setXueji_list(ArrayList<XueLi> xueji_list) {
		this.xueji_list = xueji_list;
	}

	/**
	 * Copies this profile onto friend and returns it. When friend is null a new Friend is created;
	 * otherwise the given object is changed in place, so the caller's own reference already holds
	 * the new values. The context is used only for the area database lookup.
	 */
	public static Friend paserToFriend(Context context, Friend friend, FriendInfo info) {
		if (friend == null) {
			friend = new Friend();
		}
		friend.setUser_id(info.getUuid());
		friend.setUser_name(info.getName());
		friend.setRemark(info.getNote());
		friend.setUser_head(info.getAvatar());
		friend.setUser_account_num(info.getUsername());
		// Sex falls back to 1 when the string is not an integer. For example "2" gives 2, while
		// "", "male" or null all make Integer.valueOf throw NumberFormatException and leave the 1.
		int sex = 1;
		try {
			sex = Integer.valueOf(info.getSex());
		} catch (NumberFormatException e) {
		}
		friend.setSex(sex);
		friend.setPhone_num(info.getTel());
		// The birthplace is the text the area lookup builds from the province, city and area
		// codes, not the stored name fields.
		friend.setBirthplace(DBAreaTools.getInstance(context).getBirthPlace(info.getNative_place_province_code(),
				info.getNative_place_city_code(), info.getNative_place_area_code()));
		boolean is_verified = false;
		String verified = info.getCertification_ed();
		if (verified != null && verified.equals("1")) {
			is_verified = true;
		}
		friend.setIs_verified(is_verified);
		boolean is_email = false;
		boolean is_friend = false;
		boolean is_photo = false;
		// Defaults used when xueji_list is null or empty: school stays the empty string and all
		// three flags stay false.
		String school = "";
		if (info.getXueji_list() != null && info.getXueji_list().size() > 0) {
			// Only the first education entry counts. Its school name replaces the empty default
			// only when school_info is present.
			XueLi xueli = info.getXueji_list().get(0);
			School school_info = xueli.getSchool_info();
			if (school_info != null) {
				school = school_info.getName();
			}
			String email = xueli.getEmail_certification_ed();
			// Each education flag here follows the same rule as certification_ed: it is true only
			// for the exact string "1".
			if (email != null && email.equals("1")) {
				is_email = true;
			}
			String friend_ed = xueli.getFriend_certification_ed();
			if (friend_ed != null && friend_ed.equals("1")) {
				is_friend = true;
			}
			String photo = xueli.getPhoto_certification_ed();
			if (photo != null && photo.equals("1")) {
				is_photo = true;
			}
		}
		friend.setSchool(school);
		friend.setIs_email(is_email);
		friend.setIs_friend(is_friend);
		friend.setIs_photo(is_photo);

		friend.setNative_place_province_code(info.getNative_place_province_code());
		friend.setNative_place_city_code(info.getNative_place_city_code());
		friend.setNative_place_area_code(info.getNative_place_area_code());
		return friend;
	}

}
