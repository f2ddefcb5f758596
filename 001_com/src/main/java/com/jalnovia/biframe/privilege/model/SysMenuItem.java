/*
 * Holds one menu item as a mutable bean: each IMenuItem getter has a matching setter, and no
 * method checks or converts values, so whatever is set is returned unchanged.
 */
package com.jalnovia.biframe.privilege.model;

import com.jalnovia.biframe.privilege.IMenuItem;

import java.io.Serializable;

/**
 * A menu item as WebOS sends it and as the SYS_MENU_ITEM table holds it.
 */
public class SysMenuItem implements IMenuItem, Serializable {

	/**
	 * A fixed serial version keeps Java serialization from deriving one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Integer rather than int, so an id that was never set reads as null, not 0.
	 */
	private Integer menuItemId;
	private String menuItemTitle;
	/**
	 * Null until set.
	 */
	private Integer parentId;
	private String url;
	private String applicationId;
	/**
	 * Defaults to false, so an item built without calling setFolderOrNot counts as a non-folder.
	 */
	private boolean folderOrNot;

	public Integer getMenuItemId() {
		return menuItemId;
	}

	public void setMenuItemId(Integer menuItemId) {
		this.menuItemId = menuItemId;
	}

	public String getMenuItemTitle() {
		return menuItemTitle;
	}

	public void setMenuItemTitle(String menuItemTitle) {
		this.menuItemTitle = menuItemTitle;
	}

	public Integer getParentId() {
		return parentId;
	}

	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	/**
	 * isFolderOrNot is the JavaBeans form of the getter for a boolean property named folderOrNot.
	 */
	public boolean isFolderOrNot() {
		return folderOrNot;
	}

	public void setFolderOrNot(boolean folderOrNot) {
		this.folderOrNot = folderOrNot;
	}
}
