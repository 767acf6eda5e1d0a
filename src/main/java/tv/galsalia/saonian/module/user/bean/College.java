/*
 * Serializable college record that offers its name to the sortable-list code through SortModel.
 * The index letter and pinyin are computed lazily from the name by the sortlistview Utils and
 * cached in their fields; the setters let a caller preset them.
 */
package tv.galsalia.saonian.module.user.bean;

import com.galsalia.SDK.utils.StringUtil;

import java.io.Serializable;

import tv.galsalia.saonian.view.sortlistview.SortModel;
import tv.galsalia.saonian.view.sortlistview.Utils;

/**
 * 类名：College
 * 作用：  学院信息Bean类
 */
public class College implements SortModel, Serializable {
    private String id;
    private String name;
    private String sortLetters;
    private String pinyin;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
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
        // Computed only while empty, then cached, so a later change to name would not update it;
        // "#" goes to Utils.getSortLetters as its second argument.
        if (StringUtil.isEmpty(sortLetters)) {
            sortLetters = Utils.getSortLetters(getSortName(), "#");
        }
        return sortLetters;
    }

    @Override
    public String getPinyin() {
        // Same lazy cache as sortLetters: the first call converts the name, and later calls return
        // the stored value.
        if (StringUtil.isEmpty(pinyin)) {
            pinyin = Utils.getPinyin(getSortName());
        }
        return pinyin;
    }
}
