/*
 * Gson fills these fields by reflection; with no setters, each stays null whenever its key is
 * missing from the JSON.
 */
package tv.galsalia.saonian.module.bean;

/**
 * 个人标签分类，由 Gson 从 data.tags_list[] 解析。
 * 顺序固定：学籍、籍贯、姓名、生日、星座、属相、性别、自定义。
 */
public class TagList
{
	private String type_name;
	private String[] tag_list;//自己的标签
	private String[] pairing_list;//匹配的标签

	public String getType_name()
	{
		return type_name;
	}

	public String[] getTag_list()
	{
		return tag_list;
	}

	public String[] getPairing_list()
	{
		return pairing_list;
	}
}
