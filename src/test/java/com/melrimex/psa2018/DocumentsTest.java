/*
 * Robolectric tests for the document screens: PDF viewing, paging, saving and emailing, the
 * document search and its topic and author listings, the Briefcase lists, the saved-documents list
 * and the offline abstract view. Each test starts its screen through the base class's start helper
 * with the extras the app passes. It then drives the screen with clicks, row taps or raw touch
 * events. It checks the Intent started next, toasts, view state, or rows in the checklist database
 * under dataPath. Download tests rely on lateServer and opensAfterDownload from AppTestBase, and
 * saved state is read back through DataBaseHelperChecklist rather than through the UI.
 */
package com.melrimex.psa2018;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DocumentsTest extends AppTestBase {
	/**
	 * Prefix of the document URLs the tests expect in intents; the tests pair a URL ending in a
	 * file name with a file of that name under dataPath, as the first test does by writing
	 * three.pdf there and opening CMS plus three.pdf.
	 */
	static final String CMS = "https://cms.example.org/uploads/";

	/**
	 * Takes the Intent reported by started for this activity and fails unless it targets screen,
	 * comparing full class names; returns it so callers can check its extras.
	 */
	private Intent next(Activity a, Class<?> screen) {
		Intent i = started(a);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Reads each row's text by asking the adapter for a fresh view per position with a null
	 * convertView, so rows not laid out on screen are covered too; every row, headers included,
	 * must carry an R.id.title TextView or the lookup fails.
	 */
	private List<String> rows(Activity a) {
		ListView l = (ListView) a.findViewById(android.R.id.list);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			r.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.title)).getText().toString());
		return r;
	}

	/**
	 * Counts the saved-document entries stored for abstractID in the checklist database, for
	 * example 1 after one Save Document tap and 0 after the Remove tap; it opens and closes its
	 * own helper on each call.
	 */
	private int saved(int abstractID) {
		DataBaseHelperChecklist db = new DataBaseHelperChecklist(app, dataPath);
		db.openDataBase();
		int n = db.getAbstract(abstractID).length;
		db.close();
		return n;
	}

	/**
	 * Starts Briefcase with id as the listing mode and info as its filter value; the tests use the
	 * modes all, freeAuthor, key and author, with orig and an empty subTitle fixed.
	 */
	private Briefcase briefcase(String id, String info) {
		return start(Briefcase.class, "id", id, "info", info, "orig", "orig", "subTitle", "");
	}

	/**
	 * Simulates a swipe on the page image with DOWN, MOVE and UP events at y 300 and times t, t+20
	 * and t+40 ms, with x stepping half the distance each time: from 800 to 100 gives 800, 450 and
	 * 100. The main looper is then idled so any work queued on the main thread runs before
	 * pageIndex is read and returned.
	 */
	private int fling(PDFView p, float fromX, float toX) {
		View v = p.findViewById(R.id.floorplanImage);
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + 20 * i, actions[i], fromX + (toX - fromX) * i / 2, 300, 0);
			v.dispatchTouchEvent(e);
			// Each event comes from MotionEvent.obtain's shared pool, so it is recycled once
			// dispatched.
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return p.pageIndex;
	}

	// First page and hint shown; flings turn pages left and right and wrap around (3 pages).
	@Test
	public void pdfViewShowsPagesAndSwipes() throws Exception {
		// Writes a three-page blank PDF with PDFBox into dataPath; try-with-resources closes the
		// document after the save.
		try (PDDocument d = new PDDocument()) {
			for (int i = 0; i < 3; i++)
				d.addPage(new PDPage());
			d.save(new File(dataPath + "three.pdf"));
		}
		PDFView p = start(PDFView.class, "url", CMS + "three.pdf", "abstractID", 1);
		Bitmap first = ((BitmapDrawable) p.imgView.getDrawable()).getBitmap();
		// The rendered first page is at least 1000 px wide; its bitmap is kept to show that the
		// first swipe replaces it.
		assertTrue(first.getWidth() >= 1000);
		assertEquals("Please swipe left and right to see further pages", p.pdfText.getText().toString());
		// Right-to-left flings step 0 to 1 to 2 and then wrap to 0; left-to-right flings from 0
		// wrap back to 2 and then go to 1.
		assertEquals(1, fling(p, 800, 100));
		assertNotSame(first, ((BitmapDrawable) p.imgView.getDrawable()).getBitmap());
		assertEquals(2, fling(p, 800, 100));
		assertEquals(0, fling(p, 800, 100));
		assertEquals(2, fling(p, 100, 800));
		assertEquals(1, fling(p, 100, 800));
	}

	// Save Document toggles the saved row; the options list's "Add note" opens NotesText for the document.
	@Test
	public void pdfViewSavesDocumentAndAddsNoteThroughOptions() {
		PDFView p = start(PDFView.class, "url", CMS + "programme.pdf", "abstractID", 1);
		TextView save = (TextView) p.findViewById(R.id.addBriefcaseButton);
		assertEquals("Save Document", save.getText().toString());
		// Each click flips the saved state: the database row for abstract 1 appears and then goes,
		// and the button label follows each change.
		click(p, R.id.addBriefcaseButton);
		assertEquals(1, saved(1));
		assertEquals("Remove Doc", save.getText().toString());
		click(p, R.id.addBriefcaseButton);
		assertEquals(0, saved(1));
		assertEquals("Save Document", save.getText().toString());

		click(p, R.id.webButton);
		Intent options = next(p, PDFOptionListNotes.class);
		// The options activity is built from the exact Intent PDFView started, so it runs with the
		// extras the viewer chose.
		PDFOptionList o = Robolectric.buildActivity(PDFOptionListNotes.class, options).setup().get();
		// Row 2 is the Add note entry; the list does not start anything itself but finishes with
		// RESULT_OK and position 2.
		tapRow(o, 2);
		assertTrue(o.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(o).getResultCode());
		assertEquals(2, shadowOf(o).getResultIntent().getIntExtra("position", -1));
		// Hands that result back to PDFView as if the options screen had returned, and the viewer
		// then starts NotesText.
		shadowOf(p).receiveResult(options, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
		Intent note = next(p, NotesText.class);
		assertEquals("-1", note.getStringExtra("pageID"));
		assertEquals("no", note.getStringExtra("edit"));
	}

	// Email with no external copy yet: the tap returns at once and the email is offered with the copy once
	// fetched (it used to busy-wait on it); a failed fetch leaves no copy behind.
	@Test
	public void pdfViewEmailsCopyOnceFetched() throws Exception {
		// The URL comes from lateServer, and its download completes only after gate is counted
		// down below; that lets the test check that nothing is started before then.
		String url = lateServer("Programme Book");
		// The served late.pdf is a copy of programme.pdf, so its length can be compared with the
		// external copy afterwards.
		Files.copy(new File(dataPath + "programme.pdf").toPath(), new File(dataPath + "late.pdf").toPath());
		File copy = new File(Environment.getExternalStorageDirectory(), "pdfInsight2/late.pdf");
		// Removes any external copy left from an earlier run, so the email path has to fetch the
		// file.
		copy.delete();
		// Writing under external storage needs this permission granted on the shadow application.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PDFView p = start(PDFView.class, "url", url, "abstractID", 1);
		// Simulates the options list returning position 1, the email choice, by calling
		// onActivityResult directly.
		p.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("position", 1));
		// While the fetch is held, the viewer must not have started anything.
		assertNull(started(p));
		gate.countDown();
		// The chooser is read with awaitStarted because it is started from the background fetch
		// once the gate opens.
		Intent chooser = awaitStarted(p);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The attached stream is the file Uri of the external copy, and that copy is as long as
		// the served file.
		assertEquals(Uri.fromFile(copy), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(new File(dataPath + "late.pdf").length(), copy.length());
		// Points the viewer at a file the server does not serve and runs the email download
		// synchronously on this thread; the failed fetch must not leave a gone.pdf in the external
		// folder.
		p.url = url.replace("late.pdf", "gone.pdf");
		p.filename = "gone.pdf";
		p.new downloadPDF4Email().doInBackground(p);
		assertFalse(new File(copy.getParent(), "gone.pdf").exists());
	}

	// A missing PDF is fetched from the server into dataPath, then PDFView opens it.
	@Test
	public void briefcaseDownloadsMissingPdf() throws Exception {
		String url = lateServer("Imaging in Practice");
		Briefcase b = briefcase("all", "");
		// Row 0 of the unfiltered list is the document whose PDF is not yet in dataPath.
		assertEquals("Imaging in Practice", rows(b).get(0));
		opensAfterDownload(b, () -> tapRow(b, 0), url);
	}

	// Without a connection nothing is downloaded, and the PDFView that follows says so and closes.
	@Test
	public void missingPdfWithoutConnection() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a Wi-Fi network in the DISCONNECTED state rather than no network at all, unlike
		// the null network used in other tests.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		Briefcase b = briefcase("all", "");
		tapRow(b, 0);
		assertEquals("There is no internet connection, please try again later.", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(dataPath + "imaging.pdf").exists());
		// Briefcase still starts PDFView after its toast; building that viewer shows the second
		// toast and finishes it because the file is absent.
		PDFView p = Robolectric.buildActivity(PDFView.class, next(b, PDFView.class)).setup().get();
		assertEquals("The file has not yet been downloaded, please try again", ShadowToast.getTextOfLatestToast());
		assertTrue(p.isFinishing());
	}

	// Category buttons, View All, free-text search and Saved Documents.
	@Test
	public void documentSearchOpensListingsAndLists() {
		DocumentSearch s = start(DocumentSearch.class, "parentID", 10, "orig", "orig");
		// The four category buttons are the children of R.id.linear in order; each click starts
		// DocumentSearchListing with its key and passes orig through.
		LinearLayout buttons = (LinearLayout) s.findViewById(R.id.linear);
		String[] labels = {"By topic", "By session type", "By author", "By title"};
		String[] keys = {"one", "two", "author", "title"};
		assertEquals(4, buttons.getChildCount());
		for (int k = 0; k < 4; k++) {
			assertEquals(labels[k], ((TextView) buttons.getChildAt(k)).getText().toString());
			buttons.getChildAt(k).performClick();
			Intent i = next(s, DocumentSearchListing.class);
			assertEquals(keys[k], i.getStringExtra("key"));
			assertEquals("orig", i.getStringExtra("orig"));
		}
		// View All uses the mapButton id on this screen and opens Briefcase with id all.
		click(s, R.id.mapButton);
		assertEquals("all", next(s, Briefcase.class).getStringExtra("id"));
		((EditText) s.findViewById(R.id.message)).setText("Hopper");
		click(s, R.id.viewButton);
		Intent free = next(s, Briefcase.class);
		assertEquals("freeAuthor", free.getStringExtra("id"));
		assertEquals("Hopper", free.getStringExtra("info"));
		click(s, R.id.viewBriefcase);
		next(s, BriefcasePersonal.class);
	}

	// Topics under letter headers; an index letter selects its header; a header does nothing, a term opens its documents.
	@Test
	public void termListingGroupsTopics() {
		DocumentSearchListing l = start(DocumentSearchListing.class, "key", "one", "orig", "orig", "info", "");
		// Each first letter heads its topics; the letters G, R and S also give the side index its
		// three buttons.
		assertEquals(Arrays.asList("G", "General", "R", "Radiology", "S", "Safety"), rows(l));
		LinearLayout index = (LinearLayout) l.findViewById(R.id.side_index);
		assertEquals(3, index.getChildCount());
		assertEquals("S", ((TextView) index.getChildAt(2)).getText().toString());
		index.getChildAt(2).performClick();
		// The S button at index 2 selects list position 4, the S header: G is 0, General 1, R 2,
		// Radiology 3 and S 4.
		assertEquals(4, ((ListView) l.findViewById(android.R.id.list)).getSelectedItemPosition());
		// Row 0 is a header, so tapping it starts nothing.
		tapRow(l, 0);
		assertNull(started(l));
		tapRow(l, 3);
		Intent i = next(l, Briefcase.class);
		assertEquals("key", i.getStringExtra("id"));
		assertEquals("Radiology", i.getStringExtra("info"));
		assertEquals("orig", i.getStringExtra("orig"));
		// A term in lower case joins its letter (it used to take an index entry of its own, moving later ones).
		DataBaseHelperNEW db = new DataBaseHelperNEW(app, dataPath);
		// Rewrites one abstract's topic in lower case directly in the database; the listing is
		// then started again to read the change.
		db.getWritableDatabase().execSQL("UPDATE abstracts SET term_one = 'general notes' WHERE id = 4");
		db.close();
		l = start(DocumentSearchListing.class, "key", "one", "orig", "orig", "info", "");
		// Safety drops out because abstract 4 carried it, and general notes sorts after General
		// under G, so only two index letters remain and R at index 1 now selects position 3.
		assertEquals(Arrays.asList("G", "General", "general notes", "R", "Radiology"), rows(l));
		index = (LinearLayout) l.findViewById(R.id.side_index);
		assertEquals(2, index.getChildCount());
		index.getChildAt(1).performClick();
		assertEquals(3, ((ListView) l.findViewById(android.R.id.list)).getSelectedItemPosition());
	}

	// Lists draw in the default colour when the release stored none (the short default "#333" used to make the
	// colour parser throw).
	@Test
	public void listsDrawWithoutStoredColours() {
		// Removes both colour keys, so every list below must draw its rows with its default
		// colour; the row counts of 3 and 6 show that drawing finished.
		settings().edit().remove("mainColor").remove("altColor").commit();
		assertEquals(3, rows(briefcase("freeAuthor", "")).size());
		assertEquals(6, rows(start(DocumentSearchListing.class, "key", "one", "orig", "orig", "info", "")).size());
		// There is no assertion here: starting MyAgendaListing without an exception is the check.
		start(MyAgendaListing.class, "level", 1, "type", 4);
	}

	// Authors have no headers or index; a name with an apostrophe still finds its document.
	@Test
	public void authorListingFindsNameWithApostrophe() {
		DocumentSearchListing l = start(DocumentSearchListing.class, "key", "author", "orig", "orig", "info", "");
		// Author rows are the plain names in alphabetical order, and the side index is hidden.
		assertEquals(Arrays.asList("Grace Hopper", "PSA Committee", "Sam O'Neil"), rows(l));
		assertEquals(View.GONE, l.findViewById(R.id.side_index).getVisibility());
		// Row 2 is the name with an apostrophe; the Briefcase built from its Intent must still
		// find that author's one document.
		tapRow(l, 2);
		Intent i = next(l, Briefcase.class);
		assertEquals("author", i.getStringExtra("id"));
		Briefcase b = Robolectric.buildActivity(Briefcase.class, i).setup().get();
		assertEquals(Arrays.asList("Patient Safety Notes"), rows(b));
	}

	// Filtered and unfiltered lists; a PDF row opens PDFView, another row the offline view of that row.
	@Test
	public void briefcaseListsAndOpensDocuments() {
		// Filtering by key with Radiology lists only the document that has that topic.
		assertEquals(Arrays.asList("Imaging in Practice"), rows(briefcase("key", "Radiology")));
		Briefcase b = briefcase("freeAuthor", "");
		assertEquals(Arrays.asList("Imaging in Practice", "Patient Safety Notes", "Programme Book"), rows(b));
		// Row 2 has a PDF, so it opens PDFView with its URL and abstract id 1.
		tapRow(b, 2);
		Intent pdf = next(b, PDFView.class);
		assertEquals(CMS + "programme.pdf", pdf.getStringExtra("url"));
		assertEquals(1, pdf.getIntExtra("abstractID", 0));
		// Row 1 has no PDF: its HTML is built into the content extra with the title and author,
		// and the link extra carries its stored link.
		tapRow(b, 1);
		Intent offline = next(b, AbstractOfflineView.class);
		String html = offline.getStringExtra("content");
		assertTrue(html, html.contains("<h3>Patient Safety Notes</h3>") && html.contains("Sam O'Neil"));
		assertEquals("https://twitter.com/psa2018/status/1", offline.getStringExtra("link"));
	}

	// Saved documents are listed; the red dot removes one; a tap opens the other.
	@Test
	public void savedDocumentsListRemoveAndOpen() {
		// Saves two documents through PDFView first, so the personal list has rows to show.
		click(start(PDFView.class, "url", CMS + "programme.pdf", "abstractID", 1), R.id.addBriefcaseButton);
		click(start(PDFView.class, "url", CMS + "poster.pdf", "abstractID", 2), R.id.addBriefcaseButton);
		BriefcasePersonal s = start(BriefcasePersonal.class, "id", "briefcase", "orig", "orig", "info", "");
		assertEquals(Arrays.asList("Programme Book", "Poster: Ward Design"), rows(s));
		ListView l = (ListView) s.findViewById(android.R.id.list);
		// The red dot sits on a fresh adapter view for row 0; clicking it deletes abstract 1's
		// saved row, and the same list refreshes to one row.
		l.getAdapter().getView(0, null, l).findViewById(R.id.reddot).performClick();
		assertEquals(0, saved(1));
		assertEquals(Arrays.asList("Poster: Ward Design"), rows(s));
		tapRow(s, 0);
		Intent i = next(s, PDFView.class);
		assertEquals(CMS + "poster.pdf", i.getStringExtra("url"));
		assertEquals(2, i.getIntExtra("abstractID", 0));
	}

	// The HTML is shown, the tweet button only for twitter links, back clears "tweet".
	@Test
	public void offlineAbstractShowsHtmlAndTweets() {
		// tweet is preset to 1 so that the back button's reset to 0 can be seen.
		settings().edit().putInt("tweet", 1).commit();
		AbstractOfflineView v = start(AbstractOfflineView.class, "content", "<html><body><h3>Notes</h3></body></html>",
				"link", "https://twitter.com/psa2018/status/1");
		WebView w = (WebView) v.findViewById(R.id.webview);
		// The HTML goes in through loadDataWithBaseURL, so the shadow's last data holds it.
		assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("<h3>Notes</h3>"));
		click(v, R.id.tweetButton);
		Intent tweet = started(v);
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		// The tweet button opens the tweet intent URL with the PSA2018 hashtag, not the page's own
		// link.
		assertEquals("https://twitter.com/intent/tweet?hashtags=PSA2018", tweet.getDataString());
		click(v, R.id.backButton);
		assertEquals(0, settings().getInt("tweet", -1));
		assertTrue(v.isFinishing());
		// A non-twitter link hides the tweet button.
		AbstractOfflineView o = start(AbstractOfflineView.class, "content", "<html></html>", "link", CMS + "x.html");
		assertEquals(View.GONE, o.findViewById(R.id.tweetButton).getVisibility());
	}

	// The labels of buttons that the code sizes show whole on one line, on a phone and on a screen wider than
	// 1100 px (they used to be cut to "S", "VIEW", "SAVE / DOCUMEN" and "SELEC").
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sizedButtonLabelsShowWhole() {
		// At xhdpi, 2 px per dp, these screens are 720 and 1200 px wide, the second above 1100 px.
		for (String screen : new String[] {"w360dp-h640dp-xhdpi", "w600dp-h960dp-xhdpi"}) {
			RuntimeEnvironment.setQualifiers(screen);
			// All three screens with sized buttons are started under the current qualifiers before
			// any of them is measured.
			Activity[] screens = {start(DocumentSearch.class, "parentID", 10, "orig", "orig"),
					start(PDFView.class, "url", CMS + "programme.pdf", "abstractID", 1), start(MyAgendaOwnAppointment.class)};
			int[][] buttons = {{R.id.viewButton, R.id.mapButton}, {R.id.addBriefcaseButton}, {R.id.btn1, R.id.btn2, R.id.btn3}};
			for (int i = 0; i < screens.length; i++) {
				// Idles the main looper before measuring so pending layout passes have run.
				shadowOf(Looper.getMainLooper()).idle();
				for (int id : buttons[i]) {
					TextView b = (TextView) screens[i].findViewById(id);
					String label = screen + " " + b.getText();
					// The label must fit on one line, with its width inside the space left by the
					// horizontal padding and its height inside the vertical padding, so no part is
					// cut off.
					assertEquals(label, 1, b.getLayout().getLineCount());
					assertTrue(label, b.getLayout().getLineWidth(0) <= b.getWidth() - b.getTotalPaddingLeft() - b.getTotalPaddingRight());
					assertTrue(label, b.getLayout().getHeight() <= b.getHeight() - b.getTotalPaddingTop() - b.getTotalPaddingBottom());
				}
			}
		}
	}
}
