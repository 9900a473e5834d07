package com.melrimex.psa2018;

/**
 * Row model for the speakers and documents list of a page: the listing's row model, with origin 99 for
 * a header row, 1 for a speaker and 3 for a document.
 */
public class AP_ListingSearch extends DocumentSearchListingSearch {
	private int origin;

	public void setOrigin(int s) {
		origin = s;
	}

	public int getOrigin() {
		return origin;
	}
}
