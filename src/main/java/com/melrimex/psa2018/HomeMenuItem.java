/*
 * Holds the fields of one side-menu entry as fixed values, plus an unread flag that starts false
 * and changes only through setNotification and toggleNotification. HomeMenuItemAdapter reads the
 * icon, the name and that flag to draw each tile.
 */
package com.melrimex.psa2018;

/**
 * One entry of the home side menu, built from a getSideMenu row.
 */
public class HomeMenuItem {
	private String itemName;
	private String menuItemType;
	private String icon;
	private String appButtonID;
	private String itemSubTitle;
	private int menuItemID;
	private int userID;
	private int userType;
	private String abstractType;
	private String reuseIdentifier;
	private int pageID;
	private int mapID;
	/**
	 * The constructor does not set this flag, so every new item starts unmarked until
	 * setNotification(true) is called.
	 */
	private boolean notification = false;

	public HomeMenuItem(String itemName, String menuItemType, String icon, String appButtonID, String itemSubTitle,
			int menuItemID, int userID, int userType, String abstractType, String reuseIdentifier, int pageID, int mapID) {
		this.itemName = itemName;
		this.menuItemType = menuItemType;
		this.icon = icon;
		this.appButtonID = appButtonID;
		this.itemSubTitle = itemSubTitle;
		this.menuItemID = menuItemID;
		this.userID = userID;
		this.userType = userType;
		this.abstractType = abstractType;
		this.reuseIdentifier = reuseIdentifier;
		this.pageID = pageID;
		this.mapID = mapID;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemSubTitle() {
		return itemSubTitle;
	}

	public String getMenuItemType() {
		return menuItemType;
	}

	public int getMenuItemID() {
		return menuItemID;
	}

	public String getAppButtonID() {
		return appButtonID;
	}

	public String getAbstractType() {
		return abstractType;
	}

	public int getUserID() {
		return userID;
	}

	public int getUserType() {
		return userType;
	}

	public int getPageID() {
		return pageID;
	}

	public String getReuseIdentifier() {
		return reuseIdentifier;
	}

	/**
	 * Boxes the stored int, so the result is never null and a plain int comparison is safe to
	 * unbox.
	 */
	public Integer getMapID() {
		return mapID;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * Read by HomeMenuItemAdapter on each redraw to show or hide the badge, so a change only
	 * appears after the grid redraws.
	 */
	public boolean getNotification() {
		return notification;
	}

	public void setNotification(boolean b) {
		notification = b;
	}

	/**
	 * Flips the unread mark; it is only called while the mark is set, so it clears it.
	 */
	public void toggleNotification() {
		notification = !notification;
	}
}
