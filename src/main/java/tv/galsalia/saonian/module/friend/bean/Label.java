/*
 * Holds one label row; type and name are fixed at construction, and only check can change
 * afterwards through setCheck.
 */
package tv.galsalia.saonian.module.friend.bean;

/**
 * 标签列表的一项。type: 1 分类标题，2 可勾选的标签，3 “+” 添加入口。
 */
public class Label {
	private int type;
	private String name;
	private boolean check;

	public Label(int type, String name, boolean check) {
		this.type = type;
		this.name = name;
		this.check = check;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
