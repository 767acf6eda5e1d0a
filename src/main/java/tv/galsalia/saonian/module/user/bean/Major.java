/*
 * Major, the academic subject, uses the same lazily cached sort model as Department. name is the
 * sort key, and the sort letter and pinyin are derived from it by Utils on first request and kept
 * in the fields.
 */
package tv.galsalia.saonian.module.user.bean;

import com.galsalia.SDK.utils.StringUtil;

import java.io.Serializable;

import tv.galsalia.saonian.view.sortlistview.SortModel;
import tv.galsalia.saonian.view.sortlistview.Utils;

/**
 * 类名：Major
 * 作用：  专业信息Bean类
 */
public class Major implements SortModel, Serializable {
	private String id;
	private String name;
	private String email_suffix;
	private String sortLetters;
	private String pinyin;

	public Major() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail_suffix() {
		return email_suffix;
	}

	public void setEmail_suffix(String email_suffix) {
		this.email_suffix = email_suffix;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	@Override
	public String getSortName() {
		return name;
	}

	@Override
	public String getSortLetters() {
		// Derivation happens only while the field is empty. A value preset with setSortLetters
		// wins, and a later setName does not refresh it.
		if (StringUtil.isEmpty(sortLetters)) {
			sortLetters = Utils.getSortLetters(getSortName(), "#");
		}
		return sortLetters;
	}

	@Override
	public String getPinyin() {
		if (StringUtil.isEmpty(pinyin)) {
			pinyin = Utils.getPinyin(getSortName());
		}
		return pinyin;
	}
}
