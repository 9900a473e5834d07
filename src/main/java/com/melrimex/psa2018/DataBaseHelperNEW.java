/*
 * Opens the event's content file and answers read-only queries for the screens, each returning
 * strings whose column order is fixed by its SELECT. openDataBase must run before any query
 * method, because each one reads the db field it sets. All SQL goes through the static rows and
 * row helpers, which DataBaseHelperChecklist also uses, and they bind every argument as text. The
 * private column and number helpers cut their results down to one column or one integer. The
 * search methods share the LISTING and DOCUMENTS prefixes, and each adds a WHERE tail whose
 * placeholders come after the event id.
 */
package com.melrimex.psa2018;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The event's content (menus, pages, people, documents, maps), a SQLite file in the release folder
 * dataPath. The CMS's release sync fills it; the schema is created here when the file is new. Every
 * query hands back strings, with numbers as numeric strings.
 */
public class DataBaseHelperNEW extends SQLiteOpenHelper {

	/**
	 * Run only by onCreate when the file does not yet exist; with the version fixed at 1 and
	 * onUpgrade empty, editing these statements leaves existing files unchanged.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE events (id INTEGER PRIMARY KEY, name TEXT NOT NULL DEFAULT '', dates TEXT NOT NULL DEFAULT '',"
			+ " info TEXT NOT NULL DEFAULT '', hashtag TEXT NOT NULL DEFAULT '', notes INTEGER NOT NULL DEFAULT 0,"
			+ " briefcase INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE background_images (event_id INTEGER NOT NULL, image TEXT NOT NULL)",
		"CREATE TABLE menu_items (id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, parent_id INTEGER NOT NULL DEFAULT 0,"
			+ " position INTEGER NOT NULL DEFAULT 0, location TEXT NOT NULL DEFAULT '', menu_type TEXT NOT NULL DEFAULT '',"
			+ " title TEXT NOT NULL DEFAULT '', subtitle TEXT NOT NULL DEFAULT '', description TEXT NOT NULL DEFAULT '',"
			+ " icon TEXT NOT NULL DEFAULT '', image TEXT NOT NULL DEFAULT '', highlight TEXT NOT NULL DEFAULT '',"
			+ " group_key TEXT NOT NULL DEFAULT '', button_id TEXT NOT NULL DEFAULT '', reuse_identifier TEXT NOT NULL DEFAULT '',"
			+ " link TEXT NOT NULL DEFAULT '', page_id INTEGER NOT NULL DEFAULT 0, user_id INTEGER NOT NULL DEFAULT 0,"
			+ " user_type INTEGER NOT NULL DEFAULT 0, user_sort TEXT NOT NULL DEFAULT '', abstract_id INTEGER NOT NULL DEFAULT 0,"
			+ " abstract_type TEXT NOT NULL DEFAULT '', feedback_id INTEGER NOT NULL DEFAULT 0, twitter_id INTEGER NOT NULL DEFAULT 0,"
			+ " question_wall_id INTEGER NOT NULL DEFAULT 0, map_id INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE pages (id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, page_type TEXT NOT NULL DEFAULT 'page',"
			+ " title TEXT NOT NULL DEFAULT '', body TEXT NOT NULL DEFAULT '', location TEXT NOT NULL DEFAULT '',"
			+ " image TEXT NOT NULL DEFAULT '', start_time TEXT NOT NULL DEFAULT '', end_time TEXT NOT NULL DEFAULT '',"
			+ " notes INTEGER NOT NULL DEFAULT 0, feedback INTEGER NOT NULL DEFAULT 0, feedback_link TEXT NOT NULL DEFAULT '',"
			+ " vote INTEGER NOT NULL DEFAULT 0, vote_link TEXT NOT NULL DEFAULT '', question INTEGER NOT NULL DEFAULT 0,"
			+ " www INTEGER NOT NULL DEFAULT 0, www_link TEXT NOT NULL DEFAULT '')",
		"CREATE TABLE users (id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, user_type INTEGER NOT NULL DEFAULT 0,"
			+ " first_name TEXT NOT NULL DEFAULT '', last_name TEXT NOT NULL DEFAULT '', position TEXT NOT NULL DEFAULT '',"
			+ " company TEXT NOT NULL DEFAULT '', biography TEXT NOT NULL DEFAULT '', photo TEXT NOT NULL DEFAULT '')",
		"CREATE TABLE page_speakers (page_id INTEGER NOT NULL, user_id INTEGER NOT NULL)",
		"CREATE TABLE abstracts (id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, type TEXT NOT NULL DEFAULT '',"
			+ " title TEXT NOT NULL DEFAULT '', description TEXT NOT NULL DEFAULT '', link TEXT NOT NULL DEFAULT '',"
			+ " authors TEXT NOT NULL DEFAULT '', term_one TEXT NOT NULL DEFAULT '', term_two TEXT NOT NULL DEFAULT '',"
			+ " body TEXT NOT NULL DEFAULT '', options INTEGER NOT NULL DEFAULT 0, briefcase INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE page_abstracts (page_id INTEGER NOT NULL, abstract_id INTEGER NOT NULL)",
		"CREATE TABLE maps (id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, title TEXT NOT NULL DEFAULT '',"
			+ " location TEXT NOT NULL DEFAULT '')"
	};

	/** The columns of a menu listing row, by the indexes the screens read: 0 target id (user, user type,
	 *  abstract or page), 1 first name (the title when no person), 2 last name, 4 label, 6 image, 7 menu id,
	 *  8 description, 9 menu type, 11 abstract id, 13 highlight or search type, 14 page type, 15 group key,
	 *  17 parent menu id. */
	private static final String LISTING = "SELECT CASE m.menu_type WHEN 'user' THEN m.user_id"
		+ " WHEN 'list-users' THEN m.user_type WHEN 'abstract' THEN m.abstract_id ELSE m.page_id END,"
		+ " COALESCE(u.first_name, m.title), COALESCE(u.last_name, ''), '', m.title, '', m.image, m.id,"
		+ " m.description, m.menu_type, '', m.abstract_id, '', m.highlight, COALESCE(p.page_type, ''), m.group_key,"
		+ " '', m.parent_id FROM menu_items m LEFT JOIN users u ON u.id = m.user_id AND m.menu_type = 'user'"
		+ " LEFT JOIN pages p ON p.id = m.page_id WHERE m.event_id = ? AND ";

	/** The columns of a document row: 0 title, 1 description, 2 link, 3 id, 5 body, 7 authors, 8 title. */
	private static final String DOCUMENTS = "SELECT title, description, link, id, '', body, '', authors, title"
		+ " FROM abstracts WHERE event_id = ? AND type = ? AND ";

	/**
	 * Goes after a column expression and binds the search string as the last parameter inside %
	 * wildcards, so "ith" matches "Smith"; a % or _ typed by the user also acts as a wildcard.
	 */
	private static final String CONTAINS = " LIKE '%' || ? || '%' ORDER BY title COLLATE NOCASE";

	/**
	 * Null until openDataBase is called.
	 */
	private SQLiteDatabase db;

	/**
	 * The file name is dataPath with "content.db" appended and nothing put between them, so
	 * dataPath must already end with its separator.
	 */
	public DataBaseHelperNEW(Context context, String dataPath) {
		super(context, dataPath + "content.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * getWritableDatabase creates the file and runs onCreate when it is missing.
	 */
	public void openDataBase() {
		db = getWritableDatabase();
	}

	/**
	 * String.valueOf turns an int 5 into "5", which SQLite compares against INTEGER columns by
	 * affinity; a null argument becomes the text "null".
	 */
	private static String[] strings(Object[] args) {
		String[] params = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			params[i] = String.valueOf(args[i]);
		}
		return params;
	}

	/**
	 * Sizes the array from the cursor's row and column counts before reading, so no match gives a
	 * zero-length array, and SQL NULL cells stay null.
	 */
	static String[][] rows(SQLiteDatabase db, String sql, Object... args) {
		Cursor c = db.rawQuery(sql, strings(args));
		String[][] rows = new String[c.getCount()][c.getColumnCount()];
		for (int r = 0; c.moveToNext(); r++) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				rows[r][i] = c.getString(i);
			}
		}
		c.close();
		return rows;
	}

	/** The first row, or a row of nulls when there is none. */
	static String[] row(SQLiteDatabase db, String sql, Object... args) {
		// The array always has the SELECT's column count, so callers can read [0] without a length
		// check, as getAbstractURL does.
		Cursor c = db.rawQuery(sql, strings(args));
		String[] row = new String[c.getColumnCount()];
		if (c.moveToFirst()) {
			for (int i = 0; i < row.length; i++) {
				row[i] = c.getString(i);
			}
		}
		c.close();
		return row;
	}

	/**
	 * Keeps only the first selected column of each row.
	 */
	private String[] column(String sql, Object... args) {
		String[][] rows = rows(db, sql, args);
		String[] column = new String[rows.length];
		for (int r = 0; r < rows.length; r++) {
			column[r] = rows[r][0];
		}
		return column;
	}

	/**
	 * Returns 0 both when no row matches and when the value is NULL; a non-numeric value throws
	 * NumberFormatException.
	 */
	private int number(String sql, Object... args) {
		String value = row(db, sql, args)[0];
		return value == null ? 0 : Integer.parseInt(value);
	}

	/**
	 * 0 title, 1 subtitle, 2 link, 3 abstract id, 4 button id, 5 feedback id, 6 page id, 7 twitter
	 * id, 8 question wall id, 9 user type, 10 map id, 11 abstract type, 12 user sort; all null for
	 * an unknown id.
	 */
	public String[] getMenuItemFields(int menuItemID) {
		return row(db, "SELECT title, subtitle, link, abstract_id, button_id, feedback_id, page_id, twitter_id,"
			+ " question_wall_id, user_type, map_id, abstract_type, user_sort FROM menu_items WHERE id = ?", menuItemID);
	}

	/**
	 * 0 title, 1 icon, 2 menu type, 3 button id, 4 subtitle, 5 id, 6 page id, 7 map id, 8 reuse
	 * identifier, 9 user type, 10 abstract type, 11 user id, 12 user sort, ordered by position.
	 */
	public String[][] getSideMenu(int eventID, String location) {
		return rows(db, "SELECT title, icon, menu_type, button_id, subtitle, id, page_id, map_id, reuse_identifier,"
			+ " user_type, abstract_type, user_id, user_sort FROM menu_items WHERE event_id = ? AND location = ?"
			+ " ORDER BY position", eventID, location);
	}

	/**
	 * Gives 0 when no child carries that button id; when several do, it takes the first row the
	 * cursor returns.
	 */
	public int getMenuItemID(int eventID, int parentID, String buttonID) {
		return number("SELECT id FROM menu_items WHERE event_id = ? AND parent_id = ? AND button_id = ?",
			eventID, parentID, buttonID);
	}

	/**
	 * LISTING's own placeholder comes first, so eventID is bound before parentID even though the
	 * parameters are declared in the other order.
	 */
	public String[][] getInfoListing(int parentID, int eventID) {
		return rows(db, LISTING + "m.parent_id = ? ORDER BY m.position", eventID, parentID);
	}

	public String[][] getParentListing(int menuItemID, int eventID) {
		return rows(db, LISTING + "m.id = ?", eventID, menuItemID);
	}

	/** The menu's children whose person's name or biography holds the search string. */
	public String[][] getSpeakerListing(int parentID, String searchString, int eventID) {
		// COALESCE is needed because the LEFT JOIN gives NULL names for rows that are not people,
		// and NULL || text is NULL, which would make LIKE drop the row.
		return rows(db, LISTING + "m.parent_id = ? AND (COALESCE(u.first_name, '') || ' ' || COALESCE(u.last_name, '')"
			+ " || ' ' || COALESCE(u.biography, '') || ' ' || m.title) LIKE '%' || ? || '%' ORDER BY m.position",
			eventID, parentID, searchString);
	}

	/** The menu's children whose name or description holds the search string. */
	public String[][] getCompanyListing(int parentID, String searchString, int eventID) {
		// Both columns are NOT NULL, so the concatenation needs no COALESCE.
		return rows(db, LISTING + "m.parent_id = ? AND (m.title || ' ' || m.description) LIKE '%' || ? || '%'"
			+ " ORDER BY m.position", eventID, parentID, searchString);
	}

	/**
	 * 0 body, 1 id, 2 event id, 3 title, 4 notes, 5 feedback, 6 feedback link, 8 vote, 9 question,
	 * 11 www, 12 www link, 13 start, 14 end, 15 location, 17 page type, 18 vote link, 19 image;
	 * the '' constants keep the remaining positions.
	 */
	public String[][] getPageText(int pageID) {
		return rows(db, "SELECT body, id, event_id, title, notes, feedback, feedback_link, '', vote, question, '', www,"
			+ " www_link, start_time, end_time, location, '', page_type, vote_link, image FROM pages WHERE id = ?", pageID);
	}

	/**
	 * 0 id, 1 start, 2 end, 3 location, 4 page type, 5 title; the columns differ from the
	 * checklist helper's getAgenda.
	 */
	public String[] getAgenda(int pageID) {
		return row(db, "SELECT id, start_time, end_time, location, page_type, title FROM pages WHERE id = ?", pageID);
	}

	/**
	 * Speakers come in the order they were linked, with the name joined by a space; the inner join
	 * leaves out links whose person is missing or belongs to another event.
	 */
	public String[][] getSpeakerIDs(int pageID, int eventID) {
		return rows(db, "SELECT u.id, u.first_name || ' ' || u.last_name FROM page_speakers s JOIN users u"
			+ " ON u.id = s.user_id WHERE s.page_id = ? AND u.event_id = ? ORDER BY s.rowid", pageID, eventID);
	}

	public String[][] getAbstractIDs(int pageID) {
		return rows(db, "SELECT a.id, a.title, a.link FROM page_abstracts pa JOIN abstracts a ON a.id = pa.abstract_id"
			+ " WHERE pa.page_id = ? ORDER BY pa.rowid", pageID);
	}

	/**
	 * Null when no document has the id.
	 */
	public String getAbstractURL(int abstractID) {
		return row(db, "SELECT link FROM abstracts WHERE id = ?", abstractID)[0];
	}

	/** The document: 0 title, 1 description, 2 link, 3 id, 5 options button on/off, 6 save button on/off. */
	public String[][] getAbstractID(int abstractID, String orig) {
		// Column 4 holds the authors.
		return rows(db, "SELECT title, description, link, id, authors, options, briefcase FROM abstracts WHERE id = ?",
			abstractID);
	}

	/**
	 * The argument order is swapped here: this method takes orig first, while
	 * getFreeSearchAbstracts takes the search string first.
	 */
	public String[][] getAllAbstracts(String orig, String searchString, int eventID) {
		return getFreeSearchAbstracts(searchString, orig, eventID);
	}

	public String[][] getAuthor(String searchString, String orig, int eventID) {
		// Binds the event id, then orig as the type, then the search string, matching the
		// placeholders of DOCUMENTS and CONTAINS in that order.
		return rows(db, DOCUMENTS + "authors" + CONTAINS, eventID, orig, searchString);
	}

	public String[][] getTitle(String searchString, String orig, int eventID) {
		return rows(db, DOCUMENTS + "title" + CONTAINS, eventID, orig, searchString);
	}

	public String[][] getKey(String searchString, String orig, int eventID) {
		return rows(db, DOCUMENTS + "term_one" + CONTAINS, eventID, orig, searchString);
	}

	public String[][] getPoster(String searchString, String orig, int eventID) {
		return rows(db, DOCUMENTS + "term_two" + CONTAINS, eventID, orig, searchString);
	}

	public String[][] getFreeSearchAbstracts(String searchString, String orig, int eventID) {
		// The six columns are joined with spaces, so a search can match across a boundary: "heart
		// study" finds a title ending "heart" followed by a description starting "study".
		return rows(db, DOCUMENTS + "(title || ' ' || description || ' ' || authors || ' ' || term_one || ' ' || term_two"
			+ " || ' ' || body)" + CONTAINS, eventID, orig, searchString);
	}

	/**
	 * The field name is spliced into the SQL rather than bound, so it must be a column name.
	 * DISTINCT compares case-sensitively, so "Cardio" and "cardio" both appear.
	 */
	private String[] terms(String field, String orig, int eventID) {
		return column("SELECT DISTINCT " + field + " FROM abstracts WHERE event_id = ? AND type = ? AND " + field
			+ " <> '' ORDER BY " + field + " COLLATE NOCASE", eventID, orig);
	}

	public String[] getSearchTermOne(String orig, int eventID) {
		return terms("term_one", orig, eventID);
	}

	public String[] getSearchTermTwo(String orig, int eventID) {
		return terms("term_two", orig, eventID);
	}

	public String[] getAuthors(String orig, int eventID) {
		return terms("authors", orig, eventID);
	}

	/**
	 * Overloads the three-argument search; unboxing a null eventID throws NullPointerException.
	 */
	public String[] getTitle(String orig, Integer eventID) {
		return terms("title", orig, eventID);
	}

	public String[] getBackgroundImages(int eventID) {
		return column("SELECT image FROM background_images WHERE event_id = ? ORDER BY rowid", eventID);
	}

	/** The event: 0 id, 1 name, 2 dates, 3 information (HTML), 4 hashtag. */
	public String[] getEventInfo(int eventID) {
		return row(db, "SELECT id, name, dates, info, hashtag FROM events WHERE id = ?", eventID);
	}

	/**
	 * 0 when the event row is missing.
	 */
	public int getNotesActivation(int eventID) {
		return number("SELECT notes FROM events WHERE id = ?", eventID);
	}

	public int getBriefcaseActivation(int eventID, String orig) {
		return number("SELECT briefcase FROM events WHERE id = ?", eventID);
	}

	/** The map: 0 title, 1 location. */
	public String[] getMap(int mapID) {
		return row(db, "SELECT title, location FROM maps WHERE id = ?", mapID);
	}

	/** The people of a type: 0 id, 1 first name, 2 last name, 3 position, 4 company, 5 photo. */
	public String[][] getUsers(int userType, String userSort, int eventID) {
		// Only "firstName", in any letter case, selects first-name order; any other value, null
		// included, sorts by last name. The order text comes from these two constants and is
		// spliced into the SQL.
		String order = "firstName".equalsIgnoreCase(userSort) ? "first_name COLLATE NOCASE, last_name"
			: "last_name COLLATE NOCASE, first_name";
		// userType fills the first placeholder and eventID the second.
		return rows(db, "SELECT id, first_name, last_name, position, company, photo FROM users WHERE user_type = ?"
			+ " AND event_id = ? ORDER BY " + order, userType, eventID);
	}

	/** The person: 0 id, 1 first name, 2 last name, 3 position, 4 company, 5 biography, 6 photo. */
	public String[] getUser(int userID) {
		return row(db, "SELECT id, first_name, last_name, position, company, biography, photo FROM users WHERE id = ?",
			userID);
	}

	/** The sessions a person speaks at: 0 page id, 1 title. */
	public String[][] getSpeakerPages(int userID) {
		// start_time is TEXT, so the order is by string comparison.
		return rows(db, "SELECT p.id, p.title FROM page_speakers s JOIN pages p ON p.id = s.page_id WHERE s.user_id = ?"
			+ " ORDER BY p.start_time", userID);
	}
}
