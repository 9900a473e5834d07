package com.melrimex.psa2018;

/**
 * Row model for the document list. add is 0 for a row without the red dot.
 */
public class BriefcaseSearch {
	private Integer sort = null;
	private String title = "";
	private String des = "";
	private String link = "";
	private String meta = "";
	private int add;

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

	public String getDes() {
		return des;
	}

	public void setLink(String s) {
		link = s;
	}

	public String getLink() {
		return link;
	}

	public void setMeta(String s) {
		meta = s;
	}

	public void setAdd(int s) {
		add = s;
	}

	public int getAdd() {
		return add;
	}
}
