/*
 * Checks the queries of the content helper and the personal helper against the release that
 * AppTestBase installs before each test. Each test opens one helper through content() or
 * personal(), which keep it in a field so closeAll can close it after the test whether it passed
 * or failed. col joins one column of the returned rows with commas, so one assertEquals checks
 * both the values and their order, and "" stands for no rows.
 */
package com.melrimex.psa2018;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

/** The rules of the content and personal databases over the installed release. */
public class DatabaseTest extends AppTestBase {
	private DataBaseHelperNEW c;
	private DataBaseHelperChecklist p;

	private DataBaseHelperNEW content() {
		c = new DataBaseHelperNEW(app, dataPath);
		c.openDataBase();
		return c;
	}

	private DataBaseHelperChecklist personal() {
		p = new DataBaseHelperChecklist(app, dataPath);
		p.openDataBase();
		return p;
	}

	/**
	 * Runs after every test, closing only the helpers that test opened.
	 */
	@After
	public void closeAll() {
		if (c != null) c.close();
		if (p != null) p.close();
	}

	/**
	 * For example, rows {{"2"},{"1"}} with column 0 give "2,1".
	 */
	private static String col(String[][] rows, int c) {
		return Arrays.stream(rows).map(r -> r[c]).collect(Collectors.joining(","));
	}

	// Menu children in menu order, with the target id each menu type needs.
	@Test
	public void menuChildrenInOrder() {
		DataBaseHelperNEW db = content();
		// Menu 1's four children for event 1: column 7 holds target ids, 4 titles, 9 menu types,
		// and 17 is "1" for each.
		String[][] day = db.getInfoListing(1, 1);
		assertEquals("30,31,10,36", col(day, 7));
		assertEquals("Day 1 - Monday 14 May,Day 2 - Tuesday 15 May,Documents,All Speakers", col(day, 4));
		assertEquals("parent,parent,list-documents,list-users", col(day, 9));
		assertEquals("1,1,1,1", col(day, 17));
		String[] session = db.getInfoListing(30, 1)[0];
		assertEquals("2", session[0]);
		assertEquals("session", session[14]);
		assertEquals("#C62828", session[13]);
		// Menu 4 returns the people ordered by last name, Hopper, Lovelace, Turing, so the ids
		// come out as 2,1,3.
		String[][] people = db.getInfoListing(4, 1);
		assertEquals("2,1,3", col(people, 0));
		assertEquals("Grace,Ada,Alan", col(people, 1));
		assertEquals("Hopper,Lovelace,Turing", col(people, 2));
		assertEquals("2,0", col(db.getInfoListing(49, 1), 0));
		assertEquals("2,0", col(db.getInfoListing(49, 1), 11));
		assertEquals("2", db.getParentListing(17, 1)[0][0]);
		assertEquals("abstractSearchOne,abstractSearchTwo,abstractAuthor,abstractTitle", col(db.getInfoListing(10, 1), 13));
		// Event 2 and an unknown menu id both give an empty array, not null.
		assertEquals(0, db.getInfoListing(1, 2).length);
		assertEquals(0, db.getInfoListing(999, 1).length);
	}

	// Button mode, numeric fields, a menu found by its button id, and the walk up the tree.
	@Test
	public void menuFieldsAndParents() {
		DataBaseHelperNEW db = content();
		// Field 4 is compared by whether it contains "1": menu 46 does and menu 1 does not.
		assertTrue(db.getMenuItemFields(46)[4].contains("1"));
		assertFalse(db.getMenuItemFields(1)[4].contains("1"));
		// Every top-level menu must have fields 3, 5, 7, 8 and 10 that parse as integers;
		// otherwise parseInt throws and the test fails.
		for (String[] row : db.getInfoListing(0, 1)) {
			String[] f = db.getMenuItemFields(Integer.parseInt(row[7]));
			for (int i : new int[] { 3, 5, 7, 8, 10 }) {
				Integer.parseInt(f[i]);
			}
		}
		assertEquals("3", db.getMenuItemFields(20)[5]);
		assertEquals("5", db.getMenuItemFields(24)[7]);
		assertEquals("6", db.getMenuItemFields(25)[8]);
		assertEquals("1", db.getMenuItemFields(29)[10]);
		assertEquals("1", db.getMenuItemFields(26)[3]);
		assertEquals("orig", db.getMenuItemFields(10)[11]);
		assertEquals("firstName", db.getMenuItemFields(17)[12]);
		assertEquals(15, db.getMenuItemID(1, 0, "Notifications"));
		// A title with no match gives 0 rather than throwing.
		assertEquals(0, db.getMenuItemID(1, 0, "Nothing"));
		// The parent listing of menu 30 has "1" in column 17, and menu 1's parent is "Programme"
		// with "0" there.
		assertEquals("1", db.getParentListing(30, 1)[0][17]);
		assertEquals("Programme", db.getParentListing(1, 1)[0][1]);
		assertEquals("0", db.getParentListing(1, 1)[0][17]);
	}

	// A session's times for the schedule toggle; an absent page gives a row of nulls.
	@Test
	public void sessionTimesAndMissingRows() {
		DataBaseHelperNEW db = content();
		// Column 1 is the start and 2 the end, both as "yyyy-MM-dd HH:mm:ss", and 5 is the title.
		String[] a = db.getAgenda(2);
		assertEquals("2018-05-14 09:00:00", a[1]);
		assertEquals("2018-05-14 09:45:00", a[2]);
		assertEquals("Opening Keynote", a[5]);
		// An absent page still returns an array whose entries are all null, not an empty one.
		for (String v : db.getAgenda(99)) {
			assertNull(v);
		}
	}

	// People by first or last name or biography, companies by name or description, case-insensitive.
	@Test
	public void peopleAndCompanySearch() {
		DataBaseHelperNEW db = content();
		// An empty query lists all three people; "ADA" matches a first name despite its case, and
		// "department" matches only Hopper's biography.
		assertEquals("Hopper,Lovelace,Turing", col(db.getSpeakerListing(4, "", 1), 2));
		assertEquals("Lovelace", col(db.getSpeakerListing(4, "ADA", 1), 2));
		assertEquals("Turing", col(db.getSpeakerListing(4, "turing", 1), 2));
		assertEquals("Hopper", col(db.getSpeakerListing(4, "department", 1), 2));
		assertEquals(0, db.getSpeakerListing(4, "zzz", 1).length);
		// Companies come back sorted by the name in column 4, and "stand 1" matches MedTech
		// through its description.
		assertEquals("MedTech,Pharma Co", col(db.getCompanyListing(46, "", 1), 4));
		assertEquals("Pharma Co", col(db.getCompanyListing(46, "PHARMA", 1), 4));
		assertEquals("MedTech", col(db.getCompanyListing(46, "stand 1", 1), 4));
	}

	// Documents of one type by author, title, key, poster term and free text, sorted by title; a quote is plain text.
	@Test
	public void documentFilters() {
		DataBaseHelperNEW db = content();
		// Sorted by title, Imaging in Practice (3), Patient Safety Notes (4) and Programme Book
		// (1) give ids 3,4,1; all[2] is therefore the programme book.
		String[][] all = db.getAllAbstracts("orig", "", 1);
		assertEquals("3,4,1", col(all, 3));
		assertArrayEquals(new String[] { "Programme Book", "The full programme.", "https://cms.example.org/uploads/programme.pdf",
			"1", "<p>Sessions, rooms and times.</p>", "PSA Committee", "Programme Book" },
			new String[] { all[2][0], all[2][1], all[2][2], all[2][3], all[2][5], all[2][7], all[2][8] });
		assertEquals("2", col(db.getAllAbstracts("poster", "", 1), 3));
		assertEquals("3", col(db.getAuthor("hopper", "orig", 1), 3));
		// The author search is limited by type: "baker" finds nothing in orig, while "BAKER" finds
		// document 2 in poster.
		assertEquals("", col(db.getAuthor("baker", "orig", 1), 3));
		assertEquals("2", col(db.getAuthor("BAKER", "poster", 1), 3));
		// The apostrophe in "o'neil" is matched as a character and finds document 4.
		assertEquals("4", col(db.getAuthor("o'neil", "orig", 1), 3));
		assertEquals("3", col(db.getTitle("imaging", "orig", 1), 3));
		assertEquals("4", col(db.getKey("safety", "orig", 1), 3));
		// "poster" matches nothing through getKey, while getPoster finds document 4 for the same
		// word.
		assertEquals("", col(db.getKey("poster", "orig", 1), 3));
		assertEquals("4", col(db.getPoster("poster", "orig", 1), 3));
		// Free text reaches the author ("committee") and the HTML body ("rooms") as well as other
		// fields, each giving document 1.
		assertEquals("3", col(db.getFreeSearchAbstracts("handout", "orig", 1), 3));
		assertEquals("1", col(db.getFreeSearchAbstracts("committee", "orig", 1), 3));
		assertEquals("1", col(db.getFreeSearchAbstracts("rooms", "orig", 1), 3));
	}

	// Term lists: distinct, case-insensitive order, no empty terms, this event and type only.
	@Test
	public void termLists() {
		DataBaseHelperNEW db = content();
		// Adds "apple", an empty term, a second "Safety", and an event 2 "Zebra" to check that
		// these are lowercased in the sort, dropped, merged and filtered.
		db.getWritableDatabase().execSQL("INSERT INTO abstracts (id, event_id, type, term_one) VALUES"
			+ " (5, 1, 'orig', 'apple'), (6, 1, 'orig', ''), (7, 1, 'orig', 'Safety'), (8, 2, 'orig', 'Zebra')");
		// "apple" sorts first only because the ordering ignores case, and "Safety" appears once.
		assertEquals("apple,General,Radiology,Safety", String.join(",", db.getSearchTermOne("orig", 1)));
		assertEquals("Design", String.join(",", db.getSearchTermOne("poster", 1)));
		assertEquals("Handbook,Oral,Poster", String.join(",", db.getSearchTermTwo("orig", 1)));
		assertEquals("Grace Hopper,PSA Committee,Sam O'Neil", String.join(",", db.getAuthors("orig", 1)));
		assertEquals("Imaging in Practice,Patient Safety Notes,Programme Book",
			String.join(",", db.getTitle("orig", Integer.valueOf(1))));
	}

	// My Schedule: a day's entries in start order with the columns as inserted, then removal.
	@Test
	public void scheduleEntries() {
		DataBaseHelperChecklist db = personal();
		// Arguments are id, end, start, date, type, title, start datetime, note, room and event,
		// stored in that column order; the rows are inserted out of time order on purpose.
		db.insertAgenda(3, "12:30", "11:00", "14 May 2018", "session", "Workshop: Imaging", "2018-05-14 11:00:00", "", "Room 2", 1);
		db.insertAgenda(-1, "10:30", "10:00", "14 May 2018", "session", "Coffee", "2018-05-14 10:00:00", "With Ann", "", 1);
		db.insertAgenda(2, "09:45", "09:00", "14 May 2018", "session", "Opening Keynote", "2018-05-14 09:00:00", "", "Main Hall", 1);
		String[][] day = db.getAgenda("14 May 2018");
		// Sorted by start, 09:00, 10:00 and 11:00 give ids 2,-1,3.
		assertEquals("2,-1,3", col(day, 0));
		assertArrayEquals(new String[] { "-1", "10:30", "10:00", "14 May 2018", "session", "Coffee", "2018-05-14 10:00:00",
			"With Ann", "" }, Arrays.copyOf(day[1], 9));
		assertEquals("Opening Keynote", db.getAgenda(2)[5]);
		// An id that is not in the schedule gives a row whose first column is null.
		assertNull(db.getAgenda(4)[0]);
		assertEquals(0, db.getAgenda("15 May 2018").length);
		// Deletes by id; the remaining rows keep their start order.
		db.deleteAgenda(2);
		assertNull(db.getAgenda(2)[0]);
		assertEquals("-1,3", col(db.getAgenda("14 May 2018"), 0));
	}

	// Days in date order; vote, feedback and question days only hold sessions.
	@Test
	public void scheduleDays() {
		DataBaseHelperChecklist db = personal();
		db.insertAgenda(4, "17:00", "16:00", "15 May 2018", "session", "Closing", "2018-05-15 16:00:00", "", "", 1);
		db.insertAgenda(-1, "11:00", "10:00", "01 Jun 2018", "session", "Own", "2018-06-01 10:00:00", "", "", 1);
		db.insertAgenda(2, "09:45", "09:00", "14 May 2018", "session", "Opening", "2018-05-14 09:00:00", "", "", 1);
		db.insertAgenda(3, "12:30", "11:00", "20 May 2018", "session", "Elsewhere", "2018-05-20 11:00:00", "", "", 2);
		// Days follow the calendar: "01 Jun 2018" comes after the May days, where a text sort
		// would put it first, and event 2's 20 May is left out.
		assertEquals("14 May 2018,15 May 2018,01 Jun 2018", col(db.getLevelOneAgenda(1), 0));
		// The three day lists drop the 01 Jun day, whose only entry has id -1, while
		// getLevelOneAgenda keeps it.
		assertEquals("14 May 2018,15 May 2018", col(db.getLevelOneVote(1), 0));
		assertEquals("14 May 2018,15 May 2018", col(db.getLevelOneFeedback(1), 0));
		assertEquals("14 May 2018,15 May 2018", col(db.getLevelOneSpeakerQ(1), 0));
	}

	// Notes of an event: insert, list, edit in place with a quote kept as typed.
	@Test
	public void notes() {
		DataBaseHelperChecklist db = personal();
		// Arguments are text, page id and event; getNotes keeps insertion order within an event.
		db.insertNotes("Bring the slides", 2, 1);
		db.insertNotes("Other event", 3, 2);
		db.insertNotes("Ask about doses", 3, 1);
		String[][] notes = db.getNotes(1);
		assertEquals("Bring the slides,Ask about doses", col(notes, 2));
		assertEquals("2,3", col(notes, 1));
		int id = Integer.parseInt(notes[0][0]);
		// Editing replaces the text, apostrophe included, and keeps the note's page id and the
		// note count.
		db.updateNote("Bring Sam's slides", id);
		assertEquals("Bring Sam's slides", db.getNote(id)[0][2]);
		assertEquals("2", db.getNote(id)[0][1]);
		assertEquals(2, db.getNotes(1).length);
		assertEquals("Other event", col(db.getNotes(2), 2));
	}

	// Saved documents: save, check, list in saved order per event, remove.
	@Test
	public void savedDocuments() {
		DataBaseHelperChecklist db = personal();
		// Arguments are document id and event.
		db.insertBriefcase(3, 1);
		db.insertBriefcase(1, 1);
		db.insertBriefcase(2, 2);
		// getAbstract returns the saved id, or an empty array when the document is not saved.
		assertArrayEquals(new Integer[] { 3 }, db.getAbstract(3));
		assertEquals(0, db.getAbstract(4).length);
		// Saved order, not id order, gives "3,1", and event 2's document is left out.
		assertEquals("3,1", col(db.getBriefcase(1), 0));
		db.deleteBriefcase(3);
		assertEquals(0, db.getAbstract(3).length);
		assertEquals("1", col(db.getBriefcase(1), 0));
	}
}
