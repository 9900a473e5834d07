package com.melrimex.psa2018;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user's own data beside the release in dataPath: the schedule, notes and saved documents. Own
 * appointments have negative page ids.
 */
public class DataBaseHelperChecklist extends SQLiteOpenHelper {

	private static final String[] SCHEMA = {
		"CREATE TABLE agenda (page_id INTEGER NOT NULL, end_time TEXT NOT NULL, start_time TEXT NOT NULL,"
			+ " date TEXT NOT NULL, weekday TEXT NOT NULL, title TEXT NOT NULL, start_full TEXT NOT NULL,"
			+ " description TEXT NOT NULL, extra TEXT NOT NULL, event_id INTEGER NOT NULL)",
		"CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT, page_id INTEGER NOT NULL, message TEXT NOT NULL,"
			+ " event_id INTEGER NOT NULL)",
		"CREATE TABLE briefcase (abstract_id INTEGER NOT NULL, event_id INTEGER NOT NULL)"
	};

	private static final String AGENDA = "SELECT page_id, end_time, start_time, date, weekday, title, start_full,"
		+ " description, extra FROM agenda WHERE ";

	private SQLiteDatabase db;

	public DataBaseHelperChecklist(Context context, String dataPath) {
		super(context, dataPath + "checklist.db", null, 1);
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

	public void openDataBase() {
		db = getWritableDatabase();
	}

	public void insertAgenda(int pageID, String end, String start, String date, String weekday, String title,
			String startFull, String description, String extra, int eventID) {
		ContentValues values = new ContentValues();
		values.put("page_id", pageID);
		values.put("end_time", end);
		values.put("start_time", start);
		values.put("date", date);
		values.put("weekday", weekday);
		values.put("title", title);
		values.put("start_full", startFull);
		values.put("description", description);
		values.put("extra", extra);
		values.put("event_id", eventID);
		db.insert("agenda", null, values);
	}

	public void deleteAgenda(int pageID) {
		db.delete("agenda", "page_id = ?", new String[] { String.valueOf(pageID) });
	}

	/** The entry of a page, its first field null when the page is not in the schedule. */
	public String[] getAgenda(int pageID) {
		return DataBaseHelperNEW.row(db, AGENDA + "page_id = ?", pageID);
	}

	/** The day's entries in start order: 0 page id, 1 end, 2 start, 3 date, 4 weekday, 5 title, 6 full start,
	 *  7 description, 8 extra. */
	public String[][] getAgenda(String date) {
		return DataBaseHelperNEW.rows(db, AGENDA + "date = ? ORDER BY start_time", date);
	}

	/** The days of the event's schedule, in date order. */
	public String[][] getLevelOneAgenda(int eventID) {
		return DataBaseHelperNEW.rows(db, "SELECT date FROM agenda WHERE event_id = ? GROUP BY date"
			+ " ORDER BY MIN(start_full)", eventID);
	}

	/** The days that hold scheduled sessions (not own appointments or bookings). */
	private String[][] sessionDays(int eventID) {
		return DataBaseHelperNEW.rows(db, "SELECT date FROM agenda WHERE event_id = ? AND page_id BETWEEN 1 AND 100000"
			+ " GROUP BY date ORDER BY MIN(start_full)", eventID);
	}

	public String[][] getLevelOneVote(int eventID) {
		return sessionDays(eventID);
	}

	public String[][] getLevelOneFeedback(int eventID) {
		return sessionDays(eventID);
	}

	public String[][] getLevelOneSpeakerQ(int eventID) {
		return sessionDays(eventID);
	}

	public void insertNotes(String message, int pageID, int eventID) {
		ContentValues values = new ContentValues();
		values.put("message", message);
		values.put("page_id", pageID);
		values.put("event_id", eventID);
		db.insert("notes", null, values);
	}

	public void updateNote(String message, int noteID) {
		ContentValues values = new ContentValues();
		values.put("message", message);
		db.update("notes", values, "id = ?", new String[] { String.valueOf(noteID) });
	}

	/** The note: 0 id, 1 page id, 2 message. */
	public String[][] getNote(int noteID) {
		return DataBaseHelperNEW.rows(db, "SELECT id, page_id, message FROM notes WHERE id = ?", noteID);
	}

	/** The event's notes, oldest first, in the columns of getNote. */
	public String[][] getNotes(int eventID) {
		return DataBaseHelperNEW.rows(db, "SELECT id, page_id, message FROM notes WHERE event_id = ? ORDER BY id", eventID);
	}

	public void insertBriefcase(int abstractID, int eventID) {
		ContentValues values = new ContentValues();
		values.put("abstract_id", abstractID);
		values.put("event_id", eventID);
		db.insert("briefcase", null, values);
	}

	public void deleteBriefcase(int abstractID) {
		db.delete("briefcase", "abstract_id = ?", new String[] { String.valueOf(abstractID) });
	}

	/** The document's id when it is saved, else empty. */
	public Integer[] getAbstract(int abstractID) {
		String[][] rows = DataBaseHelperNEW.rows(db, "SELECT abstract_id FROM briefcase WHERE abstract_id = ?", abstractID);
		Integer[] ids = new Integer[rows.length];
		for (int r = 0; r < rows.length; r++) {
			ids[r] = Integer.valueOf(rows[r][0]);
		}
		return ids;
	}

	/** The ids of the event's saved documents, in the order they were saved. */
	public String[][] getBriefcase(int eventID) {
		return DataBaseHelperNEW.rows(db, "SELECT abstract_id FROM briefcase WHERE event_id = ? ORDER BY rowid", eventID);
	}
}
