package com.jalnovia.biframe.unilog.base.xtree;

/**
 * One xTree node: label, load source, click action and display settings. Every field starts null.
 */
public class XTreeItem {
	
	// xTree文本信息——初始化时使用
	private String itemLabel;	// 资源名称
	/**
	 * For expandable nodes this holds the servlet URL of the next level; leaves get a marker such
	 * as "dept" or "user".
	 */
	private String itemSrc;		// 资源的xml文件
	/**
	 * Holds a javascript: URL run when a user node is selected.
	 */
	private String itemAction;
	private String itemTarget;
	
	// 该资源下是否有子节点
	private String itemBehavior;
	
	// 资源图标
	private String itemIcon;
	
	// 资源打开后的图标
	private String itemOpenIcon;
	
	
	
	/**
	 * 构造方法
	 */
	public XTreeItem() {
		super();
	}
	
	/**
	 * 构造方法
	 * @param label
	 * @param src
	 */
	public XTreeItem(String label, String src) {
		// Only label and source are set; behavior, action, target and icons stay null.
		super();
		this.itemLabel = label;
		this.itemSrc = src;
	}

	/**
	 * @return the itemAction
	 */
	public String getItemAction() {
		return itemAction;
	}

	/**
	 * @param itemAction the itemAction to set
	 */
	public void setItemAction(String itemAction) {
		this.itemAction = itemAction;
	}

	/**
	 * @return the itemBehavior
	 */
	public String getItemBehavior() {
		return itemBehavior;
	}

	/**
	 * @param itemBehavior the itemBehavior to set
	 */
	public void setItemBehavior(String itemBehavior) {
		this.itemBehavior = itemBehavior;
	}

	/**
	 * @return the itemIcon
	 */
	public String getItemIcon() {
		return itemIcon;
	}

	/**
	 * @param itemIcon the itemIcon to set
	 */
	public void setItemIcon(String itemIcon) {
		this.itemIcon = itemIcon;
	}

	/**
	 * @return the itemLabel
	 */
	public String getItemLabel() {
		return itemLabel;
	}

	/**
	 * @param itemLabel the itemLabel to set
	 */
	public void setItemLabel(String itemLabel) {
		this.itemLabel = itemLabel;
	}

	/**
	 * @return the itemOpenIcon
	 */
	public String getItemOpenIcon() {
		return itemOpenIcon;
	}

	/**
	 * @param itemOpenIcon the itemOpenIcon to set
	 */
	public void setItemOpenIcon(String itemOpenIcon) {
		this.itemOpenIcon = itemOpenIcon;
	}

	/**
	 * @return the itemSrc
	 */
	public String getItemSrc() {
		return itemSrc;
	}

	/**
	 * @param itemSrc the itemSrc to set
	 */
	public void setItemSrc(String itemSrc) {
		this.itemSrc = itemSrc;
	}

	/**
	 * @return the itemTarget
	 */
	public String getItemTarget() {
		return itemTarget;
	}

	/**
	 * @param itemTarget the itemTarget to set
	 */
	public void setItemTarget(String itemTarget) {
		this.itemTarget = itemTarget;
	}
}
