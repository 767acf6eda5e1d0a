/*
 * Describes one department for a sorted, letter-indexed list. Through SortModel, name serves as
 * the sort key, and the sort letter and pinyin are derived from it by Utils on first request and
 * then cached in the fields.
 */
package tv.galsalia.saonian.module.user.bean;

import com.galsalia.SDK.utils.StringUtil;

import java.io.Serializable;

import tv.galsalia.saonian.view.sortlistview.SortModel;
import tv.galsalia.saonian.view.sortlistview.Utils;

/**
 * 类名：Department
 * 作用：  院系信息Bean类
 */
public class Department implements SortModel, Serializable {
    private String id;
    private String name;
    private String email_suffix;
    /**
     * sortLetters and pinyin can be preset through their setters or derived lazily. They are
     * ordinary non-transient fields, so Java serialization carries any cached values along.
     */
    private String sortLetters;
    private String pinyin;

    public Department() {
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
        // The value is derived only while the field is empty, so calling setName after the first
        // call leaves the old letter in place. "#" is passed to Utils as its second argument.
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
