/*
 * Robolectric tests for the home screen and the small screens it opens: the side menu as buttons
 * or tiles, what each menu entry starts, the top bar's unread count and social links, and the web,
 * info, question and map screens. Menu entries are clicked by id and checked through the Intent
 * started, usually via tap, which also asserts the target class. The read state of notifications
 * persists between screens, so several tests start MainActivity again to see it.
 */
package com.melrimex.psa2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class HomeScreenTest extends AppTestBase {
	/**
	 * CMS is the server base; KEY is the user token query that the CMS page links in these tests
	 * end with.
	 */
	private static final String CMS = "https://cms.example.org", KEY = "userAPIKey=demo-user-token";

	/**
	 * Clicks id, then requires the last started Intent to target screen and returns it for further
	 * checks.
	 */
	private Intent tap(Activity a, int id, Class<?> screen) {
		click(a, id);
		Intent i = started(a);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * A link entry must open WebDisplay with the full URL in its link extra.
	 */
	private void link(Activity a, int id, String url) {
		assertEquals(url, tap(a, id, WebDisplay.class).getStringExtra("link"));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int shown(View v, int id) {
		return v.findViewById(id).getVisibility();
	}

	/**
	 * Returns the URL last passed to loadUrl on the screen's R.id.webview.
	 */
	private static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	// Logo, background, side menu as buttons in release order, or as tiles with the unread mark.
	@Test
	public void homeShowsSideMenuAsButtonsOrTiles() {
		MainActivity a = start(MainActivity.class);
		assertNotNull(((ImageView) a.findViewById(R.id.logo)).getDrawable());
		assertTrue(((ImageView) a.findViewById(R.id.splash_anim_view)).getDrawable() instanceof Animation);
		LinearLayout list = (LinearLayout) a.findViewById(R.id.linear);
		// Button mode lays the entries out in R.id.linear and hides the grid.
		assertEquals(21, list.getChildCount());
		assertEquals("Programme", text(list, 0));
		assertEquals("Notifications", text(list, 3));
		assertEquals("Venue Map", text(list, 19));
		assertEquals(View.GONE, shown(a.getWindow().getDecorView(), R.id.gridview));

		// With tiles set to 1, the linear layout keeps a single child and the entries move to the
		// grid adapter.
		settings().edit().putInt("tiles", 1).commit();
		a = start(MainActivity.class);
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.linear)).getChildCount());
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		assertEquals(20, grid.getAdapter().getCount());
		View tile = grid.getAdapter().getView(3, null, grid);
		assertEquals("Notifications", text(tile, R.id.tileLabel));
		// Tile 3, Notifications, carries the unread badge, and tile 0 does not.
		assertEquals(View.VISIBLE, shown(tile, R.id.tileBadge));
		assertEquals(View.GONE, shown(grid.getAdapter().getView(0, null, grid), R.id.tileBadge));
		// Tapping the tile opens notifications with parentID 15; a freshly started home screen
		// then shows no badge, so the tap records them as read.
		grid.performItemClick(tile, 3, 3);
		assertEquals(15, started(a).getIntExtra("parentID", 0));
		grid = (GridView) start(MainActivity.class).findViewById(R.id.gridview);
		assertEquals(View.GONE, shown(grid.getAdapter().getView(3, null, grid), R.id.tileBadge));
	}

	// Each menu type starts its screen with its extras (button ids are the row positions).
	@Test
	public void homeMenuTapsStartTheirScreens() {
		MainActivity a = start(MainActivity.class);
		// Row 0 opens the Programme menu with parentID 1 in side mode.
		Intent i = tap(a, 0, NavigationFull.class);
		assertEquals(1, i.getIntExtra("parentID", 0));
		assertEquals("side", i.getStringExtra("side"));
		tap(a, 6, Notes.class);
		i = tap(a, 4, DocumentSearch.class);
		assertEquals("orig", i.getStringExtra("orig"));
		assertEquals("Browse the documents or search them:", i.getStringExtra("infoTitle"));
		assertEquals(10, i.getIntExtra("parentID", 0));
		i = tap(a, 5, Briefcase.class);
		assertEquals("poster", i.getStringExtra("orig"));
		assertEquals("", i.getStringExtra("infoTitle"));
		assertEquals(11, i.getIntExtra("parentID", 0));
		// Rows 1, 7, 8 and 9 all open the agenda listing at level 1, with types 4, 1, 2 and 3 in
		// that order.
		int[] rows = {1, 7, 8, 9}, types = {4, 1, 2, 3};
		for (int k = 0; k < 4; k++) {
			i = tap(a, rows[k], MyAgendaListing.class);
			assertEquals(1, i.getIntExtra("level", 0));
			assertEquals(types[k], i.getIntExtra("type", 0));
		}
		assertEquals("1", tap(a, 11, PageLayoutFullSpeaker.class).getStringExtra("pageID"));
		link(a, 12, "https://www.example.org");
		link(a, 13, CMS + "/feedback/view/3?" + KEY);
		link(a, 14, CMS + "/twitter/feed/5?" + KEY);
		// The question wall link adds filterEvent=1 before the key.
		link(a, 15, CMS + "/questions/wall/6?filterEvent=1&" + KEY);
		// Row 16 opens the programme book PDF under /uploads with abstract id 1.
		i = tap(a, 16, PDFView.class);
		assertEquals(CMS + "/uploads/programme.pdf", i.getStringExtra("url"));
		assertEquals(1, i.getIntExtra("abstractID", 0));
		// Row 10 opens the people list sorted by first name, with its parentID passed as a String.
		i = tap(a, 10, NavigationFullSpeaker.class);
		assertEquals("2", i.getStringExtra("parentID"));
		assertEquals("Delegates", i.getStringExtra("title"));
		assertEquals("firstName", i.getStringExtra("userSort"));
		assertEquals("1", tap(a, 17, PageLayoutFull.class).getStringExtra("pageID"));
		link(a, 18, CMS + "/questions/page/9?" + KEY);
		assertEquals(1, tap(a, 19, GoogleMapDisplay.class).getIntExtra("mapID", 0));
	}

	// Programme Book missing and no connection: a warning, no download.
	@Test
	public void missingDocumentWithoutConnectionWarns() {
		// Deleting the file and reporting no active network makes the tap warn; PDFView is still
		// the screen started.
		new File(dataPath, "programme.pdf").delete();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity a = start(MainActivity.class);
		tap(a, 16, PDFView.class);
		assertEquals("There is no internet connection, please try again later.", ShadowToast.getTextOfLatestToast());
	}

	// Programme Book missing: the tap returns at once and PDFView opens once it is downloaded.
	@Test
	public void missingDocumentDownloadsThenOpens() throws Exception {
		String url = lateServer("Programme Book");
		MainActivity a = start(MainActivity.class);
		// The tap is handed to opensAfterDownload as a lambda, together with the URL it must end
		// up on.
		opensAfterDownload(a, () -> click(a, 16), url);
	}

	// Unread count, notifications read marking, social buttons, info.
	@Test
	public void topBarCountsNotificationsAndOpensSocialPages() {
		MainActivity a = start(MainActivity.class);
		// The notification button shows the unread count of 2 from the test data.
		assertEquals("2", text(a.getWindow().getDecorView(), R.id.notificationButton));
		link(a, R.id.facebookButton, "https://www.facebook.com/");
		link(a, R.id.twitterButton, "https://twitter.com/psa2018");
		link(a, R.id.instaButton, "https://www.instagram.com/");
		tap(a, R.id.infoButton, Info.class);
		// Opening notifications marks them read: a new home screen shows an empty count and the
		// plain alert button instead of the highlighted one.
		Intent i = tap(a, R.id.notificationButton, NavigationFull.class);
		assertEquals(15, i.getIntExtra("parentID", 0));
		View top = start(MainActivity.class).getWindow().getDecorView();
		assertEquals("", text(top, R.id.notificationButton));
		assertEquals(View.GONE, shown(top, R.id.webButtonHL));
		assertEquals(View.VISIBLE, shown(top, R.id.webButton));
	}

	// The highlighted alert button shows the count, opens the notifications as a plain list and turns plain
	// (both alert buttons used to pass the event id as the search flag).
	@Test
	public void alertButtonOpensNotificationsAndTurnsPlain() {
		MainActivity a = start(MainActivity.class);
		View top = a.getWindow().getDecorView();
		// With unread items, the highlighted button shows 2 and the plain one is hidden.
		assertEquals("2", text(top, R.id.webButtonHL));
		assertEquals(View.GONE, shown(top, R.id.webButton));
		Intent i = tap(a, R.id.webButtonHL, NavigationFull.class);
		assertEquals(15, i.getIntExtra("parentID", 0));
		// The search extra is 0 from both buttons, and the highlighted button hides on the same
		// screen right after its tap.
		assertEquals(0, i.getIntExtra("search", -1));
		assertEquals(View.GONE, shown(top, R.id.webButtonHL));
		i = tap(a, R.id.webButton, NavigationFull.class);
		assertEquals(15, i.getIntExtra("parentID", 0));
		assertEquals(0, i.getIntExtra("search", -1));
		assertEquals("", text(start(MainActivity.class).getWindow().getDecorView(), R.id.notificationButton));
	}

	// The link is loaded; the tweet button only for twitter.com.
	@Test
	public void webDisplayLoadsLinkWithTweetButtonForTwitter() {
		WebDisplay w = start(WebDisplay.class, "link", "https://twitter.com/psa2018");
		assertEquals("https://twitter.com/psa2018", loaded(w));
		// Only a twitter.com link shows the tweet button, and that button opens the hashtag tweet
		// URL.
		click(w, R.id.tweetButton);
		assertEquals("https://twitter.com/intent/tweet?hashtags=PSA2018", started(w).getDataString());
		w = start(WebDisplay.class, "link", "https://www.example.org");
		assertEquals("https://www.example.org", loaded(w));
		assertEquals(View.GONE, shown(w.getWindow().getDecorView(), R.id.tweetButton));
	}

	// The event's name, dates and information.
	@Test
	public void infoShowsTheEvent() {
		Info a = start(Info.class);
		String html = shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		// The name, dates and venue come as one h3 heading followed by an italic line.
		assertTrue(html.contains("<h3>PSA 2018</h3><i>14-15 May 2018, ExCeL London</i>"));
		assertTrue(html.contains("Registration opens at 8:00 each day."));
	}

	// The CMS question form of the page, its id a String or an Integer, under the info text.
	@Test
	public void speakerQuestionLoadsTheFormOfThePage() {
		// pageID is passed as a String here and as an int below, and both build the same question
		// page URL.
		SpeakerQuestion q = start(SpeakerQuestion.class, "pageID", "2", "qTo", "na", "info", "Ask the speaker:");
		assertEquals(CMS + "/questions/page/2?" + KEY, loaded(q));
		assertEquals("Ask the speaker:", text(q.getWindow().getDecorView(), R.id.infoTextOne));
		assertEquals(View.VISIBLE, shown(q.getWindow().getDecorView(), R.id.infoTextOne));
		assertEquals(CMS + "/questions/page/3?" + KEY, loaded(start(SpeakerQuestion.class, "pageID", 3, "info", "")));
	}

	// The map's title and a Google Maps address of its location.
	@Test
	public void mapShowsTitleAndLocation() {
		GoogleMapDisplay m = start(GoogleMapDisplay.class, "mapID", 1);
		assertEquals("Venue: ExCeL London", text(m.getWindow().getDecorView(), R.id.infoTextOne));
		// The location is URL-encoded in the q parameter, with %20 for spaces and %2C for commas.
		assertEquals("https://maps.google.com/maps?q=ExCeL%20London%2C%20Royal%20Victoria%20Dock%2C%20London", loaded(m));
	}
}
