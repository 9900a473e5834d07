/*
 * Drives the event app's page and notes screens under Robolectric on the release data that
 * AppTestBase provides. Helpers start a page, read list rows through the adapter, press dialog
 * buttons and read stored notes straight from the checklist database. Each test clicks through a
 * screen and checks either the intent it starts next or what it wrote to the database. Most tests
 * continue from a started intent with open, which first checks that the intent names the expected
 * screen.
 */
package com.melrimex.psa2018;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PageNotesTest extends AppTestBase {

	/**
	 * Every page starts with parentID "0"; only the page id varies between tests.
	 */
	private PageLayoutFull page(String id) {
		return start(PageLayoutFull.class, "pageID", id, "parentID", "0");
	}

	private <T extends Activity> T open(Class<T> screen, Intent i) {
		// Checks the class named in the intent before building it, so a screen that starts the
		// wrong activity fails here and not later with a confusing view lookup.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	private String row(Activity a, int p) {
		ListView l = (ListView) a.findViewById(android.R.id.list);
		// Builds the row view from the adapter with no recycled view, so any position can be read
		// even if the list never laid it out.
		return ((TextView) l.getAdapter().getView(p, null, l).findViewById(R.id.title)).getText().toString();
	}

	private AlertDialog press(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		// Idling the main looper runs the work the click posted, such as starting an activity or
		// finishing, before the caller asserts on it.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the dialog so a test can still read its title after the click has dismissed it.
		return d;
	}

	private boolean shown(Activity a, int id) {
		// Only VISIBLE counts as shown; GONE and INVISIBLE both read as hidden.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String[][] notes() {
		// Opens and closes its own connection on each call, so every call sees what the activity
		// has committed so far. As the asserts use them, column 0 is the note id, 1 the page id
		// and 2 the text.
		DataBaseHelperChecklist db = new DataBaseHelperChecklist(app, dataPath);
		db.openDataBase();
		String[][] n = db.getNotes(1);
		db.close();
		return n;
	}

	private NotesText write(String text) {
		// Opens a new note for page 2 straight from "Main" and types the text, but leaves
		// submitting to the caller.
		NotesText n = start(NotesText.class, "pageID", "2", "edit", "no", "origin", "Main", "noteID", "0");
		((EditText) n.findViewById(R.id.message)).setText(text);
		return n;
	}

	// A session page: title, date line, its buttons, speakers and documents.
	@Test
	public void sessionPage() {
		PageLayoutFull p = page("2");
		assertEquals("Opening Keynote", ((TextView) p.findViewById(R.id.titleInfo)).getText().toString());
		// Reads the HTML that the page passed to loadDataWithBaseURL, which is where the date,
		// time and room line is rendered.
		String html = shadowOf((WebView) p.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("14 May 2018 09:00 - 09:45 Main Hall"));
		assertFalse(shown(p, R.id.wwwButton));
		assertFalse(shown(p, R.id.agendaButtonOn));
		click(p, R.id.thumbButton);
		Intent i = started(p);
		assertEquals(NotesText.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("pageID"));
		assertEquals("no", i.getStringExtra("edit"));
		click(p, R.id.kvButton);
		assertEquals("https://cms.example.org/vote/page?pageID=2&userAPIKey=demo-user-token", started(p).getStringExtra("link"));
		click(p, R.id.feedbackButton);
		i = started(p);
		assertEquals(WebDisplay.class.getName(), i.getComponent().getClassName());
		assertEquals("https://cms.example.org/feedback/page?pageID=2&userAPIKey=demo-user-token", i.getStringExtra("link"));
		click(p, R.id.questionButton);
		i = started(p);
		assertEquals(SpeakerQuestion.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("pageID"));
		// Speakers and documents share one list with header rows; on page 2 the speaker header is
		// at 0 and the document header is at 3.
		assertEquals("View speakers:", row(p, 0));
		assertEquals("Ada Lovelace", row(p, 1));
		assertEquals("View documents:", row(p, 3));
		assertEquals("Programme Book", row(p, 4));
		tapRow(p, 1);
		i = started(p);
		assertEquals(PageLayoutFullSpeaker.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("pageID"));
		tapRow(p, 4);
		i = started(p);
		assertEquals(PDFView.class.getName(), i.getComponent().getClassName());
		assertEquals("https://cms.example.org/uploads/programme.pdf", i.getStringExtra("url"));
		// abstractID is put as an int, so the boxed Integer 1 is compared here and not a string.
		assertEquals(1, i.getExtras().get("abstractID"));
	}

	// A plain page hides the schedule and session buttons; www opens its link.
	@Test
	public void plainPage() {
		PageLayoutFull p = page("1");
		assertFalse(shown(p, R.id.agendaButton) || shown(p, R.id.agendaButtonOn) || shown(p, R.id.kvButton)
				|| shown(p, R.id.feedbackButton) || shown(p, R.id.questionButton));
		click(p, R.id.wwwButton);
		Intent i = started(p);
		assertEquals(WebDisplay.class.getName(), i.getComponent().getClassName());
		assertEquals("https://www.example.org", i.getStringExtra("link"));
	}

	// Add to My Schedule writes the row, swaps the buttons, offers the calendar; remove deletes it.
	@Test
	public void addAndRemoveSchedule() throws Exception {
		PageLayoutFull p = page("4");
		click(p, R.id.agendaButton);
		DataBaseHelperChecklist db = new DataBaseHelperChecklist(app, dataPath);
		db.openDataBase();
		// As this assert reads the entry, e[1] is the end time, e[2] the start, e[3] the date and
		// e[5] the title.
		String[] e = db.getAgenda(4);
		assertEquals("17:00 16:00 15 May 2018 Closing Plenary: What's Next",
				e[1] + " " + e[2] + " " + e[3] + " " + e[5]);
		assertTrue(shown(p, R.id.agendaButtonOn) && !shown(p, R.id.agendaButton));
		// The positive button accepts the calendar offer that follows the add, which starts an
		// ACTION_EDIT intent.
		press(DialogInterface.BUTTON_POSITIVE);
		Intent i = started(p);
		assertEquals(Intent.ACTION_EDIT, i.getAction());
		// parse uses the JVM's default time zone, so this only matches if the app builds beginTime
		// in the same zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.UK).parse("2018-05-15 16:00").getTime(),
				i.getLongExtra("beginTime", 0));
		click(p, R.id.agendaButtonOn);
		// The connection is kept open across the remove click; an absent entry comes back as an
		// array whose slot 0 is null.
		assertNull(db.getAgenda(4)[0]);
		db.close();
		assertTrue(shown(p, R.id.agendaButton) && !shown(p, R.id.agendaButtonOn));
	}

	// A document not yet downloaded, without a connection, tells the user so.
	@Test
	public void missingDocumentOffline() {
		// With no active network, tapping a document that has not been downloaded has to report
		// this rather than start a download.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PageLayoutFull p = page("3");
		// On page 3, row 3 is a document title and not a header, because the row layout depends on
		// what the page has.
		assertEquals("Imaging in Practice", row(p, 3));
		tapRow(p, 3);
		assertEquals("There is no internet connection, please try again later.", ShadowToast.getTextOfLatestToast());
	}

	// A document not yet downloaded opens once it is, also after a stored one was opened from the same page.
	@Test
	public void missingDocumentDownloadsThenOpens() throws Exception {
		String url = lateServer("Imaging in Practice");
		DataBaseHelperNEW db = new DataBaseHelperNEW(app, dataPath);
		// Adds the stored document to page 3 so that it appears at row 4 beside the one that is
		// missing.
		db.getWritableDatabase().execSQL("INSERT INTO page_abstracts VALUES (3, 1)");
		db.close();
		PageLayoutFull p = page("3");
		assertEquals("Programme Book", row(p, 4));
		tapRow(p, 4);
		assertEquals(PDFView.class.getName(), started(p).getComponent().getClassName());
		opensAfterDownload(p, () -> tapRow(p, 3), url);
	}

	// A new note from a page keeps its apostrophe (it used to be doubled).
	@Test
	public void newNoteFromPage() {
		PageLayoutFull p = page("2");
		click(p, R.id.thumbButton);
		NotesText n = open(NotesText.class, started(p));
		((EditText) n.findViewById(R.id.message)).setText("Don't miss the Q&A");
		click(n, R.id.submitButton);
		String[][] rows = notes();
		// Exactly one row shows the text was stored once, with its apostrophe not doubled.
		assertEquals(1, rows.length);
		assertEquals("2", rows[0][1]);
		assertEquals("Don't miss the Q&A", rows[0][2]);
		assertTrue(n.isFinishing());
	}

	// Notes lists the notes; a tap edits one, saving updates it and returns to Notes.
	@Test
	public void editNoteFromNotes() {
		click(write("First"), R.id.submitButton);
		click(write("Second"), R.id.submitButton);
		Notes list = start(Notes.class);
		// The list keeps insertion order here, so row 1 and notes()[1] are the same second note.
		assertEquals("Second", row(list, 1));
		tapRow(list, 1);
		Intent i = started(list);
		assertEquals("yes", i.getStringExtra("edit"));
		assertEquals(notes()[1][0], i.getStringExtra("noteID"));
		assertEquals("2", i.getStringExtra("pageID"));
		assertEquals("Notes", i.getStringExtra("origin"));
		NotesText n = open(NotesText.class, i);
		EditText m = (EditText) n.findViewById(R.id.message);
		assertEquals("Second", m.getText().toString());
		m.setText("Second, edited");
		click(n, R.id.submitButton);
		// The edit changes the text in place; the count check after it shows no second row was
		// inserted.
		assertEquals("Second, edited", notes()[1][2]);
		assertEquals(2, notes().length);
		// Because origin was "Notes", saving returns to the Notes list, and open checks that.
		open(Notes.class, started(n));
		assertTrue(n.isFinishing());
	}

	// Back with unsaved text asks "Save note": Ignore leaves without saving, Save saves.
	@Test
	public void unsavedNotePrompt() {
		NotesText n = write("Dropped");
		click(n, R.id.backButton);
		// Negative is Ignore, which leaves without writing; the returned dialog confirms it was
		// the "Save note" prompt.
		AlertDialog d = press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Save note", shadowOf(d).getTitle().toString());
		assertTrue(n.isFinishing());
		assertEquals(0, notes().length);
		n = write("Kept");
		click(n, R.id.backButton);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Kept", notes()[0][2]);
		assertTrue(n.isFinishing());
	}
}
