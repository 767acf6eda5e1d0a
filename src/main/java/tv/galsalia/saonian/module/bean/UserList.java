/*
 * Gson sets uuid, name and avatar; checked is transient, so Gson skips it and every parsed user
 * starts unchecked, the flag living only in memory.
 */
package tv.galsalia.saonian.module.bean;

/**
 * 搜索到的用户，由 Gson 从 data.user_list[] 解析；checked 只在本地列表里勾选用。
 */
public class UserList
{
	private String uuid;
	private String name;
	private String avatar;
	private transient boolean checked;

	public String getUuid()
	{
		return uuid;
	}

	public String getName()
	{
		return name;
	}

	public String getAvatar()
	{
		return avatar;
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}
}
