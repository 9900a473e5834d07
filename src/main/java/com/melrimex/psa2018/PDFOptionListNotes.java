package com.melrimex.psa2018;

/**
 * The options of a PDF when notes are on: also 2, add a note.
 */
public class PDFOptionListNotes extends PDFOptionList {

	@Override
	String[] options() {
		return new String[] {"Open in another app", "Email document", "Add note"};
	}
}
