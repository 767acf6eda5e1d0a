/*
 * Read-only holder for one registered contact, filled by parsing. Only is_friend has a setter, so
 * the friend state is the one field a caller can change afterwards, e.g. to "2" once a request has
 * been sent.
 */
package tv.galsalia.saonian.module.invitefriend.bean;

/**
 * 通讯录里已注册的用户，由 Gson 从 data.friend_list[] 解析。
 * sex: "1" 男；is_friend: "1" 已是好友，"2" 已发出申请。
 */
public class PhoneListItem {
	private String uuid;
	private String name;
	private String avatar;
	private String sex;
	private String u4;//所在地
	private String school_name;
	private String is_friend;

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSex() {
		return sex;
	}

	public String getU4() {
		return u4;
	}

	public String getSchool_name() {
		return school_name;
	}

	public String getIs_friend() {
		return is_friend;
	}

	public void setIs_friend(String is_friend) {
		this.is_friend = is_friend;
	}
}
