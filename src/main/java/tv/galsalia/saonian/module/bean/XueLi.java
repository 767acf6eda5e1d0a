/*
 * Holds one education record as Gson-mapped fields with plain getters and setters. Location is
 * kept as both names and codes for province and city. Flags and dates are stored as strings. Four
 * School objects give the school, college, department and major levels. Setting one field never
 * changes another, so callers keep names and codes consistent themselves.
 */
package tv.galsalia.saonian.module.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import tv.galsalia.saonian.module.user.bean.School;

/**
 * Java serialization of this object works only if School is serializable too, since four fields
 * hold School values.
 */
public class XueLi implements Serializable
{
	private String xueji_id;
	private String school_province;
	/**
	 * Province and city codes sit beside their display names and are set separately.
	 */
	private String school_province_code;
	private String school_city_code;

	private String school_city;
	/**
	 * Maps the JSON key "class", a reserved word in Java, onto my_class for Gson.
	 */
	@SerializedName("class")
	private String my_class;

	/**
	 * Stored as a string as received, not a boolean, so callers compare text values.
	 */
	private String is_main;
	/**
	 * The four certification fields are independent strings; none is derived from the others.
	 */
	private String certification_ed;
	private String admission_time;

	private String degree;

	private String email_certification_ed;
	private String photo_certification_ed;

	private String friend_certification_ed;
	/**
	 * The four School references are separate objects and may each be null when absent from the
	 * data.
	 */
	private School school_info;

	private School college_info;
	private School department_info;
	private School major_info;

	public String getSchool_city_code()
	{
		return school_city_code;
	}

	public void setSchool_city_code(String school_city_code)
	{
		this.school_city_code = school_city_code;
	}

	public String getXueji_id()
	{
		return xueji_id;
	}

	public void setXueji_id(String xueji_id)
	{
		this.xueji_id = xueji_id;
	}

	public String getSchool_province()
	{
		return school_province;
	}

	public void setSchool_province(String school_province)
	{
		this.school_province = school_province;
	}

	public String getSchool_city()
	{
		return school_city;
	}

	public void setSchool_city(String school_city)
	{
		this.school_city = school_city;
	}

	/**
	 * Returns the value read from the JSON key "class".
	 */
	public String getMy_class()
	{
		return my_class;
	}

	public void setMy_class(String my_class)
	{
		this.my_class = my_class;
	}

	public String getIs_main()
	{
		return is_main;
	}

	public void setIs_main(String is_main)
	{
		this.is_main = is_main;
	}

	public String getSchool_province_code()
	{
		return school_province_code;
	}

	public void setSchool_province_code(String school_province_code)
	{
		this.school_province_code = school_province_code;
	}

	public String getCertification_ed()
	{
		return certification_ed;
	}

	public void setCertification_ed(String certification_ed)
	{
		this.certification_ed = certification_ed;
	}

	public String getAdmission_time()
	{
		return admission_time;
	}

	public void setAdmission_time(String admission_time)
	{
		this.admission_time = admission_time;
	}

	public String getDegree()
	{
		return degree;
	}

	public void setDegree(String degree)
	{
		this.degree = degree;
	}

	public String getEmail_certification_ed()
	{
		return email_certification_ed;
	}

	public void setEmail_certification_ed(String email_certification_ed)
	{
		this.email_certification_ed = email_certification_ed;
	}

	public String getPhoto_certification_ed()
	{
		return photo_certification_ed;
	}

	public void setPhoto_certification_ed(String photo_certification_ed)
	{
		this.photo_certification_ed = photo_certification_ed;
	}

	public String getFriend_certification_ed()
	{
		return friend_certification_ed;
	}

	public void setFriend_certification_ed(String friend_certification_ed)
	{
		this.friend_certification_ed = friend_certification_ed;
	}

	public School getSchool_info()
	{
		return school_info;
	}

	public void setSchool_info(School school_info)
	{
		this.school_info = school_info;
	}

	public School getCollege_info()
	{
		return college_info;
	}

	public void setCollege_info(School college_info)
	{
		this.college_info = college_info;
	}

	public School getDepartment_info()
	{
		return department_info;
	}

	public void setDepartment_info(School department_info)
	{
		this.department_info = department_info;
	}

	public School getMajor_info()
	{
		return major_info;
	}

	/**
	 * Stores the reference as given; later changes to that School object show through here.
	 */
	public void setMajor_info(School major_info)
	{
		this.major_info = major_info;
	}

}
