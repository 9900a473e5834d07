package com.melrimex.psa2018;

/**
 * Row model for the document list: the listing's row model, with add starting at 0 (no red dot).
 */
public class BriefcaseSearch extends DocumentSearchListingSearch {

	public BriefcaseSearch() {
		setAdd(0);
	}
}
