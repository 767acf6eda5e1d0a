/*
 * A plain serializable data holder for one administrative-division row. The full constructor fills
 * every field at once. The empty constructor leaves all fields null, to be filled one setter at a
 * time. The getters and setters only read and write. Every value, level included, stays a string,
 * so checks against "0", "1" or "2" must use string equality, not numbers. id is a boxed Long and
 * is null until set when the empty constructor is used.
 */
package tv.galsalia.saonian.module.bean;

import java.io.Serializable;

/**
 * 行政区划（省/市/县），db_area.db 的 AREA 表，由 R.raw.db_area 导入。level: "0" 省，"1" 市，"2" 县；
 * parent_code 为上一级的 code；u4 为显示名称。AreaSort 继承本类，列表放进 Bundle，所以可序列化。
 */
public class Area implements Serializable
{
	private Long id;
	private String code;
	private String u4;
	private String parent_code;
	private String level;
	private String isa;

	public Area(Long id, String code, String u4, String parent_code, String level, String isa)
	{
		this.id = id;
		this.code = code;
		this.u4 = u4;
		this.parent_code = parent_code;
		this.level = level;
		this.isa = isa;
	}

	public Area()
	{
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getU4()
	{
		return u4;
	}

	public void setU4(String u4)
	{
		this.u4 = u4;
	}

	public String getParent_code()
	{
		return parent_code;
	}

	public void setParent_code(String parent_code)
	{
		this.parent_code = parent_code;
	}

	public String getLevel()
	{
		return level;
	}

	public void setLevel(String level)
	{
		this.level = level;
	}

	public String getIsa()
	{
		return isa;
	}

	public void setIsa(String isa)
	{
		this.isa = isa;
	}
}
