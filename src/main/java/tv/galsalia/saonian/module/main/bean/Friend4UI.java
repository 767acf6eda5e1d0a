package tv.galsalia.saonian.module.main.bean;

import com.galsalia.SDK.utils.StringUtil;

import java.io.Serializable;

import tv.galsalia.saonian.module.friend.bean.FriendInfo;
import tv.galsalia.saonian.view.sortlistview.SortModel;
import tv.galsalia.saonian.view.sortlistview.Utils;

/**
 * Friend plus the state a sorted list needs. Pinyin and sort letters are computed on first use and
 * then cached; isChecked holds selection.
 */
public class Friend4UI extends Friend implements SortModel, Serializable{
    private String pinyin;
    private boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @Override
    public String getSortName() {
        // Pinyin and sort letters are both derived from this name, so changing the remark/name
        // priority also changes grouping and order.
        String name;
        if(StringUtil.isNotEmpty(super.getRemark()))
           name = super.getRemark();
        else
           name = super.getUser_name();

        return name;
    }

    private String sortLetters;

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    @Override
    public String getSortLetters() {

        // starred friends are grouped under the star without caching it
        if(super.getIs_markfriend() != null && super.getIs_markfriend())
            return "☆";
        else if(StringUtil.isEmpty(this.sortLetters))
            sortLetters  = Utils.getSortLetters(getSortName(), "#");

        return sortLetters;
    }

    @Override
    public String getPinyin() {
        // Cached like sortLetters. An empty value is recomputed on the next call.
        if(StringUtil.isEmpty(this.pinyin))
            pinyin  = Utils.getPinyin(getSortName());

        return pinyin;
    }

    /**
     * Copies only the fields listed here. A null sex becomes the text "null" through string
     * concatenation.
     */
    public static FriendInfo paserToFriendInfo(Friend friend){
        FriendInfo friendInfo = new FriendInfo();
        friendInfo.setUuid(friend.getUser_id());
        friendInfo.setName(friend.getUser_name());
        friendInfo.setAvatar(friend.getUser_head());
        friendInfo.setUsername(friend.getUser_account_num());
        friendInfo.setSex(friend.getSex() + "");
        friendInfo.setPersonalized_signature(friend.getRemark());
        friendInfo.setTel(friend.getPhone_num());
        friendInfo.setNative_place_province_code(friend.getNative_place_province_code());
        friendInfo.setNative_place_city_code(friend.getNative_place_city_code());
        friendInfo.setNative_place_area_code(friend.getNative_place_area_code());

        return friendInfo;
    }

    /**
     * Copies all twenty Friend fields but leaves pinyin, sortLetters and isChecked alone. Values
     * cached for an earlier friend stay in place unless they are reset.
     */
    public void clone(Friend friend)
    {
        this.setId(friend.getId());
        this.setUser_id(friend.getUser_id());
        this.setUser_name(friend.getUser_name());
        this.setUser_head(friend.getUser_head());
        this.setUser_account_num(friend.getUser_account_num());
        this.setSex(friend.getSex());
        this.setIs_friend(friend.getIs_friend());
        this.setIs_email(friend.getIs_email());
        this.setIs_photo(friend.getIs_photo());
        this.setIs_verified(friend.getIs_verified());
        this.setRemark(friend.getRemark());
        this.setPhone_num(friend.getPhone_num());
        this.setSchool(friend.getSchool());
        this.setBirthplace(friend.getBirthplace());
        this.setNative_place_province_code(friend.getNative_place_province_code());
        this.setNative_place_city_code(friend.getNative_place_city_code());
        this.setNative_place_area_code(friend.getNative_place_area_code());
        this.setIs_top(friend.getIs_top());
        this.setIs_disturb(friend.getIs_disturb());
        this.setIs_markfriend(friend.getIs_markfriend());
    }
}
