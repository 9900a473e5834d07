package com.melrimex.psa2018;

/**
 * Row model for the speakers and documents list of a page. origin is 99 for a header row,
 * 1 for a speaker and 3 for a document.
 */
public class AP_ListingSearch {
	private Integer sort = null;
	private String title = "";
	private String des = "";
	private String link = "";
	private int origin;

	public void setSort(Integer s) {
		sort = s;
	}

	public Integer getSort() {
		return sort;
	}

	public void setTitle(String s) {
		title = s;
	}

	public String getTitle() {
		return title;
	}

	public void setDes(String s) {
		des = s;
	}

	public void setLink(String s) {
		link = s;
	}

	public String getLink() {
		return link;
	}

	public void setOrigin(int s) {
		origin = s;
	}

	public int getOrigin() {
		return origin;
	}
}
