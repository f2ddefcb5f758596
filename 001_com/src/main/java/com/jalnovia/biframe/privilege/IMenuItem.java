package com.jalnovia.biframe.privilege;

/**
 * A menu item (resource type 50) of an application.
 */
public interface IMenuItem {

	public Integer getMenuItemId();

	public String getMenuItemTitle();

	public Integer getParentId();

	public String getUrl();

	public String getApplicationId();

	public boolean isFolderOrNot();
}
