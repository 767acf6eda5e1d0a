/*
 * Carries a chat group's avatar, id, name, owner's school and type as five strings inside
 * AgreedGroupRequestMessage. It moves either through that class's JSON helpers, which call the
 * five-argument constructor, or as a Parcelable nested in its parcel. The Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them: avatar, chat_group_sn, name,
 * master_main_school_name, type. Changing one order without the other shifts every value.
 */
package tv.galsalia.saonian.module.msgserver.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

public class GroupInfo implements Parcelable {
    private String avatar;// 群头像
    private String chat_group_sn;// 群id
    private String name;// 群名
    private String master_main_school_name;// 群主学校
    private String type;// 群类型 s小群 l大群

    /**
     * Required by Parcelable so a nested GroupInfo can be rebuilt; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<GroupInfo> CREATOR = new Parcelable.Creator<GroupInfo>() {

        @Override
        public GroupInfo createFromParcel(Parcel source) {
            return new GroupInfo(source);
        }

        @Override
        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };

    /**
     * Must mirror writeToParcel field for field; a sixth field would need to be added to both at
     * the same position.
     */
    public GroupInfo(Parcel in) {
        setAvatar(ParcelUtils.readFromParcel(in));
        setChat_group_sn(ParcelUtils.readFromParcel(in));
        setName(ParcelUtils.readFromParcel(in));
        setMaster_main_school_name(ParcelUtils.readFromParcel(in));
        setType(ParcelUtils.readFromParcel(in));
    }

    /**
     * When built from JSON, missing keys arrive here as empty strings, not null.
     */
    public GroupInfo(String avatar, String chat_group_sn, String name, String master_main_school_name, String type) {
        super();
        this.avatar = avatar;
        this.chat_group_sn = chat_group_sn;
        this.name = name;
        this.master_main_school_name = master_main_school_name;
        this.type = type;
    }

    /**
     * Returns 0 because the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes through the getters in the order the Parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getAvatar());
        ParcelUtils.writeToParcel(dest, getChat_group_sn());
        ParcelUtils.writeToParcel(dest, getName());
        ParcelUtils.writeToParcel(dest, getMaster_main_school_name());
        ParcelUtils.writeToParcel(dest, getType());
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getChat_group_sn() {
        return chat_group_sn;
    }

    public void setChat_group_sn(String chat_group_sn) {
        this.chat_group_sn = chat_group_sn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMaster_main_school_name() {
        return master_main_school_name;
    }

    public void setMaster_main_school_name(String master_main_school_name) {
        this.master_main_school_name = master_main_school_name;
    }

    /**
     * The comment lists the expected type values, but nothing here checks them.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
