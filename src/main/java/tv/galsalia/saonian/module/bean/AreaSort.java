/*
 * Makes an Area usable as a sortable list entry keyed on its U4 value. The initial letters and
 * pinyin are computed on first request and then cached, so a later change to U4 does not refresh
 * them.
 */
package tv.galsalia.saonian.module.bean;

import com.galsalia.SDK.utils.StringUtil;

import tv.galsalia.saonian.view.sortlistview.SortModel;
import tv.galsalia.saonian.view.sortlistview.Utils;

public class AreaSort extends Area implements SortModel
{
	private String sortLetters; // 显示数据拼音的首字母
	private String pinyin; // 显示数据转换成拼音

	@Override
	public String getSortName()
	{
		return getU4();
	}

	@Override
	public String getSortLetters()
	{
		if (StringUtil.isEmpty(sortLetters))
			sortLetters = Utils.getSortLetters(getSortName(), "#");
		return sortLetters;
	}

	@Override
	public String getPinyin()
	{
		if (StringUtil.isEmpty(pinyin))
			pinyin = Utils.getPinyin(getSortName());
		return pinyin;
	}

	/**
	 * Copies the fields onto this instance and returns it rather than a new object; a null area
	 * leaves it unchanged.
	 */
	public AreaSort clone(Area area)
	{
		if (area != null)
		{
			setId(area.getId());
			setCode(area.getCode());
			setU4(area.getU4());
			setParent_code(area.getParent_code());
			setLevel(area.getLevel());
			setIsa(area.getIsa());
		}
		return this;
	}
}
