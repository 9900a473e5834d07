/*
 * Drives the My Schedule listing and the own-appointment form under Robolectric against agenda
 * rows in the checklist database. Tests either seed entries the way the app writes them or create
 * them through the pickers, then walk the listing from its days to one day's rows. The listing's
 * type extra decides which rows are shown and which screen a tap opens: 4 shows sessions and own
 * appointments, while 1 and 3 show sessions only. The tests check what taps start and what stays
 * in the database.
 */
package com.melrimex.psa2018;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ScheduleTest extends AppTestBase {

	private DataBaseHelperChecklist db() {
		// The caller must close the helper after use.
		DataBaseHelperChecklist db = new DataBaseHelperChecklist(app, dataPath);
		db.openDataBase();
		return db;
	}

	// Session 2 and own appointments -1 and -2 on 14 May, session 4 on 15 May, as the app writes them.
	private void entries() {
		DataBaseHelperChecklist db = db();
		// Arguments give the end time before the start time; the listing then shows them as start
		// - end.
		db.insertAgenda(2, "09:45", "09:00", "14 May 2018", "session", "Opening Keynote", "2018-05-14 09:00:00", "", "Main Hall", 1);
		db.insertAgenda(-1, "10:30", "10:00", "14 May 2018", "session", "Coffee", "2018-05-14 10:00:00", "", "", 1);
		db.insertAgenda(-2, "14:00", "13:00", "14 May 2018", "session", "Lunch", "2018-05-14 13:00:00", "", "", 1);
		db.insertAgenda(4, "17:00", "16:00", "15 May 2018", "session", "Closing Plenary: What's Next", "2018-05-15 16:00:00", "", "Main Hall", 1);
		db.close();
	}

	private MyAgendaListing day(int type) {
		// Entries are inserted on every call, so each test calls day at most once; later listings
		// reuse the stored rows.
		entries();
		MyAgendaListing l = start(MyAgendaListing.class, "level", 1, "type", type);
		// The first tap picks the first day, 14 May, which is the level the tests assert on.
		tapRow(l, 0);
		return l;
	}

	private String row(Activity a, int p) {
		ListView l = (ListView) a.findViewById(android.R.id.list);
		android.view.View v = l.getAdapter().getView(p, null, l);
		// Joins the title and the description with a space, which gives strings such as "10:00 -
		// 10:30 Coffee".
		return ((TextView) v.findViewById(R.id.title)).getText() + " " + ((TextView) v.findViewById(R.id.description)).getText();
	}

	private int rows(Activity a) {
		return ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount();
	}

	private AlertDialog press(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	// Days, a day's sessions and own appointments, a session tap, back to the days, the add button.
	@Test
	public void mySchedule() {
		// Type 4 lists 14 May's keynote, coffee and lunch in start-time order, so there are 3 rows
		// and coffee is second.
		MyAgendaListing l = day(4);
		assertEquals(3, rows(l));
		assertEquals("09:00 - 09:45 Main Hall Opening Keynote", row(l, 0));
		assertEquals("10:00 - 10:30 Coffee", row(l, 1));
		tapRow(l, 0);
		Intent i = started(l);
		assertEquals(PageLayoutFull.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("pageID"));
		click(l, R.id.backButton);
		// Back returns to the day list: 14 May and 15 May.
		assertEquals(2, rows(l));
		assertTrue(row(l, 0).startsWith("14 May 2018"));
		assertTrue(row(l, 1).startsWith("15 May 2018"));
		click(l, R.id.agButton);
		assertEquals(MyAgendaOwnAppointment.class.getName(), started(l).getComponent().getClassName());
	}

	// Vote and question listings show sessions only and open their screens.
	@Test
	public void voteAndQuestionTypes() {
		MyAgendaListing l = day(1);
		// Type 1 leaves out the own appointments -1 and -2, which leaves only the keynote on 14
		// May.
		assertEquals(1, rows(l));
		tapRow(l, 0);
		Intent i = started(l);
		assertEquals(WebDisplay.class.getName(), i.getComponent().getClassName());
		assertEquals("https://cms.example.org/vote/page?pageID=2&userAPIKey=demo-user-token", i.getStringExtra("link"));
		// No new entries are inserted; the rows from day(1) are still stored.
		l = start(MyAgendaListing.class, "level", 1, "type", 3);
		tapRow(l, 0);
		assertEquals(1, rows(l));
		tapRow(l, 0);
		i = started(l);
		assertEquals(SpeakerQuestion.class.getName(), i.getComponent().getClassName());
		// Here pageID is an int extra, unlike the string that PageLayoutFull receives.
		assertEquals(2, i.getExtras().get("pageID"));
	}

	// Deleting an own appointment relists the day with the other one (the relist used to lose "date" and "type").
	@Test
	public void deleteOwnAppointment() {
		MyAgendaListing l = day(4);
		// Row 1 is Coffee, id -1; the positive button confirms the delete.
		tapRow(l, 1);
		press(DialogInterface.BUTTON_POSITIVE);
		DataBaseHelperChecklist db = db();
		assertNull(db.getAgenda(-1)[0]);
		db.close();
		Intent i = started(l);
		assertEquals(MyAgendaListing.class.getName(), i.getComponent().getClassName());
		// The relist is built from the started intent, so its date and type extras must be present
		// for it to show the day again.
		l = Robolectric.buildActivity(MyAgendaListing.class, i).setup().get();
		assertEquals(2, rows(l));
		assertEquals("13:00 - 14:00 Lunch", row(l, 1));
	}

	private void pick(MyAgendaOwnAppointment a, int hour) {
		click(a, R.id.btn1);
		((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateDate(2018, 4, 14);
		press(DialogInterface.BUTTON_POSITIVE);
		click(a, R.id.btn2);
		((TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateTime(hour, 30);
		press(DialogInterface.BUTTON_POSITIVE);
		click(a, R.id.btn3);
		((TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateTime(hour + 1, 15);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	// Pick date and times, save twice: ids -1 and -2; YES offers the calendar, NO returns to My Schedule.
	@Test
	public void ownAppointment() throws Exception {
		MyAgendaOwnAppointment a = start(MyAgendaOwnAppointment.class);
		pick(a, 9);
		((EditText) a.findViewById(R.id.TitleInput)).setText("Meet Ann");
		click(a, R.id.submitButton);
		// Positive accepts the calendar offer, which starts an ACTION_EDIT intent with begin and
		// end times.
		press(DialogInterface.BUTTON_POSITIVE);
		Intent i = started(a);
		assertEquals(Intent.ACTION_EDIT, i.getAction());
		SimpleDateFormat f = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.UK);
		assertEquals(f.parse("14 May 2018 09:30").getTime(), i.getLongExtra("beginTime", 0));
		assertEquals(f.parse("14 May 2018 10:15").getTime(), i.getLongExtra("endTime", 0));
		// The title field still holds "Meet Ann", and the second save takes the next free id, -2.
		pick(a, 11);
		click(a, R.id.submitButton);
		// Negative declines the calendar and returns to the listing at level 1 with type 4.
		press(DialogInterface.BUTTON_NEGATIVE);
		i = started(a);
		assertEquals(MyAgendaListing.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("level", 0));
		assertEquals(4, i.getIntExtra("type", 0));
		DataBaseHelperChecklist db = db();
		String[] e = db.getAgenda(-1);
		// e[3] is the date, e[2] the start and e[1] the end, as this join shows.
		assertEquals("14 May 2018 09:30 10:15 Meet Ann", e[3] + " " + e[2] + " " + e[1] + " " + e[5]);
		e = db.getAgenda(-2);
		assertEquals("14 May 2018 11:30 12:15", e[3] + " " + e[2] + " " + e[1]);
		db.close();
	}

	// Saving before a date and times are picked stores nothing and offers no calendar (it used to store an
	// entry dated "null" with no times).
	@Test
	public void saveWithoutDateStoresNothing() {
		MyAgendaOwnAppointment a = start(MyAgendaOwnAppointment.class);
		click(a, R.id.submitButton);
		// No calendar dialog is shown at all; only the toast appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Please select a date, a start time and an end time.", ShadowToast.getTextOfLatestToast());
		DataBaseHelperChecklist db = db();
		assertNull(db.getAgenda(-1)[0]);
		db.close();
	}

	// A session whose page id is above 10000 opens its page: only ids above 100000 are bookings.
	@Test
	public void sessionWithLargePageIDOpensItsPage() {
		DataBaseHelperNEW c = new DataBaseHelperNEW(app, dataPath);
		// The page is renumbered so that the agenda id 20000 points at a real page that can be
		// opened.
		c.getWritableDatabase().execSQL("UPDATE pages SET id = 20000 WHERE id = 4");
		c.close();
		DataBaseHelperChecklist db = db();
		db.insertAgenda(20000, "17:00", "16:00", "15 May 2018", "session", "Closing Plenary", "2018-05-15 16:00:00", "", "Main Hall", 1);
		db.close();
		MyAgendaListing l = start(MyAgendaListing.class, "level", 1, "type", 4);
		tapRow(l, 0);
		// The first tap picks the day and the second taps the session.
		tapRow(l, 0);
		Intent i = started(l);
		assertEquals(PageLayoutFull.class.getName(), i.getComponent().getClassName());
		assertEquals("20000", i.getStringExtra("pageID"));
	}
}
