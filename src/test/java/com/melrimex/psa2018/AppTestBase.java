package com.melrimex.psa2018;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.melrimex.psa2018.host.ReleaseInstaller;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Installs the release of stubs/cms/ before each test, as the start does, and drives screens as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	protected String dataPath;
	/** Opened to let the server of lateServer answer. */
	protected final CountDownLatch gate = new CountDownLatch(1);
	private HttpServer server;

	@Before
	public void installRelease() throws Exception {
		app = RuntimeEnvironment.getApplication();
		dataPath = ReleaseInstaller.install(app, new File("stubs/cms/release"));
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	protected SharedPreferences settings() {
		return app.getSharedPreferences("releaseInfo", Context.MODE_PRIVATE);
	}

	/** An intent for the screen with extras given as name, value pairs (String, Integer or Serializable). */
	protected Intent intent(Class<? extends Activity> screen, Object... extras) {
		Intent intent = new Intent(app, screen);
		for (int i = 0; i < extras.length; i += 2) {
			Object value = extras[i + 1];
			if (value instanceof Integer) {
				intent.putExtra((String) extras[i], (int) (Integer) value);
			} else if (value instanceof String) {
				intent.putExtra((String) extras[i], (String) value);
			} else {
				intent.putExtra((String) extras[i], (java.io.Serializable) value);
			}
		}
		return intent;
	}

	protected <T extends Activity> T start(Class<T> screen, Object... extras) {
		return Robolectric.buildActivity(screen, intent(screen, extras)).setup().get();
	}

	/** The screen the activity started last, or null. */
	protected Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Points the document's link at a local server, returned as its url, that sends the release's programme.pdf
	 * as late.pdf once gate opens (at most 5 s), and answers 404 for any other file.
	 */
	protected String lateServer(String title) throws Exception {
		byte[] pdf = Files.readAllBytes(new File(dataPath + "programme.pdf").toPath());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			try {
				gate.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			boolean found = x.getRequestURI().getPath().endsWith("/late.pdf");
			x.sendResponseHeaders(found ? 200 : 404, found ? pdf.length : -1);
			if (found)
				x.getResponseBody().write(pdf);
			x.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/uploads/late.pdf";
		DataBaseHelperNEW db = new DataBaseHelperNEW(app, dataPath);
		db.getWritableDatabase().execSQL("UPDATE abstracts SET link = ? WHERE title = ?", new Object[] {url, title});
		db.close();
		return url;
	}

	/** The screen the activity starts once work on other threads has ended (at most 10 s), or null. */
	protected Intent awaitStarted(Activity activity) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Intent next = started(activity);
			if (next != null)
				return next;
			Thread.sleep(10);
		}
		return null;
	}

	/**
	 * A tap that needs a download returns at once, and the PDF view of the downloaded file opens once the
	 * server of lateServer has sent it (the screens used to busy-wait on the download, unanswered).
	 */
	protected void opensAfterDownload(Activity activity, Runnable tap, String url) throws Exception {
		tap.run();
		assertNull(started(activity));
		gate.countDown();
		Intent pdf = awaitStarted(activity);
		assertEquals(PDFView.class.getName(), pdf.getComponent().getClassName());
		assertEquals(url, pdf.getStringExtra("url"));
		assertTrue(new File(dataPath + "late.pdf").exists());
	}

	protected void tapRow(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
