/*
 * Robolectric tests for the menu navigation screens, the people list and person pages, and the
 * schedule toggle. NavigationFull is started with a parentID, a search flag and a side. It is then
 * driven by row taps, button presses and the back, left and right buttons. Most checks read the
 * Intent started next or the list that reloads in place on the same activity. Schedule changes are
 * checked in the checklist database through agenda, and the last test opens and destroys screens
 * above a list to show that each list keeps its own rows.
 */
package com.melrimex.psa2018;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class NavigationTest extends AppTestBase {

	/**
	 * Starts NavigationFull on the menu parentID; search 1 gives letter headers, side is side or
	 * bottom, and the search string is empty.
	 */
	private NavigationFull menu(int parentID, int search, String side) {
		return start(NavigationFull.class, "parentID", parentID, "search", search, "side", side, "searchString", "");
	}

	/**
	 * Builds a fresh, unattached row view from the adapter; it is fine for reading text, but
	 * changes to its views do not appear on the rows the list shows.
	 */
	private View row(Activity a, int position) {
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		return lv.getAdapter().getView(position, null, lv);
	}

	// The row the list shows, once laid out.
	private View shownRow(Activity a, int position) {
		// Idles one second of main-looper time so the list lays out, then returns the child at
		// that index, which equals the position only while the list starts at row 0.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		return ((ListView) a.findViewById(android.R.id.list)).getChildAt(position);
	}

	private int count(Activity a) {
		return ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount();
	}

	private String text(Activity a, int position, int id) {
		return ((TextView) row(a, position).findViewById(id)).getText().toString();
	}

	private String title(Activity a) {
		return ((TextView) a.findViewById(R.id.titleInfo)).getText().toString();
	}

	// A finger tap on a laid-out row of the list.
	private void touch(Activity a, int position) {
		// The child index is the position minus the first visible position; the tap goes to the
		// centre of that row, with DOWN at t and UP 50 ms later, then one second is idled so the
		// ListView's posted click runs.
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		View r = lv.getChildAt(position - lv.getFirstVisiblePosition());
		float x = r.getWidth() / 2f, y = r.getTop() + r.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/**
	 * Clicks, then runs pending main-thread work so posted changes land before the assertions.
	 */
	private void press(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads the stored agenda entry for pageID; the assertions use index 5 as the title, 3 as the
	 * date, 2 as the start time and 1 as the end time, and index 0 is null once the entry is
	 * removed.
	 */
	private String[] agenda(int pageID) {
		DataBaseHelperChecklist db = new DataBaseHelperChecklist(app, dataPath);
		db.openDataBase();
		String[] entry = db.getAgenda(pageID);
		db.close();
		return entry;
	}

	// List mode: rows, a parent reloads in place, page and list-documents taps, back up the tree.
	@Test
	public void listModeTapsAndBack() {
		NavigationFull a = menu(1, 0, "side");
		assertEquals("Programme", title(a));
		assertEquals(4, count(a));
		assertEquals("Day 2 - Tuesday 15 May", text(a, 1, R.id.infoText));
		assertEquals("Documents", text(a, 2, R.id.infoText));
		// Row 2, Documents, starts DocumentSearch with parentID 10.
		tapRow(a, 2);
		Intent docs = started(a);
		assertEquals(DocumentSearch.class.getName(), docs.getComponent().getClassName());
		assertEquals(10, docs.getIntExtra("parentID", 0));
		assertEquals("orig", docs.getStringExtra("orig"));
		// Row 0 is a parent, so it reloads this same activity with Day 1's children and starts
		// nothing.
		tapRow(a, 0);
		assertNull(started(a));
		assertEquals("Day 1 - Monday 14 May", title(a));
		assertEquals("Opening Keynote", text(a, 0, R.id.infoText));
		tapRow(a, 0);
		Intent page = started(a);
		assertEquals(PageLayoutFull.class.getName(), page.getComponent().getClassName());
		assertEquals("2", page.getStringExtra("pageID"));
		// The first back returns to Programme in place; only the second, at the top of the tree,
		// finishes.
		click(a, R.id.backButton);
		assertEquals("Programme", title(a));
		assertEquals(4, count(a));
		assertFalse(a.isFinishing());
		click(a, R.id.backButton);
		assertTrue(a.isFinishing());
	}

	// Button mode (Exhibition): one button per row, a button opens its page, right starts a new screen for 49.
	@Test
	public void buttonModeAndRightButton() {
		NavigationFull a = menu(46, 0, "bottom");
		LinearLayout linear = (LinearLayout) a.findViewById(R.id.linear);
		// Exhibition is in button mode: the list container ll_011 is hidden and each row becomes a
		// Button in R.id.linear.
		assertEquals(View.GONE, a.findViewById(R.id.ll_011).getVisibility());
		assertEquals(2, linear.getChildCount());
		assertEquals("Pharma Co", ((Button) linear.getChildAt(1)).getText().toString());
		// The first button opens page 5.
		press(linear.getChildAt(0));
		assertEquals("5", started(a).getStringExtra("pageID"));
		// The right button starts a new NavigationFull on 49 with the same side and finishes this
		// one.
		click(a, R.id.rightMenuButton);
		Intent next = started(a);
		assertEquals(NavigationFull.class.getName(), next.getComponent().getClassName());
		assertEquals(49, next.getIntExtra("parentID", 0));
		assertEquals("bottom", next.getStringExtra("side"));
		assertTrue(a.isFinishing());
	}

	// Sponsors: abstract row opens PDFView, external row WebDisplay; no document and no connection gives a toast.
	@Test
	public void sponsorsRowsAndMissingDocumentOffline() {
		NavigationFull a = menu(49, 0, "bottom");
		// Sponsors, menu 49, shows a banner above its rows.
		assertEquals(View.VISIBLE, a.findViewById(R.id.bannerImage).getVisibility());
		assertEquals("Poster: Ward Design", text(a, 0, R.id.infoText));
		tapRow(a, 0);
		Intent pdf = started(a);
		assertEquals(PDFView.class.getName(), pdf.getComponent().getClassName());
		assertEquals("https://cms.example.org/uploads/poster.pdf", pdf.getStringExtra("url"));
		assertEquals(2, pdf.getIntExtra("abstractID", 0));
		tapRow(a, 1);
		Intent web = started(a);
		assertEquals(WebDisplay.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.example.com", web.getStringExtra("link"));
		// With poster.pdf deleted and the network dropped, the same row toasts instead of opening.
		assertTrue(new File(dataPath + "poster.pdf").delete());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tapRow(a, 0);
		assertEquals("There is no internet connection, please try again later.", ShadowToast.getTextOfLatestToast());
	}

	// A sponsor document not yet downloaded opens once it is.
	@Test
	public void sponsorDocumentDownloadsThenOpens() throws Exception {
		String url = lateServer("Poster: Ward Design");
		NavigationFull a = menu(49, 0, "bottom");
		opensAfterDownload(a, () -> tapRow(a, 0), url);
	}

	// Back from a button-mode menu to a button-mode parent shows only the parent's buttons, each opening its
	// own row (it used to crash without a list adapter, and keep the child's buttons with the handlers).
	@Test
	public void backToButtonModeParent() {
		DataBaseHelperNEW db = new DataBaseHelperNEW(app, dataPath);
		// Marks menus 1 and 30 as button mode in the database, so both the child, 30, and its
		// parent, 1, lay out as buttons.
		db.getWritableDatabase().execSQL("UPDATE menu_items SET button_id = '1' WHERE id IN (1, 30)");
		db.close();
		NavigationFull a = menu(30, 0, "side");
		LinearLayout linear = (LinearLayout) a.findViewById(R.id.linear);
		assertEquals(2, linear.getChildCount());
		click(a, R.id.backButton);
		assertEquals("Programme", title(a));
		// After back, the linear layout holds only Programme's four buttons, and button 2 opens
		// its Documents row.
		assertEquals(4, linear.getChildCount());
		press(linear.getChildAt(2));
		assertEquals(DocumentSearch.class.getName(), started(a).getComponent().getClassName());
	}

	// Left from a list-mode menu reloads Exhibition in place: its buttons must show.
	@Test
	public void leftButtonFromListModeShowsExhibition() {
		NavigationFull a = menu(49, 0, "bottom");
		// Left from Sponsors reloads Exhibition in this activity, so nothing is started.
		click(a, R.id.leftMenuButton);
		assertNull(started(a));
		LinearLayout linear = (LinearLayout) a.findViewById(R.id.linear);
		assertEquals(2, linear.getChildCount());
		assertEquals("MedTech", ((Button) linear.getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, linear.getVisibility());
	}

	// Search mode: letter headers by last name; a person opens the person page, a header opens nothing.
	@Test
	public void searchModeLetterHeaders() {
		NavigationFull a = menu(4, 1, "side");
		// The six rows are three people, each under their own last-name letter: H, L and T.
		assertEquals(6, count(a));
		assertEquals("H", text(a, 0, R.id.infoText));
		assertEquals("Grace Hopper", text(a, 1, R.id.infoText));
		assertEquals("L", text(a, 2, R.id.infoText));
		assertEquals("T", text(a, 4, R.id.infoText));
		// A real touch on the laid-out row, which goes through the ListView's own touch handling.
		touch(a, 1);
		Intent person = started(a);
		assertEquals(PageLayoutFullSpeaker.class.getName(), person.getComponent().getClassName());
		assertEquals("2", person.getStringExtra("pageID"));
		touch(a, 0);
		assertNull(started(a));
		// Back from search mode finishes the screen at once.
		click(a, R.id.backButton);
		assertTrue(a.isFinishing());
	}

	// Schedule toggle: add with the calendar offer, remove on the row shown; an apostrophe is stored as is
	// (the shown row's "on" icon used to have no remove listener after an add).
	@Test
	public void scheduleToggle() throws Exception {
		NavigationFull a = menu(30, 0, "side");
		// Uses the row the list shows, since the icon swap has to appear there.
		View r = shownRow(a, 0);
		assertEquals(View.GONE, r.findViewById(R.id.agendaImgOn).getVisibility());
		press(r.findViewById(R.id.agendaImg));
		// The add stores the session's title, date, start and end times for page 2.
		String[] e = agenda(2);
		assertEquals("Opening Keynote", e[5]);
		assertEquals("14 May 2018", e[3]);
		assertEquals("09:00", e[2]);
		assertEquals("09:45", e[1]);
		assertEquals(View.GONE, r.findViewById(R.id.agendaImg).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.agendaImgOn).getVisibility());
		// Accepting the calendar offer starts an edit intent whose begin and end times are epoch
		// millis; the expected values are parsed in the default time zone.
		press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		Intent cal = started(a);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
		assertEquals(Intent.ACTION_EDIT, cal.getAction());
		assertEquals(f.parse("2018-05-14 09:00:00").getTime(), cal.getLongExtra("beginTime", 0));
		assertEquals(f.parse("2018-05-14 09:45:00").getTime(), cal.getLongExtra("endTime", 0));
		// The row is fetched again after the dialog; pressing its on icon removes the entry and
		// brings back the add icon.
		r = shownRow(a, 0);
		press(r.findViewById(R.id.agendaImgOn));
		assertNull(agenda(2)[0]);
		assertEquals(View.VISIBLE, r.findViewById(R.id.agendaImg).getVisibility());
		// Menu 31's first session has an apostrophe in its title, and the title is stored
		// unchanged for page 4.
		NavigationFull b = menu(31, 0, "side");
		press(row(b, 0).findViewById(R.id.agendaImg));
		assertEquals("Closing Plenary: What's Next", agenda(4)[5]);
	}

	// People: list by first name, a tap opens the person; person page with photo, text and sessions.
	@Test
	public void people() {
		// Delegates are sorted by first name, with parentID passed as a String.
		NavigationFullSpeaker s = start(NavigationFullSpeaker.class, "parentID", "2", "userSort", "firstName",
				"title", "Delegates", "search", 1, "searchString", "", "side", "side");
		assertEquals("Delegates", title(s));
		assertEquals("Ann Baker", text(s, 0, R.id.infoText));
		assertEquals("Sam O'Neil", text(s, 1, R.id.infoText));
		tapRow(s, 0);
		Intent person = started(s);
		assertEquals(PageLayoutFullSpeaker.class.getName(), person.getComponent().getClassName());
		assertEquals("5", person.getStringExtra("pageID"));

		// Person 1 has a photo and a session list whose row 0 is the Sessions header; tapping the
		// header starts nothing, and row 1 opens its session page.
		PageLayoutFullSpeaker p = start(PageLayoutFullSpeaker.class, "pageID", "1", "parentID", "1", "source", 1);
		assertEquals("Ada Lovelace", title(p));
		String html = shadowOf((WebView) p.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		// The role and the organisation are joined by a </br> tag in the HTML.
		assertTrue(html.contains("Keynote speaker</br>Analytical Engines Ltd"));
		assertTrue(html.contains("Ada writes about the safe use of computing in care."));
		assertEquals(View.VISIBLE, p.findViewById(R.id.profileImage).getVisibility());
		assertEquals("Sessions:", text(p, 0, R.id.title));
		assertEquals("Opening Keynote", text(p, 1, R.id.title));
		tapRow(p, 0);
		assertNull(started(p));
		tapRow(p, 1);
		Intent session = started(p);
		assertEquals(PageLayoutFull.class.getName(), session.getComponent().getClassName());
		assertEquals("2", session.getStringExtra("pageID"));

		// Person 5 has neither a photo nor any sessions, so both views are hidden.
		PageLayoutFullSpeaker none = start(PageLayoutFullSpeaker.class, "pageID", "5", "parentID", "2", "source", 1);
		assertEquals(View.GONE, none.findViewById(R.id.profileImage).getVisibility());
		assertEquals(View.GONE, none.findViewById(android.R.id.list).getVisibility());
	}

	// Each list keeps its own rows and taps after a screen above it, using the same adapter, is opened
	// and closed (the adapters and Briefcase used to keep their rows in static fields).
	@Test
	public void listsKeepTheirRowsUnderScreensAbove() {
		NavigationFull a = menu(1, 0, "side");
		// Row 3 opens the speaker list, which is built and then destroyed; this list must still
		// have four rows, and row 0 must still open Day 1 in place.
		tapRow(a, 3);
		Robolectric.buildActivity(NavigationFullSpeaker.class, started(a)).setup().pause().stop().destroy();
		assertEquals(4, count(a));
		assertEquals("All Speakers", text(a, 3, R.id.infoText));
		tapRow(a, 0);
		assertEquals("Day 1 - Monday 14 May", title(a));

		// A Briefcase for one author; the personal list opened from it is destroyed, and row 0
		// here must still give that author's document.
		Briefcase b = start(Briefcase.class, "id", "author", "info", "Sam O'Neil", "orig", "orig", "subTitle", "");
		click(b, R.id.viewBriefcase);
		Robolectric.buildActivity(BriefcasePersonal.class, started(b)).setup().pause().stop().destroy();
		tapRow(b, 0);
		assertTrue(started(b).getStringExtra("content").contains("<h3>Patient Safety Notes</h3>"));

		// Builds a chain of page, person, page, person and page, each from the previous screen's
		// Intent. Destroying the deepest one must leave the first person with 2 rows and page 2
		// with its own rows and taps.
		PageLayoutFull p = start(PageLayoutFull.class, "pageID", "2", "parentID", "0");
		tapRow(p, 1);
		PageLayoutFullSpeaker ada = Robolectric.buildActivity(PageLayoutFullSpeaker.class, started(p)).setup().get();
		tapRow(ada, 1);
		PageLayoutFull again = Robolectric.buildActivity(PageLayoutFull.class, started(ada)).setup().get();
		tapRow(again, 2);
		PageLayoutFullSpeaker alan = Robolectric.buildActivity(PageLayoutFullSpeaker.class, started(again)).setup().get();
		tapRow(alan, 2);
		Robolectric.buildActivity(PageLayoutFull.class, started(alan)).setup().pause().stop().destroy();
		assertEquals(2, count(ada));
		assertEquals("Programme Book", text(p, 4, R.id.title));
		tapRow(p, 1);
		assertEquals("1", started(p).getStringExtra("pageID"));
		// The agenda button on page 2 adds that session, stored under its title.
		click(p, R.id.agendaButton);
		assertEquals("Opening Keynote", agenda(2)[5]);
	}
}
