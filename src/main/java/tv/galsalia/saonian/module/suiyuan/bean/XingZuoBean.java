/*
 * Selectable list item that pairs a drawable resource id with a display name and a checked flag.
 * Two static factories each build a new list of twelve entries, the Western zodiac signs and the
 * Chinese zodiac animals, all unchecked. Because every call creates new objects, checked state set
 * on one list does not carry over to another list.
 */
package tv.galsalia.saonian.module.suiyuan.bean;

import java.util.ArrayList;

import tv.galsalia.saonian.R;

public class XingZuoBean {
    /**
     * Display name shown to the user.
     */
    private String name;
    /**
     * Drawable resource id for the item's icon.
     */
    private int res;
    /**
     * Selection state; callers toggle it through setChecked.
     */
    private boolean isChecked;

    /**
     * Arguments come in the order resource, name, flag, which differs from the field declaration
     * order.
     */
    public XingZuoBean(int res, String name, boolean isChecked) {
        this.res = res;
        this.name = name;
        this.isChecked = isChecked;
    }

    /**
     * Leaves name null, res 0 and the flag false until the setters are called.
     */
    public XingZuoBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Twelve signs in calendar order, from Aries through Pisces; a list index stays tied to that
     * order.
     */
    public static ArrayList<XingZuoBean> getXinZuoList() {
        ArrayList<XingZuoBean> list = new ArrayList<>();
        list.add(new XingZuoBean(R.drawable.xz_baiyang, "白羊座", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.xz_jingniu, "金牛座", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.xz_shuangzi, "双子座", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.xz_juxie, "巨蟹座", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.xz_shizi, "狮子座", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.xz_chunv, "处女座", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.xz_tianping, "天平座", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.xz_tianxie, "天蝎座", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.xz_sheshou, "射手座", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.xz_mojie, "摩羯座", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.xz_shuiping, "水瓶座", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.xz_shuangyu, "双鱼座", false));//NON-NLS
        return list;
    }

    /**
     * Twelve animals in traditional cycle order, from rat through pig, all initially unchecked.
     */
    public static ArrayList<XingZuoBean> getShuXiangList() {
        ArrayList<XingZuoBean> list = new ArrayList<>();
        list.add(new XingZuoBean(R.drawable.sx_shu, "鼠", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.sx_niu, "牛", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.sx_hu, "虎", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.sx_tu, "兔", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.sx_long, "龙", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.sx_se, "蛇", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.sx_ma, "马", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.sx_yang, "羊", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.sx_hou, "猴", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.sx_ji, "鸡", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.sx_gou, "狗", false));//NON-NLS
        list.add(new XingZuoBean(R.drawable.sx_zhu, "猪", false));//NON-NLS
        return list;
    }
}
