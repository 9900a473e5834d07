/*
 * Holds one My Schedule row in plain mutable fields set one at a time through setters. The string
 * fields start as empty text rather than null, so a row with only some fields set still reads as
 * blank text.
 */
package com.melrimex.psa2018;

/**
 * Row model for My Schedule. level 1 is a day row, level 2 an entry of that day.
 */
public class MyAgendaSearchResults {
	/**
	 * Starts null, unlike the string fields, so a row whose page id was never set can be told
	 * apart from one that has an id.
	 */
	private Integer pageID = null;
	private String start = "";
	private String end = "";
	private String date = "";
	private String weekday = "";
	private String title = "";
	private int prePop;
	private int level;

	public void setPageID(Integer s) {
		pageID = s;
	}

	public Integer getPageID() {
		return pageID;
	}

	public void setStart(String s) {
		start = s;
	}

	public String getStart() {
		return start;
	}

	public void setEnd(String s) {
		end = s;
	}

	public String getEnd() {
		return end;
	}

	public void setDate(String s) {
		date = s;
	}

	public String getDate() {
		return date;
	}

	public void setWeekday(String s) {
		weekday = s;
	}

	public String getWeekday() {
		return weekday;
	}

	public void setTitle(String s) {
		title = s;
	}

	public String getTitle() {
		return title;
	}

	public void setPrePop(int s) {
		prePop = s;
	}

	public void setLevel(int s) {
		level = s;
	}

	public int getLevel() {
		return level;
	}
}
