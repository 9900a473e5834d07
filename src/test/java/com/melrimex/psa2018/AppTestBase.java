package com.melrimex.psa2018;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.melrimex.psa2018.host.ReleaseInstaller;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Installs the release of stubs/cms/ before each test, as the start does, and drives screens as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	protected String dataPath;

	@Before
	public void installRelease() throws Exception {
		app = RuntimeEnvironment.getApplication();
		dataPath = ReleaseInstaller.install(app, new File("stubs/cms/release"));
	}

	protected SharedPreferences settings() {
		return app.getSharedPreferences("releaseInfo", 0);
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

	protected void tapRow(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
